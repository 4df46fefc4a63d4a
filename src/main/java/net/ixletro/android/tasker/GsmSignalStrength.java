package net.ixletro.android.tasker;

import android.telephony.CellSignalStrengthGsm;

/**
 * The GSM signal of a cell info, as CellInfoHelper grades it.
 */
public final class GsmSignalStrength {

    /** The signal in ASU, 0 to 31, 99 when unknown. */
    public static int getRssi(Object signal) {
        // Throws ClassCastException unless signal is a CellSignalStrengthGsm.
        return ((CellSignalStrengthGsm) signal).getAsuLevel();
    }
}
