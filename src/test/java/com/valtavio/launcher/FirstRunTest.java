/*
 * Robolectric tests of the first-run path and of the Pur screen. Starting Sa leads to Intro, whose
 * button stores "intro_seen" and opens Gdpr, whose accept button stores "dataaccess_seen". After
 * that neither screen comes back. In the second test, spent free uses send the tas service to Pur,
 * and the buy button only finishes Pur and yields "premium" once BillingClient is told purchases
 * succeed. The helpers share the default SharedPreferences and the main looper with the app code,
 * and setUp resets billing and installs the apps before every test so no state carries over.
 */
package com.valtavio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.valtavio.launcher.lock.tas;
import com.valtavio.launcher.ui.Gdpr;
import com.valtavio.launcher.ui.Intro;
import com.valtavio.launcher.ui.Pur;
import com.valtavio.launcher.ui.Sa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Before
    public void setUp() {
        // Clears the state BillingClient keeps, so a setPurchaseSucceeds(true) from one test
        // cannot make the first buy click of the next test succeed.
        BillingClient.reset();
        // Installs the dialer, SMS and notes apps from Host so Sa and the service find packages to
        // list.
        Host.installApps();
    }

    static SharedPreferences prefs() {
        // The same default preferences file the app reads and writes, so keys such as
        // "intro_seen", "dataaccess_seen" and "premium" can be checked or preset here.
        return PreferenceManager.getDefaultSharedPreferences(Host.context());
    }

    static void idle() {
        // Runs every task already queued on the main looper, so work the app posted (for example
        // from a click or from onResume) has finished before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that activity started; asserts it is of the given class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the oldest queued start from the shadow: each call consumes one intent, so a second
        // call sees the next start or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() drives the new activity through create, start and resume with the very intent
        // that was started, so its extras reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void introShowsOnceAndLeadsToTheDataAccessNoticeAcceptedOnce() {
        // The controller is kept so the same Sa can be paused and resumed later and checked for a
        // second start.
        ActivityController<Sa> settings = Robolectric.buildActivity(Sa.class).setup();
        // With no "intro_seen" stored, setting up Sa by itself starts Intro.
        Intro intro = next(settings.get(), Intro.class);
        intro.findViewById(R.id.intro_button).performClick();
        assertTrue(prefs().getBoolean("intro_seen", false));
        assertTrue(intro.isFinishing());

        // Intro is already finishing, but its start of Gdpr is still queued and is taken here.
        Gdpr gdpr = next(intro, Gdpr.class);
        assertEquals(gdpr.getString(R.string.select_tech), ((TextView) gdpr.findViewById(R.id.appmagic_dg_title)).getText().toString());
        assertTrue(((TextView) gdpr.findViewById(R.id.appmagic_dg_content)).getText().toString().contains(gdpr.getString(R.string.noads1)));
        Spanned privacy = (Spanned) ((TextView) gdpr.findViewById(R.id.appmagic_dg_privacy)).getText();
        // Takes the first ClickableSpan; the next assertion requires that it covers exactly the
        // text of R.string.appmagic_dg_privacy.
        ClickableSpan link = privacy.getSpans(0, privacy.length(), ClickableSpan.class)[0];
        assertEquals(gdpr.getString(R.string.appmagic_dg_privacy),
                privacy.subSequence(privacy.getSpanStart(link), privacy.getSpanEnd(link)).toString());
        link.onClick(gdpr.findViewById(R.id.appmagic_dg_privacy));
        // The link opens an ACTION_VIEW intent rather than another screen of the app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(gdpr).getNextStartedActivity().getAction());
        gdpr.findViewById(R.id.appmagic_dg_accept).performClick();
        assertTrue(prefs().getBoolean("dataaccess_seen", false));
        assertTrue(gdpr.isFinishing());

        // Resuming Sa again with both flags stored must start nothing, so each screen is shown
        // once.
        settings.pause().resume();
        assertNull(shadowOf(settings.get()).getNextStartedActivity());

        // Only "intro_seen" is cleared: Intro shows again, but because "dataaccess_seen" is still
        // true its button must not open Gdpr a second time.
        prefs().edit().putBoolean("intro_seen", false).apply();
        intro = next(Robolectric.buildActivity(Sa.class).setup().get(), Intro.class);
        intro.findViewById(R.id.intro_button).performClick();
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void purchaseScreenOpensFromSettingsAndSpentFreeUsesAndBuysOnlyWhenPaid() {
        // "intro_seen" keeps Sa from starting Intro. With 16 stored uses (one past the 15 that
        // OverlayServiceTest still lets open the drawer) activating the notch starts Pur.
        prefs().edit().putBoolean("intro_seen", true).putInt("interactiveUsesTimes", 16).apply();
        tas service = Host.startService();
        service.onNotchActivated();
        assertEquals(Pur.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());

        ActivityController<Sa> settings = Robolectric.buildActivity(Sa.class).setup();
        // Lets what Sa posted during setup run before its premium button is clicked.
        idle();
        settings.get().findViewById(R.id.premium_button).performClick();
        Pur pur = next(settings.get(), Pur.class);
        idle();
        // With billing in its reset state the purchase fails: Pur stays open and "premium" stays
        // unset.
        pur.findViewById(R.id.pur_buy).performClick();
        idle();
        assertFalse(pur.isFinishing());
        assertFalse(prefs().getBoolean("premium", false));

        // From here the billing client reports success, so the same click finishes Pur.
        BillingClient.setPurchaseSucceeds(true);
        pur.findViewById(R.id.pur_buy).performClick();
        idle();
        assertTrue(pur.isFinishing());
        // "premium" is only checked after Sa has been resumed and its queued work has run.
        settings.pause().resume();
        idle();
        assertTrue(prefs().getBoolean("premium", false));
    }
}
