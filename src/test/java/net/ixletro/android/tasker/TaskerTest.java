package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskerTest {

    /**
     * Same action and category as a home-screen launch.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Tasker.class);
    }

    @Test
    public void launcherLaysOutBarAndOpensHome() {
        ActivityController<Tasker> c = Robolectric.buildActivity(Tasker.class, launcher()).setup();
        Tasker t = c.get();
        // Runs work posted to the main looper, so layout sizes and the started activity are in
        // place before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        MyFrameLayout root = (MyFrameLayout) t.findViewById(R.id.root_layout);
        View content = t.findViewById(android.R.id.content);
        assertEquals(content.getWidth(), root.getWidth());
        assertEquals(content.getHeight(), root.getHeight());

        LinearLayout bar = (LinearLayout) root.getChildAt(0);
        assertEquals(t.getResources().getDimensionPixelSize(R.dimen.ib_size), bar.getHeight());
        assertEquals(root.getWidth(), bar.getWidth());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);
        assertEquals(ThemeColors.resolveColor(t, R.attr.colourHeader), ((ColorDrawable) bar.getBackground()).getColor());
        // Checks that the colour is not 0, so the equality above cannot pass just because both
        // sides lack a colour.
        assertTrue(((ColorDrawable) bar.getBackground()).getColor() != 0);

        ActionBar ab = t.getActionBar();
        assertEquals(ActionBar.DISPLAY_SHOW_HOME, ab.getDisplayOptions());
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, ab.getNavigationMode());

        Intent home = shadowOf(t).getNextStartedActivity();
        assertEquals(Main.class.getName(), home.getComponent().getClassName());
        // Exactly one activity is started: a second call returns null.
        assertEquals(null, shadowOf(t).getNextStartedActivity());

        // Pausing finishes the launcher, so it never stays on the back stack behind Main.
        c.pause();
        assertTrue(t.isFinishing());
    }

    /** A launcher whose bar starts in tabs mode, as an earlier setup may leave it. */
    public static class TabsTasker extends Tasker {
        /**
         * Tabs mode is forced only on the first call, so later calls, including the test's own,
         * see whatever Tasker did afterwards.
         */
        private boolean seen = false;

        @Override
        public ActionBar getActionBar() {
            ActionBar ab = super.getActionBar();
            if (!seen && ab != null) {
                seen = true;
                ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            }
            return ab;
        }
    }

    @Test
    public void navigationModeForcedOnlyWithoutDscl() {
        // Only create() runs, so this checks what onCreate alone does to the bar.
        Tasker forced = Robolectric.buildActivity(TabsTasker.class, launcher()).create().get();
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, forced.getActionBar().getNavigationMode());

        // Committed before the second build. The first case must run first, while "dscl" is still
        // unset.
        AppPrefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("dscl", true).commit();
        Tasker kept = Robolectric.buildActivity(TabsTasker.class, launcher()).create().get();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, kept.getActionBar().getNavigationMode());
    }
}
