/*
 * Feeds text from messages into the owning StateEdit's argument editors.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class TextMessageHandler extends Handler
{
	final StateEdit owner;

	TextMessageHandler(StateEdit owner)
	{
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			final Bundle b = msg.getData();
			final String t = b.getString("text");

			// Takes the second space-separated word, e.g. "code 1234" gives 1234; at argument
			// index 1 it is appended on a new line, otherwise it replaces argument 0 inside a
			// begin and end update.
			final String[] s = t.split(" ");

			if (owner.argIndex == 1)
				owner.argEdits[owner.argIndex].append("\n" + s[1]);
			else
			{
				owner.beginArgUpdate();
				owner.setArgValue(s[1], 0);
				owner.endArgUpdate();
			}
			break;

		}
	}
}
