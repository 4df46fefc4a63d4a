package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;

/**
 * Strings by id. A resource id (R.string) is passed straight to the resources; a small number
 * names one of the app's numbered resources: string "s" + number, array "a" + number.
 */
public final class ResourceStrings {

    /**
     * Numbered names are looked up in the package that holds R.
     */
    private static final String PACKAGE = R.class.getPackage().getName();

    private ResourceStrings() {
    }

    private static boolean isResourceId(int id) {
        // Generated resource ids have a nonzero top byte, so any id below 0x01000000 is treated as
        // a number. The unsigned shift makes negative ids count as resource ids.
        return (id >>> 24) != 0;
    }

    private static int numbered(Resources res, String prefix, int num, String type) {
        // getIdentifier returns 0 for an unknown name. That becomes an exception naming the entry,
        // for example "string s12".
        int resId = res.getIdentifier(prefix + num, type, PACKAGE);
        if (resId == 0)
            throw new Resources.NotFoundException(type + " " + prefix + num);
        return resId;
    }

    public static String get(Resources res, int id) {
        return res.getString(isResourceId(id) ? id : numbered(res, "s", id, "string"));
    }

    public static String get(Context ctx, int id) {
        return get(ctx.getResources(), id);
    }

    /** The string of the id, formatted with the arguments. */
    public static String format(Context ctx, int id, Object... args) {
        Resources res = ctx.getResources();
        return res.getString(isResourceId(id) ? id : numbered(res, "s", id, "string"), args);
    }

    public static String[] getStringArray(Resources res, int id) {
        return res.getStringArray(isResourceId(id) ? id : numbered(res, "a", id, "array"));
    }

    public static String[] getStringArray(Context ctx, int id) {
        return getStringArray(ctx.getResources(), id);
    }

    /** The strings of the ids, in order; R ids and numbered ids may be mixed. */
    public static String[] getStrings(Resources res, int[] ids) {
        // Empty ids give an empty array. One missing numbered id throws, and no partial result is
        // returned.
        String[] result = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            result[i] = get(res, ids[i]);
        return result;
    }
}
