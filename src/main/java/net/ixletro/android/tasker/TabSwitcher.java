package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.view.View;

/**
 * Home screen tabs: each tab's tag is its pane, shown while the tab is selected.
 */
final class TabSwitcher implements ActionBar.TabListener {

    final Main main;

    TabSwitcher(Main main) {
        this.main = main;
    }

    /**
     * Every tab's tag must be its pane View. Any other tag throws ClassCastException here and in
     * onTabUnselected.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        ((View) tab.getTag()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        ((View) tab.getTag()).setVisibility(View.GONE);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
