// Stand-in for AndroidX AppCompat's PopupMenu (androidx.appcompat.widget). The library is
// not available here; this stand-in hands everything on to the framework
// android.widget.PopupMenu.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final android.widget.PopupMenu popup;

    public PopupMenu(Context context, View anchor, int gravity) {
        // Uses a framework android.widget.PopupMenu, unlike AppCompat's own popup, so
        // Robolectric's ShadowPopupMenu can find it.
        popup = new android.widget.PopupMenu(context, anchor, gravity);
    }

    public MenuInflater getMenuInflater() {
        return popup.getMenuInflater();
    }

    public Menu getMenu() {
        return popup.getMenu();
    }

    public void show() {
        popup.show();
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        if (listener == null) {
            popup.setOnMenuItemClickListener(null);
            return;
        }
        popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.onMenuItemClick(item);
            }
        });
    }
}
