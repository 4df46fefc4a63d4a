package net.ixletro.android.tasker;

import android.telephony.CellSignalStrengthCdma;

/**
 * The CDMA signal of a cell info, as CellInfoHelper grades it.
 */
public final class CdmaSignalStrength {

    /**
     * signal must be a CellSignalStrengthCdma, or the cast throws ClassCastException; the same
     * holds for getCdmaEcio.
     */
    public static int getCdmaDbm(Object signal) {
        return ((CellSignalStrengthCdma) signal).getCdmaDbm();
    }

    public static int getCdmaEcio(Object signal) {
        return ((CellSignalStrengthCdma) signal).getCdmaEcio();
    }
}
