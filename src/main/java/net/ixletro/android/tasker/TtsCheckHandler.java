/*
 * On message 1, while the action editor is running, launches the data check activity of the
 * text-to-speech engine chosen by index. It records the engine in ActionEdit for when the result
 * returns.
 */
package net.ixletro.android.tasker;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class TtsCheckHandler extends Handler {
    final ActionEdit edit;
    TtsCheckHandler(ActionEdit s) { edit = s; }
    public final void handleMessage(Message message)
    {
        if(message.what == 1 && edit.isRunning()) {
            Bundle data = message.getData();
            // The index is stored statically and must be within ttsEngines.
            ActionEdit.ttsEngineIndex = data.getInt("index");
            ActivityInfo activityinfo = ((ResolveInfo)ActionEdit.ttsEngines.get(ActionEdit.ttsEngineIndex)).activityInfo;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activityinfo.packageName, activityinfo.name));
            intent.setAction(ActionEdit.TTS_CHECK);
            // The package is recorded before the launch, so it stays set even if the launch fails.
            edit.ttsEnginePackage = activityinfo.packageName;
            try
            {
                ActionEdit.startActivityForCheck(edit, intent, 50);
                // Set only after the launch succeeds, with request code 50. If no activity handles
                // the intent, an error is shown instead and the flag is left unchanged.
                edit.checkingTtsData = true;
            }
            catch(ActivityNotFoundException activitynotfoundexception)
            {
                AppPrefs.showError(edit, 806, new Object[0]);
            }
        }
    }
}
