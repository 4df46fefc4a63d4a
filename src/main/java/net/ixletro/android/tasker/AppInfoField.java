package net.ixletro.android.tasker;

/**
 * The app and calendar facts a Test action can read (TestAppHelper).
 */
public enum AppInfoField {
    /**
     * Package facts come first, then the calendar event facts (Cal*).
     */
    PackageName,
    PackageVersion,
    PackageVersionLabel,
    CalCal,
    CalTitle,
    CalDescr,
    CalLocation,
    CalStart,
    CalEnd,
    CalAllDay,
    CalAvail
}
