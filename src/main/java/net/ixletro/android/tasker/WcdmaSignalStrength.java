package net.ixletro.android.tasker;

import android.telephony.CellSignalStrengthWcdma;

/**
 * The WCDMA signal of a cell info, as CellInfoHelper grades it.
 */
public final class WcdmaSignalStrength {

    /** The signal in ASU, 0 to 31, 99 when unknown. */
    public static int getRssi(Object signal) {
        // Callers must pass a CellSignalStrengthWcdma; any other type throws ClassCastException.
        return ((CellSignalStrengthWcdma) signal).getAsuLevel();
    }
}
