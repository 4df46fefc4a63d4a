package net.ixletro.android.tasker;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.TetheringManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Supplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The system-service reflection helpers (J80-J86, J91-J93, J95) on SDK 35. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceHelpersTest.ShadowTetheringManager.class)
public class DeviceHelpersTest {

    /** TetheringManager waits for the tethering service, which Robolectric lacks. */
    @Implements(TetheringManager.class)
    public static class ShadowTetheringManager {
        /**
         * Static, so one list is shared across all manager instances and holds across calls. The
         * tethering test clears it first.
         */
        static final ArrayList tethered = new ArrayList();

        /**
         * An empty constructor, so building the manager never waits for a service connection.
         */
        @Implementation
        protected void __constructor__(Context ctx, Supplier<IBinder> connector) {
        }

        @Implementation
        protected boolean isTetheringSupported() {
            return true;
        }

        @Implementation
        protected String[] getTetherableIfaces() {
            return new String[]{"wlan0", "rndis0"};
        }

        @Implementation
        protected String[] getTetheredIfaces() {
            return (String[]) tethered.toArray(new String[0]);
        }

        @Implementation
        protected String[] getTetherableWifiRegexs() {
            return new String[]{"wlan\\d"};
        }

        @Implementation
        protected String[] getTetherableUsbRegexs() {
            return new String[]{"rndis\\d", "usb\\d"};
        }

        @Implementation
        protected int tether(String iface) {
            // Gives the same error constant as the platform for an interface that is not
            // tetherable, so the helpers' failure paths run.
            if (!Arrays.asList(getTetherableIfaces()).contains(iface))
                return TetheringManager.TETHER_ERROR_UNKNOWN_IFACE;
            tethered.add(iface);
            return 0;
        }

        @Implementation
        protected int untether(String iface) {
            return tethered.remove(iface) ? 0 : TetheringManager.TETHER_ERROR_UNKNOWN_IFACE;
        }
    }

    private final Application ctx = RuntimeEnvironment.getApplication();

    /** Clears a helper's cached lookups, as in a fresh process. */
    static void fresh(Class... classes) throws Exception {
        for (Class c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // Only static non-final fields are treated as caches. Booleans go back to false
                // and other fields to null. A static field of any other primitive type would make
                // set throw.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
        }
    }

    static void sdk(int level) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
    }

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text))
                return true;
        }
        return false;
    }

    /** Whether the app's log of the tag holds a message containing text. */
    static boolean logged(String tag, String text) {
        // The app logs under tags prefixed with "Tasker.".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tasker." + tag))
            if (item.msg.contains(text))
                return true;
        return false;
    }

    @After
    public void restoreSdk() {
        // Tests may lower SDK_INT through sdk(), so it goes back to 35, the level the class runs
        // on, after each test.
        sdk(35);
    }

    @Test
    public void reflectionToolkitSubstitutesAndFails() {
        // A null method makes invokeMethod return the default picked by its last argument: 1 gives
        // 0, 2 gives "", 0 gives false, and 7 gives 0L. Any other value is logged and gives null.
        assertEquals(0, ReflectionHelper.invokeMethod(null, "x", 1));
        assertEquals("", ReflectionHelper.invokeMethod(null, "x", 2));
        assertEquals(Boolean.FALSE, ReflectionHelper.invokeMethod(null, "x", 0));
        assertEquals(0L, ReflectionHelper.invokeMethod(null, "x", 7));
        assertNull(ReflectionHelper.invokeMethod(null, "x", 42));
        assertTrue(logged("unknown return class42"));
        assertEquals(int.class, ReflectionHelper.findClass("int"));
        assertEquals(new ArrayList(), ReflectionHelper.newInstanceByName("java.util.ArrayList"));
        assertEquals(5, ReflectionHelper.invokeMethod(ReflectionHelper.findMethodAnyVersion(String.class, "length"), "abcde", 1));
        // Level 99 is above the running level 35, so the lookup is refused and logged.
        assertNull(ReflectionHelper.findMethodSince(String.class, "length", null, 99));
        assertTrue(logged("length: unavailable for Android version 35"));
        assertNull(ReflectionHelper.loadClass("no.such.Thing"));
        assertTrue(logged("no.such.Thing: unavailable"));
        // a failure on a null method is only logged
        ReflectionHelper.logInvokeFailure(null, new IllegalStateException("x"));
        assertTrue(logged("null: invoke: general exception"));
    }

    @Test
    public void appOpsModeFollowsTheSetting() throws Exception {
        fresh(AppOpsHelper.class);
        // With the caches cleared and availability not yet checked, checkOp gives 2. Once
        // isAppOpsAvailable has run, it gives the real mode: 0 while allowed, 1 after
        // MODE_IGNORED.
        assertEquals(2, AppOpsHelper.checkOp(AppOpsHelper.getAppOpsService(ctx), "android:camera", Process.myUid(), ctx.getPackageName()));
        assertTrue(AppOpsHelper.isAppOpsAvailable(ctx));
        AppOpsManager ops = (AppOpsManager) AppOpsHelper.getAppOpsService(ctx);
        assertEquals(0, AppOpsHelper.checkOp(ops, "android:camera", Process.myUid(), ctx.getPackageName()));
        shadowOf(ops).setMode("android:camera", Process.myUid(), ctx.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(1, AppOpsHelper.checkOp(ops, "android:camera", Process.myUid(), ctx.getPackageName()));
    }

    @Test
    public void vibrateSettingMethodsFound() throws Exception {
        fresh(AudioVibrateHelper.class);
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(0, AudioVibrateHelper.getVibrateSetting(am, 0));
        assertTrue(AudioVibrateHelper.hasGetVibrateSetting());
        assertTrue(AudioVibrateHelper.hasSetVibrateSetting());
        AudioVibrateHelper.setVibrateSetting(am, 0, 1);
        AudioVibrateHelper.getVibrateSetting(am, 0);
        assertFalse(logged("InvocationTarget"));
    }

    @Test
    public void bluetoothTypeAndGatt() throws Exception {
        fresh(BluetoothDeviceHelper.class);
        // At level 17 both lookups report absent. The result is cached, so the class is reset
        // again after raising the level.
        sdk(17);
        assertFalse(BluetoothDeviceHelper.hasGetType());
        assertFalse(BluetoothDeviceHelper.hasConnectGatt());
        sdk(35);
        fresh(BluetoothDeviceHelper.class);
        shadowOf(ctx).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(dev).setType(BluetoothDevice.DEVICE_TYPE_LE);
        assertTrue(BluetoothDeviceHelper.hasGetType());
        assertEquals(2, BluetoothDeviceHelper.getDeviceType(dev));
        assertTrue(BluetoothDeviceHelper.hasConnectGatt());
        BluetoothGatt gatt = (BluetoothGatt) BluetoothDeviceHelper.connectGatt(dev, ctx, true, new BluetoothGattCallback() {
        });
        assertTrue(BluetoothGattHelper.connect(gatt));
        BluetoothGattHelper.close(gatt);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void mobileDataReadOnlyOn35() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Maps the default data subscription to this manager, so reads for that subscription see
        // setDataEnabled.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        shadowOf(tm).setDataEnabled(true);
        assertTrue(ConnectivityReflect.canGetMobileData());
        assertTrue(ConnectivityReflect.isMobileDataEnabled(cm));
        assertFalse(ConnectivityReflect.canToggleMobileData());
        assertFalse(ConnectivityReflect.canSetRadio());
        assertFalse(ConnectivityReflect.setRadioEnabled(cm, 1, true));
        // The setter is absent at 35, so the call is only logged and the state stays enabled.
        ConnectivityReflect.setMobileDataEnabled(cm, false);
        assertTrue(logged("ignoring null method"));
        assertTrue(ConnectivityReflect.isMobileDataEnabled(cm));
    }

    @Test
    public void tetheringThroughTetheringManager() {
        ShadowTetheringManager.tethered.clear();
        assertTrue(ConnectivityReflect.isTetheringSupported(ctx));
        assertArrayEquals(new String[]{"wlan0", "rndis0"}, ConnectivityReflect.getTetherableInterfaces(ctx));
        assertArrayEquals(new String[]{"wlan\\d"}, ConnectivityReflect.getWifiTetherRegexes(ctx));
        // Only the first of the two USB patterns is returned.
        assertEquals("rndis\\d", ConnectivityReflect.getUsbTetherRegex(ctx));
        assertTrue(ConnectivityReflect.tetherInterface(ctx, "rndis0"));
        assertArrayEquals(new String[]{"rndis0"}, ConnectivityReflect.getTetheredInterfaces(ctx));
        // eth9 is not tetherable, so the error code from the shadow becomes false.
        assertFalse(ConnectivityReflect.tetherInterface(ctx, "eth9"));
        assertTrue(ConnectivityReflect.untetherInterface(ctx, "rndis0"));
        // A second untether finds nothing tethered and fails.
        assertFalse(ConnectivityReflect.untetherInterface(ctx, "rndis0"));
        assertEquals(0, ConnectivityReflect.getTetheredInterfaces(ctx).length);
        // USB only below SDK 16; Wi-Fi needs the hotspot setter that 35 lacks
        assertFalse(ConnectivityReflect.isUsbTetheringSupported(ctx));
        assertFalse(ConnectivityReflect.isWifiTetherable(ctx));
        Context noConnectivity = new ContextWrapper(ctx) {
            @Override
            public Object getSystemService(String name) {
                return Context.CONNECTIVITY_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        };
        // A missing connectivity service gives false and a log entry rather than an exception.
        assertFalse(ConnectivityReflect.isTetheringSupported(noConnectivity));
        assertTrue(logged("getManager/con: no service connectivity"));
    }

    @Test
    public void wifiHotspotAndScanAlways() {
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        // The hotspot methods are absent at 35, so the setter returns false and the state
        // normalizes to 0.
        assertFalse(WifiApReflect.isWifiApStateAvailable());
        assertFalse(WifiApReflect.setWifiApEnabled(wm, true));
        assertEquals(0, WifiApReflect.getNormalizedWifiApState(wm));
        shadowOf(wm).setIsScanAlwaysAvailable(true);
        assertTrue(WifiApReflect.hasScanAlwaysAvailableMethod());
        assertTrue(WifiApReflect.isScanAlwaysAvailable(wm));
    }

    @Test
    public void defaultSmsPackage() {
        assertTrue(SmsDefaultAppReflect.isDefaultSmsPackageAvailable());
        // With no default SMS app set, the result is "" rather than null.
        assertEquals("", SmsDefaultAppReflect.getDefaultSmsPackage(ctx));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        assertEquals("com.example.sms", SmsDefaultAppReflect.getDefaultSmsPackage(ctx));
    }

    @Test
    public void smsMessagesFromIntent() {
        assertTrue(SmsIntentsReflect.isGetMessagesAvailable());
        // SMS-DELIVER from +31641600986, GSM 7-bit "How are you?"
        String hex = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++)
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Intent in = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
        SmsMessage[] msgs = SmsIntentsReflect.getMessagesFromIntent(in);
        assertEquals(1, msgs.length);
        assertEquals("+31641600986", msgs[0].getOriginatingAddress());
        assertEquals("How are you?", msgs[0].getMessageBody());
        // An intent without a "pdus" extra gives null.
        assertNull(SmsIntentsReflect.getMessagesFromIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")));
    }

    @Test
    public void statusBarPanelPair() throws Exception {
        fresh(StatusBarReflect.class);
        Context noStatusBar = new ContextWrapper(ctx) {
            @Override
            public Object getSystemService(String name) {
                // Only the "statusbar" service is hidden. Availability is cached, so the class is
                // reset before checking with the real context.
                return "statusbar".equals(name) ? null : super.getSystemService(name);
            }
        };
        assertFalse(StatusBarReflect.isStatusBarAvailable(noStatusBar));
        // Expanding without the service must not throw.
        StatusBarReflect.setStatusBarExpanded(noStatusBar, true);
        fresh(StatusBarReflect.class);
        assertTrue(StatusBarReflect.isStatusBarAvailable(ctx));
        StatusBarReflect.setStatusBarExpanded(ctx, true);
        StatusBarReflect.setStatusBarExpanded(ctx, false);
        assertFalse(logged("ignoring null method"));
        assertFalse(logged("InvocationTarget"));
    }

    @Test
    public void userHandleAndSerial() throws Exception {
        assertTrue(UserHandleReflect.isUserHandleAvailable());
        UserHandle h = (UserHandle) UserHandleReflect.getMyUserHandle();
        // The calling user here is user 0.
        assertEquals("UserHandle{0}", h.toString());
        // The serial lookup depends on the UserHandleType cache, so both classes are reset
        // together.
        fresh(UserHandleType.class, UserManagerReflect.class);
        UserManager um = (UserManager) UserManagerReflect.getUserManagerService(ctx);
        shadowOf(um).setSerialNumberForUser(h, 42);
        assertTrue(UserManagerReflect.isSerialNumberAvailable());
        assertEquals(42L, UserManagerReflect.getSerialNumber(um, h));
        // UserHandle class first asked for below SDK 17: the serial lookup is skipped
        fresh(UserHandleType.class, UserManagerReflect.class);
        // The UserHandle class is first asked for at level 16, and that answer is cached.
        sdk(16);
        assertFalse(UserHandleType.isAvailable());
        sdk(35);
        // Raising the level back to 35 does not change the cached answer, so the serial number
        // stays unavailable and reads as 0.
        assertFalse(UserManagerReflect.isSerialNumberAvailable());
        assertEquals(0L, UserManagerReflect.getSerialNumber(um, h));
        // The class is reset again so later tests do not inherit the cached level-16 answer.
        fresh(UserHandleType.class, UserManagerReflect.class);
    }
}
