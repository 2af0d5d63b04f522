package compatview;

import android.view.View;
import android.view.WindowInsets;

public final class ViewHelper {
    private ViewHelper() {
    }

    public interface OnApplyWindowInsetsListener {
        InsetsCompat onApplyWindowInsets(View v, InsetsCompat insets);
    }

    // Installs a framework listener that hands the insets wrapped to the given listener
    // and returns the unwrapped result; a null listener removes it.
    public static void setOnApplyWindowInsetsListener(View view, final OnApplyWindowInsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                InsetsCompat result = listener.onApplyWindowInsets(v, new InsetsCompat(insets));
                return result == null ? null : result.toWindowInsets();
            }
        });
    }
}
