/*
 * Holds one framework WindowInsets and returns it unchanged; CONSUMED is one shared wrapper around
 * WindowInsets.CONSUMED.
 */
package compatview;

import android.view.WindowInsets;

// Wraps a framework WindowInsets.
public final class InsetsCompat {
    public static final InsetsCompat CONSUMED = new InsetsCompat(WindowInsets.CONSUMED);

    private final WindowInsets insets;

    public InsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }
}
