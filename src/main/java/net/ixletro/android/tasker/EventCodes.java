package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.List;

/**
 * Facts about event codes.
 */
public final class EventCodes {

    private EventCodes() {
    }

    /** The names of the codes that a code argument offers; no event argument here names its codes. */
    public static String[] getArgCodeNames(Resources res, int code, int arg) {
        return null;
    }

    /** Installed plugins' events take codes from CodeUtil.PLUGIN_BASE on. */
    public static boolean isPluginCode(int code) {
        return code >= CodeUtil.PLUGIN_BASE;
    }

    /**
     * Reads a gesture's points from its stored form, "x,y,z" points separated by ';', into the
     * three lists; false, with the lists left partly filled, when the data is empty or a point is
     * not three numbers.
     */
    public static boolean parseGesture(String data, List<Float> xs, List<Float> ys, List<Float> zs) {
        // Null, empty or blank data gives false with the lists untouched.
        if (data == null || data.trim().length() == 0)
            return false;
        try {
            // Example: "1,2,3;4,5,6" gives xs [1, 4], ys [2, 5], zs [3, 6]. A trailing ';' is
            // dropped by split, but ";;" gives an empty point and false.
            for (String point : data.split(";")) {
                String[] parts = point.split(",");
                // Returns at once, leaving the points read so far in the lists.
                if (parts.length != 3)
                    return false;
                // Trimming allows spaces around each number.
                xs.add(Float.parseFloat(parts[0].trim()));
                ys.add(Float.parseFloat(parts[1].trim()));
                zs.add(Float.parseFloat(parts[2].trim()));
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
}
