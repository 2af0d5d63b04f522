/*
 * Robolectric tests of the controls of the Sa activity, checked against the default
 * SharedPreferences and a second file, settingsPrefLaun, in which only the presence of the
 * settingschanged key is examined. Each test seeds state before launch(): stored preferences, a
 * granted permission, the secure accessibility-services setting or a display cutout through
 * Host.setNotch. It then reads back checkbox and radio states, view visibility, stored keys and
 * the next started activity. setUp does not mark the intro as seen, so a launch without intro_seen
 * is expected to start Intro, and the tests that click controls set intro_seen first.
 */
package com.valtavio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.valtavio.launcher.ui.Intro;
import com.valtavio.launcher.ui.Sa;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SharedPreferences prefs;
    /**
     * Opened with mode 0, MODE_PRIVATE; tests clear it before an action and then only ask whether
     * settingschanged appeared.
     */
    private SharedPreferences marker;

    @Before
    public void setUp() {
        BillingClient.reset();
        Host.installApps();
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.context());
        marker = Host.context().getSharedPreferences("settingsPrefLaun", 0);
    }

    private Sa launch() {
        Sa sa = Robolectric.buildActivity(Sa.class).setup().get();
        // Unlike SettingsCardsTest.open, the started-activity queue is left alone, so an Intro
        // started while launching can still be read.
        shadowOf(Looper.getMainLooper()).idle();
        return sa;
    }

    private boolean checked(Sa sa, int id) {
        // The cast fits CheckBox, Switch and RadioButton views; any other view type throws
        // ClassCastException.
        return ((CompoundButton) sa.findViewById(id)).isChecked();
    }

    private int visibility(Sa sa, int id) {
        return sa.findViewById(id).getVisibility();
    }

    @Test
    public void firstRunShowsStoredSettingsSeedsDrawerAndOpensIntro() {
        // Every stored value the opposite of its default; notch detection already done.
        prefs.edit().putBoolean("screenValueSeteee", true).putBoolean("isHaptic", true)
                .putBoolean("unlockedOnly", true).putBoolean("useIconPack", true)
                .putBoolean("isvertualnotch", true).putBoolean("isnolandscape", true)
                .putInt("activities_how", 2).putInt("sizing", 1)
                .putBoolean("hasDrawerFunctions", false).commit();
        // With READ_PHONE_STATE granted and Host.SERVICE listed as an enabled accessibility
        // service, the phone-state box kdnfkldfdgthdnb and the accessibility box cpmwrenrnb are
        // expected checked too.
        shadowOf((Application) Host.context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(Host.context().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, Host.SERVICE);
        Sa sa = launch();

        TextView title = sa.findViewById(R.id.text_title);
        assertEquals(sa.getString(R.string.app_name_live_settings), title.getText().toString());
        assertEquals(sa.getColor(R.color.black), title.getCurrentTextColor());
        // The five boxes of the booleans stored true, in the order of the table in
        // eachControlStoresItsKey, then the two boxes above and the radios for activities_how 2
        // and sizing 1; the entry name is the assert message, so a failure names the view.
        for (int id : new int[] {R.id.sdcorennn, R.id.wkvwkfnbb, R.id.wkvwksdbksss, R.id.sdfnwlkskewnr,
                R.id.wkvwkwlkskewnb, R.id.kdnfkldfdgthdnb, R.id.cpmwrenrnb,
                R.id.asd_activities_how_two, R.id.asd_sizing_one}) {
            assertTrue(sa.getResources().getResourceEntryName(id), checked(sa, id));
        }
        // dspuncsms is the hasDrawerFunctions box, stored false here, so it must be unchecked, as
        // must the radios for the values not stored.
        for (int id : new int[] {R.id.asd_activities_how_zero, R.id.asd_activities_how_one,
                R.id.asd_sizing_zero, R.id.asd_sizing_two, R.id.dspuncsms}) {
            assertFalse(sa.getResources().getResourceEntryName(id), checked(sa, id));
        }

        // With neither intro_seen nor appsDrawer stored, the run ends with appsDrawer holding
        // exactly DIALER and SMS, priority 2 for DIALER and 1 for SMS, a settingschanged marker
        // and Intro started.
        assertEquals(new HashSet<>(Arrays.asList(Host.DIALER, Host.SMS)),
                prefs.getStringSet("appsDrawer", null));
        assertEquals(2, prefs.getInt(Host.DIALER + "_priority", 0));
        assertEquals(1, prefs.getInt(Host.SMS + "_priority", 0));
        assertTrue(marker.contains("settingschanged"));
        assertEquals(Intro.class.getName(),
                shadowOf(sa).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunKeepsTheDrawerAndSkipsTheIntro() {
        prefs.edit().putBoolean("screenValueSeteee", true).putBoolean("intro_seen", true)
                .putStringSet("appsDrawer", Collections.singleton(Host.NOTES)).commit();
        Sa sa = launch();

        // With intro_seen and a one-entry appsDrawer stored, the set stays untouched, no priority
        // key is written, no marker appears and nothing is started.
        assertEquals(Collections.singleton(Host.NOTES), prefs.getStringSet("appsDrawer", null));
        assertFalse(prefs.contains(Host.DIALER + "_priority"));
        assertFalse(marker.contains("settingschanged"));
        assertNull(shadowOf(sa).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void notchIsDetectedOnceWithGeometryAndPosition() {
        // 640 px wide at density 2: left edge < 160 is left, > 426 is right.
        int[][] notches = {{280, 360, 60, 0}, {20, 100, 60, -1}, {500, 580, 60, 1}};
        // Each row is {cutout left, right, height in px, expected notch_position}; for {20, 100,
        // 60, -1} the width is 100 - 20 = 80 px or 40 dp at density 2, the height 60 px or 30 dp,
        // and left 20 < 160 gives position -1.
        for (int[] n : notches) {
            // Both files are cleared so each launch starts with no detection stored; otherwise the
            // first row's result would be kept, as the check after the loop shows.
            prefs.edit().clear().commit();
            marker.edit().clear().commit();
            Host.setNotch(n[0], n[1], n[2]);
            Sa sa = launch();
            assertTrue(prefs.getBoolean("isnotch", false));
            // The default 9 is none of -1, 0 or 1, so a missing key fails instead of passing.
            assertEquals(n[3], prefs.getInt("notch_position", 9));
            assertEquals(n[0], prefs.getInt("notchLeft", 0));
            assertEquals(80, prefs.getInt("notchwidth", 0));
            assertEquals(60, prefs.getInt("notchhight", 0));
            // The dp values are the px values divided by the density 2, compared within 0.01.
            assertEquals(n[0] / 2f, prefs.getFloat("notchLeft_dp", 0), 0.01);
            assertEquals(40f, prefs.getFloat("notchwidth_dp", 0), 0.01);
            assertEquals(30f, prefs.getFloat("notchhight_dp", 0), 0.01);
            assertTrue(marker.contains("settingschanged"));
            // Once a cutout is found, the no-notch text and the virtual-notch box are hidden.
            assertEquals(View.GONE, visibility(sa, R.id.you_dont_have_a_notch));
            assertEquals(View.GONE, visibility(sa, R.id.sdfnwlkskewnr));
        }
        // Once: a later start with another cutout keeps what was found.
        Host.setNotch(20, 100, 60);
        launch();
        // prefs still hold the last row's result, position 1; the new left-edge cutout alone would
        // give -1, yet 1 is read back.
        assertEquals(1, prefs.getInt("notch_position", 9));
    }

    @Test
    public void noCutoutOffersTheVirtualNotch() {
        Sa sa = launch();
        // isnotch must be stored as false, not merely absent: contains checks the key, and the
        // default true would expose a missing value.
        assertTrue(prefs.contains("isnotch"));
        assertFalse(prefs.getBoolean("isnotch", true));
        assertEquals(View.VISIBLE, visibility(sa, R.id.you_dont_have_a_notch));
        assertEquals(View.VISIBLE, visibility(sa, R.id.cmsiejnnd));
        assertEquals(View.VISIBLE, visibility(sa, R.id.sdfnwlkskewnr));
    }

    @Test
    public void eachControlStoresItsKey() {
        prefs.edit().putBoolean("intro_seen", true).commit();
        Sa sa = launch();
        // Each row pairs a box id with the boolean key its click must write.
        Object[][] boxes = {{R.id.sdcorennn, "isHaptic"}, {R.id.wkvwkfnbb, "unlockedOnly"},
                {R.id.wkvwksdbksss, "useIconPack"}, {R.id.sdfnwlkskewnr, "isvertualnotch"},
                {R.id.wkvwkwlkskewnb, "isnolandscape"}, {R.id.dspuncsms, "hasDrawerFunctions"}};
        for (Object[] b : boxes) {
            View box = sa.findViewById((Integer) b[0]);
            boolean was = ((CompoundButton) box).isChecked();
            // The first click must store the opposite of the initial check state and the second
            // the initial state again, which leaves each box as it started.
            for (boolean expected : new boolean[] {!was, was}) {
                // Cleared before every click, so settingschanged must come from that click.
                marker.edit().clear().commit();
                box.performClick();
                // The default !expected makes a missing key fail.
                assertEquals((String) b[1], expected, prefs.getBoolean((String) b[1], !expected));
                assertTrue(b[1].toString(), marker.contains("settingschanged"));
            }
        }
        TextView title = sa.findViewById(R.id.text_title);
        // dspuncsms is back in its launch state after the loop; one click must turn the title
        // black and the next gautred, matching the black title firstRun shows with
        // hasDrawerFunctions stored false.
        sa.findViewById(R.id.dspuncsms).performClick();
        assertEquals(sa.getColor(R.color.black), title.getCurrentTextColor());
        sa.findViewById(R.id.dspuncsms).performClick();
        assertEquals(sa.getColor(R.color.gautred), title.getCurrentTextColor());

        // Within each key the values run 2, 1, 0, so each click after the first writes a value
        // different from the one before; the getInt default -1 is none of them.
        Object[][] radios = {{R.id.asd_activities_how_two, "activities_how", 2},
                {R.id.asd_activities_how_one, "activities_how", 1},
                {R.id.asd_activities_how_zero, "activities_how", 0},
                {R.id.asd_sizing_two, "sizing", 2}, {R.id.asd_sizing_one, "sizing", 1},
                {R.id.asd_sizing_zero, "sizing", 0}};
        for (Object[] r : radios) {
            marker.edit().clear().commit();
            sa.findViewById((Integer) r[0]).performClick();
            assertEquals(r[1] + "=" + r[2], r[2], prefs.getInt((String) r[1], -1));
            assertTrue(marker.contains("settingschanged"));
        }

        marker.edit().clear().commit();
        // This box requests READ_PHONE_STATE through the activity rather than writing a key
        // checked here, and still records settingschanged.
        sa.findViewById(R.id.kdnfkldfdgthdnb).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(sa).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(marker.contains("settingschanged"));
    }

    private Dialog clickAccessibilityBox(Sa sa) {
        sa.findViewById(R.id.cpmwrenrnb).performClick();
        // The looper is idled before the latest dialog is fetched, and that dialog must be
        // showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void accessibilityBoxLeadsToTheSettings() {
        prefs.edit().putBoolean("intro_seen", true).commit();
        // The controller is kept so a window-focus change can be sent later.
        ActivityController<Sa> controller = Robolectric.buildActivity(Sa.class).setup();
        Sa sa = controller.get();
        // Service off: checking opens the dialog; "done" re-reads the setting.
        Dialog dialog = clickAccessibilityBox(sa);
        // With the service still off, done leaves the box unchecked, closes the dialog and starts
        // nothing.
        dialog.findViewById(R.id.accessibility_done).performClick();
        assertFalse(checked(sa, R.id.cpmwrenrnb));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(sa).getNextStartedActivity());

        dialog = clickAccessibilityBox(sa);
        // The dialog's yes_rate button must start ACTION_ACCESSIBILITY_SETTINGS and close the
        // dialog.
        dialog.findViewById(R.id.yes_rate).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(sa).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // Unchecking opens the accessibility settings.
        sa.findViewById(R.id.cpmwrenrnb).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(sa).getNextStartedActivity().getAction());

        // Back from the settings: enabled there, "done" checks the box.
        controller.windowFocusChanged(true);
        dialog = clickAccessibilityBox(sa);
        // The service is enabled only after the dialog opens, so done must read the setting at
        // click time, and then it checks the box.
        Settings.Secure.putString(sa.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, Host.SERVICE);
        dialog.findViewById(R.id.accessibility_done).performClick();
        assertTrue(checked(sa, R.id.cpmwrenrnb));
    }
}
