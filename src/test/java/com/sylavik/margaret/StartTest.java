/*
 * Robolectric tests of the first start. MainActivity sends an unregistered user to
 * RegisterActivity, which refuses empty fields, then registers the phone with the portal server
 * and moves on to MenuInici. Without Play services, only their dialog is shown. register checks
 * that the next started activity is the form, fills its three fields and taps its button.
 */
package com.sylavik.margaret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;
import stubs.PlayServicesPresent;
import stubs.Portal;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls walk through the
     * started activities in order and give null once none are left.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Activity register(String nom, String telefon, String codi) {
        Intent first = started();
        assertEquals(RegisterActivity.class.getName(), first.getComponent().getClassName());
        Activity register = Robolectric.buildActivity(RegisterActivity.class, first).setup().get();
        ((EditText) register.findViewById(R.id.nom)).setText(nom);
        ((EditText) register.findViewById(R.id.telefon)).setText(telefon);
        ((EditText) register.findViewById(R.id.codi)).setText(codi);
        Phone.tap(register.getWindow().getDecorView(), "Register");
        return register;
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void firstStartRegistersWithThePortalThenGoesStraightToTheMenu() throws Exception {
        Portal.start();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-anna");
        System.setProperty("https.proxyHost", "127.0.0.1"); // out of reach: asked again
        // Port 1 on localhost is expected to refuse connections, so this first registration post
        // fails and the user must register again on the next launch.
        System.setProperty("https.proxyPort", "1");
        Robolectric.buildActivity(MainActivity.class).setup();
        register("Anna", "600111222", "ESC1");
        Robolectric.buildActivity(MainActivity.class, started()).setup();
        Phone.idle();
        System.clearProperty("https.proxyHost");
        // Discards the activity that the failed attempt started, so the register call below checks
        // the one that the next launch starts.
        started();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(register("Anna", "600111222", "ESC1").isFinishing());
        Robolectric.buildActivity(MainActivity.class, started()).setup();
        Phone.idle();
        assertEquals(MenuInici.class.getName(), started().getComponent().getClassName());
        String recorded = Phone.fetch("https://www.school-portal.example/registres");
        // Each field posted with the registration must appear in what the portal server recorded.
        for (String posted : new String[] {"regId=token-anna", "telefon=600111222", "nom=Anna", "codi=ESC1", "usu_pk=632"}) {
            assertTrue(recorded, recorded.contains(posted));
        }
        // A later launch, once registered, goes straight to the menu.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(MenuInici.class.getName(), started().getComponent().getClassName());
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void anEmptyFieldIsRefused() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(register("Anna", "", "ESC1").isFinishing());
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void withoutPlayServicesTheirDialogShowsAndNothingStarts() {
        // Without the PlayServicesPresent shadow, the availability check is not forced to succeed.
        // The test then expects the library's dialog and no started activity.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started());
    }
}
