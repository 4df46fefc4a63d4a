package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.FragmentTransaction;

/**
 * Passes the tab the user selects on to the scene. Making one starts a burst of tab adds, during
 * which the bar's own selections are not passed on; TabSwitchHandler ends the burst.
 */
@SuppressWarnings("deprecation")
final class TabSelectListener implements ActionBar.TabListener {

    private final SceneActivity activity;
    private final TaskState scene;

    TabSelectListener(SceneActivity activity, TaskState scene) {
        this.activity = activity;
        this.scene = scene;
        // Making the listener starts the burst: selections the bar makes while tabs are added do
        // not reach the scene until TabSwitchHandler clears the flag.
        activity.suppressTabSelect = true;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The tab's position in the bar is passed on as the scene's tab index.
        if (!activity.suppressTabSelect)
            scene.selectTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
