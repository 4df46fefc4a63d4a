package net.ixletro.android.tasker;

/**
 * Kinds of home screen tab; stored by ordinal.
 */
public enum TabKind {
    /**
     * Stored by ordinal, so new kinds go after User.
     */
    User
}
