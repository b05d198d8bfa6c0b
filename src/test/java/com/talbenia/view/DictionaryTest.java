/*
 * Exercises the example's Dictionary view under Robolectric with its words.csv imported. Typing in
 * the search box lists matching rows with the search words colored. Tapping a row opens either an
 * entry dialog or the detail activity, and the voice button fills or clears the box. Rows are read
 * straight from the list adapter, dialogs through ShadowDialog, and speech results are injected
 * through ShadowSpeechRecognizer. Each test first waits for the adapter's cursor, since the list
 * has data only after the import is done.
 */
package com.talbenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talbenia.Await;
import com.talbenia.example.DetailActivity;
import com.talbenia.example.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /** The example's dictionary, its words.csv imported. */
    private Dictionary dictionary() {
        Dictionary dictionary = new Dictionary(activity, R.style.MenuDictionary);
        activity.setContentView(dictionary);
        // The adapter has a cursor only once the import is done, and Await keeps idling the main
        // looper until then.
        Await.until(() -> dictionary.data().getAdapter().getCursor() != null);
        return dictionary;
    }

    private static ListView list(Dictionary dictionary) {
        return dictionary.view().getListView();
    }

    /** Title and subtitle of each listed row. */
    private static List<TextView[]> rows(Dictionary dictionary) {
        List<TextView[]> rows = new ArrayList<>();
        ListView list = list(dictionary);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view has its texts in child 1, a group whose children 0 and 1 are the title
            // and the subtitle.
            ViewGroup texts = (ViewGroup) ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(1);
            rows.add(new TextView[]{(TextView) texts.getChildAt(0), (TextView) texts.getChildAt(1)});
        }
        return rows;
    }

    private static List<String> titles(Dictionary dictionary) {
        List<String> titles = new ArrayList<>();
        for (TextView[] row : rows(dictionary))
            titles.add(row[0].getText().toString());
        return titles;
    }

    private static void tap(Dictionary dictionary, int position) {
        ListView list = list(dictionary);
        // No view is passed; the click handler receives the position and the adapter's row id.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /** Presses a button of the entry dialog; the dialog hands the click on through the main looper. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String clipboard(Context context) {
        // The copied entry is read back as the text of the first item of the primary clip.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void typingListsMatchesWithTheSearchWordsHighlighted() {
        Dictionary dictionary = dictionary();
        // The rows are read right after setText with no waiting, so the search runs when the text
        // changes.
        dictionary.view().getSearch().setText("round green");
        List<TextView[]> rows = rows(dictionary);
        assertEquals(1, rows.size());
        assertEquals("apple", rows.get(0)[0].getText().toString());
        Spanned definition = (Spanned) rows.get(0)[1].getText();
        List<String> colored = new ArrayList<>();
        // Each ForegroundColorSpan in the definition is turned back into the text it covers,
        // giving one piece per highlighted search word.
        for (ForegroundColorSpan span : definition.getSpans(0, definition.length(), ForegroundColorSpan.class))
            colored.add(definition.subSequence(definition.getSpanStart(span), definition.getSpanEnd(span)).toString());
        assertEquals(List.of("round", "green"), colored);
    }

    @Test
    public void tapOpensTheEntryDialogWhoseButtonsCopyAndBookmark() {
        Dictionary dictionary = dictionary();
        // A null detail class makes a tap open the entry dialog instead of starting an activity.
        dictionary.data().setDetailClass(null);
        // With the box empty, the list shows bookmarked entries, and none exist yet.
        assertEquals(List.of(), titles(dictionary));
        dictionary.view().getSearch().setText("pet");
        tap(dictionary, 0);
        // The positive button copies the entry as "column: value" lines, starting with Term and
        // then Definition.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(clipboard(activity).startsWith("Term: cat\nDefinition: A small furry animal kept as a pet\n"));

        tap(dictionary, 0);
        // The neutral button bookmarks the entry, so the empty search now lists cat.
        press(DialogInterface.BUTTON_NEUTRAL);
        dictionary.view().getSearch().setText("");
        assertEquals(List.of("cat"), titles(dictionary));

        tap(dictionary, 0);
        // Pressing neutral again on the same entry removes the bookmark, and the empty search
        // lists nothing.
        press(DialogInterface.BUTTON_NEUTRAL);
        dictionary.view().getSearch().setText("");
        assertEquals(List.of(), titles(dictionary));
    }

    @Test
    public void withDetailClassTapStartsItWithTheEntryAndTheDetailScreenShowsIt() {
        Dictionary dictionary = dictionary();
        dictionary.view().getSearch().setText("river");
        tap(dictionary, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the database name, the title and subtitle columns 1 and 2, the search
        // text, and the tapped row's id as a long extra.
        assertTrue(intent.getStringExtra("db_name").startsWith("words."));
        assertEquals(1, intent.getIntExtra("title", 0));
        assertEquals(2, intent.getIntExtra("subtitle", 0));
        assertEquals("river", intent.getStringExtra("search"));
        assertEquals(list(dictionary).getAdapter().getItemId(0), intent.getLongExtra("", 0));

        // DetailActivity is built from that same intent, so its title and subtitle come from
        // columns 1 and 2 of the tapped row.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("river", detail.getTitle().toString());
        assertEquals("A large stream of water that flows to the sea", detail.getSupportActionBar().getSubtitle());
        ViewGroup content = (ViewGroup) detail.findViewById(android.R.id.content);
        DictionaryDetail screen = (DictionaryDetail) content.getChildAt(0);
        ListView columns = findList(screen);
        // The detail list has one row per column of the entry, two here.
        assertEquals(2, columns.getAdapter().getCount());

        assertFalse(screen.data().isBookmarked());
        // switchBookmark flips the bookmark state that isBookmarked reports.
        screen.data().switchBookmark();
        assertTrue(screen.data().isBookmarked());
        screen.data().copy();
        assertTrue(clipboard(detail).startsWith("Term: river\nDefinition: A large stream of water that flows to the sea\n"));
    }

    private static ListView findList(ViewGroup group) {
        // Depth-first search that returns the first ListView found; a subtree that holds one is
        // searched a second time to return it.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView)
                return (ListView) child;
            if (child instanceof ViewGroup && findList((ViewGroup) child) != null)
                return findList((ViewGroup) child);
        }
        return null;
    }

    @Test
    public void voiceButtonFillsTheBoxFromSpeechOrClearsIt() {
        Dictionary dictionary = dictionary();
        View voice = dictionary.view().getVoice();
        // The first click starts listening. The shadow recognizer then delivers the results, and
        // the first match fills the box and runs the search.
        voice.performClick();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("river", "liver")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        assertEquals("river", dictionary.view().getSearch().getText().toString());
        assertEquals(List.of("river"), titles(dictionary));

        // With text in the box, a click clears it instead of listening.
        voice.performClick();
        assertEquals("", dictionary.view().getSearch().getText().toString());

        // With the box empty, a click listens again; a recognition error then leaves the box empty
        // and nothing listed.
        voice.performClick();
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals("", dictionary.view().getSearch().getText().toString());
        assertEquals(List.of(), titles(dictionary));
    }
}
