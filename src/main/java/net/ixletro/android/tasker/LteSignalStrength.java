package net.ixletro.android.tasker;

import android.telephony.CellSignalStrengthLte;

/**
 * The LTE signal of a cell info, as CellInfoHelper grades it.
 */
public final class LteSignalStrength {

    /** The signal level, 0 to 4. */
    public static int getLevel(Object signal) {
        // The signal must be a CellSignalStrengthLte, or the cast throws ClassCastException.
        return ((CellSignalStrengthLte) signal).getLevel();
    }
}
