package net.ixletro.android.tasker;

import android.content.DialogInterface;

/**
 * Dismissal of a dialog: closes Kid when its dialog goes.
 */
public class DismissListener implements DialogInterface.OnDismissListener {

    private Kid kid;

    public DismissListener(Kid kid) {
        this.kid = kid;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        kid.finish();
    }
}
