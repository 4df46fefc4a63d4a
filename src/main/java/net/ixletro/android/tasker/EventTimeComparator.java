package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders calendar events by start time, earliest first.
 */
final class EventTimeComparator implements Comparator<CalEvent> {

    @Override
    public int compare(CalEvent a, CalEvent b) {
        // Compares rather than subtracts, so large times cannot overflow. Equal start times give
        // 0, so a stable sort keeps their order.
        return a.startSeconds < b.startSeconds ? -1 : (a.startSeconds == b.startSeconds ? 0 : 1);
    }
}
