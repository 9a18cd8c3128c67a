/*
 * Robolectric tests of the menu buttons that open pages. After each tap the test builds
 * WebViewDialogActivity from the intent that the tap started and reads the URL its web view
 * loaded. The tests cover the page language, the saved phone in family pages, links that leave the
 * app, and the double back press that closes the menu.
 */
package com.sylavik.margaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.Phone;
import stubs.Portal;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    MenuInici menu;

    @Before
    public void menu() throws Exception {
        Portal.start();
        menu = Robolectric.buildActivity(MenuInici.class).setup().get();
        // The phone is saved after the menu is built, so the URLs below carry it only if the menu
        // reads it at tap time.
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putString("telefon", "600333444").commit();
    }

    /** The URL that the web view of the page the app just started loads. */
    static String loaded() {
        WebView web = Robolectric.buildActivity(WebViewDialogActivity.class, StartTest.started()).setup().get().findViewById(R.id.webview);
        return shadowOf(web).getLastLoadedUrl();
    }

    String page(String button) {
        Phone.tap(menu.getWindow().getDecorView(), button);
        return loaded();
    }

    @Test
    @Config(qualifiers = "ca")
    public void schoolPagesFollowThePhonesLanguage() throws Exception {
        String url = page("School");
        assertEquals("http://www.school-portal.example/app_school/infocaps_android.php?id=11157", url);
        assertEquals("Benvinguts a l'escola", Phone.fetch(url));
    }

    @Test
    public void familyPagesCarryTheSavedPhone() throws Exception {
        String url = page("Photos");
        // With Robolectric's default English locale, the language code is 3.
        assertEquals("https://www.school-portal.example/app_school/fotos.php?tel=600333444&lan=3", url);
        assertEquals("Garcia family: Photos of 5th B at the farm", Phone.fetch(url));
        url = page("Documents");
        // The Documents page carries the phone in a different form from the other family pages, so
        // only that part of the query is matched.
        assertTrue(url, url.contains("documents.php?tel=NjAwMzMzNDQ0"));
        assertEquals("Garcia family: Health form", Phone.fetch(url));
    }

    @Test
    public void outsideLinksGoToThePhonesBrowser() {
        Phone.tap(menu.getWindow().getDecorView(), "Teachers");
        Intent link = StartTest.started();
        // A view intent without a component is left for the system to hand to a browser, so the
        // test checks only its action and data.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.school-portal.example/index_mobile.php", link.getDataString());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesTheMenu() {
        menu.onBackPressed();
        assertEquals(menu.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        // Three seconds later, the second press counts as a new first press: it shows another
        // toast and the menu stays. The third press, right after it, finishes the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
