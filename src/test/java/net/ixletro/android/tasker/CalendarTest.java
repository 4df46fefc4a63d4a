package net.ixletro.android.tasker;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * The URI the helper's observer must be registered on; tests count observers there.
     */
    private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");

    /** Calendar provider: calendars (name, id), instances in a time range, events insert. */
    public static class FakeCal extends ContentProvider {
        /**
         * Rows are returned unchanged, so each must match the query's projection in length and
         * order: name, then id.
         */
        static final List<Object[]> calendars = new ArrayList<Object[]>();
        /** title, eventLocation, description, availability, calendar_id, begin, end, allDay */
        static final List<Object[]> instances = new ArrayList<Object[]>();
        /**
         * insert gives ids 1, 2, ... in insert order.
         */
        static final List<ContentValues> inserted = new ArrayList<ContentValues>();
        static final String[] COLS = {"title", "eventLocation", "description", "availability", "calendar_id", "begin", "end", "allDay"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            List<String> path = uri.getPathSegments();
            MatrixCursor c = new MatrixCursor(projection);
            // Any path other than "calendars" is read as an instances query with begin in segment
            // 2 and end in segment 3, as in instances/when/<begin>/<end>.
            if (path.get(0).equals("calendars")) {
                for (Object[] cal : calendars)
                    c.addRow(cal);
                return c;
            }
            long from = Long.parseLong(path.get(2));
            long to = Long.parseLong(path.get(3));
            List<Object[]> rows = new ArrayList<Object[]>(instances);
            // Rows are ordered by begin ascending, reversed for "begin DESC"; the sort order must
            // be non-null.
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    return Long.compare((Long) a[5], (Long) b[5]);
                }
            });
            if (order.startsWith("begin DESC"))
                Collections.reverse(rows);
            for (Object[] row : rows) {
                // Keeps every instance that overlaps from..to; one touching either end counts.
                if ((Long) row[5] > to || (Long) row[6] < from)
                    continue;
                Object[] out = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    out[i] = row[Arrays.asList(COLS).indexOf(projection[i])];
                c.addRow(out);
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private Application ctx;
    private ContentResolver cr;
    private TimeZone savedZone;
    private long now;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        // A fixed zone two hours ahead of UTC, so results don't depend on the machine.
        // insertedEventStartsOnTheNextWholeMinute expects this zone in the event, and tearDown
        // puts the old zone back.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-2"));
        ctx = RuntimeEnvironment.getApplication();
        cr = ctx.getContentResolver();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.android.calendar";
        // The package shows as installed, but the provider is registered only by provider(), so
        // errorPaths can run without it.
        shadowOf(ctx.getPackageManager()).installPackage(pi);
        FakeCal.calendars.clear();
        FakeCal.instances.clear();
        // The lists are static and also used by CameraToolsTest, so each test starts from empty.
        FakeCal.inserted.clear();
        // Calendar "Work" has id 3; event() stores its calendar_id as the text "3".
        FakeCal.calendars.add(new Object[]{"Work", 3L});
        now = System.currentTimeMillis();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private void provider() {
        Robolectric.setupContentProvider(FakeCal.class, "com.android.calendar");
    }

    private void event(String title, String where, int availability, long begin, long end) {
        // Every event has description "d", calendar 3 and is not all-day.
        FakeCal.instances.add(new Object[]{title, where, "d", availability, "3", begin, end, 0});
    }

    private static CalEvent query(String title, String calendar, int availability) {
        // Only title, availability and calendar vary in these tests; the other fields stay null or
        // 0.
        return new CalEvent(title, null, null, availability, 0, calendar);
    }

    @Test
    public void eventsInProgressAreReadAndMatched() {
        provider();
        event("Meet", "Room", 0, now - 5 * 60000L, now + 30 * 60000L);
        // Takes seconds, not milliseconds.
        List<CalEvent> events = CalendarHelper.getUpcomingEvents(ctx, now / 1000L);
        assertEquals(1, events.size());
        // Calendar names are reported with the prefix "Google:".
        assertEquals("Google:Work", events.get(0).calendar);
        assertEquals("Meet", TaskerVariables.getStringValue(ctx, "%CALTITLE"));
        assertEquals("Room", TaskerVariables.getStringValue(ctx, "%CALLOC"));
        boolean[] hits = new CalendarHelper(cr, 0).checkCurrentEvents(ctx,
                new CalEvent[]{query("Me*", "Google:*", 0), query("Me*", "Google:Home", 0), query(null, "", 1)});
        // A null title and an empty calendar match any event. Availability option 1 matches the
        // stored 0.
        assertArrayEquals(new boolean[]{true, false, true}, hits);
    }

    @Test
    public void nextBoundaryIsJustAfterTheNextStart() {
        provider();
        // The next whole minute plus one hour: now 10:17:25.300 gives start 11:17:00.000.
        long start = now - now % 60000L + 3600000L;
        event("Later", null, 0, start, start + 3600000L);
        // The boundary is 1 ms after the start.
        assertEquals(start + 1, new CalendarHelper(cr, 0).getNextEventTime(ctx));
        // a running event ending first: its end, rounded up to the minute
        event("Now", null, 0, now - 60000L, start - 1800000L + 30000L);
        // The end is start - 29:30, which is rounded up to start - 29:00 (start - 1800000 +
        // 60000), plus 1 ms.
        assertEquals(start - 1800000L + 60001L, new CalendarHelper(cr, 0).getNextEventTime(ctx));
    }

    @Test
    public void calendarChangeReachesTheHandlerAfterFiveSeconds() {
        provider();
        final List<Message> got = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy, because the looper recycles msg once handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };
        CalendarHelper helper = new CalendarHelper(cr, 0);
        helper.startUpdates(handler, ctx);
        assertEquals(1, shadowOf(cr).getContentObservers(EVENTS).size());
        cr.notifyChange(Uri.withAppendedPath(EVENTS, "7"), null);
        // Two changes within the wait still yield only one message.
        cr.notifyChange(EVENTS, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(got.isEmpty());
        // While the message is pending, the wake lock for id 0 is held.
        assertTrue(WakeLockManager.isHeld(CalendarHelper.calUpdateTag(0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, got.size());
        // The test's own handler doesn't release the lock, so the test does.
        WakeLockManager.release(ctx, CalendarHelper.calUpdateTag(0));
        helper.stopUpdates();
        assertFalse(helper.isObserving());
        // stopUpdates unregisters the observer.
        assertTrue(shadowOf(cr).getContentObservers(EVENTS).isEmpty());
    }

    @Test
    public void calendarNamesAndSuggestions() {
        provider();
        FakeCal.calendars.add(new Object[]{"Home", 4L});
        event("Meet", "Room", 0, now + 60000L, now + 120000L);
        event("Gym", "Club", 0, now + 180000L, now + 240000L);
        // Moves "Gym" to calendar 4 (column 4 is calendar_id).
        FakeCal.instances.get(1)[4] = "4";
        Map<String, String> map = CalendarHelper.getCalendarNameMap(cr, 0, true, true);
        assertEquals("3", map.get("Google:Work"));
        // %CALS has one name per line in no fixed order, so the names are sorted before comparing.
        List<String> names = new ArrayList<String>(Arrays.asList(TaskerVariables.getStringValue(ctx, "%CALS").split("\n")));
        Collections.sort(names);
        assertEquals(Arrays.asList("Google:Home", "Google:Work"), names);
        assertEquals(Arrays.asList("Meet"), CalendarHelper.queryCalendarEventNames(cr, "Google:W*"));
        // With a null calendar, the locations of all events come back in begin order.
        assertEquals(Arrays.asList("Room", "Club"), CalendarHelper.queryEventNamesAll(cr, null));
    }

    @Test
    public void insertedEventStartsOnTheNextWholeMinute() {
        provider();
        // Start 90 s, duration 600 s.
        assertTrue(CalendarHelper.insertEvent(cr, 90L, 600L, "Google:Work", "T", "D", "Here", true, false));
        ContentValues v = FakeCal.inserted.get(0);
        assertEquals("3", v.getAsString("calendar_id"));
        // 90 s rounded up to the next whole minute is 120 s, or 120000 ms.
        assertEquals(120000L, (long) v.getAsLong("dtstart"));
        // 120000 + 600 × 1000 = 720000.
        assertEquals(720000L, (long) v.getAsLong("dtend"));
        assertEquals(1, (int) v.getAsInteger("availability"));
        assertEquals(1, (int) v.getAsInteger("eventStatus"));
        assertEquals(0, (int) v.getAsInteger("hasAlarm"));
        assertEquals("Etc/GMT-2", v.getAsString("eventTimezone"));
    }

    @Test
    public void dateAndTimeTextAndParsing() {
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, so 2 is March.
        cal.set(2024, 2, 5, 9, 5, 7);
        cal.set(Calendar.MILLISECOND, 45);
        assertEquals("20240305", CalendarHelper.formatIsoDate(cal));
        assertEquals("09.05.07.045", CalendarHelper.formatTimeWithMillis(cal, true));
        assertFalse(CalendarHelper.formatDate(ctx, cal).contains("/"));
        // A compact date with a dotted time; seconds become 0.
        Calendar parsed = CalendarHelper.parseDateTime(ctx, "20240315 13.05");
        assertEquals(2024, parsed.get(Calendar.YEAR));
        assertEquals(2, parsed.get(Calendar.MONTH));
        assertEquals(15, parsed.get(Calendar.DAY_OF_MONTH));
        assertEquals(13, parsed.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, parsed.get(Calendar.MINUTE));
        assertEquals(0, parsed.get(Calendar.SECOND));
        assertEquals(15, CalendarHelper.parseDateTime(ctx, "2024-03-15 3:15 pm").get(Calendar.HOUR_OF_DAY));
        // twelve o'clock: pm is noon, am is midnight of that day
        assertEquals(12, CalendarHelper.parseDateTime(ctx, "2024-03-15 12:00 pm").get(Calendar.HOUR_OF_DAY));
        Calendar midnight = CalendarHelper.parseDateTime(ctx, "2024-03-15 12:00 am");
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, midnight.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void errorPaths() {
        // no provider: no events, no matches
        assertTrue(CalendarHelper.getUpcomingEvents(ctx, now / 1000L).isEmpty());
        // A null query entry yields false rather than an exception.
        assertArrayEquals(new boolean[]{false}, new CalendarHelper(cr, 0).checkCurrentEvents(ctx, new CalEvent[]{null}));
        provider();
        CalendarHelper helper = new CalendarHelper(cr, 0);
        // no events: no boundary
        assertEquals(-1L, helper.getNextEventTime(ctx));
        // availability option 2 wants a stored 1
        event("Meet", null, 0, now - 60000L, now + 60000L);
        assertArrayEquals(new boolean[]{false}, helper.checkCurrentEvents(ctx, new CalEvent[]{query(null, null, 2)}));
        // stop when not observing
        helper.stopUpdates();
        assertFalse(helper.isObserving());
        // a calendar without a name is left out
        FakeCal.calendars.add(new Object[]{"", 4L});
        // Only "Work" is left, because the calendar with an empty name is dropped.
        assertEquals(1, CalendarHelper.getCalendarNameMap(cr, 0, false, false).size());
        // unknown calendar
        assertFalse(CalendarHelper.insertEvent(cr, 90L, 600L, "Google:Nope", "T", "D", "Here", true, false));
        assertTrue(FakeCal.inserted.isEmpty());
        // four parts
        assertNull(CalendarHelper.parseDateTime(ctx, "2024 1 2 3"));
    }
}
