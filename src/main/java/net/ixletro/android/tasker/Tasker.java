/*
 * Builds a root MyFrameLayout holding a header-coloured strip, ib_size pixels tall, pinned to the
 * bottom, and sets up the action bar with only the home area shown. A layout callback is hooked to
 * the root, and the activity finishes on pause or stop so it does not stay in the back stack.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class Tasker extends MyActivity {

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle b) {

        super.onCreate(b);

        MyFrameLayout root = new MyFrameLayout(this);

        root.setId(R.id.root_layout);

        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        
        ActionBar ab = Main.setupActionBar(this, null);
        // Standard navigation is forced only when the preferences have no "dscl" key.
        if (!AppPrefs.getPrefs(this).contains("dscl"))
        	ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.ib_size));
        LinearLayout ll = new LinearLayout(this);
        ll.setBackgroundColor(ThemeColors.resolveColor(this, R.attr.colourHeader));

        lp.gravity = Gravity.BOTTOM;

        root.addView(ll, lp);

        root.setOnLayoutCallback(new HomeLayoutCallback(this));
    }
    
	@Override
	public void onPause() {
		super.onPause();
    	finish();
	}

	@Override
	public void onStop() {
		super.onStop();
    	finish();
	}

}
