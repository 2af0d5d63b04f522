/*
 * Shows a RecyclerView of apps taken from one of three lists, chosen in rows(): the ordered
 * selection in order mode, the search matches once the filter has published them, or the full
 * items list. Each view holder sends checkbox taps to onPicked, which writes the choice to the
 * default shared preferences, and sends handle touches to the DragStartListener; drags come back
 * through onRowMoved. Both writers also store the current time under "settingschanged" in the
 * private "settingsPrefLaun" file. The ordered list is a snapshot that setOrderMode(true) builds
 * from items and the stored set, so later changes to either reach it only when setOrderMode runs
 * again.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.valtavio.launcher.R;
import helper.DragStartListener;
import model.AppInfo;

/**
 * The rows of the app picker (ui.Ac): icon, label and a checkbox per app.
 * With multiSelect a checkbox adds its package to / removes it from the string set
 * "appsDrawer" + suffix; selectable without multiSelect a pick makes that set hold just that
 * package; in icon pack mode (iconPackMode 4) a pick stores "iconPackPkg". In order mode the
 * rows are the selected apps by ascending "<package>_priority", each with a drag handle; a
 * moved row stores every listed app's position as its priority.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> implements Filterable {
    /**
     * The iconPackMode value that makes a pick store the single "iconPackPkg" string; any other
     * value uses the drawer set.
     */
    private static final int ICON_PACK_MODE = 4;

    public final Context context;
    // The full list; its owner adds and removes items, then calls notifyDataSetChanged.
    public final ArrayList<AppInfo> items;
    /**
     * When false the checkboxes are hidden and onPicked ignores taps, so nothing is written.
     */
    public final boolean selectable;
    /**
     * Chooses between toggling one package in the stored set and replacing the whole set with the
     * picked package; icon pack mode takes precedence over it.
     */
    public final boolean multiSelect;
    public final int iconPackMode;
    /**
     * Appended to "appsDrawer" to name the stored set; the constructor turns null into "", so the
     * key is then plain "appsDrawer".
     */
    public final String suffix;
    /**
     * May be null, and then touching the handle never starts a drag.
     */
    public final DragStartListener dragStartListener;
    // The rows matching the search text, or null when no search text is set.
    public List<AppInfo> filtered;
    // The selected apps in drawer order while in order mode, else null.
    public List<AppInfo> ordered;
    /**
     * Changed through setOrderMode so that ordered is rebuilt or dropped along with it.
     */
    public boolean orderMode;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    public Filter filter;
    /**
     * Icons by package name; a failed load caches null so the package manager is not asked again.
     */
    public final Map<String, Drawable> icons = new HashMap<>();

    /**
     * items is kept by reference, not copied, so its owner's changes show through rows() and in
     * the filter's next run.
     */
    public AppListAdapter(Context context, ArrayList<AppInfo> items, boolean selectable, boolean multiSelect, int iconPackMode, String suffix, DragStartListener dragStartListener) {
        this.context = context;
        this.items = items;
        this.selectable = selectable;
        this.multiSelect = multiSelect;
        this.iconPackMode = iconPackMode;
        this.suffix = suffix != null ? suffix : "";
        this.dragStartListener = dragStartListener;
    }

    /**
     * Looks up the four child views of R.layout.app_row once per row view, so binding does not
     * search the view tree again.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView label;
        public final CheckBox checkBox;
        public final View handle;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.app_row_icon);
            this.label = itemView.findViewById(R.id.app_row_label);
            this.checkBox = itemView.findViewById(R.id.app_row_check);
            this.handle = itemView.findViewById(R.id.app_row_handle);
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private String drawerKey() {
        return "appsDrawer" + suffix;
    }

    private boolean isIconPackMode() {
        return iconPackMode == ICON_PACK_MODE;
    }

    // The rows shown now.
    private List<AppInfo> rows() {
        // Order mode comes before an active search: with both set, the ordered list is shown, and
        // the search matches return when order mode ends.
        if (orderMode && ordered != null) {
            return ordered;
        }
        if (filtered != null) {
            return filtered;
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_row, parent, false);
        final AppViewHolder holder = new AppViewHolder(row);
        // The listeners are set once per holder and read its adapter position at click time, so a
        // recycled row acts on the app it shows now.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click listener runs, the box has already toggled, so isChecked()
                // gives the new state.
                onPicked(holder, holder.checkBox.isChecked());
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row toggles the box, but only while the box is shown; in
                // order mode, or when not selectable, the tap does nothing.
                if (holder.checkBox.getVisibility() == View.VISIBLE) {
                    holder.checkBox.performClick();
                }
            }
        });
        holder.handle.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a touch-down in order mode starts a drag, and returning true consumes it;
                // every other event falls through to the handle's normal handling.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && orderMode && dragStartListener != null) {
                    dragStartListener.onStartDrag(holder);
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // Indexes the same list that getItemCount counted, so both must go through rows().
        AppInfo app = rows().get(position);
        holder.label.setText(app.getLabel());
        // A null icon from a failed load clears whatever image the recycled row showed.
        holder.icon.setImageDrawable(iconFor(app.getPackageName()));
        if (orderMode) {
            // Each branch sets the visibility of both views because a recycled holder keeps
            // whatever the previous row set.
            holder.checkBox.setVisibility(View.GONE);
            holder.handle.setVisibility(View.VISIBLE);
        } else {
            holder.handle.setVisibility(View.GONE);
            holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
            // The checked state is read from preferences on every bind, so after a single pick one
            // notifyDataSetChanged unticks every other row.
            holder.checkBox.setChecked(isChecked(app.getPackageName()));
        }
    }

    private Drawable iconFor(String packageName) {
        // containsKey rather than a null test on get, so a cached null is returned without
        // retrying.
        if (icons.containsKey(packageName)) {
            return icons.get(packageName);
        }
        Drawable icon = null;
        try {
            // An uninstalled package, or an OutOfMemoryError on a large icon, leaves icon null.
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception | OutOfMemoryError ignored) {
        }
        icons.put(packageName, icon);
        return icon;
    }

    // Whether the stored prefs mark this package as chosen.
    private boolean isChecked(String packageName) {
        if (isIconPackMode()) {
            // Compared against the stored pack name, which defaults to "none", so only the row for
            // the stored package is ticked.
            return packageName.equals(prefs().getString("iconPackPkg", "none"));
        }
        // A missing set reads as empty, so no box starts ticked.
        return prefs().getStringSet(drawerKey(), new HashSet<String>()).contains(packageName);
    }

    // A row's checkbox was tapped and now shows checked.
    private void onPicked(AppViewHolder holder, boolean checked) {
        // The adapter position is -1 while the row is being removed or laid out; the bounds test
        // below drops such clicks.
        int position = holder.getAdapterPosition();
        List<AppInfo> rows = rows();
        if (orderMode || !selectable || position < 0 || position >= rows.size()) {
            return;
        }
        String packageName = rows.get(position).getPackageName();
        SharedPreferences prefs = prefs();
        if (isIconPackMode()) {
            // checked is not consulted here: unticking the stored pack stores it again, and the
            // rebind below shows it ticked.
            prefs.edit().putString("iconPackPkg", packageName).apply();
        } else if (multiSelect) {
            // The stored set is copied before editing because the instance that getStringSet
            // returns must not be modified; for example, {a, b} stored, ticking c stores {a, b,
            // c}, unticking a stores {b}.
            Set<String> selected = new HashSet<>(prefs.getStringSet(drawerKey(), new HashSet<String>()));
            if (checked) {
                selected.add(packageName);
            } else {
                selected.remove(packageName);
            }
            prefs.edit().putStringSet(drawerKey(), selected).apply();
        } else {
            // Single select replaces the whole set whatever the box shows: with {a, b} stored,
            // tapping c stores {c}.
            Set<String> selected = new HashSet<>();
            selected.add(packageName);
            prefs.edit().putStringSet(drawerKey(), selected).apply();
        }
        // A new timestamp is written on every accepted tap, even when the stored value does not
        // change.
        settingsChanged();
        // In multi-select only the tapped box changes, and it already shows its new state, so no
        // rebind is needed.
        if (!multiSelect || isIconPackMode()) {
            // A single pick unchecks the other rows.
            notifyDataSetChanged();
        }
    }

    private void settingsChanged() {
        // Written to a separately named private file, not the default preferences that hold the
        // picks.
        context.getSharedPreferences("settingsPrefLaun", Context.MODE_PRIVATE).edit().putLong("settingschanged", System.currentTimeMillis()).apply();
    }

    public void setOrderMode(boolean orderMode) {
        this.orderMode = orderMode;
        if (!orderMode) {
            // With the snapshot dropped, rows() falls back to the search matches or to items.
            this.ordered = null;
            return;
        }
        final SharedPreferences prefs = prefs();
        // Only apps present in items whose package is in the stored set are listed, in items'
        // order before sorting.
        Set<String> selected = prefs.getStringSet(drawerKey(), new HashSet<String>());
        List<AppInfo> list = new ArrayList<>();
        for (AppInfo app : items) {
            if (selected.contains(app.getPackageName())) {
                list.add(app);
            }
        }
        // Collections.sort is stable, so apps with equal priority, including the default 1000 for
        // apps never ordered, keep items' order: with items [a, b, c], b=0, c=1 and a unset, the
        // result is b, c, a.
        Collections.sort(list, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return Integer.compare(prefs.getInt(a.getPackageName() + "_priority", 1000), prefs.getInt(b.getPackageName() + "_priority", 1000));
            }
        });
        // Nothing is notified here, so the shown rows change only once the adapter is refreshed.
        this.ordered = list;
    }

    // Moves a row while in order mode and stores every listed app's position as its priority.
    public boolean onRowMoved(int fromPosition, int toPosition) {
        // Rejects moves outside order mode, positions out of range (including -1 from a row being
        // removed) and moves onto the same row; false reports that nothing moved.
        if (!orderMode || ordered == null || fromPosition < 0 || toPosition < 0
                || fromPosition >= ordered.size() || toPosition >= ordered.size() || fromPosition == toPosition) {
            return false;
        }
        // Remove then insert shifts the rows in between: moving 0 to 2 in [a, b, c] gives [b, c,
        // a], which then stores b=0, c=1, a=2; apps outside the list keep their old priority.
        AppInfo moved = ordered.remove(fromPosition);
        ordered.add(toPosition, moved);
        // Lets the dragged row animate instead of rebinding the whole list.
        notifyItemMoved(fromPosition, toPosition);
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < ordered.size(); i++) {
            editor.putInt(ordered.get(i).getPackageName() + "_priority", i);
        }
        // All priorities go out in a single asynchronous write.
        editor.apply();
        settingsChanged();
        return true;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // performFiltering runs on the Filter's worker thread and publishResults on the UI
            // thread, where filtered is replaced.
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // Both sides are lower-cased in Locale.ROOT, so the match ignores case and the
                    // device locale; a null constraint counts as empty.
                    String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                    // Null values clear filtered, so rows() shows every item again.
                    if (text.isEmpty()) {
                        results.values = null;
                        results.count = -1;
                        return results;
                    }
                    // The loop walks a copy rather than the shared list itself.
                    List<AppInfo> all = new ArrayList<>(items);
                    List<AppInfo> matches = new ArrayList<>();
                    for (AppInfo app : all) {
                        // Substring match on the label: "cam" matches both "Camera" and "Webcam";
                        // an app with a null label never matches.
                        if (app != null && app.getLabel() != null && app.getLabel().toLowerCase(Locale.ROOT).contains(text)) {
                            matches.add(app);
                        }
                    }
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A null results object also clears the search.
                    filtered = results == null ? null : (List<AppInfo>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
