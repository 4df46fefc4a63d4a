package net.ixletro.android.tasker;

/**
 * Whether an item may be shown to others; Unset is never stored.
 */
public enum PrivacySetting {
    /**
     * Unset comes first, so its ordinal is 0; reordering changes every ordinal.
     */
    Unset, Private, Public
}
