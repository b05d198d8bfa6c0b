/*
 * Drives the example MainActivity and MenuLayout under Robolectric. A PopupMenu provides a real
 * Menu to fill, and the screen is read as the first child of the content frame. The first test
 * walks from the splash through the three layouts and then back out through the web view's
 * history. The second test checks how MenuLayout adds its items to a menu that already holds
 * another item.
 */
package com.talbenia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.talbenia.Await;
import com.talbenia.example.MainActivity;
import com.talbenia.view.Dictionary;
import com.talbenia.view.FlatSplash;
import com.talbenia.view.WebBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuLayoutTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private Menu menu() {
        // A PopupMenu gives a working Menu without going through the activity's own options menu.
        return new PopupMenu(activity, new View(activity)).getMenu();
    }

    private View content() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void exampleGoesFromTheSplashToTheSelectedLayoutsAndBackThroughThem() {
        Menu menu = menu();
        // Building the options menu first gives the activity its MenuLayout before the splash
        // calls next().
        activity.onCreateOptionsMenu(menu);
        FlatSplash splash = (FlatSplash) content();
        // After agreeing and then choosing personalized ads, the splash is gone and the first
        // layout, the Dictionary, is on screen.
        splash.view().getAgree().performClick();
        splash.view().getPersonalizedAds().performClick();
        assertTrue(content() instanceof Dictionary);
        assertEquals("Dictionary", activity.getTitle().toString());

        // This menu holds no other items, so index 0 is Dictionary, 1 is Web site and 2 is PDF
        // reader.
        assertTrue(activity.onOptionsItemSelected(menu.getItem(2)));
        assertEquals("PDF reader", activity.getTitle().toString());
        assertEquals(1, ((ViewGroup) ((ViewGroup) content()).getChildAt(0)).getChildCount());

        assertTrue(activity.onOptionsItemSelected(menu.getItem(1)));
        WebBrowser browser = (WebBrowser) content();
        assertEquals("Web site", activity.getTitle().toString());
        WebView web = browser.view().getWebView();
        // The page URL is recorded only after the layout's loading work ends, so the test waits
        // until the web view has one.
        Await.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/index.html"));

        // The renderer's part: the page enters the history, then its link opens the second page.
        String index = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).pushEntryToHistory(index);
        shadowOf(web).pushEntryToHistory(index.replace("index.html", "page2.html"));
        // The first back press steps the web view back to the index page and keeps the activity.
        // With no history left, the second back press reaches the activity and finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(index, web.getUrl());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themeArrayBecomesCheckableItemsOfOneGroup() {
        Menu menu = menu();
        // An item of another group is added first, so MenuLayout's three items follow it at
        // indexes 1 to 3.
        MenuItem other = menu.add(7, 7, Menu.NONE, "other");
        MenuLayout layout = MenuLayout.create(activity, menu, 1);
        assertEquals(4, menu.size());
        String[] titles = {"Dictionary", "Web site", "PDF reader"};
        for (int i = 0; i < 3; i++) {
            MenuItem item = menu.getItem(i + 1);
            assertEquals(titles[i], item.getTitle().toString());
            assertNotNull(item.getIcon());
            assertTrue(item.isCheckable());
        }
        // The first of MenuLayout's items starts checked, matching the Dictionary as the initial
        // layout.
        assertTrue(menu.getItem(1).isChecked());
        assertEquals("Dictionary", layout.getTitle());
        assertTrue(layout.getLayout() instanceof Dictionary);
        // select returns false for an item outside MenuLayout's group, which MainActivity then
        // passes on to the default handling.
        assertFalse(layout.select(other));
        assertTrue(layout.select(menu.getItem(3)));
        assertEquals("PDF reader", layout.getTitle());
        assertEquals("com.talbenia.view.PDFReader", layout.getLayout().getClass().getName());
    }
}
