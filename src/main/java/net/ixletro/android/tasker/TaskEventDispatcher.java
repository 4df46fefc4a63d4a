/*
 * Receives element events and copies their variable pairs into a caller bundle. If a task code is
 * given, that task is started from the project chosen below. Any success actions then run with the
 * same bundle.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

final class TaskEventDispatcher implements ElementEventListener
{
	final TaskState state;
	final Context context;
	
	TaskEventDispatcher(TaskState state, Context context)
	{
		this.state = state;
		this.context = context;
	}
	
	@Override
	public final void handleEvent(int taskCode, Action[] onSuccessActions, int successIndex, ArrayList varPairs)
	{
		// While the task runs, its existing bundle is reused, so event variables are added to it
		// rather than to a new one.
		Bundle caller = state.isRunning() ? state.getBundle() : new Bundle();
		
		String elementName = null, eventType = null;				
		for (Iterator it = varPairs.iterator(); it.hasNext(); )
		{
			BundleEntry bundleEntry = (BundleEntry)it.next();
			caller.putString(bundleEntry.key, bundleEntry.value);
			// When several pairs share a key, the last one wins, both in the bundle and in
			// elementName or eventType.
			if (bundleEntry.key.equals("%element_name"))
				elementName = bundleEntry.value;
			else if (bundleEntry.key.equals("%event_type"))
				eventType = bundleEntry.value;
		}
		
		// A code of -1 skips starting a task, but success actions still run.
		if (taskCode != -1)
		{
			SceneUtils su;
			
			// The passive project is used only if this is a passive task, passive mode is on, and
			// the active project has the code.
			if (state.isPassiveTask() && SceneUtils.isMode(TaskMode.Passive) && SceneUtils.getActiveProject(context).hasTask(taskCode))
				su = SceneUtils.getPassiveProject(context);
			else
				su = SceneUtils.getProject(context);
			
			if (!su.hasTask(taskCode))
				AppLog.log("SM", "handleEvent: no task "+taskCode);
			else
			{
	    		ExecutionContext executionContext = su.getTask(taskCode);    		    		
	    		executionContext.setActionIndex(successIndex);

	    		TaskerVariables.removeCallerEntry(TaskState.resolveName(state.getTaskId(), null), caller);

	    		// elementName is dereferenced here, so it must be non-null; when it equals the
	    		// placeholder name, the event type is used instead.
	    		String sourceName = TaskState.resolveName(state.getTaskId(), (!elementName.equals(Names.getPlaceholderName()) ? elementName : eventType));
	    		
	    		ExecuteService.runTask(context, executionContext, (state.isPassiveTask()) ? 8 : 0, -1, -1, state.getTaskId(), TaskerVariables.getCallerArgs(caller), sourceName, caller);
			}
		}		
		
		if (!AppPrefs.isEmpty(onSuccessActions))
		{
    		ExecuteService.execute(context, onSuccessActions, successIndex, true, TaskerVariables.getCallerArgs(caller), TaskState.resolveName(state.getTaskId(), TaskState.getEventName(varPairs)), caller, state.getTaskId());
		}		
	}
}
