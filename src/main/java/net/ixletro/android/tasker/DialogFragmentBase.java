package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Handler;

/**
 * A dialog that sends its result to the handler it was made with. A dialog recreated by the
 * framework has no handler.
 */
public class DialogFragmentBase extends DialogFragment {

    /**
     * null when the framework recreated the dialog through the no-argument constructor.
     */
    Handler handler = null;

    /**
     * The framework needs a public no-argument constructor to recreate the dialog.
     */
    public DialogFragmentBase() {
    }

    public DialogFragmentBase(Handler handler) {
        this.handler = handler;
    }

    /** Called as the dialog is made: notes when its result will be dropped. */
    void prepare() {
        if (handler == null)
            AppLog.warn("DFB", getClass().getSimpleName() + ": no handler, result dropped");
    }

    public void showDialog(Activity activity, String tag) {
        show(activity.getFragmentManager(), tag);
    }
}
