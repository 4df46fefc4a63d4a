/*
 * Reads and writes Android calendar data through two content provider sources: index 0 uses the
 * com.android.calendar authority and index 1 the calendarEx authority. Static helpers list event
 * titles or locations, map calendar IDs to display names, insert events, and format or parse dates
 * and times. An instance holds a resolver and one source index. Its getNextEventTime,
 * checkCurrentEvents and getCurrentEvents query that source, while startUpdates and stopUpdates
 * register and remove a change observer on its events URI. Calendar specs take the form
 * "SourceName:CalendarName", which parseSource and parseCalendarName split and getCalendarNameMap
 * resolves.
 */
package net.ixletro.android.tasker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class CalendarHelper
{
    /**
     * The position in this array is the source number used everywhere: sourceName and sourceCount
     * read it, and parseSource maps a spec prefix back to its index.
     */
    private final static String[] calendarSources = { "Google", "Moto" };
    
    /**
     * Gives minutes since midnight, e.g. h=9, m=30 gives 570; there is no range check, so h=25
     * gives 1500.
     */
    public static int toMinutes(int h, int m)
    {
        return h * 60 + m;
    }

    /**
     * The start and end millis are appended as path segments of instances/when, so the provider
     * expands recurring events into the instances that fall in that range. Source 1 selects
     * calendarEx and any other value the standard authority. The result is null when the query
     * returns null or throws SQLiteException; callers must null-check it and close it.
     */
    private static Cursor getEventCursor(ContentResolver cr, int source, String[] fields, String selection, long start, long end, String sortOrder)
    {
        Cursor cur = null;

        String contentUrl = "";
        switch(source)
        {
        	case 1:
        		contentUrl = "content://calendarEx/instances/when";
        		break;
        	case 0: default:
        		contentUrl = "content://com.android.calendar/instances/when";
        		break;
        }
    	Uri.Builder builder = Uri.parse(contentUrl).buildUpon();
    	ContentUris.appendId(builder, start);
    	ContentUris.appendId(builder, end);
 
    	try
    	{
	        cur = cr.query(builder.build(),
	           fields, 
	           null,
	           null,
	           sortOrder);
    	}
    	catch(SQLiteException e)
    	{
    		 // Only SQLiteException is caught here; other exceptions, such as
    		 // IllegalArgumentException, reach the caller, and getNextEventTime catches that one.
    		 AppLog.exception("MyCal", "getEventCursor", e);
    	}
    	
        return cur;		
    }

    /**
     * There is no bounds check; an index outside 0..sourceCount()-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String sourceName(int index)
    {
    	return calendarSources[index];
    }
	
	public static String formatTime(long tms)
	{
		return formatTime(tms, false);
	}

	/**
	 * Uses the default time zone and '.' as separator, so 14:05:09 gives "14.05", or "14.05.09"
	 * with showSecs.
	 */
	public static String formatTime(long tms, boolean showSecs)
	{
		Calendar dt = Calendar.getInstance();
		dt.setTimeInMillis(tms);
		return formatTimeParts(dt, ".", showSecs);
	}

	/**
	 * Only hour and minute are set, with seconds and date fields zero. In 24-hour mode 7:05 gives
	 * "07:05"; otherwise %l gives a space-padded 1..12 hour followed by the AM/PM marker.
	 */
	public static String formatClock(Context c, int h, int m)
	{
        Time t = new Time();
        t.set(0, m, h, 0, 0, 0);
        
        boolean is24 = DateFormat.is24HourFormat(c);
        return is24
        		? t.format("%H:%M")
        		: t.format("%l:%M%p") ;
	}

	public static String formatDate(Context c, long tms)
	{
		Calendar dt = Calendar.getInstance();
		dt.setTimeInMillis(tms);
		return formatDate(c, dt);
	}

	/**
	 * Tries the locale's short date format and falls back to formatDateDashed (dd-MM-yyyy) when
	 * formatting yields null or throws.
	 */
	public static String formatDate(Context c, Calendar dt)
	{
		String ds = null;
		try
		{
			ds = android.text.format.DateFormat.getDateFormat(c).format(new Date(dt.getTimeInMillis()));

	       if(ds == null)
	           Log.e("MyCal", "getCalDateString: no date from format");
	       else
	       {
	    	   ds = ds.toString();
	           if(ds == null)
	               Log.e("MyCal", "getCalDateString: no date from charsequence");
	       }
		}
		catch(Exception ex)
		{
	       Log.e("MyCal", "getCalDateString: exception: " + ex.toString());
		}

		if(ds == null)
		{
			ds = formatDateDashed(dt);
			
			Log.d("MyCal", "getCalDateString: nothing from locale, use basic " + ds);				
		}
		
		// On Android File.separator is "/", so a locale date such as d/M/yy comes out as d-M-yy.
		return ds.replace(File.separator, "-");		
	}
	
	public static String formatTime(Calendar cal)
	{
		return formatTimeParts(cal, ".", false);
	}

	/**
	 * Each field is zero-padded to two digits and joined with sep. HOUR_OF_DAY is 0..23, so 9:05
	 * gives "09.05".
	 */
	private static String formatTimeParts(Calendar cal, String sep, boolean showSecs)
	{
		int i = cal.get(Calendar.HOUR_OF_DAY);
		String h = Integer.toString(i);
		if(i < 10) h = "0" + h;

		String t = "";
		t += h;
		t += sep;

		i = cal.get(Calendar.MINUTE);
		String m = Integer.toString(i);
		if(i < 10) t += "0";
		t += m;

		if(showSecs)
		{
			t += sep;
			
			int s = cal.get(Calendar.SECOND);
			String ss = Integer.toString(s);
			if(s < 10) t += "0";
			t += ss;
		}
		
		return t;
	}
	
	public static String formatTime(Calendar dt, boolean includeSecs)
	{
		return formatTimeParts(dt, ".", includeSecs);
	}

	/**
	 * Accepts "date", "date time" or "date time am|pm". The time splits on '.', ':' or '-' into 2
	 * or 3 numbers. The date is either 8 digits (yyyyMMdd) or three numbers split on '/', '_',
	 * '.', ':' or '-' and ordered by the locale. Returns a default-zone Calendar with millis
	 * zeroed, or null if any field could not be read.
	 */
	public static Calendar parseDateTime(Context c, String dts)
	{
		// Splitting on a single whitespace character means consecutive spaces produce empty
		// sections that count toward the limit of three: "d  t" yields a date, an empty time and
		// "t" as the AM/PM part.
		String[] sects = dts.split("\\s");
		if(AppPrefs.isEmpty(sects))
		{	
			AppLog.warn("MyCal", "parseDateTime: no major parts");
			return null;
		}
		else if(sects.length <= 0 || sects.length > 3)
		{
			AppLog.warn("MyCal", "parseDateTime: bad num major parts " + sects.length);
			return null;
		}
		
		String ds = null;
		String ts = null;
		String ams = null;
		
		if(sects.length == 1)
		{
			ds = sects[0];
			// A date on its own means midnight.
			ts = "00.00";
		}
		else if(sects.length == 2)
		{
			ds = sects[0];
			ts = sects[1];
		}
		else if(sects.length == 3)
		{
			ds = sects[0];
			ts = sects[1];
			ams = sects[2];
		}
		
		Integer hrs = null;
		Integer mins = null;
		Integer secs = null;
		
		{
			String[] parts = ts.split("[.:-]");
			if(AppPrefs.isEmpty(parts))
			{	
				AppLog.warn("MyCal", "parseDateTime: no time parts");
			}
			else if(parts.length < 2 || parts.length > 3)
			{
				AppLog.warn("MyCal", "parseDateTime: bad time parts " + parts.length);
			}
			else
			{
				hrs = AppPrefs.parseInteger(parts[0]);

				// The PM shift and the 0..24 range check only apply when an AM/PM part is present.
				// For example, "3.15 pm" gives hour 15, "12.00 pm" hour 12 and "12.00 am" hour 0.
				// An unknown marker is logged, and the hour is kept unchanged.
				if(ams != null && hrs != null)
				{
					String am = ams.trim().toLowerCase();
					if(am.equals("pm"))
						hrs += (hrs == 12) ? 0 : 12;
					else if(am.equals("am"))
						hrs = (hrs == 12) ? 0 : hrs;
					else
						AppLog.warn("MyCal", "bad AM/PM spec: " + ams);

					if(hrs < 0 || hrs > 24)
					{
						AppLog.warn("MyCal", "parseDateTime: hour out of range: " + hrs);
						hrs = null;
					}
				}
				
				// If the time had the wrong number of parts, mins and secs stay null and the
				// method ends up returning null.
				mins = AppPrefs.parseInteger(parts[1]);
				if(parts.length == 3)
					secs = AppPrefs.parseInteger(parts[2]);
				else
					secs = 0;
			}
		}
		
		Integer yr = null;
		Integer mth = null;
		Integer da = null;
		
		// Eight digits are always read as yyyyMMdd, without consulting the locale order.
		if(ds.matches("[0-9]{8}"))
		{
			yr = AppPrefs.parseInteger(ds.substring(0, 4));
			mth = AppPrefs.parseInteger(ds.substring(4, 6));
			da = AppPrefs.parseInteger(ds.substring(6, 8));			
		}
		else
		{
			String[] parts = ds.split("[/_.:-]");
			if(AppPrefs.isEmpty(parts))
			{	
				AppLog.warn("MyCal", "parseDateTime: no date parts");
			}
			else if(parts.length != 3)
			{
				AppLog.warn("MyCal", "parseDateTime: bad no date parts " + parts.length);
			}
			else
			{
				char[] dateOrder = android.text.format.DateFormat.getDateFormatOrder(c);

				if(dateOrder == null || dateOrder.length == 0)
				{
					AppLog.debug("MyCal", "no date order parts");
				}
				else if(dateOrder.length != 3)
				{
					AppLog.debug("MyCal", "date order parts length bad " + dateOrder.length);
				}
				else
				{
					int i = 0;
			
					/* first part is a year if:
						its length is 4
						dateformat[0] is not yyyy
						forge a 3-length dateformat with first == 'y'
					  */
					
					if(parts[0].length() == 4 && dateOrder[0] != 'y')
						dateOrder = new char[]{'y', 'M', 'd'};
					
					// i walks the date parts in step with the order characters; any character
					// other than d, M or y leaves its part unread but still advances i.
					for(char c1 : dateOrder)
					{
						switch(c1)
						{
							case 'd':
								da = AppPrefs.parseInteger(parts[i]);
								break;
							case 'M':
								mth = AppPrefs.parseInteger(parts[i]);
								break;
							case 'y':
								yr = AppPrefs.parseInteger(parts[i]);
								// A year below 100 has 2000 added, so a two-digit year is placed
								// in the 2000s.
								if(yr != null && yr < 100)
									yr += 2000;
								break;
						}
						
						i++;
					}
				}
			}
		}
		
		AppLog.debug("MyCal", "DATE: " + yr + " " + mth + " " + da + " TIME: " + hrs + " " + mins + " " + secs);
		
		// All six fields must have parsed; one null means a null result.
		if(hrs != null && mins != null && secs != null 
				&& yr != null && mth != null && da != null)
		{
			// Calendar.getInstance is lenient by default, so out-of-range values roll over: hour
			// 25 becomes 01 the next day, and month 13 becomes January of the next year.
			Calendar dt = Calendar.getInstance();
			dt.set(
					yr, 		// year 
					mth - 1, 	// month (zero-based!)
					da, 		// day
					hrs, 		// hour of day
					mins);		// minute

			// The five-argument set leaves seconds and millis from the current time, so these two
			// lines overwrite them.
			dt.set(Calendar.SECOND, secs);
			dt.set(Calendar.MILLISECOND, 0);

			return dt;
		}

		return null;
	}

	// calendar 1 collects event titles, otherwise event locations
	private static List<String> queryEventNames(ContentResolver cr, int calendar, String calPattern)
	{
		// The list keeps the provider order (earliest begin first), and the set drops repeats
		// across instances and sources, so a weekly event in the 70-day window is listed once.
		List<String> names = new ArrayList<String>();
		Set<String> nameSet = new HashSet<String>();
			
		long now = System.currentTimeMillis(); 
		Map<String,String>calIDsToNames = null;

		for(int src = 0; src < sourceCount(); src++)
		{
			String fields[] = {"title", "eventLocation", "calendar_id" }; // 0, 1, 2
			
			// The window runs from now to now + 70 days (1000*24*60*60*70 ms). Both sources are
			// queried with no check that the provider is installed.
			Cursor c = getEventCursor(cr, src, fields, null, now, now + (1000L * 24L * 60L * 60L * 70L), "begin ASC");

			if(c != null)
			{
				// Calendar IDs are numbered per source, so each source's names are read alone.
				if(!TextUtils.isEmpty(calPattern))
					calIDsToNames = getCalendarNameMap(cr, src, false, true /* prefix source */);
				// queryEventNamesAll passes 0, so it collects locations, and
				// queryCalendarEventNames passes 1, so it collects titles.
				int nameCol = calendar == 1 ? c.getColumnIndex("title") : c.getColumnIndex("eventLocation");
				int calIDCol = c.getColumnIndex("calendar_id");
				
				while(c.moveToNext())
				{
					String title = c.getString(nameCol);
					// With a pattern set, an event is dropped only when its calendar ID maps to a
					// non-empty name that fails the glob; events with an empty or unmapped ID are
					// kept.
					if(title != null && title.length() > 0 && !nameSet.contains(title))
					{
						boolean addIt = true;
						
						if(!TextUtils.isEmpty(calPattern))
						{
							String calName = null;
							
							String calID = c.getString(calIDCol);
							if(!TextUtils.isEmpty(calID))
							{
								// Keys are IDs and values are "SourceName:displayName" (nameToId
								// false, prefix true), so calPattern has to match that prefixed
								// form.
								calName = calIDsToNames.get(calID);
								if(!TextUtils.isEmpty(calName))
									addIt = GlobMatcher.matches(calPattern, calName);
							}
						}
						if(addIt)
						{
							// A title goes into nameSet only when it is added, so a title rejected
							// under one calendar can still be added when a later row shows it
							// under a matching calendar.
							names.add(title);
							nameSet.add(title);
						}
					}
				}
				
				c.close();
			}
		}
	
		return names;
	}

	public static List<String> queryEventNamesAll(ContentResolver cr, String calPattern)
	{
		return queryEventNames(cr, 0, calPattern);
	}

	public static List<String> queryCalendarEventNames(ContentResolver cr, String calPattern)
	{
		return queryEventNames(cr, 1, calPattern);
	}

	/**
	 * cal == -1 scans sources 0 and 1; any other value scans just that source. nameToId picks the
	 * key direction. Later rows overwrite earlier ones with the same key, so in name-to-ID mode
	 * two calendars sharing a display name keep the one read last. Without the prefix, a scan of
	 * both sources lets source 1 names replace source 0 names.
	 */
	public static Map<String, String> getCalendarNameMap(ContentResolver cr, int cal, boolean nameToId, boolean addCalPrefix)
	{
		Map<String, String> calToID = new HashMap<String, String>();
		int calMin = 0;
		int calMax = 1;

		if(cal != -1)
			calMin = calMax = cal;

		for(cal = calMin; cal <= calMax; cal++)
		{
		    Cursor cursor = cr.query(
		            Uri.parse(cal == 1
		            		? "content://calendarEx/calendars"
		            		: "content://com.android.calendar/calendars"),
		            new String[]{ "calendar_displayName", "_id" }, 
		            null,
		            null,
		            "calendar_displayName" + " ASC");
		    
		    if(cursor == null)
		    {
		    	// A null cursor is logged at debug level when both sources are scanned and as a
		    	// warning when only one is.
		    	if(calMin != calMax)
		    		AppLog.debug("MyCal", "getCalendarIDToNameMap: null cursor from provider");
		    	else
		    		AppLog.warn("MyCal", "getCalendarIDToNameMap: null cursor from provider");
		    }
		    else
		    {	    	
			    int nameCol = cursor.getColumnIndex("calendar_displayName");
			    int IDCol = cursor.getColumnIndex("_id");
			    if(nameCol == -1)
			    	AppLog.debug("MyCal", "cal names: bad name index");
			    else if(IDCol == -1)
			    	AppLog.debug("MyCal", "cal names: bad id index ");
			    else
			    {
				    // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is
				    // skipped.
				    cursor.moveToFirst();
				    
				    while(!cursor.isAfterLast())
				    {
				    	String name = cursor.getString(nameCol);
				    	String ID = cursor.getString(IDCol);
				    	
				    	if(TextUtils.isEmpty(name))
				    		AppLog.debug("MyCal", "cal names: null or empty name for id " + ID);
				    	else if(TextUtils.isEmpty(ID))
				    		AppLog.debug("MyCal", "cal names: null or empty id for " + name);
				    	else
				    	{
				    		AppLog.debug("MyCal", "found cal: src: " + cal + " id: " + ID + " name: " + name);
				    		
				    		if(addCalPrefix)
				    			name = CalendarHelper.sourceName(cal) + ":" + name;
				    		
				    		if(nameToId)
				    			calToID.put(name, ID);
				    		else
				    			calToID.put(ID, name);
				    	}
				    	
				    	cursor.moveToNext();
				    }
			    }
			    
			    cursor.close();
			}
		}	
		
		return calToID;
	}
	
	/**
	 * Synchronized on the class. The calendar part of the spec is looked up by exact display name,
	 * without prefix, in the spec's source. Returns false for an unknown calendar name or a null
	 * insert URI. When parseSource fails it returns -1, so the name lookup scans both sources
	 * while the insert goes to the standard events URI.
	 */
	public static synchronized boolean insertEvent(
			ContentResolver cr, 
			long startSeconds, 
			long durSeconds, 
			String calendarSpec,
			String calTitle, 
			String calDesc, 
			String calWhere,
			boolean availableMode,
			boolean allDay)
	{
		 ContentValues event = new ContentValues();
		 
		 int source = parseSource(calendarSpec);
		 String uriName = source == 1
				 	? "content://calendarEx/events"
				 	: "content://com.android.calendar/events";

		 String calName = parseCalendarName(calendarSpec);
		 
		 Map<String, String> calMap = getCalendarNameMap(cr, source, true, false);
		 if(calMap.containsKey(calName))
		 {
			 event.put("calendar_id", calMap.get(calName));

			 event.put("title", calTitle);
		 
			 event.put("description", calDesc);
		 
			 event.put("eventLocation", calWhere);
		 
			 // Records the default time zone ID, so the provider reads dtstart and dtend in that
			 // zone.
			 event.put("eventTimezone", getTimeZoneId());
	
			 // round start and end up to the next minute
			 long startMillis = startSeconds * 1000L; // convert to ms
			 long minRem = startMillis % 60000L;
			 // A full minute minus the remainder is always added, so a start already on a minute
			 // boundary moves a whole minute later: 120000 ms becomes 180000, and 125000 also
			 // becomes 180000.
			 startMillis += 60000L - minRem;	
			 
			 // The end is taken from the unrounded start plus the duration and then rounded the
			 // same way.
			 long endMillis = (startSeconds + durSeconds) * 1000L;
			 minRem = endMillis % 60000L;
			 endMillis += 60000L - minRem;
			 event.put("dtstart", startMillis);
			 event.put("dtend", endMillis);
			 
			 // In CalendarContract, availability 0 means busy and 1 means free, and eventStatus 1
			 // means confirmed.
			 event.put("availability", availableMode ? 1 : 0);
			 event.put("eventStatus", 1);
			 
			 event.put("allDay", allDay ? 1 : 0);
			 
			 event.put("hasAlarm", 0);   // no reminder
			 
			 Uri newEventUri = cr.insert(Uri.parse(uriName), event);
	
			 if(newEventUri == null)
			 {
				 AppLog.warn("MyCal", "insertion failed");
				 return false;
			 }
		 }
		 else
		 {
			 AppLog.warn("MyCal", "unknown calendar: " + calName);
			 return false;
		 }
	
		return true;
	}
	
	/**
	 * Returns the default zone's offset at millis, including daylight saving, e.g. 3600000 for
	 * UTC+1; 0 if no zone is available.
	 */
	private static int getTimeZoneOffset(long millis)
	{
		int tzOffset = 0;
		Calendar ct = calendarForMillis(System.currentTimeMillis());
		TimeZone tz = ct.getTimeZone();
		if(tz != null)
			tzOffset = tz.getOffset(millis);
		return tzOffset;
	}
	
	/**
	 * Returns the default zone's ID, or "" if none is found.
	 */
	public static String getTimeZoneId()
	{
		String tzId = null;
		Calendar ct = calendarForMillis(System.currentTimeMillis());
		TimeZone tz = ct.getTimeZone();
		if(tz != null)
			tzId = tz.getID();
		if(tzId == null)
			tzId = "";
		return tzId;
	}
	
	/**
	 * Lists the instances from this object's source that cover the current minute. The query asks
	 * for instances overlapping the window, so events that began earlier and are still running are
	 * returned too.
	 */
	private List<CalEvent> getCurrentEvents(long currentMillis)
	{
		List<CalEvent> l = new ArrayList<CalEvent>();
		
		int tzOffset = getTimeZoneOffset(currentMillis);
		
		long requestedTimeMillis = currentMillis;		

		// For example 10:15:42.500 becomes 10:15:00.000.
		requestedTimeMillis -= requestedTimeMillis % 60000L; // 00 seconds

		// widen the query range by the time zone offset
		long queryPaddingMillis = 1000L * 24 * 60 * 60 * 10; // 10 days
		// The window starts at the last millisecond of the current minute, so an instance
		// beginning at any point in this minute is included. A negative offset moves the start
		// earlier; a positive offset extends the end.
		long eventStartTime = requestedTimeMillis + 59999;			    	
		long eventEndTime = requestedTimeMillis;
		if(tzOffset < 0)
			eventStartTime += tzOffset;
		else if(tzOffset > 0)
			eventEndTime += tzOffset;
		eventEndTime += queryPaddingMillis;
		
		Cursor c = getEventCursor(resolver, source,
				new String[] { "title", "eventLocation", "description", "availability", "calendar_id", "begin", "end", "allDay" },
				null,
				eventStartTime,
				eventEndTime,
				"begin DESC, end DESC");
		
		if(c == null)
			AppLog.warn("MyCal", "getCurrentEvents: null cursor from calendar");
		else
		{
			int allDayCol = c.getColumnIndex("allDay");
			int titleCol = c.getColumnIndex("title");
			int locationCol = c.getColumnIndex("eventLocation");
			int descCol = c.getColumnIndex("description");
			int availabilityCol = c.getColumnIndex("availability");
			int calIDCol = c.getColumnIndex("calendar_id");
			int startCol = c.getColumnIndex("begin");
			int endCol = c.getColumnIndex("end");
			
			c.moveToFirst();
			
			Map<String, String> calMap = null;
			
			while(!c.isAfterLast())
			{
				long eventStart = c.getLong(startCol);
				long eventEnd = c.getLong(endCol);
				
				int eventAllday = c.getInt(allDayCol);
				
				// At UTC+2 an all-day instance beginning at 00:00 UTC is moved to 22:00 UTC the
				// previous day, which is local midnight.
				if(eventAllday != 0)
				{
					// all-day times are shifted back by the time zone offset
					eventEnd = eventEnd	+ (0 - tzOffset);
					eventStart = eventStart + (0 - tzOffset);
				}

				// The start is truncated to its minute, so an event beginning at 10:15:30 counts
				// as current at 10:15:00; the end is inclusive.
				boolean timeMatch = (eventStart - (eventStart % 60000L) <= requestedTimeMillis
						&& eventEnd >= requestedTimeMillis);

				if(timeMatch)
				{				
					// The name map is fetched once, and only when the first matching row appears.
					if(calMap == null)
						calMap = getCalendarNameMap(resolver, source, false, true);

					String calendar = calMap.get(c.getString(calIDCol));
					String title = c.getString(titleCol);
				
					String location = c.getString(locationCol);
				
					String desc = c.getString(descCol);

					int availability = c.getInt(availabilityCol);

					CalEvent ce = new CalEvent(title, location, desc, availability, eventAllday, calendar);
					// Start and end are stored in seconds, after any all-day shift.
					ce.startSeconds = eventStart / 1000L;
					ce.endSeconds = eventEnd / 1000L;
					l.add(ce);							
				}
				
				c.moveToNext();
			}
			
			c.close();
		}
	
		return l;
	}

	/**
	 * Returns the text after the first colon: "Src:Work:Home" gives "Work:Home", "Src:" gives "",
	 * and a spec with no colon gives null.
	 */
	public static String parseCalendarName(String spec)
	{
		String calName = null;
		 
		 int colonPos = spec.indexOf(":");
		 if(colonPos == -1)
			 AppLog.error("MyCal", "bad cal spec, no :");
		 else if(colonPos >= spec.length() - 1)
			 calName = "";
		 else
			 calName = spec.substring(colonPos + 1);
		 
		 return calName;
	}
	
	/**
	 * The text before the first colon is trimmed and compared exactly, case included, with
	 * calendarSources. Returns -1 when there is no colon, the colon comes first, or no name
	 * matches.
	 */
	public static int parseSource(String spec)
	{
		 int source = -1;
		 
		 int colonPos = spec.indexOf(":");
		 if(colonPos == -1)
			 AppLog.error("MyCal", "bad cal spec, no :");
		 else if(colonPos == 0)
			 AppLog.error("MyCal", "empty cal source");
		 else
		 {
			 String sn = spec.substring(0, colonPos).trim();
			 
			 for(int i = 0; i < sourceCount(); i++)
			 {
				 if(sn.equals(sourceName(i)))
				 {
					 source = i;
					 break;
				 }
			 }
			 
			 if(source == -1)
				 AppLog.error("MyCal", "unknown calendar source: " + sn + " from spec: " + spec);
		 }
		 
		 return source;		
	}
	
	/**
	 * Checks for an installed package whose name is the source's authority string.
	 */
	public static boolean isProviderInstalled(PackageManager pm, int source)
	{
		return PackageUtils.isPackageInstalled(pm,
				source == 1
				? "calendarEx"
				: "com.android.calendar");			
	}
	
	/**
	 * Zeroes seconds and millis in the default zone, e.g. 10:15:42.500 becomes 10:15:00.000.
	 */
	public static long truncateSeconds(long timeMillis)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
	
	/**
	 * Gives the locale date, a space, then "HH.mm".
	 */
	public static String formatDateTime(Context c, Calendar cal)
	{
		return formatDate(c, cal) + " " + formatTime(cal);
	}
	
	/**
	 * Gives dd-MM-yyyy with day and month padded to two digits and the year unpadded.
	 */
	public static String formatDateDashed(Calendar cal)
	{
		int da = cal.get(Calendar.DAY_OF_MONTH);
		int mth = cal.get(Calendar.MONTH) + 1;
		int yr = cal.get(Calendar.YEAR);

		StringBuilder s = new StringBuilder();
		if(da < 10)
			s.append("0");
		s.append(da).append("-");
		if(mth < 10)
			s.append("0");
		s.append(mth).append("-").append(yr);

		return s.toString();
	}	
	
	/**
	 * Seconds are always appended; milliseconds, when asked for, are padded to three digits: 7
	 * gives "007", 45 gives "045" and 123 gives "123".
	 */
	public static String formatTimeWithMillis(Calendar cal, boolean ms)
	{
		String t = formatTimeParts(cal, ".", false);
		
		int i = cal.get(Calendar.SECOND);
		String m = Integer.toString(i);
		if(i < 10) m = "0" + m;
		
		t += "." + m;

		if(ms)
		{
			i = cal.get(Calendar.MILLISECOND);
			m = Integer.toString(i);
			if(i < 10)
				m = "0" + m;
			if(i < 100)
				m = "0" + m;			
			
			t += "." + m;
		}
		
		return t;
	}

	/**
	 * seconds is a Unix time in seconds, converted to millis. A temporary helper is built for each
	 * installed source to collect the instances covering that instant, and the merged list is
	 * sorted with EventTimeComparator.
	 */
	public static List<CalEvent> getUpcomingEvents(Context c, long seconds)
	{
		List<CalEvent> l = new ArrayList<CalEvent>();
		
		ContentResolver cr = c.getContentResolver();
		PackageManager pm = c.getPackageManager();
		
		for(int source = 0; source < sourceCount(); source++)
		{
			if(isProviderInstalled(pm, source))
			{
				CalendarHelper ch = new CalendarHelper(cr, source);
				l.addAll(ch.getCurrentEvents(seconds * 1000L));
			}
		}
		
		Collections.sort(l, new EventTimeComparator());
		
		return l;
	}
	
	public static int sourceCount()
	{
		return calendarSources.length;
	}
	
	/**
	 * Gives yyyyMMdd, the eight-digit form parseDateTime reads directly.
	 */
	public static String formatIsoDate(Calendar cal)
	{
		StringBuilder s = new StringBuilder();
		
		String year = String.valueOf(cal.get(Calendar.YEAR));
		s.append(year);
		
		String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		if(month.length() == 1)
			month = "0" + month;
		s.append(month);
		
		String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		if(day.length() == 1)
			day = "0" + day;
		s.append(day);
		
		return s.toString();
	}
	
	public static Calendar calendarForMillis(long tms)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(tms); 
		return cal;				
	}
	
	public static Calendar nowCalendar()
	{
		return calendarForMillis(System.currentTimeMillis());
	}
	
    /**
     * Source 1 gives "CalUpdate.1"; startUpdates passes this as the observer's tag.
     */
    public static String calUpdateTag(int source)
    {
    	final String calAppTagPrefix = "CalUpdate.";
    	
    	return calAppTagPrefix + source;
    }

    /**
     * The resolver and source are set once by the constructor; observer is non-null only between
     * startUpdates and stopUpdates.
     */
    private ContentResolver resolver = null;
	private int source;
	private CalendarObserver observer = null;

	public CalendarHelper(ContentResolver resolver, int source)
	{
		this.resolver = resolver;
		this.source = source;
	}
	
	// Returns the time just after the next event start or end: -1 if there is none,
	// -2 if the query was rejected.
	public final long getNextEventTime(Context cx)
    {
	    // Queries 13 weeks ahead from the start of this minute, widened by the zone offset, with
	    // rows ordered by ascending begin. For example, at 10:15:20 a running event 10:00 to 10:30
	    // gives candidate 10:31:00.001 (ends round up a minute). The next row, starting 10:45,
	    // then stops the scan, since its start is not earlier.
	    long requestedTimeMillis = System.currentTimeMillis();
		
	    int tzOffset = 0;
	    Calendar ct = calendarForMillis(System.currentTimeMillis());
	    TimeZone tz = ct.getTimeZone();
	    if(tz != null)
	    	tzOffset = tz.getOffset(requestedTimeMillis);
	    
	    long r = Long.MAX_VALUE;
		Cursor c = null;
		
	    long queryStartTime;
	    queryStartTime = requestedTimeMillis;
	    queryStartTime -= queryStartTime % 60000; 
	    
	    // 13 weeks is 13*7*24*60*60*1000 ms.
	    long queryEndTime = queryStartTime + (13L * 7L * 24L * 60L * 60L * 1000L); // 13 weeks
	    
		// widen the query range by the time zone offset
		if(tzOffset < 0)
			queryStartTime += tzOffset;
		else if(tzOffset > 0)
			queryEndTime += tzOffset;

		AppLog.debug("MyCal", "getNextEventTime: now: " + CalendarHelper.formatDateTime(cx, CalendarHelper.calendarForMillis(System.currentTimeMillis()))
				+ "  query range: "
				+ " strt:" + formatDate(cx, queryStartTime) + " " + CalendarHelper.formatTime(queryStartTime, false)
				+ " end:" + formatDate(cx, queryEndTime) + " " + CalendarHelper.formatTime(queryEndTime, false));

    	try
    	{
    		c = getEventCursor(resolver, source,
					new String[]{"begin", "end", "allDay"},
					null, 
					queryStartTime, 
					queryEndTime, 
					"begin ASC, end DESC");
    	}
    	catch(IllegalArgumentException e)
    	{
	    	AppLog.exception("MyCal", "getNextEventTime", e);
	    	r = -2;
    	}

    	if(c != null)
	    {
		    c.moveToFirst();
		    
		    int startCol = c.getColumnIndex("begin");
		    int endCol = c.getColumnIndex("end");
		    int allDayCol = c.getColumnIndex("allDay");
		    
		    long resultMillis = Long.MAX_VALUE;
		    
		    while(!c.isAfterLast())
		    {
		    	long eventStartTime = c.getLong(startCol);
		    	long eventEndTime = c.getLong(endCol);
		    	boolean allDay = c.getInt(allDayCol) != 0;
		    	
		    	AppLog.debug("MyCal", "getNextEventTime: FOUND: " + CalendarHelper.formatTime(eventStartTime, true) + " end: " + CalendarHelper.formatTime(eventEndTime, true) + " allday: " + allDay);
		    	
				// truncate seconds
				eventStartTime -= eventStartTime % 60000;
				// add a minute to end, rounding up
				eventEndTime -= eventEndTime % 60000;
				// An end is truncated and then pushed a minute on, so 10:30:00 becomes 10:31:00
				// and 10:30:40 also becomes 10:31:00.
				eventEndTime += 60000;

				if(allDay)
				{
			    	// all-day times are shifted back by the time zone offset
					long shiftBy = 0 - tzOffset;
			    	eventEndTime = eventEndTime + shiftBy;
			    	eventStartTime = eventStartTime + shiftBy;
			    	
			    	AppLog.debug("MyCal", "getNextEventTime: found allday event, shift event start and end times by " + shiftBy);
				}
		    	
				AppLog.debug("MyCal", "getNextEventTime: register:  strt:" + formatDate(cx, eventStartTime) + " " + CalendarHelper.formatTime(eventStartTime, false) + " end:" + formatDate(cx, eventEndTime) + " " + CalendarHelper.formatTime(eventEndTime, false));

		    	// Rows come in ascending begin order, so once a start reaches the best candidate,
		    	// no later row can give an earlier one.
		    	if(eventStartTime + 1 >= resultMillis)
		    	{
		    		AppLog.debug("MyCal", "stop, start time " + CalendarHelper.formatTime(eventStartTime, true) + " > result " + CalendarHelper.formatTime(resultMillis, true));
		    		break; // the Cursor is sorted so this can't improve
		    	}
		    	else if(eventStartTime > requestedTimeMillis)
		    	{
		    		if(eventStartTime + 1 < resultMillis)
		    		{
		    			resultMillis = eventStartTime + 1; // one ms after
		    			AppLog.debug("MyCal", "new result (start) " + CalendarHelper.formatTime(resultMillis, true));
		    			break;
		    		}
		    	}
		    	else if(eventStartTime < requestedTimeMillis)
		    	{
		    		if(requestedTimeMillis < eventEndTime)
		    		{
		    			if(eventEndTime + 1 < resultMillis)
		    			{
			    			resultMillis = eventEndTime + 1; // one ms after
			    			AppLog.debug("MyCal", "new result (end)" + CalendarHelper.formatTime(resultMillis, true));
		    			}
			    	}
		    	}
				
		    	c.moveToNext();
		    }
		    
		    c.close();
		    
		    if(resultMillis == Long.MAX_VALUE)
		    	r = -1;
		    else
		    {
		    	// should not happen: move the result past the current time
				while(resultMillis <= requestedTimeMillis)
				{
					resultMillis += 60000L;
				}
		    	
		    	r = resultMillis;
		    }
	    }
	    else
	    {
	    	AppLog.warn("MyCal", "getNextEventTime: null cursor from calendar");
	    }
		
		return r;
    }

	/**
	 * Cancels and unregisters the observer, then clears the field; when nothing is registered this
	 * does nothing.
	 */
	public final void stopUpdates()
	{
		if(isObserving())
		{
			observer.cancel();
			resolver.unregisterContentObserver(observer);
			observer = null;
		}
	}

	/**
	 * The field holds only the latest observer, so call stopUpdates before starting again.
	 * Registration covers the events URI and its descendants.
	 */
	public final void startUpdates(Handler handler, Context c)
	{
	    observer = new CalendarObserver(c, CalendarHelper.calUpdateTag(source), 5000L, handler);
		
		String eventsUri = source == 1
				? "content://calendarEx/events"
				: "content://com.android.calendar/events";
		AppLog.debug("MyCal", "startUpdates: " + eventsUri);    
		resolver.registerContentObserver(Uri.parse(eventsUri), true, observer);
	}

	// For each query, reports whether a current calendar entry matches all of its set criteria.
	public final boolean[] checkCurrentEvents(Context cx, CalEvent[] queries)
	{
		boolean[] res = new boolean[queries.length];
		for(int i = 0; i < res.length; i++)
			res[i] = false;
			
		Cursor c = null;
		
		long currentMillis = System.currentTimeMillis();

		int tzOffset = 0;
		Calendar ct = calendarForMillis(System.currentTimeMillis());
		TimeZone tz = ct.getTimeZone();
		if(tz != null)
			tzOffset = tz.getOffset(currentMillis);
		
		Map<String, String> calMap = null;
		
		// The name map is loaded once if any query names a calendar; otherwise it stays null, and
		// it is only read for such queries.
		for(int i = 0; i < queries.length; i++)
		{
			if(queries[i] != null && !TextUtils.isEmpty(queries[i].calendar))
			{
				calMap = getCalendarNameMap(resolver, source, false, true);
				break;
			}
		}
		
		long requestedTimeMillis = currentMillis;		

		requestedTimeMillis -= requestedTimeMillis % 60000L; // 00 seconds

		// widen the query range by the time zone offset
		long queryPaddingMillis = 1000L * 24 * 60 * 60 * 10; // 10 days
		// Same window as getCurrentEvents: from the last millisecond of this minute, widened by
		// the zone offset, to 10 days past the end bound.
		long eventStartTime = requestedTimeMillis + 59999;			    	
		long eventEndTime = requestedTimeMillis;
		if(tzOffset < 0)
			eventStartTime += tzOffset;
		else if(tzOffset > 0)
			eventEndTime += tzOffset;

		AppLog.debug("MyCal", "checkCurrentEvents: now: " + CalendarHelper.formatDateTime(cx, CalendarHelper.calendarForMillis(System.currentTimeMillis())) 
				+ "  query range: "
				+ " strt:" + CalendarHelper.formatDate(cx, eventStartTime) + " " + CalendarHelper.formatTime(eventStartTime, false)
				+ " end:" + CalendarHelper.formatDate(cx, eventEndTime) + " " + CalendarHelper.formatTime(eventEndTime, false));
		
		c = getEventCursor(resolver, source,
				new String[] { "title", "eventLocation", "description", "availability", "calendar_id", "begin", "end", "allDay" },
				null,
				eventStartTime,
				eventEndTime + queryPaddingMillis,
				"begin DESC, end DESC");
		
		if(c == null)
			AppLog.warn("MyCal", "checkCurrentEvents: null cursor from calendar");
		else
		{
			int startCol = c.getColumnIndex("begin");
			int endCol = c.getColumnIndex("end");
			int locationCol = c.getColumnIndex("eventLocation");
			int titleCol = c.getColumnIndex("title");
			int descCol = c.getColumnIndex("description");
			int availabilityCol = c.getColumnIndex("availability");
			int calIDCol = c.getColumnIndex("calendar_id");
			int allDayCol = c.getColumnIndex("allDay");
			
			c.moveToFirst();
			
			while(!c.isAfterLast())
			{
				long startTime = c.getLong(startCol);
				long endTime = c.getLong(endCol);
				
				if(c.getInt(allDayCol) != 0)
				{
					// all-day times are shifted back by the time zone offset
					endTime = endTime	+ (0 - tzOffset);
					startTime = startTime + (0 - tzOffset);
				}
				
				// The same minute-truncated, end-inclusive test as getCurrentEvents.
				boolean timeMatch = (startTime - (startTime % 60000L) <= requestedTimeMillis
										&& endTime >= requestedTimeMillis);

				if(timeMatch)
				{				
					// Each current row is tested against every query, and res[i] is only ever set
					// to true, so a query matches if any row matches it. A null query matches any
					// current event.
					for(int i = 0; i < res.length; i++)
					{
						CalEvent q = queries[i];

						boolean thisMatch = true;
						
						if(q != null)
						{
							// The calendar pattern is compared with the prefixed form
							// "SourceName:displayName".
							if(!TextUtils.isEmpty(q.calendar))
							{
								String calID = c.getString(calIDCol);
								if(TextUtils.isEmpty(calID))
								{
									AppLog.warn("MyCal", "no ID for cal match " + q.calendar);
									thisMatch = false;
								}
								else
								{
									if(calMap.containsKey(calID))
									{
										String calName = calMap.get(calID);
										thisMatch = GlobMatcher.matches(q.calendar, calName);
									}
									else
									{
										AppLog.warn("unknown calendar ID: ", calID);
										thisMatch = false;
									}
								}
							}
							
							// A null title criterion accepts any title; a row with a null title
							// fails any set title pattern. Location and description below follow
							// the same rule.
							if(thisMatch && q.title != null)
							{					
								String title = c.getString(titleCol);
								thisMatch = title != null && GlobMatcher.matches(q.title, title);
							}
							
							if(thisMatch && q.location != null)
							{					
								String calWhere = c.getString(locationCol);
								thisMatch = calWhere != null && GlobMatcher.matches(q.location, calWhere);
							}					

							if(thisMatch && q.description != null)
							{					
								String desc = c.getString(descCol);
								thisMatch = desc != null && GlobMatcher.matches(q.description, desc);
							}

							if(thisMatch)
							{
								int availability = c.getInt(availabilityCol);
								AppLog.debug("MyCal", "cal entry available: " + availability + " user option " + q.availability);
								// A query availability of 0 or below accepts any row; otherwise
								// the value minus one must equal the row's, so 1 matches busy (0)
								// and 2 matches free (1).
								thisMatch = q.availability <= 0 || (q.availability - 1) == availability;
							}
						}
						
						if(thisMatch)
						{
							res[i] = true;
						}
					}
					
				}
				
				c.moveToNext();
			}
			
			c.close();
		}

		return res;
	}

	public final boolean isObserving()
	{
		return observer != null;
	}

}
