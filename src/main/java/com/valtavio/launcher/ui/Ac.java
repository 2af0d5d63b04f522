/*
 * Shows installed apps, or installed icon packs, in a RecyclerView where the user can select, drag
 * to reorder and filter them. onCreate reads intent extras to choose the mode, fills the
 * "appsDrawer" preference set with the default dialer and SMS apps when it is empty, and builds
 * the adapter, drag helper and search watcher. onResume reattaches the adapter and fills items,
 * loading apps through a LoaderManager loader and icon packs synchronously. onPause empties items
 * and detaches the adapter, so each return to the screen loads the list again. Every change to
 * items is followed by notifyDataSetChanged on the adapter it was given to.
 */
package com.valtavio.launcher.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import adapter.AppListAdapter;
import com.valtavio.launcher.R;
import helper.AppLoader;
import helper.DragStartListener;
import tools.IconPackLoader;
import helper.ItemMoveCallback;
import model.AppInfo;

public class Ac extends AppCompatActivity implements DragStartListener {
    public AppListAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    public RecyclerView recyclerView;
    public EditText searchBox;
    public String title;
    public Button saveButton;
    /**
     * Suffix passed to the adapter; an extra of "_single" is treated the same as no suffix and
     * becomes empty.
     */
    public String suffix;
    /**
     * 0 normally and 4 in icon pack mode; handed to the adapter in onCreate.
     */
    public int iconPackMode;
    public boolean iconPacks;
    public boolean multiSelect;
    public boolean premium;
    /**
     * Rows given to the adapter; cleared on pause and refilled on resume by loadApps or
     * loadIconPacks.
     */
    public ArrayList<AppInfo> items = new ArrayList<>();




    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The list is emptied and the adapter notified before it is detached, so the adapter's
        // view of the data stays in step; onResume fills it again.
        this.items.clear();
        this.adapter.notifyDataSetChanged();
        this.recyclerView.setAdapter(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        // The icon pack flag set in onCreate picks the data source.
        if (!this.iconPacks) {
            loadApps();
        } else {
            loadIconPacks();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code -1 is RESULT_OK, and only then is premium set and persisted, so a cancelled
        // flow leaves it unchanged.
        if (requestCode == 11 && resultCode == -1) {
            this.premium = true;
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("premium", true).apply();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void handleMenu(View v) {
        // Only the action bar back button is handled; clicks from any other view do nothing.
        if (v.getId() == R.id.app_action_bar_back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_select);
        try {
            reportFullyDrawn();
        } catch (Exception ignored) {
        }
        boolean singleSelect = false;
        this.multiSelect = false;
        this.iconPacks = false;
        this.iconPackMode = 0;
        if (getIntent().hasExtra("select_app")) {
            singleSelect = getIntent().getBooleanExtra("select_app", false);
        }
        // The multi-select extra always turns on selection mode, whatever its value, while its
        // value alone decides multiSelect.
        if (getIntent().hasExtra("select_app_multi")) {
            singleSelect = true;
            this.multiSelect = getIntent().getBooleanExtra("select_app_multi", false);
        }
        // The mere presence of the extra switches to icon pack mode, whatever its value
        if (getIntent().hasExtra("iconpacks")) {
            getIntent().getBooleanExtra("iconpacks", false);
            this.iconPacks = true;
            this.iconPackMode = 4;
        }
        this.suffix = "";
        if (getIntent().hasExtra("suffix")) {
            this.suffix = getIntent().getStringExtra("suffix");
            // For example, a suffix extra of "_single" gives suffix "", the same as sending no
            // suffix.
            if (this.suffix.equals("_single")) {
                this.suffix = "";
            }
        }
        this.title = getString(R.string.appselect);
        // Selection mode swaps in the single-select title and reveals the button that starts
        // reordering.
        if (singleSelect) {
            this.title = getString(R.string.selectapp_single);
            findViewById(R.id.app_action_order_button).setVisibility(View.VISIBLE);
        }
        this.premium = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("premium", false);
        Set<String> selected = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getStringSet("appsDrawer", new HashSet<>());
        // The stored set is copied into a new set, so adding defaults never touches the set
        // returned by the preferences.
        Set<String> appsInDrawer = new HashSet<>();
        appsInDrawer.addAll(selected);
        // When nothing is stored, the default dialer and SMS apps become the starting drawer apps.
        // Each is looked up in its own try, so a failure or null for one still keeps the other.
        // The set is written back even if both lookups give nothing.
        if (appsInDrawer.isEmpty()) {
            try {
                String defaultDialerPackage = ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).getDefaultDialerPackage();
                if (defaultDialerPackage != null) {
                    appsInDrawer.add(defaultDialerPackage);
                }
            } catch (Exception ignored) {
            }
            try {
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
                if (defaultSmsPackage != null) {
                    appsInDrawer.add(defaultSmsPackage);
                }
            } catch (Exception ignored) {
            }
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putStringSet("appsDrawer", appsInDrawer).apply();
            // Stamps the change time in the separate "settingsPrefLaun" file, as saveOrder also
            // does after reordering.
            getSharedPreferences("settingsPrefLaun", MODE_PRIVATE).edit().putLong("settingschanged", System.currentTimeMillis()).apply();
        }
        this.saveButton = findViewById(R.id.app_action_save);
        this.recyclerView = findViewById(R.id.app_recycler_view);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setItemAnimator(null);
        // Predictive animations are off. Any Exception or OutOfMemoryError thrown while laying out
        // rows is caught and dropped, so a failed layout pass leaves the list as it is instead of
        // ending the activity.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception | OutOfMemoryError exception) {
                }
            }
        });
        // The adapter is in selection mode when single select, multi select or icon pack mode is
        // on; this activity is its drag start listener.
        this.adapter = new AppListAdapter(this, this.items, (singleSelect || this.iconPacks), this.multiSelect, this.iconPackMode, this.suffix, this);
        // The ItemTouchHelper gets its move callbacks from an ItemMoveCallback built around the
        // adapter; onStartDrag begins a drag on a given row.
        ItemMoveCallback callback = new ItemMoveCallback(this.adapter);
        this.itemTouchHelper = new ItemTouchHelper(callback);
        this.itemTouchHelper.attachToRecyclerView(this.recyclerView);
        this.searchBox = findViewById(R.id.app_search_box);
        this.searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any running scroll is stopped, then the adapter's filter runs on the whole
                // current text at every change.
                if (Ac.getRecyclerView(Ac.this) != null) {
                    Ac.getRecyclerView(Ac.this).stopScroll();
                }
                if (Ac.getAdapter(Ac.this) != null && s != null) {
                    Ac.getAdapter(Ac.this).getFilter().filter(s.toString());
                }
            }
        });
    }

    /**
     * Static accessors that the anonymous listener and loader callbacks use to reach this
     * activity's fields.
     */
    public static RecyclerView getRecyclerView(Ac ac) {
        return ac.recyclerView;
    }

    public static AppListAdapter getAdapter(Ac ac) {
        return ac.adapter;
    }

    public static ArrayList getItems(Ac ac) {
        return ac.items;
    }

    public final void loadApps() {
        // Loader id 3 is used in multi-select mode and 0 otherwise. initLoader reuses a loader
        // that already exists with that id, and in that case onCreateLoader is not called again.
        getLoaderManager().initLoader(this.multiSelect ? 3 : 0, new Bundle(), new LoaderManager.LoaderCallbacks<List<AppInfo>>() {
            @Override
            public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
                // A new loader starts from an empty list, so its results are not appended to old
                // rows.
                Ac.getItems(Ac.this).clear();
                Ac.getAdapter(Ac.this).notifyDataSetChanged();
                return new AppLoader(Ac.this);
            }

            @Override
            public void onLoadFinished(Loader<List<AppInfo>> loader, List<AppInfo> list) {
                // A null result leaves the list as it is.
                if (list == null) {
                    return;
                }
                // Appends, relying on items having been emptied by onPause or onCreateLoader.
                Ac.getItems(Ac.this).addAll(list);
                Ac.getAdapter(Ac.this).notifyDataSetChanged();
            }

            @Override
            public void onLoaderReset(Loader<List<AppInfo>> loader) {
            }
        });
    }

    /**
     * Runs on the calling thread. Each key of the map of available icon packs is treated as a
     * package name and shown under its app label. The method fills items and always returns null.
     */
    public IconPackLoader.Entry loadIconPacks() {
        IconPackLoader loader = new IconPackLoader();
        loader.load(this);
        Iterator it = loader.getAvailableIconPacks(false).entrySet().iterator();
        this.items.clear();
        while (it.hasNext()) {
            String key = (String) ((Map.Entry) it.next()).getKey();
            this.items.add(new AppInfo(getAppLabel(key), key));
        }
        this.adapter.notifyDataSetChanged();
        return null;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Hands the row to the ItemTouchHelper attached in onCreate.
        this.itemTouchHelper.startDrag(viewHolder);
    }

    public void saveOrder(View view) {
        // Leaves order mode by hiding the save button and redrawing the rows, then records the
        // change time in "settingsPrefLaun".
        this.saveButton.setVisibility(View.GONE);
        this.adapter.setOrderMode(false);
        this.adapter.notifyDataSetChanged();
        getSharedPreferences("settingsPrefLaun", MODE_PRIVATE).edit().putLong("settingschanged", System.currentTimeMillis()).apply();
    }

    public void startOrder(View view) {
        // Enters order mode and shows the save button that leads to saveOrder.
        this.saveButton.setVisibility(View.VISIBLE);
        this.adapter.setOrderMode(true);
        this.adapter.notifyDataSetChanged();
    }

    public String getAppLabel(String packageName) {
        // Falls back to the package name when that package is not installed; for example, an
        // unknown "a.b" is labelled "a.b".
        try {
            PackageManager pm = getPackageManager();
            return pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException ignored) {
            return packageName;
        }
    }

    public void search(View view) {
        // Only reveals the box; filtering happens in the text watcher set up in onCreate.
        this.searchBox.setVisibility(View.VISIBLE);
    }
}
