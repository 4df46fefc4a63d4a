/*
 * Shows one named scene, looked up from Profiles by sceneName, as an Activity window. onCreate
 * reads the launch values that storeSceneArgs writes, from the intent extras or from saved state.
 * It then sizes and flags the window by display type, builds the action bar and tabs for titled
 * full-screen types, wraps the scene's root view in a MyScrollView and registers a broadcast
 * receiver. The lifecycle, key and menu callbacks each fetch the scene again by name, skip it when
 * it is null and forward events to it. finishScene does the teardown and is reached from the back
 * key, onDestroy and onUserLeaveHint.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class SceneActivity extends Activity {

	/**
	 * Each options-menu item gets the id menuIdBase plus its index in menuEntries, and
	 * onOptionsItemSelected subtracts the base to get the index back. For example, the third entry
	 * gets the base plus 2 and maps back to index 2.
	 */
	private static int menuIdBase = android.R.id.selectTextMode;

	private Handler handler = null;
	private BroadcastReceiver receiver = null;
	/**
	 * Replaced in onCreate by the value stored under "tp", and saved again in onSaveInstanceState.
	 */
	private SceneDisplayType sceneDisplayType = SceneDisplayType.Dialog;
	private SceneTransitionType enterAnim = null;
	SceneTransitionType exitAnim = null;
	/**
	 * Read from "ok". When it is true in restricted input mode, onCreate calls setKeyguardLocked
	 * with false. finishScene then may call exitKeyguard and clears the flag, so that step runs at
	 * most once.
	 */
	private boolean showPending;
	String sceneName;
	/**
	 * Passed to Profiles.positionFor in applyWindowSize and to scene.setOffsets, so a recreated
	 * activity keeps the same placement.
	 */
	private int horizontalOffset, verticalOffset;

	/**
	 * populateTabs resets this to false each time the scene has tabs.
	 */
	boolean suppressTabSelect = false;

	MyScrollView scrollView = null;

	int savedTabIndex = -1;
	/**
	 * Reset to SCREEN_ORIENTATION_UNSPECIFIED on every configuration change.
	 */
	int orientationState = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	/**
	 * Set once a non-repeat key down has been handled. Later repeats are then swallowed, and
	 * onKeyLongPress, onKeyMultiple and onKeyUp return this value. It is cleared only by the next
	 * first press.
	 */
	private boolean keyRepeatHandled = false;


	/**
	 * Can run more than once, for example from the back key and then from onDestroy. The receiver,
	 * isFinishing, showPending and handler checks keep those steps to one run, but Profiles.detach
	 * and WakeLockManager.release are called on every call.
	 */
	final void finishScene() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		Profiles.detach(this, sceneName);

		// On the call from onDestroy the activity is already finishing, so finish and the exit
		// animation are not repeated.
		if (!isFinishing()) {
			finish();
			// A null exit animation falls back to the default. System keeps the platform
			// transition, and any other type overrides only the exit side.
			if (exitAnim == null) exitAnim = TaskState.defaultTransition;
			if (exitAnim != SceneTransitionType.System) {
				overridePendingTransition(0, TaskState.exitAnimFor(exitAnim));
			}
		}

		if (showPending) {
			if (KeyguardLocker.isInRestrictedInputMode(this)) {
				KeyguardLocker.exitKeyguard(this, new OverlayCallback(this));
			}
			showPending = false;
		}

		if (handler != null) {
			// Drops the pending message 1 that onCreate posted after 38000 ms, so it is not
			// delivered after teardown.
			handler.removeMessages(1);
			handler = null;
		}

		AppLog.info("SceneActivity", "onfinish done");

		WakeLockManager.release(this, sceneName);
	}


	/**
	 * Writes the keys that onCreate reads back, for both launch intents and saved state. enterAnim
	 * and displayType must be non-null because their ordinal and toString are taken, and exitAnim
	 * is not stored.
	 */
	public static void storeSceneArgs(Bundle args, SceneDisplayType displayType, String sceneName, int horizontalOffset, int verticalOffset, SceneTransitionType enterAnim, boolean showPending) {

		args.putString("tp", displayType.toString());
		args.putString("sn", sceneName);
		args.putInt("ho", horizontalOffset);
		args.putInt("vo", verticalOffset);
		args.putBoolean("ok", showPending);
		args.putInt("enter_anim", enterAnim.ordinal());
	}




	/**
	 * The colour comes from the scene on each call, so this runs again after window updates on a
	 * configuration change.
	 */
	private void applyBackground(Window window, TaskState scene) {

		int cb = scene.backgroundColor(this);
		window.setBackgroundDrawable(new ColorDrawable(cb));
	}


	/**
	 * Fills lp only, so the caller must call setAttributes. A scene dimension larger than the
	 * display becomes MATCH_PARENT. For example, on a display 1080 wide, a scene 1200 wide gets
	 * MATCH_PARENT and a scene 600 wide gets 600.
	 */
	private void applyWindowSize(Window window, TaskState scene, WindowManager.LayoutParams lp) {

		Display display = window.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		AppLog.info("SceneActivity", "display dim: " + size.x + "," + size.y);
		AppLog.info("SceneActivity", "scene dim: " + scene.width() + "," + scene.height());

		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.x = Profiles.positionFor(size.x, scene.width(), horizontalOffset);
		lp.y = Profiles.positionFor(size.y, scene.height(), verticalOffset);
		lp.width = scene.width() > size.x ? ViewGroup.LayoutParams.MATCH_PARENT : scene.width();
		lp.height = scene.height() > size.y ? ViewGroup.LayoutParams.MATCH_PARENT : scene.height();

		AppLog.info("SceneActivity", "set window attrs: w/h " + lp.width + "x" + lp.height);
	}


	/**
	 * A scene without a fixed size takes the new size, and a windowed scene also resizes its
	 * window at once. A full-display scene then goes through the orientation check before Profiles
	 * resizes and refreshes it.
	 */
	void handleSizeChange(int width, int height) {

		boolean displayLandscape = true;

		TaskState scene = Profiles.getScene(sceneName);
		if (scene == null) {
			AppLog.info("SceneActivity", "scene not present in manager, already destroyed ?");
		} else {

			// Taken before the refresh so the focus can be restored if the scene claims no default
			// focus.
			View focused = getCurrentFocus();

			boolean fullDisplay = TaskState.isFullDisplay(scene.getDisplayType());

			if (!scene.isSizeFixed()) {
				scene.setSize(width, height);
				if (!fullDisplay) {
					Window window = getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					applyWindowSize(window, scene, lp);
					window.setAttributes(lp);
				}
			}

			// ignore sizes whose shape doesn't match the current display orientation
			if (fullDisplay && width != height && width != 0 && height != 0) {
				// For example, 1920x1080 gives landscape dimensions. If the configuration is
				// portrait, the method returns before the resize. Square or zero sizes skip this
				// check.
				boolean dimsLandscape = width > height;
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
					displayLandscape = false;
				}
				if (dimsLandscape != displayLandscape) {
					AppLog.info("SceneActivity",
							"dimension/orientation mismatch " + width + "x" + height + " dimsland: " + dimsLandscape + " dispLand: " + displayLandscape);
					return;
				}
			}

			Profiles.resizeScene(this, scene, width, height, TaskState.isFullDisplay(scene.getDisplayType()), "handleSizeChange");
			scene.fireEvent(SceneEvent.Resume, null);
			Profiles.refreshScene(this, scene);

			if (scrollView != null) {
				// Posted, so the scroll position is restored after the refresh has been queued
				// rather than during it.
				scrollView.post(new ScrollRestoreRunnable(this));
			}

			if (!scene.requestDefaultFocus(this) && focused != null) {
				focused.requestFocus();
			}
		}
	}



    /**
     * Remembers the label of the selected tab, optionally clears the bar, and adds one tab per
     * name. A new tab with the same label is reselected. With labels A, B, C and B selected
     * before, tabToSelect is 1. If labels repeat, the last match wins. Otherwise the scene's saved
     * tab index is used.
     */
    @SuppressWarnings("deprecation")
	public final void populateTabs(ActionBar ab, TaskState scene, boolean clearCurrent) {

        // With no tabs the label is null, and equals(null) never matches, so the saved-index path
        // is taken.
        String currentTabLabel = ab.getTabCount() > 0 ? ab.getSelectedTab().getText().toString() : null;

        if (clearCurrent) ab.removeAllTabs();

        String[] tabNames = scene.tabNames(this);

        int tabToSelect = -1, navigationMode = 0;

		if (tabNames.length > 0) {

			suppressTabSelect = false;

			int i = 0;
			for (String tabName : tabNames) {

				ActionBar.Tab tab = ab.newTab();

				tab.setText(tabName);
				tab.setTabListener(new TabSelectListener(this, scene));

				ab.addTab(tab);

				if (tabName.equals(currentTabLabel)) tabToSelect = i;

				i++;
			}

        	// Sent once per call that adds tabs, after a 200 ms delay.
        	new TabSwitchHandler(this).sendEmptyMessageDelayed(0, 200);
	    	navigationMode = ActionBar.NAVIGATION_MODE_TABS;

        }

		// A scene with no tab names leaves the mode at 0, which is standard navigation.
		ab.setNavigationMode(navigationMode);

		if (tabToSelect != -1) {
			ab.setSelectedNavigationItem(tabToSelect);
			scene.selectTab(tabToSelect);
		} else { //Not restoring based on title
			// This local shadows the savedTabIndex field, so the field is not read or changed
			// here.
			int savedTabIndex = scene.savedTab();
			if (savedTabIndex != -1) {
				ab.setSelectedNavigationItem(savedTabIndex);
			}
		}

	}


	/**
	 * Records the old scene size, then updates the orientation under beginConfigChange. When the
	 * window needs an update, a scene without a fixed size gets a MATCH_PARENT window and a
	 * fixed-size scene is positioned again.
	 */
	@Override
	public  void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		orientationState = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		TaskState scene = Profiles.getScene(sceneName);
		if (scene == null) {
			AppLog.info("SceneActivity", "onConfigChanged: null scene: " + sceneName);
		} else {

			SceneItem containerView = scene.getContainer();

			int oldWidth = scene.width(), oldHeight = scene.height();

			scene.beginConfigChange();
			scene.setOrientation(newConfig.orientation);


			if (scene.needsWindowUpdate()) {

				Window window = getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();

				if (!scene.isSizeFixed()) {
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				} else {
					applyWindowSize(window, scene, lp);
				}
				window.setAttributes(lp);
				applyBackground(window, scene);
			}

			int newWidth = scene.width(), newHeight = scene.height();
			// A follow-up runnable is posted only when the width and height are the same before
			// and after the change.
			if (scrollView != null && newWidth == oldWidth && newHeight == oldHeight) {
				scrollView.post(new ConfigChangeRunnable(this, newWidth, newHeight));
			}

			if (containerView != null && containerView.isAttached()) {
				// Posted 200 ms later on the container's own handler, and only while the container
				// is attached.
				containerView.getHandler().postDelayed(new SceneViewRunnable(this, containerView), 200);
			}

		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		Bundle args;

		// A fresh start reads the intent extras, and a recreation reads the bundle written by
		// onSaveInstanceState. Both carry the same keys.
		if (savedInstanceState == null) {
			args = getIntent().getExtras();
		} else {
			args = savedInstanceState;
		}

		// A missing key makes getInt return 0, which selects the first constant. valueOf below
		// throws on a missing or unknown name.
		enterAnim = SceneTransitionType.values()[args.getInt("enter_anim")];
		showPending = args.getBoolean("ok");
		sceneName = args.getString("sn");
		sceneDisplayType = SceneDisplayType.valueOf(args.getString("tp"));
		horizontalOffset = args.getInt("ho");
		verticalOffset = args.getInt("vo");

		// Only logged here, because overlay scenes are finished further down before they are
		// attached.
		if (TaskState.isOverlayDisplay(sceneDisplayType)) AppLog.warn("SceneActivity", "oops, got an overlay display...");

		AppLog.info("SceneActivity", "onCreate: " + sceneName);

		// Acquired before the scene lookup, so even the abandon path ends with a release through
		// onDestroy and finishScene.
		WakeLockManager.acquireScreenLock(this, sceneName, false);

		TaskState scene = Profiles.getScene(sceneName);
		boolean abandonStartup = false;

		if (scene == null) {
			AppLog.warn("SceneActivity", "onCreate: unknown scene: " + sceneName);
			abandonStartup = true;
		} else {

			try {
				// A failure to set the orientation is logged and startup continues.
				setRequestedOrientation(ScreenOrientation.orientationFor(scene.orientation()));
			} catch (Exception e) {
				AppLog.error("SceneActivity", "setDesiredOrientation", e);
			}

			handler = new SceneTimeoutHandler(this);
			handler.sendEmptyMessageDelayed(1, 38000);

			if (scene.hasType(ItemType.MAP)) {	
				com.google.android.gms.maps.MapsInitializer.initialize(this);
			}

			if (showPending && KeyguardLocker.isInRestrictedInputMode(this)) {
				KeyguardLocker.setKeyguardLocked(this, sceneName, false);
			}

			float dimAmount = 0.0f;

			int windowFlags = 0;
			boolean makeFullDisplay = false;

			// Dialog adds no flags. The two dim types set FLAG_DIM_BEHIND with 0.7 or 0.95.
			// Full-window types skip applyWindowSize, and full-display types also add
			// FLAG_FULLSCREEN.
			switch (sceneDisplayType) {
			case Dialog:
				break;
			case DialogDimBehind:
				windowFlags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				dimAmount = 0.7f;
				break;
			case DialogBlurBehind:
				windowFlags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				dimAmount = 0.95f;
				break;
			case ActivityFullWindowNoTitle:
			case ActivityFullWindow:
				makeFullDisplay = true;
				break;
			case ActivityFullDisplay:
			case ActivityFullDisplayNoTitle:
				windowFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
				makeFullDisplay = true;
				break;
			default:
				AppLog.warn("SceneActivity", "unknown type: " + sceneDisplayType);
				break;
			}

			scene.setDisplayType(sceneDisplayType);

			// setTheme runs before super.onCreate and before any content view is set, so the theme
			// is in place when the window is built.
			setTheme(scene.themeRes(this));

			super.onCreate(savedInstanceState);

			Window window = getWindow();

			// Only the titled full types get an action bar. The NoTitle and dialog types request
			// FEATURE_NO_TITLE, which must happen before setContentView.
			if (sceneDisplayType == SceneDisplayType.ActivityFullDisplay || 
					sceneDisplayType == SceneDisplayType.ActivityFullWindow) {

				scene.setEventListener(new SceneEventListener(this, scene));

				ActionBar ab = getActionBar();

				int ops = 0;

				if (scene.hasTitle()) {
					ops |= ActionBar.DISPLAY_SHOW_TITLE;
					setTitle(scene.title(this));
				}

				if (scene.hasSubtitle()) {
					// The subtitle is shown through the same title display option.
					ops |= ActionBar.DISPLAY_SHOW_TITLE;
					ab.setSubtitle(scene.subtitle(this));
				}

				if (scene.hasIcon()) {
					ops |= ActionBar.DISPLAY_SHOW_HOME;

					Drawable icon = scene.icon(this);
					if (icon != null) ab.setIcon(icon);

				} else {

					// Without a scene icon, the home area is shown only when
					// Kid.isNotTaskerPackage returns true.
					if (Kid.isNotTaskerPackage(this)) {
						ops |= ActionBar.DISPLAY_SHOW_HOME;
					} 

				}

                // Runs before setDisplayOptions. clearCurrent is false because the bar is new.
                populateTabs(ab, scene, false);

				ab.setDisplayOptions(ops);
				ab.setHomeButtonEnabled(scene.isHomeEnabled());

			} else {

				setTitle(scene.label());
				window.requestFeature(Window.FEATURE_NO_TITLE);

			}

			if (scene.isOverlay()) {
				AppLog.warn("SceneActivity", "onCreate: scene is overlay: " + sceneName);
				finish();
			} else {

				if (enterAnim == null) enterAnim = TaskState.defaultTransition;
				if (enterAnim != SceneTransitionType.System) overridePendingTransition(TaskState.enterAnimFor(enterAnim), 0);

				// Gets savedInstanceState, which is null on a fresh start.
				scene.fireEvent(SceneEvent.Create, savedInstanceState);

				scene.attach(this);
				scene.setActive(true);

				scene.setOrientation(getResources().getConfiguration().orientation);
				scene.setOffsets(horizontalOffset, verticalOffset);

				WindowManager.LayoutParams lp = window.getAttributes();
				// Replaces all existing window flags rather than adding to them, and always
				// includes hardware acceleration.
				lp.flags = windowFlags 
						| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
				lp.dimAmount = dimAmount;

				if (!makeFullDisplay) applyWindowSize(window, scene, lp);

				lp.format = PixelFormat.TRANSPARENT;

				window.setAttributes(lp);
				applyBackground(window, scene);

				if (scrollView != null) {
					MyActivity.setScrollEnabled(scrollView, false);
				}

				scrollView = new MyScrollView(this);
				scrollView.setNestingWorkaround(true);
				scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				scrollView.setOnChangeCallback(new ScrollChangeCallback(this));

				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				scrollView.setLayoutParams(rlp);

				// addView fails while the root view still has a parent. In that case the scene is
				// reparented and the add is tried once more, and a second failure propagates.
				try {
					scrollView.addView(scene.getRootView());
				} catch (Exception e) {
					AppLog.note("SceneActivity", "scene parent still used, recreate");

					scene.reparent(this);
					scrollView.addView(scene.getRootView());
				}

				// The computed width and height are saved around setContentView and set on the
				// window again afterwards.
				int pw = lp.width, ph = lp.height;
				scrollView.setId(R.id.root_layout);
				setContentView(scrollView);
				lp.width = pw;
				lp.height = ph;
				window.setAttributes(lp);

				AppLog.info("SceneActivity", "win params now x,y " + lp.x + "/" + lp.y + " dims " 
							+ lp.width + "," + lp.height);

				if (scene.hasPendingLayout()) scene.applyPendingLayout();

    			scene.setActive(true);

				// Registered once for four actions, and unregistered in finishScene.
				if (receiver == null) {
   				 	receiver = new SceneBroadcastReceiver(this);

					IntentFilter p = new IntentFilter("net.ixletro.android.tasker.HS");
					p.addAction("net.ixletro.android.tasker.SS");
					p.addAction("net.ixletro.android.tasker.CE");
					p.addAction("net.ixletro.android.tasker.DE");

					registerReceiver(receiver, p);
    			}
			}
		}

		if (abandonStartup) {
			// super.onCreate must still be called on the path for an unknown scene before
			// finishing.
			super.onCreate(savedInstanceState);
			finish();
		} 

	}

	
	/**
	 * Each entry gets a label only when it has one. An icon that fails to resolve shows a warning
	 * icon. Icon with text is shown if there is room, icon only is always shown, and no icon goes
	 * to the overflow. The method always returns true, even with no entries.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		TaskState scene = Profiles.getScene(sceneName);
		if (scene != null && scene.hasMenu()) {
		
			int num = 0;
			for (ListItem item : scene.menuEntries()) {
				
				boolean textMenu = item.hasLabel();

				String label = textMenu ? item.label(this, scene.menuLabel()) : "";
				MenuItem mi = menu.add(Menu.NONE, menuIdBase + num, Menu.NONE, label);

				final int flags;

				if (item.hasIcon()) {

					Drawable drawable = item.getIcon().resolve(this);
					if (drawable != null) {
						mi.setIcon(drawable);
					} else {
						mi.setIcon(R.drawable.cust_warning);
					}

					flags = 
							textMenu ? 
									(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT)
									: MenuItem.SHOW_AS_ACTION_ALWAYS;

				} else {

					flags = MenuItem.SHOW_AS_ACTION_NEVER;
				}

				mi.setShowAsActionFlags(flags);

				++num;
			}

		}

		return true;
	}
	

	@Override
	public void onDestroy() {

		super.onDestroy();

		finishScene();
		
		if (scrollView != null) {
			// Detaching the scene's root view lets a later SceneActivity add it to its own scroll
			// view.
			scrollView.removeAllViews();
			scrollView = null;
		}
	}


	/**
	 * When the scene handles the first press of a held key, repeats 1, 2 and onward return true
	 * without reaching the scene. An unhandled back key ends the scene, and any other unhandled
	 * key goes to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int rep = event.getRepeatCount();

		AppLog.info("SceneActivity", "keydown " + keyCode + " rep: " + rep + " ign: " + keyRepeatHandled);
		
		boolean result;
		
		if (rep > 0 && keyRepeatHandled) {
			result = true; // swallow extra events
		} else {

			keyRepeatHandled = false;
			
			result = false;
			TaskState scene = Profiles.getScene(sceneName);
			if (scene != null) {
				result = scene.onKeyEvent(event);
			}
			if (!result && keyCode == KeyEvent.KEYCODE_BACK) {
				finishScene();
				result = true;
			}

			if (!result) result = super.onKeyDown(keyCode, event);
			AppLog.info("SceneActivity", "handled: " + result);

			if (result) keyRepeatHandled = true;
		}
		
		return result;
	}


	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		AppLog.info("SceneActivity", "keylong " + keyRepeatHandled);
		return keyRepeatHandled;
	}


	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		AppLog.info("SceneActivity", "keymulti " + keyRepeatHandled + " " + repeatCount);
		return keyRepeatHandled;
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		AppLog.info("SceneActivity", "keyup " + keyRepeatHandled);
		return keyRepeatHandled;
	}


	@Override
	public void onLowMemory() {

		super.onLowMemory();

		TaskState scene = Profiles.getScene(sceneName);
		if (scene != null) scene.fireEvent(SceneEvent.LowMemory, null);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean ret = false;
	    int id = item.getItemId();
	    
		TaskState scene = Profiles.getScene(sceneName);
		if (scene != null) {

			if (id == android.R.id.home) {
				ret = scene.onHomeSelected();
			} else if (scene.hasMenu()) {
				// The scene receives the entry index and the item title as text.
				ret = scene.onMenuItem(this, id - menuIdBase, AppPrefs.toText(item.getTitle()));
			}
		}

		return ret;
	}

	
	@Override
	public void onPause() {

		super.onPause();

		TaskState scene = Profiles.getScene(sceneName);
		if (scene != null) scene.fireEvent(SceneEvent.Pause, null);
	}


	@Override
	public void onResume() {

		super.onResume();

		TaskState scene = Profiles.getScene(sceneName);
		if (scene != null) scene.fireEvent(SceneEvent.Resume, null);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Lets a recreated activity restore the same scene through the saved-state branch of
		// onCreate.
		storeSceneArgs(outState, sceneDisplayType, sceneName, horizontalOffset, verticalOffset, enterAnim, showPending);

		TaskState scene = Profiles.getScene(sceneName);
		if (scene != null) {
			scene.fireEvent(SceneEvent.SaveInstanceState, outState);
		}
	}

	
	@Override
	public void onStart() {
		super.onStart();

		// onStart and onStop toggle the scene's visible flag in Profiles.
		Profiles.setVisible(sceneName, true);
	}
	

	@Override
	public void onStop() {
		super.onStop();

		Profiles.setVisible(sceneName, false);
	}


	@Override
	protected void onUserLeaveHint() {

		super.onUserLeaveHint();
		// Ends the scene only when Kid.isNotTaskerPackage returns false.
		if (!Kid.isNotTaskerPackage(this)) finishScene();
		
	}
}
