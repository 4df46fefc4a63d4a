package net.ixletro.android.tasker;

/**
 * Told when a PopupListWindow closes.
 */
public interface EventListener {
    void onEvent(PopupListWindow popup);
}
