/*
 * Receives the result of a check on one argument of an ActionEdit and reports it: message 2
 * carries an error text and line number, and message 1 means success. Both cases end with
 * onCheckFinished, so the editor learns the check is over.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ActionEditHandler extends Handler {

  /**
   * Weak, so a message still queued does not keep a closed editor in memory.
   */
  WeakReference editRef;
  int argIndex;

  ActionEditHandler(ActionEdit actionedit, int argIndex) {
    editRef = new WeakReference(actionedit);
    this.argIndex = argIndex;
  }

  @Override
  public final void handleMessage(Message message) {
    // Null once the editor has been collected: the result then has nowhere to go.
    ActionEdit actionedit = (ActionEdit) editRef.get();
    if (actionedit == null)
      return;
    switch (message.what) {
    case 2:
      Bundle data = message.getData();
      // Key "l" holds the line to mark and key "m" holds the message text.
      int line = data.getInt("l");
      String errorMessage = data.getString("m");

      // uncaught errors in script preceded with this
      errorMessage = errorMessage.replaceFirst("\\s*Uncaught\\s*SyntaxError:\\s*", "");

      AppPrefs.showMessage(actionedit, errorMessage, new Object[0]);

      // argIndex picks which argument row gets the error marker for that line.
      AppPrefs.setRowError(actionedit.argViews[argIndex], line);

      actionedit.onCheckFinished();
      break;

    case 1:
      AppPrefs
          .showMessage(actionedit, R.string.button_label_ok, new Object[0]);

      actionedit.onCheckFinished();
      break;
    }
  }
}
