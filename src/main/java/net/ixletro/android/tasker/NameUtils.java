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

    /** The intent that condition plugins' edit activities answer. */
    static final String CONDITION_PLUGIN_ACTION = "com.twofortyfouram.locale.intent.action.EDIT_CONDITION";

    private static java.util.List conditionPlugins = new java.util.ArrayList();

    /** Finds the installed condition plugins (their packages, sorted); the code picker calls it when it opens. */
    public static void scanPlugins(android.content.Context ctx) {
        java.util.List names = new java.util.ArrayList();
        for (android.content.pm.ResolveInfo ri : ctx.getPackageManager().queryIntentActivities(
                new android.content.Intent(CONDITION_PLUGIN_ACTION), 0)) {
            String pkg = ri.activityInfo.packageName;
            if (!names.contains(pkg))
                names.add(pkg);
        }
        java.util.Collections.sort(names);
        conditionPlugins = names;
    }

    public static int getCount(PluginType type) {
        return getNames(type).size();
    }

    public static java.util.List getNames(PluginType type) {
        return conditionPlugins;
    }

    /** The icon of the plugin of the code (CodeUtil.PLUGIN_BASE + its index), null when it has none. */
    public static android.graphics.drawable.Drawable getIcon(PluginType type, android.content.pm.PackageManager pm, int code) {
        return PackageUtils.getAppIcon(pm, (String) getNames(type).get(code - CodeUtil.PLUGIN_BASE));
    }
}
