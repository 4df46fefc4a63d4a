package net.ixletro.android.tasker;

import android.telephony.CellIdentityCdma;

/**
 * The base station of a CDMA cell identity.
 */
public final class CdmaBaseStation {

    /** The base station id, Integer.MAX_VALUE when unknown. */
    public static int getBaseStationId(Object identity) {
        // identity must be a CellIdentityCdma, or the cast throws ClassCastException.
        return ((CellIdentityCdma) identity).getBasestationId();
    }
}
