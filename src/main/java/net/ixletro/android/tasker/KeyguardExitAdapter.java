package net.ixletro.android.tasker;

import android.app.KeyguardManager;

/**
 * Passes a successful secure keyguard exit on to the callback.
 */
final class KeyguardExitAdapter implements KeyguardManager.OnKeyguardExitResult {

    private final ExitCallback cb;

    KeyguardExitAdapter(ExitCallback cb) {
        this.cb = cb;
    }

    @Override
    public void onKeyguardExitResult(boolean success) {
        // A failed or cancelled exit is dropped; a null callback is allowed.
        if (success && cb != null)
            cb.onExit();
    }
}
