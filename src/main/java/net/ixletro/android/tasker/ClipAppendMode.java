package net.ixletro.android.tasker;

/**
 * How new clipboard text joins what the clipboard holds.
 */
public enum ClipAppendMode {
    None,
    Append,
    AppendWithNewline
}
