/*
 * Turns the phone's current cell into a text ID and a signal level on a 0 to 8 scale.
 * getCellLocation picks a source: the registered cell-info objects from the newer API through
 * getCellInfoList and findKnownCellInfo, or the legacy CellLocation. getCellId and
 * getSignalStrength then branch on the object's exact runtime class. formatCellId,
 * isUnknownCellValue and formatCellValue share one rule: -1 and Integer.MAX_VALUE count as unknown
 * values. rssiToLevel and combinedSignalLevel turn raw readings into the common scale.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.android.internal.telephony.ITelephony;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class CellInfoHelper
{
	/**
	 * Order sets priority: findKnownCellInfo keeps the registered cell whose class sits earliest
	 * here, so GSM beats CDMA, then WCDMA, then LTE.
	 */
	private static final String[] cellInfoClassNames = {
		CellInfoGsmHelper.getClassName(),
		CellInfoCdmaHelper.getClassName(),
		CellInfoWcdmaHelper.getClassName(),
		CellInfoLteHelper.getClassName()
	};

	public static int getRssiLevel(int rssi) {
		return rssiToLevel(rssi);
	}

	/**
	 * The result is the weaker of two 0..4 grades, doubled. For example, cdbm -80 grades 3 and
	 * cecio -120 grades 2, so the minimum is 2 and the result is 4.
	 */
	public static int combinedSignalLevel(int cdbm, int cecio)
	{
		AppLog.info("PSLC", "cdbm: " + 0 + " cecio: " + cecio + " edbm: " + "");

		int levelDbm;

		if (cdbm >= -75) levelDbm = 4;
		else if (cdbm >= -85) levelDbm = 3;
		else if (cdbm >= -95) levelDbm = 2;
		else if (cdbm >= -100) levelDbm = 1;
		else levelDbm = 0;

		// Any cecio of -90 or above keeps the top grade of 4.
		int levelEcio = 4;
		if (cecio < -90)
    {
			if (cecio >= -110) levelEcio = 3;
			else if (cecio >= -130) levelEcio = 2;
			else if (cecio >= -150) levelEcio = 1;
			else levelEcio = 0;
		}

		int level = levelEcio;
		if (levelDbm < levelEcio)
			level = levelDbm;

    // scale from 0 to 4 to be in line with GSM's 0 to 8
    return level * 2;
	}

  /**
   * Returns null when no TelephonyManager is found. Otherwise it returns either a cell-info object
   * of one of the known classes or a legacy CellLocation, so callers must handle both kinds.
   */
  public static Object getCellLocation(Context context)
  {
    Object cellInfo = null;

    TelephonyManager tman = getTelephonyManager(context);
    if (tman != null)
    {
      if (PhoneStateListenerCommon.wantAndHaveNewAPI(context))
      {
        AppLog.info("TelUtils", "gcloi: use new");

        cellInfo = findKnownCellInfo(getCellInfoList(tman));
      }
      else
      {
        AppLog.info("TelUtils", "gcloi: use old");

		    cellInfo = tman.getCellLocation();
      }
    }

    return cellInfo;
  }

	/**
	 * Only registered cells take part, and classes missing from cellInfoClassNames are logged and
	 * skipped. Returns null when nothing qualifies. For example, with a registered LTE cell (index
	 * 3) followed by a registered GSM cell (index 0), the GSM cell wins.
	 */
	public static Object findKnownCellInfo(List inList)
	{
		Object currentLocation = null;

		// Starting one past the last index lets the first known class always win the first
		// comparison.
		int foundClassIndex = cellInfoClassNames.length;

		Iterator cellInfoIt = inList.iterator();
		while (cellInfoIt.hasNext())
		{
			Object info = cellInfoIt.next();

			if (CellInfoRegistrationHelper.isRegistered(info))
			{
				int classIndex = -1;

				String className = info.getClass().getName();

				classIndex = AppPrefs.indexInArray(className, cellInfoClassNames);
				if (classIndex == -1)
				{
					AppLog.warn("TelUtils", "getCurrentLocationFromInfo: unknown class: " + info.getClass().getName());
				}
				else
				{
					// The strict comparison keeps the earlier list entry when two cells share a
					// class.
					if (classIndex < foundClassIndex)
					{
						foundClassIndex = classIndex;
						currentLocation = info;
					}
				}
			}
		}

		return currentLocation;
	}

 	public static String getNeighborCellId(NeighboringCellInfo nc)
	{
		String cellID = null;

		if (nc == null)
			AppLog.error("TelUtils", "getCellID(Neighbour): null location");
		else
			cellID = formatCellId("GSM", nc.getLac(), nc.getCid(), nc.getPsc());

		return cellID;
	}

  /**
   * Matches on exact class identity rather than instanceof, so a subclass of a handled type falls
   * through to the unhandled branch. Returns null when no usable ID is found. info must be
   * non-null because getClass is called on it.
   */
  public static String getCellId(Object info)
  {
    String cellID = null;
    Class infoClass = info.getClass();

    if (infoClass == GsmCellLocation.class)
    {
      GsmCellLocation gloc = (GsmCellLocation)info;
      cellID = formatCellId("GSM", gloc.getLac(), gloc.getCid(), gloc.getPsc());

      AppLog.info("TelUtils", "gsm-old: got ID " + cellID);
    }
    else
    if (infoClass == CdmaCellLocation.class)
    {
      CdmaCellLocation cloc = (CdmaCellLocation)info;

      // Unlike the newer CDMA branch, a legacy base station ID is not checked for
      // Integer.MAX_VALUE, so it can format as "CDMA:*".
      cellID = formatCdmaId(cloc.getBaseStationId());
      
      AppLog.info("TelUtils", "cdma-old: got ID " + cellID);
    }
    else
    if (infoClass == CellInfoGsmHelper.getCellInfoClass())
    {
			Object identity = CellInfoGsmHelper.getCellIdentity(info);

			int lac = CellIdentityGsmHelper.getLac(identity);
			int cid = CellIdentityGsmHelper.getCid(identity);
			int psc = CellIdentityGsmHelper.getPsc(identity);
			cellID = formatCellId("GSM", lac, cid, psc);
      
      AppLog.info("TelUtils", "gsm: got lac/cid/psc: " + lac + " / " + cid + " / " + psc + " -> " + cellID);
    }
    else
    if (infoClass == CellInfoWcdmaHelper.getCellInfoClass())
    {
			Object identity = CellInfoWcdmaHelper.getCellIdentity(info);

			int lac = CellIdentityWcdmaHelper.getLac(identity);
			int cid = CellIdentityWcdmaHelper.getCid(identity);
			int psc = CellIdentityWcdmaHelper.getPsc(identity);
			cellID = formatCellId("GSM", lac, cid, psc);

      AppLog.info("TelUtils", "wcdma: got lac/cid/psc: " + lac + " / " + cid + "/" + psc + " -> " + cellID);
    }
    else
    if (infoClass == CellInfoLteHelper.getCellInfoClass())
    {
			Object idObj = CellInfoLteHelper.getCellIdentity(info);

      int mcc = CellIdentityLteHelper.getMcc(idObj);
      int mnc = CellIdentityLteHelper.getMnc(idObj);
      int ci  = CellIdentityLteHelper.getCi (idObj);
      int tac = CellIdentityLteHelper.getTac(idObj);
      int pci = CellIdentityLteHelper.getPci(idObj);

			if ((mcc == 0) && (mnc == 0) && (ci == Integer.MAX_VALUE))
			{
				AppLog.info("TelUtils", "lte: skipping bogus 0/0/INTMAX ID combination");
			}
			else
      if ((ci == Integer.MAX_VALUE) && (mnc == Integer.MAX_VALUE))						
			{
				AppLog.info("TelUtils", "lte: ignoring cell with unknown mnc and ci. tac/pci = " + tac + "/" + pci);
			}
			else
			{
				// Builds the ID outward from mcc and stops at the first unknown part. For example,
				// mcc 310, mnc 260 and ci MAX_VALUE give "LTE:310.260". An unknown mcc leaves
				// cellID null.
				if (!isUnknownCellValue(mcc))
				{
					cellID = "LTE:" + formatCellValue(mcc);
					if (!isUnknownCellValue(mnc))
					{
						cellID += "." + formatCellValue(mnc);
						if (!isUnknownCellValue(ci))
							cellID += "." + formatCellValue(ci);
					}
				}

				AppLog.info("TelUtils", "lte: got mcc/mnc/ci: " + mcc + " / " + mnc + " / " + ci + " -> " + cellID);
			}
    }
    else
    if (infoClass == CellInfoCdmaHelper.getCellInfoClass())
    {
			Object cbs = CellInfoCdmaHelper.getCellIdentity(info);
      int bsid = CdmaBaseStation.getBaseStationId(cbs);

      if (bsid != Integer.MAX_VALUE)
      {
				cellID = formatCdmaId(bsid);
				AppLog.info("TelUtils", "cdma: got bsid: " + bsid + " -> " + cellID);
      }
      else
      {
        // log only 
        AppLog.info("TelUtils", "cdma: ignoring cell with unknown base ID");
      }
    }
    else
			AppLog.error("TelUtils", "getCellIDFromCellInfo: unhandled info class: " + infoClass.getName());

    return cellID;
  }

	/**
	 * Prefers "ct:lac.cid". With no known lac it falls back to "ct:cid", then to "PSC:psc", and
	 * returns null if all three are unknown. For example, GSM with lac 1234 and cid 5678 gives
	 * "GSM:1234.5678".
	 */
	private static String formatCellId(String ct, int lac, int cid, int psc)
	{
		String cellID = null;

		if (!isUnknownCellValue(lac))
		{
			cellID = ct + ":" + formatCellValue(lac);
	
			if (!isUnknownCellValue(cid))
				cellID += "." + formatCellValue(cid);
		}
		else
		{
			if (!isUnknownCellValue(cid))
			{
				cellID = ct + ":" + formatCellValue(cid);
			}
			else
			{
				if (!isUnknownCellValue(psc))
					cellID = "PSC:" + formatCellValue(psc);
			}
		}

		// an ID of 65535 counts as no ID
		if ((cellID != null) && cellID.equals(ct + ":" + formatCellValue(65535)))
			cellID = null;

		return cellID;
	}

  /**
   * Null means the platform lacks the cell-info class or method. An empty list means the call
   * worked but found no cells, so callers can tell the two cases apart.
   */
  public static List getCellInfoList(TelephonyManager tm)
	{
		List infoList = null;

		if (!CellInfoRegistrationHelper.isAvailable())
    {
			AppLog.warn("TelUtils", "getCellInfo: no cell info class");
    }
		else
		if (!TelephonyReflect.isAllCellInfoAvailable())
    {
			AppLog.warn("TelUtils", "getCellInfo: no cell info func");
    }
		else
		{
      infoList = TelephonyReflect.getAllCellInfo(tm);
			if (infoList == null)
        infoList = new LinkedList();
    }

		return infoList;
	}

	/**
	 * Maps rssi to 0..8. For example, rssi 10 falls in the 8..11 band and gives 5. The check for
	 * 99 must come first, because 99 would otherwise pass the rssi >= 24 test and give 8. Zero and
	 * negative values give 0.
	 */
	public static int rssiToLevel(int rssi)
	{
		int level = 0;

		if (rssi == 99)
			level = 0;
		else
		if (rssi >= 24)
			level = 8;
		else
		if (rssi >= 16)
			level = 7;
		else
		if (rssi >= 12)
			level = 6;
		else
		if (rssi >= 8)
			level = 5;
		else
		if (rssi >= 6)
			level = 4;
		else
		if (rssi >= 4)
			level = 3;
		else
		if (rssi >= 2)
			level = 2;
		else
		if (rssi > 0)
			level = 1;
		else
			level = 0;

		return level;
	}

	public static int getNeighborSignalLevel(NeighboringCellInfo neighboringCellInfo)
	{
		return rssiToLevel(neighboringCellInfo.getRssi());
	}

  /**
   * Returns -1 for any class not handled here, including legacy CellLocation objects. Levels from
   * the other types share the 0..8 scale.
   */
  public static int getSignalStrength(Object info) 
  {
    int level = -1;

    Class infoClass = info.getClass();
    if (infoClass == CellInfoGsmHelper.getCellInfoClass())
    {
			Object css = CellInfoGsmHelper.getCellSignalStrength(info);
      level = rssiToLevel(GsmSignalStrength.getRssi(css));
    }
    else
    if (infoClass == CellInfoWcdmaHelper.getCellInfoClass())
		{
			Object css = CellInfoWcdmaHelper.getCellSignalStrength(info);
			level = rssiToLevel(WcdmaSignalStrength.getRssi(css));
    }
    else
    if (infoClass == CellInfoLteHelper.getCellInfoClass())
		{
			Object css = CellInfoLteHelper.getCellSignalStrength(info);
			// The LTE level is doubled to match the 0..8 scale that rssiToLevel returns.
			level = LteSignalStrength.getLevel(css) * 2;
    }
    else
    if (infoClass == CellInfoCdmaHelper.getCellInfoClass())
		{
			Object css = CellInfoCdmaHelper.getCellSignalStrength(info);
			level = combinedSignalLevel(CdmaSignalStrength.getCdmaDbm(css), CdmaSignalStrength.getCdmaEcio(css));
    }
    else
 			AppLog.error("TelUtils", "getSSFromCellInfo: unhandled info class: " + infoClass.getName());

    return level;
  } 

	public static TelephonyManager getTelephonyManager(Context context)
	{
		return (TelephonyManager)ServiceLocator.getService(context, Context.TELEPHONY_SERVICE, "TelUtils", "getMan");
	}

  /**
   * Returns null on every failure path: the interface is unavailable, there is no manager, or an
   * exception is thrown. Exceptions are logged at info level and not rethrown.
   */
  public static ITelephony getTelephonyService(Context context) 
  {
    try 
		{
			if (!TelephonyReflect.isITelephonyAvailable())
				AppLog.error("TelUtils", "can't access telephony service");
			else
			{
    		TelephonyManager tm = (TelephonyManager)ServiceLocator.getService(context, Context.TELEPHONY_SERVICE, "TelUtils", "getTelS");
				if (tm != null)
					return TelephonyReflect.getTelephonyInterface(tm);
				else
					AppLog.info("TelUtils", "no telephony manager");
			}
    } 
		catch (Exception e) 
		{
      AppLog.info("TelUtils", "getTelephonyService: " + e.toString());
    }
    
		return null;
  }

	/**
	 * Both -1 and Integer.MAX_VALUE mark a field the radio did not report.
	 */
	private static boolean isUnknownCellValue(int value)
	{
		return ((value == -1) || (value == Integer.MAX_VALUE));
	}

	/**
	 * Integer.MAX_VALUE prints as "*". Callers that test isUnknownCellValue first never reach that
	 * branch.
	 */
	private static String formatCellValue(int value)
	{
		return ((value == Integer.MAX_VALUE) ? "*" : String.valueOf(value));
	}

	private static String formatCdmaId(int bsid)
	{
		return "CDMA:" + formatCellValue(bsid);
	}
}
