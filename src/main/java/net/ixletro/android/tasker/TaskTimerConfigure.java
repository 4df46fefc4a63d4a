/*
 * Handles a timer widget identified by "rid" by loading its stored task. A paused timer dispatches
 * Paused and clears the pause. Otherwise, with timer type 1, zero elapsed time resets the timer
 * and any other value starts or restarts it. The widget is then saved and redrawn. Type 1 finishes
 * at once, while other types cancel the widget's timer and run a TaskRunner.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

public class TaskTimerConfigure extends MyActivity {

	private int widgetId = -1, lastTimerType;
	ExecutionContext storedTask;

	final void unregisterWidget() {
		if (widgetId != -1) TaskerAppWidgetProvider.clearWidget(widgetId);
	}
	
	final void refreshWidget() {

		TaskerAppWidgetConfigure.saveTask(this, widgetId, storedTask);

		TaskerAppWidgetProvider.updateWidget(this,
						TaskerAppWidgetConfigure.getWidgetManager(this),
						widgetId,
						storedTask);
	}

	@Override
	public void onCreate(Bundle b) {

		super.onCreate(b);

		// With no saved state, the intent extras supply both "rid" and "ltpe".
		if (b == null) b = getIntent().getExtras();

		if (b.containsKey("rid")) {
			widgetId = b.getInt("rid");
			storedTask = TaskerAppWidgetConfigure.loadTask(this, widgetId);
			if (storedTask == null) {
				AppLog.warn("TaskTimerConfigure", "no task stored for widgetID " + widgetId);
				finish();
				return;
			}
			
			lastTimerType = b.getInt("ltpe", 0);
			TimerState ts = storedTask.timerState();

			if (ts.isPaused()) {
				TimerState.dispatch(this, storedTask, TimerAction.Paused);
				ts.clearPaused();
			} else {
				if (lastTimerType == 1) {
					if (ts.elapsed() == 0) {
						ts.reset();
						TimerState.dispatch(this, storedTask, TimerAction.Reset);
					} else {
						// Restarted is dispatched instead of Started when the timer had already
						// been started once.
						boolean restart = ts.wasStarted();
						ts.markStarted();
						TimerState.dispatch(this, storedTask, restart ? TimerAction.Restarted : TimerAction.Started);
					}
				}
			}

			refreshWidget();

			if (lastTimerType == 1) {
				finish();
			} else {
				TaskerAppWidgetProvider.cancelTimer(widgetId);
				TimerState timerState = storedTask.timerState();

				TaskRunner tr = TaskRunner.create(this,
						new TimerCallback(this),
						null,
						timerState,
						true);
				tr.execute(this);
			}

		} else {
			AppLog.warn("TaskTimerConfigure", "called without widgetID");
			finish();
		}
	}
	

	@Override
	public void onDestroy() {

		super.onDestroy();
		storedTask = null;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		outState.putInt("rid", widgetId);
		outState.putInt("ltpe", lastTimerType);
	}
	

	@Override
	protected void onUserLeaveHint() {

		// Leaving the screen clears the widget and finishes, before the superclass call.
		unregisterWidget();
		finish();

		super.onUserLeaveHint();

	}
}
