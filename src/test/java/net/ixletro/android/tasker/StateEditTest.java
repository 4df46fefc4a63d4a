package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowUsbRequest;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The state editor's readouts and picks, BLE scan hits and the USB writer (J67-J71). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StateEditTest.RecordingUsbRequest.class)
public class StateEditTest {

    /** Records the size of each chunk that is queued for sending. */
    @Implements(UsbRequest.class)
    public static class RecordingUsbRequest extends ShadowUsbRequest {
        /**
         * Static because Robolectric makes a new shadow for each UsbRequest. Synchronized because
         * the port's writer thread adds to it while the test thread reads it.
         */
        static final List<Integer> sent = Collections.synchronizedList(new ArrayList<Integer>());

        @Implementation
        protected boolean queue(ByteBuffer buffer, int length) {
            // Only the length is kept. 150 bytes over 64-byte packets should queue 64, 64 and 22.
            sent.add(length);
            return true;
        }
    }

    /**
     * One registered GSM cell with LAC 100 and CID 7. The phone readout for it starts with
     * "GSM:100.".
     */
    private static final List<CellInfo> GSM = Collections.singletonList(CellInfoGsmBuilder.newBuilder().setRegistered(true)
            .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(100).setCid(7).build()).build());

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The list is static and outlives each test, so it is emptied before every one.
        RecordingUsbRequest.sent.clear();
    }

    /** Writes a project whose profile has the stored context and opens StateEdit on it. */
    private ActivityController<StateEdit> open(String context) throws Exception {
        // The data file is written before the activity is built, because the activities load it
        // when they start.
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), SceneUtils.DATA_FILE));
        out.write(("{\"proj0\":{\"prof\":{\"task\":1},\"ctx0\":" + context + "}}").getBytes("UTF-8"));
        out.close();
        // Both indexes are 0, pointing at the only profile and its context ctx0 in the file above.
        Intent i = new Intent(app, StateEdit.class).putExtra(StateEdit.EXTRA_PID, 0).putExtra(StateEdit.EXTRA_CONTEXT, 0);
        return Robolectric.buildActivity(StateEdit.class, i).setup();
    }

    private static void idle() {
        // Runs what handlers and receivers posted to the main thread, so their effects can be
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profilesTabOpensStateEdit() throws Exception {
        // The editor is opened here only to write the data file. Main then lists its one profile.
        open("{\"code\":341,\"item\":26}");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.profile_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(StateEdit.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra(StateEdit.EXTRA_CONTEXT, -1));
    }

    @Test
    public void magnetReadoutWhileEdited() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // The sensor is added before the editor opens, so it exists when the editor starts
        // listening.
        sensors.addSensor(magnet);
        ActivityController<StateEdit> c = open("{\"code\":341,\"item\":26}");
        StateEdit edit = c.get();
        // Sensor events reach the listener at once, so the readout is checked without idling.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnet).setValues(new float[] {1f, -2f, 3f}).build());
        assertEquals("6.0", edit.valueViews[0].getText().toString());
        // fewer than three values: logged, nothing thrown
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnet).setValues(new float[] {9f}).build());
        assertEquals("6.0", edit.valueViews[0].getText().toString());
        assertTrue(DeviceHelpersTest.logged("onSensorChanged (magnet)"));
        // After pause the listener must be gone. These values would give another readout, yet 6.0
        // stays.
        c.pause();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnet).setValues(new float[] {1f, 1f, 1f}).build());
        assertEquals("6.0", edit.valueViews[0].getText().toString());
    }

    @Test
    public void phoneInfoShowsSignalAndCell() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        StateEdit edit = open("{\"code\":341,\"item\":22}").get();
        // Before any cell is known, the cell readout is the text "null".
        assertEquals("null", edit.valueViews[0].getText().toString());
        // the editor's phone listener reports the new cell
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(GSM);
        // The cell update reaches the readout only through the main looper.
        idle();
        assertTrue(edit.valueViews[0].getText().toString().startsWith("GSM:100."));
        // Message 0 carries the signal strength in arg1.
        edit.phoneHandler.obtainMessage(0, 6, 0).sendToTarget();
        idle();
        assertEquals(6, edit.signalStrength);
        assertEquals("6", edit.valueViews[1].getText().toString());
        // the editor is gone: only a warning
        edit.phoneHandler.editRef.clear();
        edit.phoneHandler.obtainMessage(0, 2, 0).sendToTarget();
        idle();
        // Strength 2 never arrives, so the earlier 6 stays.
        assertEquals(6, edit.signalStrength);
        assertTrue(DeviceHelpersTest.logged("phoneStateHandler: handleMessage: no activity"));
    }

    @Test
    public void pickedCellGoesIntoArgumentAndIsSaved() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(GSM);
        // Item 7 with data "x": argument 0 starts out holding the stored data.
        ActivityController<StateEdit> c = open("{\"code\":341,\"item\":7,\"data\":\"x\"}");
        StateEdit edit = c.get();
        assertEquals("x", edit.argEdits[0].getText().toString());
        // The scan lists the GSM cell set above as a pick.
        edit.findViewById(R.id.scan).performClick();
        ListView picks = (ListView) edit.findViewById(R.id.pick_list);
        String pick = (String) picks.getAdapter().getItem(0);
        // The cell is taken as the second word, so this holds only while R.string.pick_cell has no
        // space in it.
        String cell = pick.split(" ")[1];
        assertEquals(edit.getString(R.string.pick_cell) + " " + cell, pick);
        // With no other argument focused, the pick replaces "x" in argument 0 instead of
        // appending.
        picks.performItemClick(null, 0, 0);
        idle();
        assertEquals(cell, edit.argEdits[0].getText().toString());
        // argument 1 focused: appended on a new line
        edit.argEdits[1].setText("a");
        edit.argEdits[1].requestFocus();
        picks.performItemClick(null, 0, 0);
        idle();
        assertEquals("a\n" + cell, edit.argEdits[1].getText().toString());
        // another what is ignored
        Message m = new TextMessageHandler(edit).obtainMessage(2);
        m.getData().putString("text", "set 42");
        m.sendToTarget();
        idle();
        assertEquals(cell, edit.argEdits[0].getText().toString());
        // Finishing and pausing saves the edit. Argument 0 is stored as the context's data.
        edit.finish();
        c.pause();
        EventContext saved = new EventContext(SceneUtils.fromContext(app).getStoredContexts(0).get(0));
        assertEquals(cell, saved.data);
    }

    @Test
    public void scanHitReachesPickList() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ActivityController<StateEdit> c = open("{\"code\":341,\"item\":27}");
        StateEdit edit = c.get();
        edit.findViewById(R.id.scan).performClick();
        // The scan button starts exactly one BLE scan.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        BluetoothAdapter.LeScanCallback cb = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        // The hit, with RSSI -50 and an empty scan record, is listed as the device label and its
        // address.
        cb.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -50, new byte[0]);
        // The hit is handed to the pick list through the main looper.
        idle();
        assertEquals(edit.getString(R.string.pick_device) + " 00:11:22:33:44:55", edit.pickAdapter.getItem(0));
        c.pause();
        // Pausing stops the scan.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    private static UsbDevice usbDevice(int packetSize) {
        // Address 0x01 has the direction bit clear, so the endpoint is OUT. Attributes 2 is bulk
        // transfer, and packetSize is its maximum packet size.
        UsbEndpoint out = ReflectionHelpers.callConstructor(UsbEndpoint.class, ClassParameter.from(int.class, 0x01),
                ClassParameter.from(int.class, 2), ClassParameter.from(int.class, packetSize), ClassParameter.from(int.class, 0));
        // Interface class 255 is vendor-specific.
        UsbInterface intf = ReflectionHelpers.callConstructor(UsbInterface.class, ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "i"), ClassParameter.from(int.class, 255),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
        // A packetSize of 0 leaves the interface with no endpoints, which gives the no-bulk-OUT
        // case.
        ReflectionHelpers.callInstanceMethod(intf, "setEndpoints", ClassParameter.from(android.os.Parcelable[].class, packetSize > 0 ? new android.os.Parcelable[] {out} : new android.os.Parcelable[0]));
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class);
        // This name is what open logs when it fails.
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mInterfaces", new UsbInterface[] {intf});
        return device;
    }

    @Test
    public void usbWriteGoesOutInPackets() throws Exception {
        UsbDevice device = usbDevice(64);
        // Passing true grants permission for the device. usbOpenFailures passes false so that open
        // refuses.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        UsbPort port = new UsbPort();
        assertTrue(port.open(app, device));
        // nothing queued: nothing is sent while the writer sleeps
        Thread.sleep(100);
        assertTrue(RecordingUsbRequest.sent.isEmpty());
        port.write(new byte[150]);
        // The writer runs on its own thread, so this waits up to 200 × 10 ms = 2 s for the three
        // chunks.
        for (int i = 0; i < 200 && RecordingUsbRequest.sent.size() < 3; i++)
            Thread.sleep(10);
        port.close();
        assertEquals(Arrays.asList(64, 64, 22), RecordingUsbRequest.sent);
    }

    @Test
    public void usbOpenFailures() throws Exception {
        UsbManager manager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = usbDevice(64);
        shadowOf(manager).addOrUpdateUsbDevice(device, false);
        // Without permission, open returns false.
        assertFalse(new UsbPort().open(app, device));
        UsbDevice noOut = usbDevice(0);
        shadowOf(manager).addOrUpdateUsbDevice(noOut, true);
        // With permission but no OUT endpoint, open also fails and logs the device name.
        assertFalse(new UsbPort().open(app, noOut));
        assertTrue(DeviceHelpersTest.logged("open: no bulk OUT endpoint on /dev/bus/usb/001/002"));
    }
}
