/*
 * Robolectric tests of the overlay window that the tas service adds on a 320 px wide portrait
 * display. They cover where it sits over a cutout or a drawn virtual notch, how it follows
 * rotation, which gestures open the icon drawer or pull the notification shade, the drawer order
 * from stored priorities, keeping the drawer shut while locked, in a call or out of free uses, and
 * icons taken from an icon pack. Each test writes preferences first and then calls start().
 * Touches go straight to rootLayout, followed by looper time so delayed handlers run. open()
 * counts the drawer as open when the icons are visible in a 320 px wide window.
 */
package com.valtavio.launcher;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valtavio.launcher.lock.tas;
import com.valtavio.launcher.ui.Pur;
import com.valtavio.launcher.ui.Sa;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {
    private SharedPreferences prefs;
    /**
     * Set by start(); every view helper below reads its rootLayout, so those helpers need start()
     * first.
     */
    private tas service;

    @Before
    public void setUp() {
        Host.installApps();
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.context());
        // Three drawer apps, with priorities that put NOTES before DIALER before SMS. commit()
        // writes synchronously, so the values exist before any test starts the service.
        prefs.edit().putStringSet("appsDrawer", new HashSet<>(Arrays.asList(Host.DIALER, Host.SMS, Host.NOTES)))
                .putInt(Host.NOTES + "_priority", 1).putInt(Host.DIALER + "_priority", 2)
                .putInt(Host.SMS + "_priority", 3).commit();
    }

    /** The notch 130..190 x 24 px at the top centre as the settings screen stores it. */
    private void notch() {
        Host.setNotch(130, 190, 24);
        // The dp values match the px cutout (60 wide, 24 high, left at 130) on Robolectric's
        // default density.
        prefs.edit().putBoolean("isnotch", true).putInt("notch_position", 0).putFloat("notchwidth_dp", 60)
                .putFloat("notchhight_dp", 24).putFloat("notchLeft_dp", 130).commit();
    }

    private void start() {
        service = Host.startService();
        // idle(0) runs only the tasks already due, such as work posted while the service connects.
        idle(0);
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs everything due by then, so delayed handlers
        // such as tap timeouts fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private WindowManager.LayoutParams window() {
        // The params rootLayout was added with: its x, y, width, height and window type.
        return (WindowManager.LayoutParams) service.rootLayout.getLayoutParams();
    }

    private ViewGroup icons() {
        return service.rootLayout.findViewById(R.id.ll_icons);
    }

    private boolean open() {
        return icons().getVisibility() == View.VISIBLE && window().width == 320;
    }

    private List<Object> tags() {
        List<Object> tags = new ArrayList<>();
        // Child order is the on-screen order of the drawer.
        for (int i = 0; i < icons().getChildCount(); i++) tags.add(icons().getChildAt(i).getTag());
        return tags;
    }

    /** The x range on screen of the drawer icon with that tag. */
    private int[] span(Object tag) {
        View icon = icons().findViewWithTag(tag);
        int[] at = new int[2];
        icon.getLocationOnScreen(at);
        // Left and right screen x of the icon; span(tag)[1] is its left plus its width.
        return new int[] {at[0], at[0] + icon.getWidth()};
    }

    private void touch(int action, long down, long at, float y) {
        // Arguments are down time, event time, action, x, y and meta state. x is fixed at 10, so
        // only y and timing vary.
        MotionEvent e = MotionEvent.obtain(down, at, action, 10, y, 0);
        service.rootLayout.dispatchTouchEvent(e);
        e.recycle();
    }

    private void tap() {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, 2);
        // Down and up 10 ms apart at the same y; the 400 ms after lets anything the service delays
        // past a single tap run.
        touch(MotionEvent.ACTION_UP, t, t + 10, 2);
        idle(400);
    }

    /** From inside the window, 40 px down (+1) or up (-1). */
    private void swipe(int dir) {
        long t = SystemClock.uptimeMillis();
        // Going down starts near the top: y runs 2, 22, 42. Going up starts lower: y runs 20, 0,
        // -20, ending above the window.
        int y = dir > 0 ? 2 : 20;
        touch(MotionEvent.ACTION_DOWN, t, t, y);
        touch(MotionEvent.ACTION_MOVE, t, t + 20, y + dir * 20);
        touch(MotionEvent.ACTION_UP, t, t + 40, y + dir * 40);
        idle(400);
    }

    private void reload() {
        Host.context().getSharedPreferences("settingsPrefLaun", 0).edit()
                .putLong("settingschanged", SystemClock.uptimeMillis() + 1).commit();
        idle(0);
    }

    @Test
    public void overlaySitsOnTheNotchAndMovesOnRotation() {
        notch();
        // Stored before start(), so it is read with the rest of the settings.
        prefs.edit().putBoolean("isnolandscape", true).commit();
        start();
        WindowManager.LayoutParams lp = window();
        assertTrue(service.rootLayout.isAttachedToWindow());
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, lp.type);
        // The window covers the notch from 130 to 190, ends less than 30 px past it, and sits on
        // the top edge.
        assertTrue(lp.x <= 130 && lp.x + lp.width >= 190 && lp.x + lp.width < 220 && lp.y == 0);
        assertEquals(View.INVISIBLE, icons().getVisibility());
        // The own-package slot sits between NOTES and DIALER, so the priority order NOTES, DIALER,
        // SMS is split around it, and "dismiss" comes first.
        assertEquals(Arrays.asList("dismiss", Host.NOTES, "com.valtavio.launcher", Host.DIALER, Host.SMS), tags());

        ShadowDisplay display = shadowOf(Host.display());
        display.setRotation(Surface.ROTATION_90);
        display.setRealWidth(470);
        display.setRealHeight(320);
        RuntimeEnvironment.setQualifiers("+land");
        // Rotation, swapped real size and the "+land" qualifier are set by hand, then the
        // configuration change is delivered to the service directly.
        service.onConfigurationChanged(Host.context().getResources().getConfiguration());
        idle(0);
        lp = window();
        assertEquals(0, lp.x);
        // Turned 90 degrees, the top notch now lies along the left edge: x is 0 and the window
        // spans y 130 to 190, taller than it is wide.
        assertTrue(lp.y <= 130 && lp.y + lp.height >= 190 && lp.width < lp.height);
        // landscape: no shade, and "isnolandscape" keeps the drawer shut
        swipe(1);
        tap();
        assertFalse(shadowOf(service).getGlobalActionsPerformed().contains(GLOBAL_ACTION_NOTIFICATIONS));
        assertEquals(View.INVISIBLE, icons().getVisibility());
        // straight to the other landscape side: same height, the overlay follows to the right edge
        display.setRotation(Surface.ROTATION_270);
        service.onConfigurationChanged(Host.context().getResources().getConfiguration());
        idle(0);
        lp = window();
        assertTrue(lp.x > 0 && lp.x + lp.width == 470);
    }

    @Test
    public void virtualNotchWithoutCutoutAndSettingsReload() {
        prefs.edit().putBoolean("isvertualnotch", true).commit();
        start();
        WindowManager.LayoutParams lp = window();
        assertTrue(service.rootLayout.isAttachedToWindow());
        // The virtual notch is square, between 5 and 40 px wide, centred on x 160 (half of 320)
        // within 1 px, and near the top.
        assertEquals(lp.width, lp.height);
        assertTrue(lp.width > 5 && lp.width < 40);
        assertEquals(160, lp.x + lp.width / 2, 1);
        assertTrue(lp.y < 10);
        GradientDrawable oval = (GradientDrawable) service.rootLayout.getBackground();
        assertEquals(GradientDrawable.OVAL, oval.getShape());
        tap();
        assertTrue(open());
        swipe(-1);
        assertFalse(open());
        // Closing puts the window back to its narrow width.
        assertEquals(lp.width, window().width);

        // Only SMS is left in the drawer. After the reload a single tap no longer opens it, but a
        // press held 1000 ms does.
        prefs.edit().putInt("activities_how", 2).putStringSet("appsDrawer", new HashSet<>(Arrays.asList(Host.SMS))).commit();
        reload();
        tap();
        assertFalse(open());
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, 2);
        idle(1000);
        touch(MotionEvent.ACTION_UP, t, t + 1000, 2);
        assertTrue(open());
        // With one app the drawer still holds "dismiss" and the own-package slot.
        assertEquals(Arrays.asList("dismiss", "com.valtavio.launcher", Host.SMS), tags());
    }

    @Test
    public void doubleTapOpensTheDrawerWithHapticsSwipesShadeAndClose() {
        notch();
        prefs.edit().putInt("activities_how", 1).putBoolean("isHaptic", true).commit();
        start();
        int narrow = window().width;
        // A single tap leaves the drawer shut here; the swipe down that follows pulls the shade.
        tap();
        swipe(1);
        assertTrue(shadowOf(service).getGlobalActionsPerformed().contains(GLOBAL_ACTION_NOTIFICATIONS));
        assertFalse(open());
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, 2);
        touch(MotionEvent.ACTION_UP, t, t + 10, 2);
        // The second tap comes 100 ms after the first with no idle in between, so both fall in one
        // double-tap window.
        touch(MotionEvent.ACTION_DOWN, t + 100, t + 100, 2);
        touch(MotionEvent.ACTION_UP, t + 100, t + 110, 2);
        idle(400);
        // With "isHaptic" set, opening vibrates for 50 ms.
        assertEquals(50, shadowOf(Host.context().getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(open());
        // Open, the window spans the full width from x 0.
        assertEquals(0, window().x);
        swipe(-1);
        assertFalse(open());
        assertEquals(narrow, window().width);
    }

    @Test
    public void iconClicksLaunchTheAppOrDismiss() {
        notch();
        start();
        tap();
        assertTrue(open());
        int[] blank = span("com.valtavio.launcher");
        // The own-package slot is centred at 160, under the notch from 130 to 190, so no app icon
        // lands behind the cutout.
        assertEquals(160, (blank[0] + blank[1]) / 2);
        // Without "isHaptic" nothing vibrated.
        assertEquals(0, shadowOf(Host.context().getSystemService(Vibrator.class)).getMilliseconds());
        // Clicking the own-package slot neither closes the drawer nor starts anything.
        icons().findViewWithTag("com.valtavio.launcher").performClick();
        assertTrue(open());
        assertNull(shadowOf(service).getNextStartedActivity());
        icons().findViewWithTag("dismiss").performClick();
        assertFalse(open());
        tap();
        icons().findViewWithTag(Host.NOTES).performClick();
        assertFalse(open());
        // The click launches the app's only activity, NOTES + ".Main", and closes the drawer.
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(Host.NOTES + ".Main", started.getComponent().getClassName());
    }

    @Test
    public void aFullDrawerKeepsClearOfANotchAtEitherSide() {
        Set<String> apps = new HashSet<>(prefs.getStringSet("appsDrawer", null));
        for (int i = 0; i < 4; i++) {
            Host.installApp("com.example.app" + i, "App " + i, Host.launcherFilter());
            apps.add("com.example.app" + i);
        }
        for (int[] notch : new int[][] {{10, 70}, {250, 310}}) {
            // clear() drops the notch settings from the previous round, while "intro_seen" keeps
            // Sa from starting Intro.
            prefs.edit().clear().putBoolean("intro_seen", true).putStringSet("appsDrawer", apps).commit();
            Host.setNotch(notch[0], notch[1], 24);
            // Sa is set up after each new cutout and before start().
            Robolectric.buildActivity(Sa.class).setup();
            start();
            tap();
            assertTrue(open());
            // Seven children for the seven apps, each found by its tag below, so in a full drawer
            // the apps alone fill every slot.
            assertEquals(7, icons().getChildCount());
            for (String app : apps) {
                int[] icon = span(app);
                assertTrue(icon[0] >= 0 && icon[1] <= 320);
                // Each icon lies wholly left or right of the notch. With the notch at 10..70 an
                // icon may not start before 70 unless it ends by 10.
                assertTrue(icon[1] <= notch[0] || icon[0] >= notch[1]);
            }
        }
    }

    @Test
    public void appsWithoutAStoredPriorityComeBetweenLowerAndHigherOnes() {
        notch();
        Set<String> apps = new HashSet<>(prefs.getStringSet("appsDrawer", null));
        for (int i = 0; i < 4; i++) {
            Host.installApp("com.example.app" + i, "App " + i, Host.launcherFilter());
            apps.add("com.example.app" + i);
        }
        // Only the four new apps have no stored priority. DIALER moves to 1050, so the expected
        // order is NOTES (1), SMS (3), then the four new apps, and DIALER last at index 6.
        prefs.edit().putStringSet("appsDrawer", apps).putInt(Host.DIALER + "_priority", 1050).commit();
        start();
        List<Object> order = tags();
        order.removeAll(Arrays.asList("dismiss", "com.valtavio.launcher"));
        // The order among the four apps without a priority is not checked.
        assertEquals(Arrays.asList(Host.NOTES, Host.SMS), order.subList(0, 2));
        assertEquals(Host.DIALER, order.get(6));
    }

    @Test
    public void drawerStaysShutWhileLockedOrInACall() {
        notch();
        prefs.edit().putBoolean("unlockedOnly", true).commit();
        // The phone-state permission is granted before start(), and the drawer should not open
        // while the keyguard is locked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        KeyguardManager keyguard = Host.context().getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setKeyguardLocked(true);
        start();
        tap();
        assertFalse(open());
        shadowOf(keyguard).setKeyguardLocked(false);
        for (String state : new String[] {TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_RINGING}) {
            // Both an active call and a ringing phone must keep the drawer shut even though the
            // device is unlocked.
            Host.context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
            idle(0);
            tap();
            assertFalse(open());
        }
        // Back to idle, the same tap opens the drawer.
        Host.context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle(0);
        tap();
        assertTrue(open());
    }

    @Test
    public void freeUsesRunOutIntoThePurchaseScreenUnlessPremium() {
        notch();
        // With 15 uses stored, one more opening is still free and counts up to 16.
        prefs.edit().putInt("interactiveUsesTimes", 15).commit();
        start();
        tap();
        assertTrue(open());
        assertEquals(16, prefs.getInt("interactiveUsesTimes", 0));
        icons().findViewWithTag("dismiss").performClick();
        // At 16 the tap starts Pur instead and stores "offerSeen".
        tap();
        assertFalse(open());
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(Pur.class.getName(), started.getComponent().getClassName());
        assertTrue(prefs.getBoolean("offerSeen", false));
        prefs.edit().putBoolean("premium", true).commit();
        tap();
        assertTrue(open());
        // With "premium" set, the drawer opens without counting or starting Pur.
        assertEquals(16, prefs.getInt("interactiveUsesTimes", 0));
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void iconPackReplacesTheIconsItCovers() throws Exception {
        notch();
        Host.installIconPack();
        Host.installApp("com.example.other", "Other", Host.launcherFilter());
        prefs.edit().putBoolean("useIconPack", true).putString("iconPackPkg", Host.ICON_PACK)
                .putStringSet("appsDrawer", new HashSet<>(Arrays.asList(Host.NOTES, "com.example.other"))).commit();
        start();
        Resources pack = Host.context().getPackageManager().getResourcesForApplication(Host.ICON_PACK);
        int notes = pack.getIdentifier("icon_notes", "drawable", Host.ICON_PACK);
        ImageView notesIcon = icons().findViewWithTag(Host.NOTES);
        ImageView otherIcon = icons().findViewWithTag("com.example.other");
        // An app the pack does not cover keeps the very drawable the package manager gives for it.
        assertSame(Host.context().getPackageManager().getApplicationIcon("com.example.other"), otherIcon.getDrawable());
        assertTrue(notes != 0);
        // NOTES's icon is created from the pack's icon_notes drawable; a 0 id would mean the pack
        // had no such drawable.
        assertEquals(notes, shadowOf(notesIcon.getDrawable()).getCreatedFromResId());
    }
}
