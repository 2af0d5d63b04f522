/*
 * Forwards a permission request straight to Activity.requestPermissions, adding no checks.
 */
package compatapp;

import android.app.Activity;

public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
