package net.ixletro.android.tasker;

import android.content.Intent;

/**
 * Run when the launcher's frame is laid out: hands over to the home screen.
 */
public class HomeLayoutCallback implements Runnable {

    private final Tasker launcher;

    public HomeLayoutCallback(Tasker launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        // A layout pass can arrive while the launcher is closing; starting Main then would reopen
        // the app.
        if (launcher.isFinishing())
            return;
        AppLog.debug("HomeLayoutCallback", "laid out, starting home screen");
        launcher.startActivity(new Intent(launcher, Main.class));
    }
}
