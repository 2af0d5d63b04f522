/*
 * Helpers that set up, through Robolectric shadows of the application context, what the Android
 * system would supply to the app under test. This covers installed packages with intent filters,
 * default dialer and SMS packages, an icon pack whose resources come from target/iconpack.apk, a
 * display cutout, and an accessibility service marked enabled and connected. Tests call these
 * before building activities or starting the service, since those read the package manager,
 * display and settings as they start.
 */
package com.valtavio.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.Display;
import android.view.DisplayCutout;

import com.valtavio.launcher.lock.tas;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTelephony;

/** The host's part, as Android does it, for the start and the tests. */
public final class Host {
    public static final String DIALER = "com.android.dialer";
    public static final String SMS = "com.android.messaging";
    public static final String NOTES = "com.example.notes";
    public static final String ICON_PACK = "com.valtavio.iconpack.stub";
    /**
     * Flattened "package/class" form of the service component, as stored in the enabled
     * accessibility services setting.
     */
    public static final String SERVICE = "com.valtavio.launcher/com.valtavio.launcher.lock.tas";

    public static Context context() {
        // Every helper goes through this application, so the shadows changed here are the ones the
        // app code sees.
        return RuntimeEnvironment.getApplication();
    }

    /** A dialer, an SMS app (both set as the defaults) and a notes app. */
    public static void installApps() {
        installApp(DIALER, "Phone", launcherFilter());
        installApp(SMS, "Messages", launcherFilter());
        installApp(NOTES, "Notes", launcherFilter());
        // Makes the dialer and SMS packages the system defaults, not only installed apps.
        shadowOf(context().getSystemService(TelecomManager.class)).setDefaultDialerPackage(DIALER);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS);
    }

    /** The stand-in icon pack built from stubs/iconpack into target/iconpack.apk. */
    public static void installIconPack() throws Exception {
        // The pack's activity answers this action with the DEFAULT category, so a query for that
        // action finds the pack.
        IntentFilter filter = new IntentFilter("org.adw.launcher.THEMES");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        installApp(ICON_PACK, "Stub icons", filter);
        // AssetManager's no-argument constructor and addAssetPath are not public API and are
        // reached by reflection. The path is relative to the working directory, so the apk must
        // exist at target/iconpack.apk when the tests run.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class)
                .invoke(assets, new File("target/iconpack.apk").getAbsolutePath());
        Resources own = context().getResources();
        // Registers these resources under the pack's package, so
        // getResourcesForApplication(ICON_PACK) resolves drawables from the apk. They reuse the
        // app's display metrics and configuration.
        ShadowPackageManager.resources.put(ICON_PACK,
                new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()));
    }

    /**
     * Each app gets its label, the default activity icon and one activity named pkg + ".Main"
     * carrying the given filter. For NOTES that is com.example.notes.Main, the class
     * OverlayServiceTest expects a click to launch.
     */
    public static void installApp(String pkg, String label, IntentFilter filter) {
        PackageManager pm = context().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        // Every installed app shares the default activity icon, so tests compare drawables by
        // identity with getApplicationIcon.
        shadowOf(pm).setApplicationIcon(pkg, pm.getDefaultActivityIcon());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    public static IntentFilter launcherFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
    }

    /** A notch across the top edge from left to right (px). */
    public static void setNotch(int left, int right, int bottom) {
        // Spans from left to right and from the top edge down to bottom. For example,
        // setNotch(130, 190, 24) gives a 60 x 24 px cutout.
        Rect rect = new Rect(left, 0, right, bottom);
        // Only the top bounding rect is given; the other sides are null, and the top inset equals
        // the notch height.
        shadowOf(display()).setDisplayCutout(new DisplayCutout(Insets.of(0, bottom, 0, 0), null, rect, null, null));
    }

    public static Display display() {
        return context().getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
    }

    /** Marks the service enabled in the accessibility settings and connects it as Android does. */
    public static tas startService() {
        // Stores this service as the only entry of the enabled list, replacing whatever was stored
        // before.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, SERVICE);
        tas service = Robolectric.setupService(tas.class);
        // setupService only creates the service, so the connect callback the system would make is
        // invoked here by hand.
        service.onServiceConnected();
        return service;
    }
}
