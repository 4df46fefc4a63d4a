package net.ixletro.android.tasker;

import android.net.wifi.WifiInfo;
import android.os.Build;

/**
 * Wi-Fi link facts that only some SDK levels give.
 */
public final class WifiUtil {

    /**
     * Static helpers only; never instantiated.
     */
    private WifiUtil() {
    }

    /** WifiInfo.getFrequency exists from SDK 21. */
    public static boolean hasFrequency() {
        return AppPrefs.sdkVersion() >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Frequency of the link in MHz. */
    public static int getFrequency(WifiInfo info) {
        // Call only when hasFrequency is true, since older SDKs lack this method.
        return info.getFrequency();
    }
}
