/*
 * Wraps Android's SpeechRecognizer for a single free-form recognition. input creates a recognizer,
 * sets a listener and starts listening. Both the error path and the results path destroy the
 * recognizer before calling back, so each call to input works with its own recognizer for one
 * pass.
 */
package com.talbenia.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.List;

/**
 * Voice input through the device's speech recognizer.
 */
public class GoogleSpeech {

    public interface Callback {
        /**
         * Called with the best match, or null when recognition failed or found nothing.
         */
        void onSuccess(String results);
    }

    /**
     * Listens for one free-form phrase and hands the best match to the callback.
     */
    public static void input(Context context, final Callback callback) {
        final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new RecognitionListener() {
            // Progress, audio-level and partial-result events are ignored; only the final outcome
            // reaches the callback.
            @Override public void onReadyForSpeech(Bundle params) {}
            @Override public void onBeginningOfSpeech() {}
            @Override public void onRmsChanged(float rmsdB) {}
            @Override public void onBufferReceived(byte[] buffer) {}
            @Override public void onEndOfSpeech() {}
            @Override public void onPartialResults(Bundle partialResults) {}
            @Override public void onEvent(int eventType, Bundle params) {}

            @Override public void onError(int error) {
                recognizer.destroy();
                callback.onSuccess(null);
            }

            @Override public void onResults(Bundle results) {
                recognizer.destroy();
                List<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // The recognizer's matches are ordered by decreasing confidence, so index 0 is the
                // best match; a missing or empty list is reported as null, the same as an error.
                callback.onSuccess(matches == null || matches.isEmpty() ? null : matches.get(0));
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizer.startListening(intent);
    }
}
