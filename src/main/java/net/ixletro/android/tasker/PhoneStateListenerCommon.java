package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * The monitor's phone-state listener: a TelephonyCallback from Android 12, a PhoneStateListener
 * before. It posts to its handler what 0 (arg1 signal level 0 to 8), 1 (cell location, kept as
 * the last location), 2 (arg1 the ServiceState's state) and 3 (cell info changed).
 */
public class PhoneStateListenerCommon {

    private static final String TAG = "PSLC";

    private final Handler handler;
    /**
     * Volatile so that a reader on another thread sees the location last reported.
     */
    private volatile Object lastLocation = null;
    /**
     * Holds whichever type was registered, so unregister can pick the matching call; null while
     * none is.
     */
    private Object listener = null;

    public PhoneStateListenerCommon(Handler handler) {
        this.handler = handler;
    }

    /** Whether cell info comes from the list API: true when the platform has it. */
    public static boolean wantAndHaveNewAPI(Context context) {
        return CellInfoRegistrationHelper.isAvailable() && TelephonyReflect.isAllCellInfoAvailable();
    }

    /** The cell location last reported, or null. */
    public Object getLastLocation() {
        return lastLocation;
    }

    void onSignal(SignalStrength ss) {
        // getLevel runs from 0 to 4 and is doubled: level 3 sends arg1 6, so arg1 is always even.
        handler.obtainMessage(0, ss.getLevel() * 2, 0).sendToTarget();
    }

    void onCellLocation(CellLocation location) {
        // Stored before the message goes out, so the handler reading getLastLocation finds the new
        // value.
        lastLocation = location;
        handler.sendEmptyMessage(1);
    }

    void onServiceState(ServiceState state) {
        handler.obtainMessage(2, state.getState(), 0).sendToTarget();
    }

    void onCellInfo(List<CellInfo> info) {
        // Only the change is signalled; the list itself is not passed on.
        handler.sendEmptyMessage(3);
    }

    public void register(Context context) {
        TelephonyManager tm = CellInfoHelper.getTelephonyManager(context);
        if (tm == null)
            return;
        try {
            // Android 12 (S) and later get a TelephonyCallback on the main executor; older
            // versions get a PhoneStateListener with one flag per event kind.
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.S) {
                Callback callback = new Callback();
                tm.registerTelephonyCallback(context.getMainExecutor(), callback);
                listener = callback;
            } else {
                PhoneStateListener psl = new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength ss) {
                        onSignal(ss);
                    }

                    @Override
                    public void onCellLocationChanged(CellLocation location) {
                        onCellLocation(location);
                    }

                    @Override
                    public void onServiceStateChanged(ServiceState state) {
                        onServiceState(state);
                    }

                    @Override
                    public void onCellInfoChanged(List<CellInfo> info) {
                        onCellInfo(info);
                    }
                };
                tm.listen(psl, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION
                        | PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_INFO);
                listener = psl;
            }
        } catch (SecurityException e) {
            AppLog.warn(TAG, "register: " + e.getMessage());
        }
    }

    public void unregister(Context context) {
        TelephonyManager tm = CellInfoHelper.getTelephonyManager(context);
        // Nothing to undo when registration failed or never ran.
        if (tm == null || listener == null)
            return;
        // LISTEN_NONE stops every event for that listener.
        if (listener instanceof PhoneStateListener)
            tm.listen((PhoneStateListener) listener, PhoneStateListener.LISTEN_NONE);
        else
            tm.unregisterTelephonyCallback((TelephonyCallback) listener);
        // Cleared so that a second unregister returns early.
        listener = null;
    }

    /**
     * Not static, so its events reach this object's handler and lastLocation; one listener
     * interface per event kind.
     */
    private final class Callback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener,
            TelephonyCallback.CellLocationListener, TelephonyCallback.ServiceStateListener, TelephonyCallback.CellInfoListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength ss) {
            onSignal(ss);
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            onCellLocation(location);
        }

        @Override
        public void onServiceStateChanged(ServiceState state) {
            onServiceState(state);
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> info) {
            onCellInfo(info);
        }
    }
}
