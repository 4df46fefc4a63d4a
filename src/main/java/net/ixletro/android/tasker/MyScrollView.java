package net.ixletro.android.tasker;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The scroll view that holds a shown scene; it reports its size changes to the scene's host.
 */
public class MyScrollView extends ScrollView {

    private ScrollChangeCallback callback = null;

    public MyScrollView(Context context) {
        super(context);
    }

    /** Lets scrolling children (lists, sliders) scroll inside this view. */
    public void setNestingWorkaround(boolean nesting) {
        setNestedScrollingEnabled(nesting);
    }

    /**
     * Null removes the callback, and size changes are then only handled by the view itself.
     */
    public void setOnChangeCallback(ScrollChangeCallback cb) {
        callback = cb;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The host gets only the new width and height, after the view has taken them.
        if (callback != null)
            callback.onSizeChanged(w, h);
    }
}
