package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state codes, in categories. Each category has a name and an icon attr; each code its name and
 * spec, whose group is its category. Category 50 holds the installed condition plugins, whose
 * codes are PLUGIN_BASE + their index in NameUtils' list.
 */
public final class CodeUtil {

    /** Codes from here on are installed plugins'. */
    public static final int PLUGIN_BASE = 1000;

    /**
     * CATEGORIES, CATEGORY_NAMES and CATEGORY_ICONS line up by index; a category added to one must
     * be added to all three at the same place.
     */
    private static final int[] CATEGORIES = { 10, 20, 30, 50 };
    private static final int[] CATEGORY_NAMES = { R.string.category_10, R.string.category_20,
            R.string.category_30, R.string.category_50 };
    private static final int[] CATEGORY_ICONS = { R.attr.iconCategory10, R.attr.iconCategory20,
            R.attr.iconCategory30, R.attr.iconCategory50 };

    /**
     * SPECS and NAMES line up by index: NAMES[i] is the name of SPECS[i]. No spec has group 50, so
     * that category's list from init is empty.
     */
    private static final StateItemSpec[] SPECS = {
        new StateItemSpec(341, 0, 10, "state341", 4),
        new StateItemSpec(342, 0, 10, "state342", 4),
        new StateItemSpec(343, 0, 10, "state343", 4),
        new StateItemSpec(344, 0, 20, "state344", 4),
        new StateItemSpec(345, 0, 20, "state345", 4),
        new StateItemSpec(346, 0, 20, "state346", 4),
        new StateItemSpec(347, 0, 30, "state347", 4),
        new StateItemSpec(348, 0, 30, "state348", 4),
        new StateItemSpec(349, 0, 30, "state349", 4),
    };
    private static final int[] NAMES = { R.string.state_341, R.string.state_342, R.string.state_343,
            R.string.state_344, R.string.state_345, R.string.state_346, R.string.state_347,
            R.string.state_348, R.string.state_349 };

    private static String[] names;
    private static List[] codes;

    private CodeUtil() {
    }

    /** Reads the code names and sorts each category's codes by them; the code picker calls it when it opens. */
    public static void init(Context ctx) {
        Map labels = new HashMap();
        String[] n = new String[SPECS.length];
        for (int i = 0; i < SPECS.length; i++) {
            // Code to name resource, so LabelComparator can sort the codes by their names.
            labels.put(Integer.valueOf(SPECS[i].code), Integer.valueOf(NAMES[i]));
            n[i] = ResourceStrings.get(ctx, NAMES[i]);
        }
        List[] c = new List[CATEGORIES.length];
        for (int i = 0; i < CATEGORIES.length; i++) {
            c[i] = new ArrayList();
            // Builds each category's list from the specs whose group is that category.
            for (StateItemSpec s : SPECS)
                if (s.group == CATEGORIES[i])
                    c[i].add(Integer.valueOf(s.code));
            Collections.sort(c[i], new LabelComparator(-1, -1, ctx, labels));
        }
        // names and codes stay null until init has run.
        names = n;
        codes = c;
    }

    public static int categoryCount() {
        return CATEGORIES.length;
    }

    public static int categoryCode(int index) {
        return CATEGORIES[index];
    }

    public static String categoryName(Resources res, int code) {
        return ResourceStrings.get(res, CATEGORY_NAMES[AppPrefs.indexOf(code, CATEGORIES)]);
    }

    /** The icon attr of a category (a code's group). */
    public static int iconAttr(int code) {
        return CATEGORY_ICONS[AppPrefs.indexOf(code, CATEGORIES)];
    }

    public static int countInCategory(int index) {
        return codes[index].size();
    }

    public static int codeAt(int index, int position) {
        // In the plugin category the position gives the code, so position 2 gives 1002, with no
        // look-up in codes.
        return CATEGORIES[index] == 50 ? PLUGIN_BASE + position : ((Integer) codes[index].get(position)).intValue();
    }

    /** A code's name; a plugin's is its package. */
    public static String getName(int code) {
        // A plugin code counts from PLUGIN_BASE: code 1003 reads index 3 of NameUtils' condition
        // list.
        if (isPluginCode(code))
            return (String) NameUtils.getNames(PluginType.Condition).get(code - PLUGIN_BASE);
        // The code must be a spec's code; an unknown one gives index -1 here.
        return names[indexOfCode(code)];
    }

    /** The code of a name, -1 for none. */
    public static int codeForName(String name) {
        // Works only after init. When two names are equal, the first spec wins.
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(name))
                return SPECS[i].code;
        return -1;
    }

    /** The device can check the code (TaskCodeChecks at the device's SDK level). */
    public static boolean isAvailable(int code) {
        // Codes that TaskCodeChecks does not check are always available.
        return !TaskCodeChecks.isCheckedEvent(code) || TaskCodeChecks.isAvailable(code, AppPrefs.sdkVersion());
    }

    public static boolean isPluginCode(int code) {
        return code >= PLUGIN_BASE;
    }

    public static StateItemSpec getSpec(int code) {
        int i = indexOfCode(code);
        // An unknown code gives null.
        return i < 0 ? null : SPECS[i];
    }

    /** The names of the codes that a code argument offers; no state argument here names its codes. */
    public static String[] getArgCodeNames(Resources res, int code, int arg) {
        return null;
    }

    /** The specs, in the order of getNames. */
    public static ActionSpec[] getSpecs() {
        // Hands out the array itself; callers share it.
        return SPECS;
    }

    /** The names of the specs' codes, after init. */
    public static String[] getNames() {
        return names;
    }

    private static int indexOfCode(int code) {
        for (int i = 0; i < SPECS.length; i++)
            if (SPECS[i].code == code)
                return i;
        return -1;
    }
}
