package net.ixletro.android.tasker;

/**
 * Device id fields (constants only: the switch maps name them).
 */
public enum DeviceIdField {
    AndroidID, UserID
}
