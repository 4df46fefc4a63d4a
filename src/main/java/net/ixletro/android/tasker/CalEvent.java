package net.ixletro.android.tasker;

/**
 * A calendar event, or a query for one (null fields match anything). Times are epoch seconds.
 */
public final class CalEvent {

    public String title;
    public String location;
    public String description;
    /** As stored by the provider for an event; for a query 0 = any, else the stored value + 1. */
    public int availability;
    public int allDay;
    /** "Source:Name", e.g. "Google:Work". */
    public String calendar;
    /**
     * Epoch seconds, not the milliseconds the calendar provider uses.
     */
    public long startSeconds;
    public long endSeconds;

    /**
     * Start and end are not set here and stay 0 until assigned.
     */
    public CalEvent(String title, String location, String description, int availability, int allDay, String calendar) {
        this.title = title;
        this.location = location;
        this.description = description;
        this.availability = availability;
        this.allDay = allDay;
        this.calendar = calendar;
    }
}
