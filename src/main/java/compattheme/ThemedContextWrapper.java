package compattheme;

import android.content.Context;
import android.view.ContextThemeWrapper;

// A Context that uses the given theme (style resource) on top of the base context.
public class ThemedContextWrapper extends ContextThemeWrapper {
    public ThemedContextWrapper(Context base, int styleRes) {
        super(base, styleRes);
    }
}
