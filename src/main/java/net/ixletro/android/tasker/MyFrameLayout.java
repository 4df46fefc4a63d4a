package net.ixletro.android.tasker;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A FrameLayout that runs a callback once, after its first layout.
 */
public class MyFrameLayout extends FrameLayout {

    private Runnable layoutCallback = null;

    public MyFrameLayout(Context context) {
        super(context);
    }

    /**
     * A new callback replaces one still waiting; null cancels it.
     */
    public void setOnLayoutCallback(Runnable cb) {
        layoutCallback = cb;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutCallback != null) {
            // Cleared before run, so the callback fires only once even if it causes another
            // layout.
            Runnable cb = layoutCallback;
            layoutCallback = null;
            cb.run();
        }
    }
}
