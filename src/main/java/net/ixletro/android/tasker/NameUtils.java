package net.ixletro.android.tasker;

/**
 * Classes of variable names.
 */
public final class NameUtils {

    private NameUtils() {
    }

    /** System names are the built-in variables, which the app itself keeps. */
    public static boolean isSystemName(String name) {
        return TaskerVariables.isBuiltIn(name);
    }

    /** The intents that condition and action plugins' edit activities answer. */
    static final String CONDITION_PLUGIN_ACTION = "com.twofortyfouram.locale.intent.action.EDIT_CONDITION";
    static final String ACTION_PLUGIN_ACTION = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";

    /**
     * Keyed by PluginType; a type is absent until scanPlugins runs, and each scan replaces its
     * list.
     */
    private static java.util.Map plugins = new java.util.HashMap();

    /** Finds the installed plugins of each type (their packages, sorted); the code picker and the task editor call it when they open. */
    public static void scanPlugins(android.content.Context ctx) {
        for (PluginType type : PluginType.values()) {
            java.util.List names = new java.util.ArrayList();
            // Several matching activities of one package count once; hence the contains check.
            for (android.content.pm.ResolveInfo ri : ctx.getPackageManager().queryIntentActivities(new android.content.Intent(
                    type == PluginType.Condition ? CONDITION_PLUGIN_ACTION : ACTION_PLUGIN_ACTION), 0)) {
                String pkg = ri.activityInfo.packageName;
                if (!names.contains(pkg))
                    names.add(pkg);
            }
            // Sorted so that a code's index names the same package while the set of installed
            // plugins stays the same.
            java.util.Collections.sort(names);
            plugins.put(type, names);
        }
    }

    public static int getCount(PluginType type) {
        return getNames(type).size();
    }

    public static java.util.List getNames(PluginType type) {
        java.util.List names = (java.util.List) plugins.get(type);
        // Before any scan an empty list, new on each call, so adding to it changes nothing stored.
        return names == null ? new java.util.ArrayList() : names;
    }

    /** The icon of the plugin of the code (CodeUtil.PLUGIN_BASE + its index), null when it has none or is not installed. */
    public static android.graphics.drawable.Drawable getIcon(PluginType type, android.content.pm.PackageManager pm, int code) {
        java.util.List names = getNames(type);
        // Example: code CodeUtil.PLUGIN_BASE + 2 names the third package in sorted order.
        int i = code - CodeUtil.PLUGIN_BASE;
        // An index at or past the end of the list gives null.
        return i < names.size() ? PackageUtils.getAppIcon(pm, (String) names.get(i)) : null;
    }
}
