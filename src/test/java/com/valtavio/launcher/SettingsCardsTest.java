/*
 * Robolectric tests that drive the cards of the Sa activity through clicks and check the outcome
 * in three places: the default SharedPreferences, the queue of activities started through the
 * activity's shadow, and the latest toast or popup menu. Each scenario opens a fresh activity with
 * open(), which sets it up, runs the main looper and then empties the started-activity queue, so a
 * later getNextStartedActivity returns only what the test's own clicks started. Flags such as
 * isseen, offerSeen, premium and user_rated are committed before open(), and after a flag change
 * visibility is checked on a newly opened activity.
 */
package com.valtavio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.valtavio.launcher.ui.Pur;
import com.valtavio.launcher.ui.Sa;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsCardsTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.context());

    @Before
    public void setUp() {
        BillingClient.reset();
        Host.installApps();
        // Marks the intro as seen before any activity is built; SettingsTest expects the Intro
        // activity to start on a launch where this key was never stored.
        prefs.edit().putBoolean("intro_seen", true).commit();
    }

    private Sa open() {
        // setup() takes the activity through create, start, resume and making it visible; idle()
        // then runs the work it posted.
        Sa sa = Robolectric.buildActivity(Sa.class).setup().get();
        idle();
        // Drops the intents started while opening, so an assertNull after a click sees only that
        // click's effect.
        shadowOf(sa).clearNextStartedActivities();
        return sa;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so work posted by the activity has run before
        // the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View byText(Sa sa, int text) {
        ArrayList<View> out = new ArrayList<>();
        // Searches the whole window for any view whose text contains the resource string, ignoring
        // case.
        sa.getWindow().getDecorView().findViewsWithText(out, sa.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // The first match in tree order is used; with no match get(0) throws
        // IndexOutOfBoundsException and the test fails here.
        return out.get(0);
    }

    private void rate(Sa sa, int stars) {
        assertEquals(View.VISIBLE, sa.findViewById(R.id.rate_layout).getVisibility());
        ((RatingBar) ((LinearLayout) sa.findViewById(R.id.rate_card)).getChildAt(0)).setRating(stars);
        // The rating is set on the first child of rate_card, which must be a RatingBar, and
        // confirmed with yes_rate; after idle the stars must be stored and the card hidden.
        sa.findViewById(R.id.yes_rate).performClick();
        idle();
        assertTrue(prefs.getBoolean("user_rated", false));
        assertEquals(stars, prefs.getInt("user_rated_stars", 0));
        assertEquals(View.GONE, sa.findViewById(R.id.rate_layout).getVisibility());
    }

    @Test
    public void ratingCardStoresTheStarsAndOpensTheStoreForFive() {
        // isseen true is needed for the card to show; the last step of the test sets it false to
        // prove that.
        prefs.edit().putBoolean("isseen", true).commit();
        Sa sa = open();
        rate(sa, 5);
        // Five stars start a market ACTION_VIEW for the app's own package and show no toast.
        Intent store = shadowOf(sa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.valtavio.launcher", store.getDataString());
        assertNull(ShadowToast.getTextOfLatestToast());

        // While user_rated is still true, a newly opened activity keeps the card hidden.
        assertEquals(View.GONE, open().findViewById(R.id.rate_layout).getVisibility());

        prefs.edit().putBoolean("user_rated", false).commit();
        sa = open();
        rate(sa, 3);
        // Three stars are stored the same way but start nothing and show the "THANK YOU!" toast
        // instead.
        assertNull(shadowOf(sa).getNextStartedActivity());
        assertEquals("THANK YOU!", ShadowToast.getTextOfLatestToast());

        // With isseen false the card stays hidden even though user_rated was reset.
        prefs.edit().putBoolean("user_rated", false).putBoolean("isseen", false).commit();
        assertEquals(View.GONE, open().findViewById(R.id.rate_layout).getVisibility());
    }

    @Test
    public void premiumEntriesOpenThePurchaseScreenAndOfferShowsOnlyWhenSeenAndNotPremium() {
        prefs.edit().putBoolean("offerSeen", true).commit();
        Sa sa = open();
        assertEquals(View.VISIBLE, sa.findViewById(R.id.premium_get_layout).getVisibility());
        // getNextStartedActivity removes the intent it returns, so each iteration checks the
        // intent of its own click, which must target Pur.
        for (View v : new View[] {sa.findViewById(R.id.premium_get), sa.findViewById(R.id.premium_button),
                byText(sa, R.string.settings_premium_options)}) {
            v.performClick();
            assertEquals(Pur.class.getName(), shadowOf(sa).getNextStartedActivity().getComponent().getClassName());
        }

        // premium true hides the offer although offerSeen is still true; premium false with
        // offerSeen false hides it too, so both conditions are needed.
        prefs.edit().putBoolean("premium", true).commit();
        assertEquals(View.GONE, open().findViewById(R.id.premium_get_layout).getVisibility());
        prefs.edit().putBoolean("premium", false).putBoolean("offerSeen", false).commit();
        assertEquals(View.GONE, open().findViewById(R.id.premium_get_layout).getVisibility());
    }

    @Test
    public void purchasesFromBillingMakePremiumOnConnectionAndOnResume() {
        // Set up before any purchase exists, so it starts non-premium; it stays open for the
        // resume check at the end.
        ActivityController<Sa> unpaid = Robolectric.buildActivity(Sa.class).setup();
        idle();
        assertFalse(prefs.getBoolean("premium", false));
        assertEquals(View.VISIBLE, unpaid.get().findViewById(R.id.premium_layout).getVisibility());

        // On connection (the activity only created so far).
        Purchase bought = new Purchase("token-1", 1, false);
        BillingClient.addPurchase("inapp", bought);
        // Only create() runs, so the premium state checked after idle has to be reached without
        // start or resume.
        Sa sa = Robolectric.buildActivity(Sa.class).create().get();
        idle();
        assertTrue(sa.premium);
        assertTrue(prefs.getBoolean("premium", false));
        assertTrue(bought.e());
        assertNotNull(prefs.getString("purDate", null));
        assertEquals(View.GONE, sa.findViewById(R.id.premium_get).getVisibility());
        assertEquals(View.GONE, sa.findViewById(R.id.premium_layout).getVisibility());

        // On resume of the screen opened before the purchase.
        unpaid.pause().resume();
        // Pausing and resuming the first activity, then idling, must be enough for it to pick up
        // the purchase and hide its premium views.
        idle();
        assertTrue(unpaid.get().premium);
        assertEquals(View.GONE, unpaid.get().findViewById(R.id.premium_get).getVisibility());
        assertEquals(View.GONE, unpaid.get().findViewById(R.id.premium_layout).getVisibility());
    }

    @Test
    public void menuShareOtherAppsHelpCardAndBackgroundNote() {
        Sa sa = open();
        sa.findViewById(R.id.submenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        // performIdentifierAction must report true for menu_terms; the intent it starts is an
        // ACTION_VIEW whose data contains "terms".
        assertTrue(popup.getMenu().performIdentifierAction(R.id.menu_terms, 0));
        Intent terms = shadowOf(sa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertTrue(terms.getDataString().contains("terms"));

        byText(sa, R.string.settings_share).performClick();
        Intent share = shadowOf(sa).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.valtavio.launcher",
                share.getStringExtra(Intent.EXTRA_TEXT));

        View other = byText(sa, R.string.settings_other_apps);
        other.performClick();
        // With no package named com.android.vending installed, the click starts nothing; after
        // Host.installApp adds one, the same click starts an ACTION_VIEW aimed at that package.
        assertNull(shadowOf(sa).getNextStartedActivity());
        Host.installApp("com.android.vending", "Store", Host.launcherFilter());
        other.performClick();
        Intent store = shadowOf(sa).getNextStartedActivity();
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals(Intent.ACTION_VIEW, store.getAction());

        View root = sa.getWindow().getDecorView();
        TextView heading = root.findViewWithTag("help");
        String title = heading.getText().toString();
        // The first click on the header shows help_card and prefixes the heading with "·"; the
        // second hides it and restores the text read before.
        root.findViewWithTag("help_head").performClick();
        assertEquals(View.VISIBLE, root.findViewWithTag("help_card").getVisibility());
        assertEquals("·" + title, heading.getText().toString());
        root.findViewWithTag("help_head").performClick();
        assertEquals(View.GONE, root.findViewWithTag("help_card").getVisibility());
        assertEquals(title, heading.getText().toString());

        TextView note = sa.findViewById(R.id.text_dontkillmyapp);
        assertEquals(View.VISIBLE, note.getVisibility());
        Spanned text = (Spanned) note.getText();
        // [0] throws if the note's text carries no ClickableSpan.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("dontkillmyapp.com", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // onClick is called directly; it must open a page under dontkillmyapp.com followed by the
        // lowercased Build.MANUFACTURER.
        link.onClick(note);
        assertTrue(shadowOf(sa).getNextStartedActivity().getDataString().startsWith("https://dontkillmyapp.com/" + Build.MANUFACTURER.toLowerCase()));

        // After the manufacturer is changed, a newly opened activity hides the note.
        ShadowBuild.setManufacturer("samsung");
        assertEquals(View.GONE, open().findViewById(R.id.text_dontkillmyapp).getVisibility());
    }
}
