/*
 * Receives phone listener messages on the handler's thread and refreshes the owning StateEdit's
 * phone info display.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class PhoneStateHandler extends Handler 
{
	 /**
	  * Held weakly so that a queued message does not keep the StateEdit alive; messages that
	  * arrive after it has been collected are only logged.
	  */
	 WeakReference editRef;

	 PhoneStateHandler(StateEdit se)
	 {
			editRef = new WeakReference(se);
	 }

	 @Override
	 public final void handleMessage(Message m)
	 {
		 StateEdit owner = null;

		 if ((owner = (StateEdit)editRef.get()) != null)
		 {
			 // Only case 0 carries data, the signal strength in arg1; any other what value,
			 // including 2, is ignored.
			 switch (m.what)
			 {
			 case 0: // ss
				 AppLog.debug("StateEdit", "--- listener sent ss");
				 owner.signalStrength = m.arg1;
				 owner.updatePhoneInfo();
				 break;
			 case 1: // loc
				 AppLog.debug("StateEdit", "--- listener sent loc");
				 owner.updatePhoneInfo();
				 break;
			 case 3: // info
				 AppLog.debug("StateEdit", "--- listener sent info");
				 owner.updatePhoneInfo();
				 break;
			 }
		 }
		else
			AppLog.warn("StateEdit", "phoneStateHandler: handleMessage: no activity");
	}
}
