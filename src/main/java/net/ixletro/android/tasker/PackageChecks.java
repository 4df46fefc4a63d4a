package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks of what the device offers to the app's features.
 */
public final class PackageChecks {

    private PackageChecks() {
    }

    /** True when the full app is installed at the version that a feature of PluginIds needs. */
    public static boolean supports(PackageManager pm, int feature) {
        // feature doubles as the lowest version code needed, so PluginIds.CORE asks for version 1.
        return PackageUtils.isInstalledWithVersionOk(pm, PackageUtils.getAppPackageName(), feature);
    }

    /** True when the platform's PendingIntent tells its creator package (Android 4.2 on). */
    public static boolean hasPendingIntentApi(Context context) {
        // context is not used; the answer rests on the SDK level alone, JELLY_BEAN_MR1 being API
        // 17.
        return AppPrefs.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
