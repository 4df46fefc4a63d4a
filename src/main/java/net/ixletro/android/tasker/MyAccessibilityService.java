package net.ixletro.android.tasker;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.view.accessibility.AccessibilityEvent;

/**
 * The app's accessibility service; some built-in variables need it to be on.
 */
public class MyAccessibilityService extends AccessibilityService {

    /**
     * Volatile so that a read from any thread sees the latest connect or destroy.
     */
    private static volatile boolean running = false;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        running = true;
    }

    @Override
    public void onDestroy() {
        // Cleared before super, so isRunning turns false as soon as teardown starts.
        running = false;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window changes with both names set are passed on, because toString on a null name
        // would throw.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null && event.getClassName() != null)
            MonitorService.setLastApp(new ComponentName(event.getPackageName().toString(), event.getClassName().toString()));
    }

    @Override
    public void onInterrupt() {
    }

    /** True while the system has the service connected. */
    public static boolean isRunning() {
        return running;
    }
}
