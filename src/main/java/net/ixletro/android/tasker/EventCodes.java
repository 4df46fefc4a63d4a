package net.ixletro.android.tasker;

import java.util.List;

/**
 * The event codes and their tables.
 */
public final class EventCodes {

    /**
     * Reads a gesture's points from its stored form, "x,y,z" points separated by ';', into the
     * three lists; false, with the lists left partly filled, when the data is empty or a point is
     * not three numbers.
     */
    public static boolean parseGesture(String data, List<Float> xs, List<Float> ys, List<Float> zs) {
        if (data == null || data.trim().length() == 0)
            return false;
        try {
            for (String point : data.split(";")) {
                String[] parts = point.split(",");
                if (parts.length != 3)
                    return false;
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
