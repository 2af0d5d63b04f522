// Stand-in for AndroidX AppCompat's shared drawable manager (androidx.appcompat.widget):
// get() = the shared instance, getDrawable(Context, int) = a drawable.
// The library is not available here; this stand-in loads the drawable from the Context.
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ResourceManagerInternal {
    private static final ResourceManagerInternal INSTANCE = new ResourceManagerInternal();

    private ResourceManagerInternal() {
    }

    public static ResourceManagerInternal get() {
        return INSTANCE;
    }

    public Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
