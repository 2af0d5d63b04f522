/*
 * Forwards to Window.setDecorFitsSystemWindows, which exists only from API level 30.
 */
package compatview;

import android.view.Window;

public final class WindowHelper {
    private WindowHelper() {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
