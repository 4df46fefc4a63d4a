package net.ixletro.android.tasker;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known fixes and provider state.
 */
public final class LocationUtil {

    private LocationUtil() {
    }

    /** The last fix of the provider ("gps", "network"), or null when there is none or no access. */
    public static Location getLastLocation(Context ctx, String provider) {
        // If the location manager can't be had, the result is null, the same as having no fix.
        LocationManager lm = (LocationManager) ServiceLocator.getService(ctx, Context.LOCATION_SERVICE, "LocationUtil", "last");
        Location fix = null;
        if (lm != null) {
            // A failed lookup, such as an unknown provider or missing permission, is logged and
            // returns null.
            try {
                fix = lm.getLastKnownLocation(provider);
            } catch (Exception e) {
                AppLog.warn("LocationUtil", "getLastLocation: " + provider + ": " + e);
            }
        }
        return fix;
    }

    /**
     * Any failure counts as disabled, so callers need no exception handling of their own.
     */
    public static boolean isProviderEnabled(LocationManager lm, String provider) {
        try {
            return lm.isProviderEnabled(provider);
        } catch (Exception e) {
            AppLog.warn("LocationUtil", "isProviderEnabled: " + provider + ": " + e);
            return false;
        }
    }

    /** "latitude,longitude". */
    public static String format(Location fix) {
        // Uses Java's default double text, so 51.5 and -0.12 give "51.5,-0.12". The fix must not
        // be null.
        return fix.getLatitude() + "," + fix.getLongitude();
    }
}
