package net.ixletro.android.tasker;

import java.util.Comparator;

/**
 * Orders variable names naturally: names differing only in their number suffix by that number.
 */
final class NatNameComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        // Raw Comparator: an argument that is not a String throws ClassCastException.
        return TaskerVariables.compareNatural((String) a, (String) b);
    }
}
