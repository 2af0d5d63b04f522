// Stand-in for AndroidX AppCompat's shared drawable manager (androidx.appcompat.widget),
// under the names the app calls: g() = the shared instance, i(Context, int) = a drawable.
// The library is not available here; this stand-in loads the drawable from the Context.
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class a0_2 {
    private static final a0_2 INSTANCE = new a0_2();

    private a0_2() {
    }

    public static a0_2 g() {
        return INSTANCE;
    }

    public Drawable i(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
