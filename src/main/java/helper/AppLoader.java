/*
 * The loader keeps its cached list in apps. loadInBackground builds the list on a worker thread,
 * and deliverResult stores it and passes it on while started. onStartLoading delivers the cache
 * again and reloads only when the cache is missing or content has changed, and onReset drops the
 * cache.
 */
package helper;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.AppInfo;

/**
 * Loads the launchable apps (MAIN/LAUNCHER activities) in the background: one entry per
 * package but this app's own, sorted by label ignoring case.
 */
public class AppLoader extends AsyncTaskLoader<List<AppInfo>> {
    public List<AppInfo> apps;

    public AppLoader(Context context) {
        super(context);
    }

    @Override
    public List<AppInfo> loadInBackground() {
        PackageManager pm = getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        List<AppInfo> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        if (activities != null) {
            for (ResolveInfo info : activities) {
                if (info.activityInfo == null) {
                    continue;
                }
                String packageName = info.activityInfo.packageName;
                // seen.add returns false for a package already taken, so an app with several
                // launcher activities appears once, under the label of the first activity
                // returned.
                if (packageName == null || packageName.equals(getContext().getPackageName()) || !seen.add(packageName)) {
                    continue;
                }
                // A null label falls back to the package name, so getLabel is never null in the
                // sort below.
                CharSequence label = info.loadLabel(pm);
                result.add(new AppInfo(label != null ? label.toString() : packageName, packageName));
            }
        }
        Collections.sort(result, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                // Case is ignored, so "alarm" sorts before "Browser".
                return a.getLabel().compareToIgnoreCase(b.getLabel());
            }
        });
        return result;
    }

    @Override
    public void deliverResult(List<AppInfo> data) {
        // A result that arrives after a reset is dropped and not cached.
        if (isReset()) {
            return;
        }
        this.apps = data;
        // While stopped, the data is kept in apps and delivered at the next start.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (this.apps != null) {
            deliverResult(this.apps);
        }
        // takeContentChanged also clears the change flag, so one onContentChanged forces a single
        // reload.
        if (takeContentChanged() || this.apps == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load before the cache is cleared, so a reset loader starts fresh.
        onStopLoading();
        this.apps = null;
    }
}
