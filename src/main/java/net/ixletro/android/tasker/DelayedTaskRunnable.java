package net.ixletro.android.tasker;

import android.content.Context;

final class DelayedTaskRunnable implements Runnable
{
	final SceneItem task;
	final Context context;
	final String taskName;
	final long delay;
	
	DelayedTaskRunnable(SceneItem task, Context context, String taskName, long delay)
	{
		this.task = task;
		this.context = context;
		this.taskName = taskName;
		this.delay = delay;
	}
	
	@Override
	public final void run()
	{
		ActionContext actionContext = SceneUtils.getActionContext(this.context);
		// Marked running before execution so the state is set while the task runs.
		Profiles.setRunning(taskName);
		this.task.execute(this.context, actionContext, 0);
		// The fade-in starts after the given delay, once execution has been started.
		AnimationHelper.fadeIn(this.context, this.task.getView(), R.anim.fadein, 0L, delay);
	}
}
