/*
 * Robolectric tests that open each list screen from the start menu against the local portal server
 * and check the rows it shows. They also check that an opened item comes back marked on the next
 * load. open taps a menu button, builds whichever activity that tap started, and waits for the
 * background load. read clicks a row, builds the page it started and fetches that URL so the
 * server records the read.
 */
package com.sylavik.margaret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Phone;
import stubs.Portal;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void registered() throws Exception {
        Portal.start();
        // commit writes synchronously, so the phone is already stored when the list activity reads
        // preferences in onCreate.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("telefon", "600111222").commit();
    }

    /** The rows of the list that a menu button opens, once the portal has answered. */
    static RecyclerView open(String button) throws Exception {
        MenuInici menu = Robolectric.buildActivity(MenuInici.class).setup().get();
        Phone.tap(menu.getWindow().getDecorView(), button);
        Intent list = StartTest.started();
        // Built from the started intent's class name, so the test does not fix which activity each
        // button opens, and the activity receives that intent.
        RecyclerView rows = Robolectric.buildActivity(Class.forName(list.getComponent().getClassName()).asSubclass(Activity.class), list)
                .setup().get().findViewById(R.id.llista);
        // The rows stay empty until idle lets the background download finish and its result run on
        // the main thread.
        Phone.idle();
        return rows;
    }

    static String text(RecyclerView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    static String icon(RecyclerView rows, int row) {
        ImageView icon = rows.getChildAt(row).findViewById(R.id.imatge_sobre);
        // Names the drawable resource that the icon was created from, or gives an empty string
        // when no drawable is set.
        return icon.getDrawable() == null ? "" : icon.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** Taps a row; the phone's web view loads the page that the app opens, and the portal marks the item read. */
    static String read(RecyclerView rows, int row) throws Exception {
        rows.getChildAt(row).performClick();
        String url = PagesTest.loaded();
        // Robolectric's web view only records the URL, so the page is fetched here for the server
        // to mark the item read.
        Phone.fetch(url);
        return url;
    }

    @Test
    public void noticesShowThePortalsRowsAndComeBackReadOnceOpened() throws Exception {
        RecyclerView rows = open("Notices");
        assertEquals(2, rows.getChildCount());
        assertEquals("01/12/2026", text(rows, 0, R.id.data));
        assertEquals("Christmas concert on Friday 19", text(rows, 0, R.id.descripcio));
        assertEquals("ico_sobre", icon(rows, 0));
        assertEquals("https://www.school-portal.example/app_school/llegeix.php?id=101&tel=600111222", read(rows, 0));
        // Reopening downloads the list again, and the read item now shows ico_sobre_on instead of
        // ico_sobre.
        assertEquals("ico_sobre_on", icon(open("Notices"), 0));
    }

    @Test
    public void calendarShowsThePortalsItems() throws Exception {
        RecyclerView rows = open("Calendar");
        assertEquals("Christmas concert, 17 h", text(rows, 0, R.id.descripcio));
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(rows.getChildAt(0)), 1); // recycled, no sender
        assertEquals("", icon(rows, 0));
        assertEquals("https://www.school-portal.example/app_school/llegeix.php?id=202&tel=600111222", read(rows, 1));
    }

    @Test
    public void tutorMessagesShowAnsweredAndReadIcons() throws Exception {
        RecyclerView rows = open("Tutor");
        assertEquals(2, rows.getChildCount());
        assertEquals("Thank you!", text(rows, 0, R.id.resposta));
        assertEquals("ico_resposta", icon(rows, 0));
        assertEquals("", icon(rows, 1));
        // Binding item 1 into the holder that showed item 0 checks that a row without an icon
        // clears the one left by the recycled view.
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(rows.getChildAt(0)), 1);
        assertEquals("", icon(rows, 0));
        read(rows, 1);
        assertEquals("ico_doblecheck", icon(open("Tutor"), 1));
    }
}
