package net.ixletro.android.tasker;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceValuesTest {

    private Application ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private String value(String name) {
        return TaskerVariables.getStringValue(ctx, name);
    }

    @Test
    public void builtInsReadTheDevice() {
        ShadowBuild.setModel("M1");
        assertEquals("M1", TaskerVariables.getVarValue(ctx, 28));
        assertEquals("35", TaskerVariables.getVarValue(ctx, 71));
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService("phone");
        // SIM state 5 reads "ready". Later, state 9 has no name and reads "".
        shadowOf(tm).setSimState(5);
        assertEquals("ready", value("%SIMSTATE"));
        // UI mode type 3 reads "car".
        shadowOf((UiModeManager) ctx.getSystemService("uimode")).setCurrentModeType(3);
        assertEquals("car", value("%UIMODE"));
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 200));
        // A level of 40 on a scale of 200 gives 40 * 100 / 200 = 20 percent.
        assertEquals("20", value("%BATT"));
        assertEquals("Item 89.0", value("%CELLSRV"));
        // The setting key is read from resource string 333. Writing 1 under it turns %AIR on.
        Settings.Global.putInt(ctx.getContentResolver(), ResourceStrings.get(ctx, 333), 1);
        assertEquals("on", value("%AIR"));
        ((WifiManager) ctx.getSystemService("wifi")).setWifiEnabled(true);
        assertEquals("on", value("%WIFI"));
        assertEquals("on", value("%KEYG"));
        assertEquals("", value("%TRUN"));
        // the monitor gives the screen state and the interruption filter
        assertEquals("", value("%INTERRUPT"));
        ServiceController<MonitorService> monitor = Robolectric.buildService(MonitorService.class).create();
        try {
            ((NotificationManager) ctx.getSystemService("notification")).setInterruptionFilter(2);
            assertEquals("priority", value("%INTERRUPT"));
            assertEquals("on", value("%SCREEN"));
            ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            // The screen-off broadcast is delivered on the main looper, so the looper is idled
            // before reading %SCREEN.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("off", value("%SCREEN"));
        } finally {
            // Destroyed in finally so a failed assertion does not leave the monitor running for
            // later tests.
            monitor.destroy();
        }
        // errors: index out of range, unknown SIM state
        assertEquals("%UNKNOWNVAR", TaskerVariables.getVarName(200));
        shadowOf(tm).setSimState(9);
        assertEquals("", value("%SIMSTATE"));
    }

    @Test
    public void clipboardAppendModes() {
        assertNull(ClipboardUtil.getClipText(ctx));
        // Append on an empty clipboard just sets the text.
        ClipboardUtil.setClipText(ctx, "x", ClipAppendMode.Append);
        assertEquals("x", ClipboardUtil.getClipText(ctx));
        // None replaces the text. Append then joins without a separator: "a" + "b" gives "ab", and
        // AppendWithNewline gives "ab\nc".
        ClipboardUtil.setClipText(ctx, "a", ClipAppendMode.None);
        ClipboardUtil.setClipText(ctx, "b", ClipAppendMode.Append);
        assertEquals("ab", value("%CLIP"));
        ClipboardUtil.setClipText(ctx, "c", ClipAppendMode.AppendWithNewline);
        assertEquals("ab\nc", ClipboardUtil.getClipText(ctx));
    }

    @Test
    public void globalSettingsRead() {
        ContentResolver cr = ctx.getContentResolver();
        Settings.Global.putString(cr, "airplane_mode_radios", "cell,bluetooth");
        assertEquals("cell,bluetooth", value("%AIRR"));
        assertTrue(GlobalSettingsReflect.isGlobalSettingsAvailable());
        // A setting that does not exist reads as "" rather than null.
        assertEquals("", GlobalSettingsReflect.getGlobalString(cr, "no_such_setting"));
        Settings.Global.putInt(cr, "some_int", 7);
        assertEquals(Integer.valueOf(7), GlobalSettingsReflect.getGlobalInt(cr, "some_int"));
    }

    /**
     * Returned for the "wimax" service below. A state of 3 makes %WIMAX read "on".
     */
    public static class FakeWimax {
        public int getWimaxState() {
            return 3;
        }
    }

    private static void resetWimax() throws Exception {
        // Resets the cache fields by their exact names, so renaming a field in WimaxReflect breaks
        // this helper.
        for (String name : new String[]{"initialized", "wimaxManager", "getWimaxStateMethod", "setWimaxEnabledMethod"}) {
            Field f = WimaxReflect.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("initialized") ? Boolean.FALSE : null);
        }
    }

    @Test
    public void wimaxStateFromTheService() throws Exception {
        ContextWrapper withWimax = new ContextWrapper(ctx) {
            @Override
            public Object getSystemService(String name) {
                return "wimax".equals(name) ? new FakeWimax() : super.getSystemService(name);
            }
        };
        resetWimax();
        assertEquals("on", TaskerVariables.getStringValue(withWimax, "%WIMAX"));
        assertEquals(3, WimaxReflect.getWimaxState(withWimax));
        resetWimax();
        assertFalse(WimaxReflect.isWimaxAvailable(ctx));
        // Without a wimax service the state is 0 and %WIMAX is empty.
        assertEquals(0, WimaxReflect.getWimaxState(ctx));
        assertEquals("", value("%WIMAX"));
        WimaxReflect.setWimaxEnabled(ctx, true); // no manager: logged, not thrown
        resetWimax();
    }

    @Test
    public void bluetoothAdapterAndLeScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertEquals("off", value("%BLUE"));
        adapter.enable();
        assertEquals("on", value("%BLUE"));
        assertTrue(BluetoothManagerHelper.isAvailable());
        assertSame(adapter, BluetoothManagerHelper.getAdapter(BluetoothManagerHelper.getBluetoothManager(ctx)));
        assertTrue(BluetoothHelper.hasGetDefaultAdapter());
        assertSame(adapter, BluetoothHelper.getDefaultAdapter());

        BluetoothAdapter.LeScanCallback cb = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(android.bluetooth.BluetoothDevice d, int rssi, byte[] record) {
            }
        };
        assertTrue(BluetoothHelper.hasLeScan());
        assertTrue(BluetoothHelper.startLeScan(adapter, cb));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().contains(cb));
        BluetoothHelper.stopLeScan(adapter, cb);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // a failed call gives false
        assertFalse(BluetoothHelper.startLeScan(null, cb));
    }

    public static class Listener extends NotificationListenerService {
    }

    @Test
    public void interruptionFilterThroughListener() {
        NotificationListenerService listener = Robolectric.setupService(Listener.class);
        assertTrue(NotificationFilterReflect.isInterruptionFilterAvailable());
        NotificationFilterReflect.setInterruptionFilter(listener, 2);
        assertEquals(2, NotificationFilterReflect.getInterruptionFilter(listener));
        // a target that is no listener: logged, nothing thrown, nothing changed
        NotificationFilterReflect.setInterruptionFilter(new Object(), 3);
        assertEquals(2, NotificationFilterReflect.getInterruptionFilter(listener));
    }
}
