/*
 * Keeps re-anchoring a shown PopupEditor to its view by calling update on each message and
 * rescheduling itself, until the popup's changed flag is set.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PopupUpdateHandler extends Handler
{
    final PopupEditor popup;
    final View anchorView;

    PopupUpdateHandler(PopupEditor popup, View anchorView)
    {
        super();

        this.popup = popup;
        this.anchorView = anchorView;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        if(!popup.changed)
        {
            try
            {
                popup.update(anchorView, -1, -1);
            }
            catch (Exception e)
            {
                AppLog.log("PET", "showHandler: iae");
            }

            // msg.what counts calls. Values 0 to 15 give at most 16 updates, 200 ms apart after
            // the first.
            if(msg.what < 15)
                sendEmptyMessageDelayed(msg.what + 1, 200);
        }
    }

}
