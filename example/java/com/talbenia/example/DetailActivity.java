/*
 * Shows one dictionary entry: the launching intent is handed to a DictionaryDetail view, which
 * then supplies the screen's title and action-bar subtitle.
 */
package com.talbenia.example;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talbenia.view.DictionaryDetail;

/**
 * The dictionary's detail screen: the entry named by the intent.
 */
public class DetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DictionaryDetail detail = new DictionaryDetail(this);
        // The intent is set before the title and subtitle are read, since both come from the entry
        // it names.
        detail.data().setIntent(getIntent());
        setContentView(detail);
        setTitle(detail.data().getTitle());
        getSupportActionBar().setSubtitle(detail.data().getSubtitle());
    }
}
