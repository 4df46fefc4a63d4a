/*
 * Keeps a list adapter in step with variable-change broadcasts. An adapter other than
 * VariableListAdapter is simply redrawn. For the variable list, the receiver picks a redraw, a
 * full refresh or nothing, based on the action and on whether the changed name is currently shown.
 */
package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

final class VariableChangeReceiver extends BroadcastReceiver
{

	final SelectableAdapter adapter;

	VariableChangeReceiver(SelectableAdapter adapter_)
	{
		adapter = adapter_;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any other list (the action list) redraws on every change.
		if (!(adapter instanceof VariableListAdapter)) {
			adapter.notifyDataSetChanged();
			return;
		}
		List visibleNames = ((VariableListAdapter) adapter).visibleNames;
		// Nothing is listed before the first refresh or after clearContext, so there is nothing to
		// update.
		if (visibleNames == null)
			return;

		// Any action other than the set action is treated as a clear; getAction() must not be
		// null.
		boolean set = intent.getAction().equals("net.ixletro.android.tasker.VSETUM");
		String vname = intent.getStringExtra("vname");

		AppLog.info("VLA", "varchange " + vname + " set: " + set);

		// is the changed variable currently listed
		boolean visible = false;
		// The vname extra must be present, since equals is called on it.
		for (int i=0; i<visibleNames.size(); i++)
			if (vname.equals((String)visibleNames.get(i))) {
				visible = true;
				break;
			}

		// A set on a listed name only changes its value, so a redraw is enough. A set on an
		// unlisted name may add it, so the list is rebuilt. A clear on a listed name rebuilds,
		// because refresh may drop empty names. A clear on an unlisted name needs nothing.
		if (set) {
			if (visible)
				adapter.notifyDataSetInvalidated();
			else
				((VariableListAdapter) adapter).refresh();
		} else {
			if (visible)
				((VariableListAdapter) adapter).refresh();
		}


	}

}
