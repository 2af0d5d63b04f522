/*
 * Robolectric tests of the Ac picker as Sa's buttons open it. Checking rows edits the "appsDrawer"
 * set, the search box narrows the rows, dragging a handle reorders the apps and rewrites their
 * "_priority" values, and ticking an icon pack stores "iconPackPkg", which the tas service then
 * uses for drawer icons. open() runs AsyncTask work inline and settle() drains the other loopers
 * before the main one, so rows and filter results are shown before any assertion. Each change is
 * expected to write a new "settingschanged" value in "settingsPrefLaun".
 */
package com.valtavio.launcher;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavio.launcher.ui.Ac;
import com.valtavio.launcher.ui.Sa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.context());
    }

    static SharedPreferences launPrefs() {
        return Host.context().getSharedPreferences("settingsPrefLaun", 0);
    }

    /** Opens the picker as the settings screen's button does; the app list loads at once. */
    static Ac open(int button) {
        // AsyncTask work then runs on the calling thread at once instead of on a background
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Keeps Sa from starting Intro, so its next start is the picker.
        prefs().edit().putBoolean("intro_seen", true).apply();
        Sa sa = Robolectric.buildActivity(Sa.class).setup().get();
        sa.findViewById(button).performClick();
        // Ac is built from the intent Sa's button started, so it gets whatever mode that button
        // asked for.
        Ac ac = Robolectric.buildActivity(Ac.class, shadowOf(sa).getNextStartedActivity()).setup().get();
        settle();
        return ac;
    }

    /** Runs the background loopers (the search filter), then the main looper. */
    static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        // The main looper goes last, so results posted back from the other loopers are delivered
        // in the same call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ViewGroup rows(Ac ac) {
        // Rows are the children of recyclerView's first child, in display order.
        return (ViewGroup) ac.recyclerView.getChildAt(0);
    }

    static List<String> labels(Ac ac) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(ac).getChildCount(); i++) {
            out.add(((TextView) rows(ac).getChildAt(i).findViewById(R.id.app_row_label)).getText().toString());
        }
        return out;
    }

    /** Taps a row's checkbox; the change must bump "settingschanged". */
    static void tick(Ac ac, int row) {
        // Zeroed first so the assertion below can only pass on a fresh write.
        launPrefs().edit().putLong("settingschanged", 0).apply();
        rows(ac).getChildAt(row).findViewById(R.id.app_row_check).performClick();
        assertNotEquals(0, launPrefs().getLong("settingschanged", 0));
    }

    static HashSet<String> set(String... packages) {
        return new HashSet<>(asList(packages));
    }

    @Test
    public void checkingRowsChoosesTheDrawerAppsAndSearchNarrowsTheList() {
        Host.installApps();
        prefs().edit().putStringSet("appsDrawer", set(Host.NOTES)).apply();
        Ac ac = open(R.id.submit_to_select);
        // Rows are sorted by label.
        List<String> all = asList("Messages", "Notes", "Phone");
        assertEquals(all, labels(ac));
        // Only Notes, stored in "appsDrawer", starts checked.
        assertTrue(((Checkable) rows(ac).getChildAt(1).findViewById(R.id.app_row_check)).isChecked());
        tick(ac, 0);
        tick(ac, 2);
        assertEquals(set(Host.NOTES, Host.SMS, Host.DIALER), prefs().getStringSet("appsDrawer", null));

        ac.findViewById(R.id.app_action_search).performClick();
        ((TextView) ac.findViewById(R.id.app_search_box)).setText("pHO");
        settle();
        assertEquals(asList("Phone"), labels(ac));
        // In the filtered list Phone is row 0; unticking it removes DIALER from the set.
        tick(ac, 0);
        assertEquals(set(Host.NOTES, Host.SMS), prefs().getStringSet("appsDrawer", null));
        ((TextView) ac.findViewById(R.id.app_search_box)).setText("");
        settle();
        // Clearing the search brings back all three rows.
        assertEquals(all, labels(ac));
    }

    @Test
    public void draggingARowReordersTheSelectedAppsAndStoresTheirPriorities() {
        Host.installApps();
        prefs().edit().putStringSet("appsDrawer", set(Host.DIALER, Host.SMS, Host.NOTES))
                .putInt(Host.NOTES + "_priority", 0).putInt(Host.DIALER + "_priority", 3)
                .putInt(Host.SMS + "_priority", 5).apply();
        Ac ac = open(R.id.submit_to_select);
        ac.findViewById(R.id.app_action_order_button).performClick();
        settle();
        // Priorities 0, 3 and 5 give Notes, Phone, Messages once the order button is pressed.
        assertEquals(asList("Notes", "Phone", "Messages"), labels(ac));
        View save = ac.findViewById(R.id.app_action_save);
        // The save button has to fit inside its parent.
        assertTrue(save.getRight() <= ((View) save.getParent()).getWidth());

        View handle = rows(ac).getChildAt(0).findViewById(R.id.app_row_handle);
        int[] at = new int[2];
        int[] rv = new int[2];
        handle.getLocationInWindow(at);
        ac.recyclerView.getLocationInWindow(rv);
        float x = at[0] - rv[0] + 10;
        // Touch coordinates are relative to recyclerView, 10 px into the first row's handle.
        float y = at[1] - rv[1] + 10;
        int h = rows(ac).getChildAt(0).getHeight();
        long t = SystemClock.uptimeMillis();
        ac.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // One row height down, Notes has already swapped below Phone mid-drag.
        ac.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + h, 0));
        assertEquals(asList("Phone", "Notes", "Messages"), labels(ac));
        ac.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + 2 * h, 0));
        ac.recyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + 2 * h, 0));
        // Two rows down, Notes ends last, and the priorities become 0, 1, 2 by the new positions
        // instead of 3, 5, 0.
        assertEquals(asList("Phone", "Messages", "Notes"), labels(ac));
        assertEquals(0, prefs().getInt(Host.DIALER + "_priority", -1));
        assertEquals(1, prefs().getInt(Host.SMS + "_priority", -1));
        assertEquals(2, prefs().getInt(Host.NOTES + "_priority", -1));

        launPrefs().edit().putLong("settingschanged", 0).apply();
        ac.findViewById(R.id.app_action_save).performClick();
        assertEquals(View.GONE, ac.findViewById(R.id.app_action_save).getVisibility());
        // Saving hides the button and writes a new "settingschanged"; all three rows stay.
        assertNotEquals(0, launPrefs().getLong("settingschanged", 0));
        assertEquals(3, rows(ac).getChildCount());
    }

    @Test
    public void aPickedIconPackGivesTheDrawerItsIcons() throws Exception {
        Host.installApps();
        Host.installIconPack();
        Ac ac = open(R.id.iconpacks_store);
        // Only the installed icon pack answers the pack action, so it is the single row.
        assertEquals(asList("Stub icons"), labels(ac));
        tick(ac, 0);
        assertEquals(Host.ICON_PACK, prefs().getString("iconPackPkg", null));

        prefs().edit().putBoolean("useIconPack", true).apply();
        // A service started afterwards with "useIconPack" set takes DIALER's icon from the pack's
        // icon_dialer drawable.
        ViewGroup icons = Host.startService().rootLayout.findViewById(R.id.ll_icons);
        Drawable icon = ((ImageView) icons.findViewWithTag(Host.DIALER)).getDrawable();
        int packIcon = Host.context().getPackageManager().getResourcesForApplication(Host.ICON_PACK)
                .getIdentifier("icon_dialer", "drawable", Host.ICON_PACK);
        assertEquals(packIcon, shadowOf(icon).getCreatedFromResId());
    }
}
