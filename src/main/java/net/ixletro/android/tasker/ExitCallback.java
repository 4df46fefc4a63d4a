package net.ixletro.android.tasker;

/**
 * Told when the keyguard has been left.
 */
public interface ExitCallback {
    /**
     * KeyguardExitAdapter calls this only when the exit succeeded.
     */
    void onExit();
}
