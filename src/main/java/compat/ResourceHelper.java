/*
 * Static helpers for loading resources: colour state lists come through PermissionHelper, and
 * drawables through AppCompat's ResourceManagerInternal singleton, a restricted AppCompat class.
 */
package compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

import compatcontent.PermissionHelper;

@SuppressLint("RestrictedAPI")
public final class ResourceHelper {
    public static ColorStateList getColorStateList(Context context, int resId) {
        return PermissionHelper.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
}
