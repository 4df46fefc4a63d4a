package net.ixletro.android.tasker;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    @Test
    public void factsOfAnInstalledPackage() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.x";
        pi.versionCode = 7;
        pi.versionName = "1.2";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = "com.x";
        pi.applicationInfo.nonLocalizedLabel = "X";
        // The package is registered with the shadow PackageManager before any lookup, so every
        // query below sees version 7, name "1.2" and label "X".
        shadowOf(pm).installPackage(pi);
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "com.x";
        sms.activityInfo.name = "com.x.Sms";
        // Resolving SMS_DELIVER to an activity in com.x is what puts com.x in the default SMS
        // package list.
        shadowOf(pm).addResolveInfoForIntent(new Intent("android.provider.Telephony.SMS_DELIVER"), sms);

        assertTrue(PackageUtils.isPackageInstalled(pm, "com.x"));
        assertEquals(7, PackageUtils.getVersionCode(pm, "com.x"));
        assertEquals("1.2", PackageUtils.getVersionName(pm, "com.x"));
        assertEquals("X", PackageUtils.getAppLabel(pm, "com.x"));
        assertEquals(Arrays.asList("com.x"), PackageUtils.getDefaultSmsPackages(pm));
        // This is an index into the array given: "com.none" at 0 is absent, so the first installed
        // entry is at 1.
        assertEquals(1, PackageUtils.findFirstInstalled(pm, new String[] {"com.none", "com.x"}));
        // the minimum asked for decides, at and around the installed version
        assertTrue(PackageUtils.isInstalledWithVersionOk(pm, "com.x", 7));
        assertFalse(PackageUtils.isInstalledWithVersionOk(pm, "com.x", 8));
    }

    @Test
    public void unknownPackageGivesNoFacts() {
        assertFalse(PackageUtils.isPackageInstalled(pm, "com.none"));
        // An unknown package gives -1 as its version code, not an exception.
        assertEquals(-1, PackageUtils.getVersionCode(pm, "com.none"));
        assertNull(PackageUtils.getAppLabel(pm, "com.none"));
        // From a URI the label of an unknown package is the empty string, while getAppLabel gives
        // null.
        assertEquals("", PackageUtils.getAppLabelFromUri(pm, "package:none"));
        assertNull(PackageUtils.getPackageActivities(pm, null));
        assertFalse(PackageUtils.isMarketAppInstalled(pm));
    }

    @Test
    public void ownComponentSwitchedOffAndBadNameLeavesItAlone() {
        ComponentName kid = new ComponentName(app, Kid.class);
        assertTrue(PackageUtils.isActivityEnabled(pm, kid));

        // Only the class name is passed; the component is looked up within the app's own package.
        PackageUtils.setComponentEnabled(app, Kid.class.getName(), false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(kid));
        assertFalse(PackageUtils.isActivityEnabled(pm, kid));
        assertEquals(ComponentState.Disabled, PackageUtils.getComponentStateByOrdinal(pm.getComponentEnabledSetting(kid)));

        // A null class name is ignored, so Kid stays disabled from the call above.
        PackageUtils.setComponentEnabled(app, null, true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(kid));
    }
}
