package net.ixletro.android.tasker;

/**
 * Help of the editors of items with arguments.
 */
public final class HasArgsEdit {

    private HasArgsEdit() {
    }

    /** The help page of a spec's file name, under the folder of its kind of feature. */
    public static String helpFilePath(String featureFile, String fileName) {
        // For example, "act" and "wait" give "act/wait.html".
        return featureFile + "/" + fileName + ".html";
    }
}
