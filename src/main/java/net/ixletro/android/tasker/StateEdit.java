package net.ixletro.android.tasker;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The state editor: edits one state context of the project data, given by the profile id
 * (EXTRA_PID) and its index in the profile's stored contexts (EXTRA_CONTEXT). Its argument fields
 * hold "arg0" and "arg1", or, for a state that reads a text (the cell ID, a Bluetooth address),
 * "data" (the match) and "arg1". Its readouts show the live value of the state's item, and its
 * scan control lists values to pick for the argument that has the focus.
 */
public class StateEdit extends MyActivity {

    private static final String TAG = "StateEdit";

    public static final String EXTRA_PID = "pid";
    public static final String EXTRA_CONTEXT = "ctx";

    /** Items that only the editor reads: the magnetic field strength, a Bluetooth device. */
    static final int ITEM_MAGNET = 26;
    static final int ITEM_BLUETOOTH = 27;

    TextView[] valueViews;
    EditText[] argEdits;
    /** The argument that a pick goes into: the one last focused. */
    int argIndex = 0;
    int signalStrength = 0;

    private SceneUtils data;
    private BundleWrapper stored;
    private int item;
    private String[] argKeys;
    private MagnetSensorListener magnetListener;
    private PhoneStateListenerCommon phoneListener;
    PhoneStateHandler phoneHandler;
    private MyLeScanCallback scanner;
    private TextMessageHandler textHandler;
    ArrayAdapter<String> pickAdapter;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.state_edit);
        data = SceneUtils.fromContext(this);
        int pid = getIntent().getIntExtra(EXTRA_PID, -1);
        int index = getIntent().getIntExtra(EXTRA_CONTEXT, -1);
        // Bounds are checked before the context is fetched. A missing file, pid or index closes
        // the editor without touching the data.
        if (data == null || pid < 0 || pid >= data.getProfileCount() || index < 0 || index >= data.getStoredContexts(pid).size()) {
            AppLog.warn(TAG, "no state context " + pid + "/" + index);
            finish();
            return;
        }
        stored = data.getStoredContexts(pid).get(index);
        // -1 when no item is stored. Such a state is neither a text nor a phone item, so it gets
        // "arg0"/"arg1", no readouts and no scan control.
        item = stored.has("item") ? stored.getInt("item") : -1;
        // argKeys must be set before the fields are filled and before storeArgs runs, since both
        // index it by field.
        argKeys = isTextItem() ? new String[] { "data", "arg1" } : new String[] { "arg0", "arg1" };

        valueViews = new TextView[] { (TextView) findViewById(R.id.value0), (TextView) findViewById(R.id.value1) };
        argEdits = new EditText[] { (EditText) findViewById(R.id.arg0), (EditText) findViewById(R.id.arg1) };
        for (int i = 0; i < argEdits.length; i++) {
            if (stored.has(argKeys[i]))
                argEdits[i].setText(String.valueOf(stored.toBundle().get(argKeys[i])));
            final int arg = i;
            argEdits[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        argIndex = arg;
                }
            });
        }

        textHandler = new TextMessageHandler(this);
        pickAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView pickList = (ListView) findViewById(R.id.pick_list);
        pickList.setAdapter(pickAdapter);
        pickList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick is posted to textHandler as message 1, with the text under "text",
                // instead of being set into the field here.
                Message m = textHandler.obtainMessage(1);
                m.getData().putString("text", pickAdapter.getItem(position));
                m.sendToTarget();
            }
        });
        View scan = findViewById(R.id.scan);
        // Shown for the same items as isTextItem: a scan only yields a cell ID or a device
        // address.
        scan.setVisibility(item == MonitorService.ITEM_CELL || item == ITEM_BLUETOOTH ? View.VISIBLE : View.GONE);
        scan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                scan();
            }
        });
    }

    private boolean isTextItem() {
        return item == MonitorService.ITEM_CELL || item == ITEM_BLUETOOTH;
    }

    private boolean isPhoneItem() {
        return item == MonitorService.ITEM_CELL || item == MonitorService.ITEM_SIGNAL;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered on resume and dropped in onPause, so none runs while the editor
        // is not in front.
        if (item == ITEM_MAGNET) {
            SensorManager sm = (SensorManager) ServiceLocator.getService(this, Context.SENSOR_SERVICE, TAG, "resume");
            Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensor == null)
                AppLog.warn(TAG, "no magnetic field sensor");
            else {
                magnetListener = new MagnetSensorListener(this);
                sm.registerListener(magnetListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else if (isPhoneItem()) {
            phoneHandler = new PhoneStateHandler(this);
            phoneListener = new PhoneStateListenerCommon(phoneHandler);
            phoneListener.register(this);
            // Shows the values at once instead of waiting for the first phone callback.
            updatePhoneInfo();
        }
    }

    @Override
    protected void onPause() {
        // The service is looked up again; the listener is dropped even when the lookup fails.
        if (magnetListener != null) {
            SensorManager sm = (SensorManager) ServiceLocator.getService(this, Context.SENSOR_SERVICE, TAG, "pause");
            if (sm != null)
                sm.unregisterListener(magnetListener);
            magnetListener = null;
        }
        if (phoneListener != null) {
            phoneListener.unregister(this);
            phoneListener = null;
        }
        if (scanner != null) {
            scanner.stop();
            scanner = null;
        }
        // Writes only when the editor is closing, not on a pause for another activity or a
        // configuration change. stored is null when onCreate closed early.
        if (isFinishing() && stored != null) {
            storeArgs();
            data.save(this);
        }
        super.onPause();
    }

    /** Shows the current cell ID and the last signal level. */
    void updatePhoneInfo() {
        valueViews[0].setText(String.valueOf(getCellId()));
        // signalStrength shows 0 until a phone update sets it.
        valueViews[1].setText(String.valueOf(signalStrength));
    }

    private String getCellId() {
        Object info = CellInfoHelper.getCellLocation(this);
        return info == null ? null : CellInfoHelper.getCellId(info);
    }

    /** Lists the current cell, or starts a Bluetooth scan whose hits are listed. */
    void scan() {
        // A cell "scan" reads the current cell once; a Bluetooth scan lists each device it finds.
        if (item == MonitorService.ITEM_CELL) {
            String cellId = getCellId();
            if (cellId == null)
                AppLog.warn(TAG, "scan: no cell");
            else
                pickAdapter.add(getString(R.string.pick_cell) + " " + cellId);
        } else if (scanner == null) {
            scanner = new MyLeScanCallback(this);
            if (!scanner.start())
                scanner = null;
        }
    }

    /** A scan hit: the device goes into the pick list. */
    void onDeviceFound(BluetoothDevice device) {
        pickAdapter.add(getString(R.string.pick_device) + " " + device.getAddress());
    }

    /**
     * Nesting depth of argument updates. Every beginArgUpdate needs a matching endArgUpdate, or
     * the arguments are never stored.
     */
    private int argUpdates = 0;

    void beginArgUpdate() {
        argUpdates++;
    }

    void setArgValue(String value, int index) {
        argEdits[index].setText(value);
    }

    /** Ends an update: the outermost end stores the arguments into the state context. */
    void endArgUpdate() {
        // Nested begin/end pairs store only when the outermost one ends.
        if (--argUpdates == 0)
            storeArgs();
    }

    /** Writes the argument fields into the stored context: a whole number argument as an int. */
    private void storeArgs() {
        for (int i = 0; i < argEdits.length; i++) {
            String text = argEdits[i].getText().toString();
            Integer value = AppPrefs.parseInteger(text);
            // Only the "arg" keys take ints; "data" stays text even when it is all digits, such as
            // a cell ID "1234". An empty field removes the key.
            if (value != null && argKeys[i].startsWith("arg"))
                stored.putInt(argKeys[i], value);
            else if (text.length() > 0)
                stored.putString(argKeys[i], text);
            else
                stored.toBundle().remove(argKeys[i]);
        }
    }
}
