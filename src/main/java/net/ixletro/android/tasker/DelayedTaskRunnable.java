/*
 * Runnable that, when run, marks the scene name as running, executes the stored item with a
 * freshly fetched action context, then fades the item's view in.
 */
package net.ixletro.android.tasker;

import android.content.Context;

final class DelayedTaskRunnable implements Runnable
{
	final SceneItem item;
	final Context context;
	final String sceneName;
	final long delay;
	
	DelayedTaskRunnable(SceneItem item, Context context, String sceneName, long delay)
	{
		this.item = item;
		this.context = context;
		this.sceneName = sceneName;
		this.delay = delay;
	}
	
	@Override
	public final void run()
	{
		ActionContext actionContext = SceneUtils.getActionContext(this.context);
		Profiles.setRunning(sceneName);
		this.item.execute(this.context, actionContext, 0);
		// The stored delay is passed as the final argument to fadeIn.
		AnimationHelper.fadeIn(this.context, this.item.getView(), R.anim.fadein, 0L, delay);
	}
}
