/*
 * Static forwards to Context: a permission check for this process's pid and uid, and lookups of
 * colors, drawables and color state lists by resource id.
 */
package compatcontent;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Process;

public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        // Gives PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, as checkPermission does
        // for that pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getColorStateList(id);
    }
}
