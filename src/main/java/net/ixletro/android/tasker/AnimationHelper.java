/*
 * Runs view animations, either loaded from resources or built as scale and slide transforms, and
 * reports their end to subclasses. perform, scale and slide all pass through configure and then
 * start. configure attaches the listener, overrides the duration when it is nonzero and turns off
 * repeats. start stamps the static lastStartTime that isRecent reads.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public abstract class AnimationHelper implements AnimationListener {

	/**
	 * Wall-clock time of the last start in milliseconds; -1 means none.
	 */
	private static long lastStartTime = -1l;

	public static void show(Context context, View target, int animID) {    
		perform(context, target, animID, 0, 0, null);
	}

	public static void fadeIn(Context context, View target, int animID, long startDelay, long duration) {
		// Plays the fadein resource with the given duration override and no listener.
		perform(context, target, R.anim.fadein, 0, duration, null);
	}        

	public static void fadeOut(Context context, View target, int animID, AnimationListener animationListener) {
		perform(context, target, R.anim.fadeout, 0, 0, animationListener);
	}        

	/**
	 * Returns false without starting anything when the view is null or configure gets a null
	 * animation.
	 */
	public static boolean perform(Context context, View target, int animID, 
			long startDelay,
			long duration, AnimationListener animationListener) {

		boolean result = false;
		if(target == null)
			AppLog.error("MyAnim", "perform: view null: animID " + animID);
		else
		{
			Animation animation = AnimationUtils.loadAnimation(context, animID);
			result = configure(animation, duration, animationListener);
			if(result) {
				start(target, animation, startDelay);
			}
		}

		return result;
	}

	private static void start(View target, Animation animation, long startDelay) {
		lastStartTime = System.currentTimeMillis();
		// With a zero delay the animation starts at once. Otherwise its start time is set
		// startDelay ahead on the animation clock and it is only attached, so the view begins it
		// when that time is reached.
		if (startDelay == 0) {
			target.startAnimation(animation);
		} else {
			animation.setStartTime(AnimationUtils.currentAnimationTimeMillis() + startDelay);
			target.setAnimation(animation);
		}
		
	}

	private static boolean configure(Animation animation, 
									 long duration, 
									 AnimationListener animationListener) {

		if(animation != null) {
			if(animationListener != null)
				animation.setAnimationListener(animationListener);			
			// Zero keeps the duration defined in the loaded resource.
			if(duration != 0)
				animation.setDuration(duration);
			animation.setRepeatCount(0);

			return true;
		} else return false;
	}
	
	public static void reset() {
		lastStartTime  = -1l;
	}

	/**
	 * Called from onAnimationEnd, so an instance passed as the listener gets one callback for each
	 * finished animation.
	 */
	public abstract void onFinished();

	public void onAnimationEnd(Animation animation) {
		onFinished();
	}

	public void onAnimationRepeat(Animation animation) {}
	public void onAnimationStart(Animation animation) {}

	public static void scale(View target, int width, int height, long startDelay,
			long duration, AnimationListener animationListener) {

		// relative to view size
		float factorX = (float)width / target.getWidth();
		float factorY = (float)height / target.getHeight();
		// Factors are target size over current size: a width of 200 on a view 100 wide gives 2.0.
		// The pivot at 0,0 keeps the top-left corner fixed.
		ScaleAnimation animation = new ScaleAnimation(1.0f, factorX, 1.0f, factorY, 0.0f, 0.0f);

		boolean result = configure(animation, duration,
				animationListener);
		if(result) {
			start(target, animation, 0);				            	
		}
	}
	
	public static void slide(View target, int xTo, int yTo,         
			long startDelay,
			long duration, AnimationListener animationListener) {

		// xTo and yTo are pixel offsets from the view's current position.
		TranslateAnimation animation = 
			new TranslateAnimation(0.0f, xTo, 0.0f, yTo);

		boolean result = configure(animation, duration,
				animationListener);
		if(result) {
			start(target, animation, 0);				            	
		}
	}
	
	/**
	 * True within 1000 ms of the last start. After reset, or before any start, the difference from
	 * -1 is large and the result is false.
	 */
	public static boolean isRecent() {
		return (System.currentTimeMillis() - lastStartTime) < 1000;
	}	
}
