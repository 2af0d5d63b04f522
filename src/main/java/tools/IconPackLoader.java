/*
 * load must run first to give the loader a context; without one, getAvailableIconPacks returns an
 * empty map and does not cache it. The first scan with a context is cached in iconPacks and reused
 * until forceReload is set. Each Entry reads its pack's appfilter once, on the first
 * getIconForPackage call, and keeps the pack's Resources for drawable lookups. Failures along the
 * way fall back to the caller's default icon instead of throwing.
 */
package tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the installed launcher icon packs and reads their icons.
 * An icon pack is an app answering one of the usual launcher theme intents; its res/xml
 * appfilter maps launch components to drawable names in the pack.
 */
public class IconPackLoader {
    /**
     * Null until load runs; it reaches the package manager and is handed to each Entry.
     */
    public Context context;
    /**
     * Null until the first scan with a context; after that a map, possibly empty.
     */
    public Map<String, Entry> iconPacks;

    public void load(Context context) {
        this.context = context;
    }

    // Icon packs by package name; found once, or again when forceReload is set.
    public Map<String, Entry> getAvailableIconPacks(boolean forceReload) {
        if (this.iconPacks != null && !forceReload) {
            return this.iconPacks;
        }
        // LinkedHashMap keeps the packs in the order found: by intent first, then in the order the
        // package manager returned them.
        Map<String, Entry> found = new LinkedHashMap<>();
        if (this.context == null) {
            return found;
        }
        PackageManager pm = this.context.getPackageManager();
        // A pack that answers more than one of these intents is listed once, under the first
        // intent.
        Intent[] intents = {
                new Intent("org.adw.launcher.THEMES"),
                new Intent("com.gau.go.launcherex.theme"),
                new Intent(Intent.ACTION_MAIN).addCategory("com.anddoes.launcher.THEME")
        };
        for (Intent intent : intents) {
            List<ResolveInfo> infos;
            try {
                // A query that throws skips only that intent; the others are still scanned.
                infos = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
            } catch (Exception ignored) {
                continue;
            }
            if (infos == null) {
                continue;
            }
            for (ResolveInfo info : infos) {
                if (info.activityInfo == null || info.activityInfo.packageName == null) {
                    continue;
                }
                String packageName = info.activityInfo.packageName;
                if (!found.containsKey(packageName)) {
                    found.put(packageName, new Entry(this.context, packageName));
                }
            }
        }
        // Replaced as a whole, so a forced reload also discards the Entries and their parsed
        // appfilters.
        this.iconPacks = found;
        return found;
    }

    /**
     * One installed icon pack. Its appfilter is read on the first icon asked for.
     */
    public static class Entry {
        public final Context context;
        public final String packageName;
        // Flattened launch component -> drawable name in the pack.
        public Map<String, String> drawables;
        /**
         * Set by parse; it stays null when the pack's resources cannot be loaded, and every lookup
         * then returns the default icon.
         */
        public Resources resources;

        public Entry(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        // The pack's icon for the app's launch component, or defaultIcon when it has none.
        public Drawable getIconForPackage(String packageName, Drawable defaultIcon) {
            // parse does its work at most once per Entry, and drawables is non-null afterwards
            // even when parsing failed.
            parse();
            // An empty map covers both a pack without an appfilter and one whose appfilter could
            // not be read.
            if (this.resources == null || this.drawables.isEmpty() || packageName == null) {
                return defaultIcon;
            }
            try {
                // Matching uses the app's launch activity as the package manager reports it, so an
                // app without a launch intent gets the default icon.
                Intent launch = this.context.getPackageManager().getLaunchIntentForPackage(packageName);
                ComponentName component = launch != null ? launch.getComponent() : null;
                if (component == null) {
                    return defaultIcon;
                }
                // Keys and lookup are both flattened from a ComponentName, so an appfilter entry
                // written "com.example/.Main" and one written "com.example/com.example.Main" match
                // the same activity.
                String name = this.drawables.get(component.flattenToString());
                if (name == null) {
                    return defaultIcon;
                }
                // The name is resolved in the pack's own package; 0 means the pack has no drawable
                // of that name.
                int id = this.resources.getIdentifier(name, "drawable", this.packageName);
                if (id == 0) {
                    return defaultIcon;
                }
                // A null theme loads the drawable without applying any theme.
                Drawable icon = this.resources.getDrawable(id, null);
                return icon != null ? icon : defaultIcon;
            } catch (Exception | OutOfMemoryError ignored) {
                return defaultIcon;
            }
        }

        private void parse() {
            // A non-null map marks the appfilter as read, so a failed parse is not retried.
            if (this.drawables != null) {
                return;
            }
            this.drawables = new HashMap<>();
            XmlResourceParser parser = null;
            try {
                this.resources = this.context.getPackageManager().getResourcesForApplication(this.packageName);
                // Looks up the pack's res/xml/appfilter resource; 0 means the pack has none.
                int id = this.resources.getIdentifier("appfilter", "xml", this.packageName);
                if (id == 0) {
                    return;
                }
                parser = this.resources.getXml(id);
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    // Only item tags are read; every other tag is stepped over.
                    if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                        String component = parser.getAttributeValue(null, "component");
                        String drawable = parser.getAttributeValue(null, "drawable");
                        ComponentName name = parseComponent(component);
                        // Items with a malformed component or an empty drawable name are skipped;
                        // a later item for the same component replaces an earlier one.
                        if (name != null && drawable != null && !drawable.isEmpty()) {
                            this.drawables.put(name.flattenToString(), drawable);
                        }
                    }
                    // If an exception stops the read partway through, the items stored so far
                    // remain in use.
                    event = parser.next();
                }
            } catch (Exception | OutOfMemoryError ignored) {
            } finally {
                if (parser != null) {
                    // Closed in finally, so the parser is released after both a full read and an
                    // exception.
                    parser.close();
                }
            }
        }

        // "ComponentInfo{pkg/pkg.Activity}" -> the component, or null.
        private static ComponentName parseComponent(String component) {
            if (component == null) {
                return null;
            }
            String text = component.trim();
            // For "ComponentInfo{com.example/com.example.Main}" the text between the outer braces,
            // "com.example/com.example.Main", is kept and then split at the slash.
            int start = text.indexOf('{');
            int end = text.lastIndexOf('}');
            // No braces, or a closing brace that comes before the opening one, gives null.
            if (start < 0 || end <= start) {
                return null;
            }
            // unflattenFromString returns null when the text has no slash.
            return ComponentName.unflattenFromString(text.substring(start + 1, end).trim());
        }
    }
}
