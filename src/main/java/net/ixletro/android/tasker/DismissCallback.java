package net.ixletro.android.tasker;

/**
 * Told when a PopupEditor closes, before its views are released.
 */
public interface DismissCallback {
    void onEvent(PopupEditor popup);
}
