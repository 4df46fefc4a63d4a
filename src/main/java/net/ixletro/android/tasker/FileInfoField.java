package net.ixletro.android.tasker;

/**
 * File info fields (constants only: the switch maps name them).
 */
public enum FileInfoField {
    /**
     * Renaming or removing a constant changes the switch maps that name it.
     */
    Type, Size, Modified, ParentDir, Name
}
