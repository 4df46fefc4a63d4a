package net.ixletro.android.tasker;

/**
 * The profile of a project built as its own app: the task run at launch and the packages that
 * the app holds itself. Stored form: "launch" (task id) and packages under "pkg0", "pkg1", ...
 */
public class Profile {

    private final BundleWrapper data;

    public Profile(BundleWrapper data) {
        this.data = data;
    }

    /** The id of the task run at launch, or -1 when none is set. */
    public int getLaunchTaskId() {
        return data.has("launch") ? data.getInt("launch") : -1;
    }

    public boolean includesPackage(String packageName) {
        for (int i = 0; data.has(BundleWrapper.indexedKey("pkg", i)); i++)
            if (data.getString(BundleWrapper.indexedKey("pkg", i)).equals(packageName))
                return true;
        return false;
    }
}
