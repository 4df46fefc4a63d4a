package net.ixletro.android.tasker;

/**
 * An app named by its package, which must be installed.
 */
public class AppItem extends Requirements {

    private final String packageName;

    public AppItem(String packageName) {
        this.packageName = packageName;
    }

    public boolean hasPackageName() {
        // Both null and empty count as no package.
        return packageName != null && packageName.length() > 0;
    }

    public String getPackageName() {
        return packageName;
    }
}
