/*
 * Shows a splash first and, once the splash calls next(), replaces it with the layout of the menu
 * item that MenuLayout holds as selected. menuLayout is only created in onCreateOptionsMenu, so
 * the options menu must be built before next() or any selection. The started flag keeps the back
 * key from reaching menuLayout while the splash is showing.
 */
package com.talbenia.example;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.talbenia.lib.MenuLayout;
import com.talbenia.view.FlatSplash;

/**
 * The example app: a splash, then the layout of the selected menu item.
 */
public class MainActivity extends AppCompatActivity implements FlatSplash.Callback {
    private static final int MENU_GROUP = 1;
    private MenuLayout menuLayout;
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlatSplash splash = new FlatSplash(this, R.style.Splash);
        splash.data().setCallback(this);
        setContentView(splash);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuLayout = MenuLayout.create(this, menu, MENU_GROUP);
        return true;
    }

    @Override
    public void next() {
        started = true;
        showSelected();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!menuLayout.select(item))
            return super.onOptionsItemSelected(item);
        // Before next() the splash stays on screen, so a selection only updates the menu.
        // Afterwards the content is replaced only when menuLayout.equals() returns false, and
        // showSelected ends by calling menuLayout.equalize().
        if (started && !menuLayout.equals())
            showSelected();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Once the layouts are showing, menuLayout may consume the back press; otherwise the
        // default handling runs.
        if (started && menuLayout.onBackPressed())
            return;
        super.onBackPressed();
    }

    private void showSelected() {
        setContentView(menuLayout.getLayout());
        setTitle(menuLayout.getTitle());
        menuLayout.equalize();
    }
}
