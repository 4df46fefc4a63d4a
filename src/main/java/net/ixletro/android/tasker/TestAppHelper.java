/*
 * Supplies test values for app and calendar fields. Callers choose a field by index, through
 * indexForCode or fromIndex. getTestValue returns package details as a single string. For calendar
 * fields it instead fills a variable array with one value per upcoming event and marks the result
 * as handled.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

public final class TestAppHelper
{
	private static final int[] appInfoStringIds = {
		R.string.test_app_cal_cal,
		R.string.test_app_cal_title,
		R.string.test_app_cal_descr,
		R.string.test_app_cal_loc,
		R.string.test_app_cal_start,
		R.string.test_app_cal_end,
		R.string.test_app_cal_all_day,
		R.string.test_app_cal_avail,
		R.string.test_app_name,
		R.string.test_app_version,
		R.string.test_app_version_label
	};

	public static int getCalCalIndex() {
		return AppInfoField.CalCal.ordinal();
	}

	/**
	 * Maps external codes 8 to 10 and 12 to 19 onto enum ordinals. Any other code, 11 included,
	 * gives -1.
	 */
	public static int indexForCode(int code) {
		AppInfoField field = null;

		switch(code) {

	  	case 8    : field = AppInfoField.PackageName;         break;
		  case 9    : field = AppInfoField.PackageVersion;      break;
	  	case 10   : field = AppInfoField.PackageVersionLabel; break;

  		case 12   : field = AppInfoField.CalCal;      break;
  		case 13   : field = AppInfoField.CalTitle;    break;
  		case 14   : field = AppInfoField.CalDescr;    break;
  		case 15   : field = AppInfoField.CalLocation; break;
  		case 16   : field = AppInfoField.CalStart;    break;
  		case 17   : field = AppInfoField.CalEnd;      break;
  		case 18   : field = AppInfoField.CalAllDay;   break;
  		case 19   : field = AppInfoField.CalAvail;    break;
		}
		return (field == null) ? -1 : field.ordinal();
	}

	/**
	 * code is read as an AppInfoField ordinal, not as the codes taken by indexForCode, so an
	 * out-of-range value throws. For package fields dps names the package. For calendar fields dps
	 * is a time window in seconds.
	 */
	public static TestResult getTestValue(Context context, String callName, int code, String dps, Bundle extras, String varNameRoot)
	{
		AppInfoField field = AppInfoField.values()[code];

  	String testValueString = null;
    boolean handled = false;

  	switch (field)
		{
    	case PackageName         :
			{
      	testValueString = PackageUtils.getAppLabel(context.getPackageManager(), AppPrefs.toPackageName(dps));
      	break;
    	}

    	case PackageVersion      :
			{
      	int version = PackageUtils.getVersionCode(context.getPackageManager(), AppPrefs.toPackageName(dps));
      	// A version code of -1 leaves the result null.
      	if (version != -1)
        	testValueString = String.valueOf(version);
      	break;
    	}

    	case PackageVersionLabel :
			{
      	testValueString = PackageUtils.getVersionName(context.getPackageManager(), AppPrefs.toPackageName(dps));
        break;
			}

    	case CalCal:
    	case CalTitle:
    	case CalDescr:
    	case CalLocation:
    	case CalStart:
    	case CalEnd:
    	case CalAllDay:
    	case CalAvail:
      {
        handled = true;

				// The array is cleared before dps is parsed, so a bad seconds spec still leaves
				// the variable array empty.
				TaskerVariables.clearVarArray(context, varNameRoot, extras);

				Long maxSeconds = AppPrefs.parseSeconds(dps);
        if (maxSeconds == null)
        	AppLog.error("Test", callName + ": bad seconds spec for cal: " + dps);
        else
        {
					List<CalEvent> eventList = CalendarHelper.getUpcomingEvents(context, maxSeconds.longValue());

			    Iterator itE = eventList.iterator();
			    while (itE.hasNext()) 
					{
        		// Each event pushes one value under varNameRoot. A null field is stored as "", and
        		// flags other than 1 become "no".
        		CalEvent e = (CalEvent)itE.next();

						String value = "";
						switch(field)
						{
	    			  case CalCal      : value = e.calendar;               break;
  		    		case CalTitle    : value = e.title;                break;
  		    		case CalDescr    : value = e.description;                break;
	    			  case CalLocation : value = e.location;                 break;
	    			  case CalStart    : value = String.valueOf(e.startSeconds);    break;
	    			  case CalEnd      : value = String.valueOf(e.endSeconds);     break;
	    			  case CalAllDay    : value = (e.allDay == 1) ? "yes" : "no";     break;
	    			  case CalAvail    : value = (e.availability == 1) ? "yes" : "no"; break;

							default : value = "";
						}
						if (value == null)
							value = "";

						TaskerVariables.pushArray(context, varNameRoot, Integer.MAX_VALUE, value, false, extras);
					}
				}
				break;

      }
    	default                  : testValueString = null;
    }

  	// Calendar fields return a null string with handled set to true, because their values live in
  	// the variable array.
  	TestResult result = new TestResult(testValueString);
  	result.handled = handled;
  	return result;

	}

	/**
	 * Returns true only for the eight calendar fields.
	 */
	public static boolean isCalendarInfo(AppInfoField field) {
  	boolean result = false;
  	switch (field)
  	{
    	case PackageName         : break;
  	  case PackageVersion      : break;
	    case PackageVersionLabel : break;

    	case CalCal              :
  	  case CalTitle            :
	    case CalDescr            :
    	case CalLocation         :
  	  case CalStart            :
	    case CalEnd              :
    	case CalAllDay           :
  	  case CalAvail            : result = true; break;

	    default                  :
  	}
  	return result;
	}

	/**
	 * Loads the eleven test-app labels, calendar labels first, in the order of appInfoStringIds.
	 */
	public static String[] getTestAppStrings(Resources res) {
		return ResourceStrings.getStrings(res, appInfoStringIds);
	}

	public static int getCalAvailIndex() {
		return AppInfoField.CalAvail.ordinal();
	}

	/**
	 * An index outside the enum's range throws ArrayIndexOutOfBoundsException.
	 */
	public static AppInfoField fromIndex(int index) {
		return AppInfoField.values()[index];
	}
}
