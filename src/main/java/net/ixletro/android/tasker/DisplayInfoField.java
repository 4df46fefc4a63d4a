package net.ixletro.android.tasker;

/**
 * Display info fields (constants only: the switch maps name them).
 */
public enum DisplayInfoField {
    Orientation, AutoRotate, Resolution, DPI
}
