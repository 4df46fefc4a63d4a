package net.ixletro.android.tasker;

/**
 * Network info fields (constants only: the switch maps name them).
 */
public enum NetworkInfoField {
    /**
     * Renaming a constant breaks every switch that names it.
     */
    MobileDataEnabled, ConnectionType, WifiHidden, WifiSSID, WifiMAC, WifiRSSI
}
