package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The help pages: shipped as assets under help/LANGUAGE/, read as files from the app's files.
 */
public final class HTMLView {

    private static final String TAG = "HTMLView";
    private static final String HELP = "help";

    /**
     * Set by unpackHelp; getHelpDir builds its paths under it.
     */
    private static File helpRoot;

    private HTMLView() {
    }

    /** The folder of the help pages of the language; unpackHelp must have run for it to exist. */
    public static File getHelpDir(String language) {
        return new File(helpRoot, language);
    }

    /** Copies the help pages into the app's files, keeping the pages already there. */
    public static void unpackHelp(Context ctx) {
        helpRoot = new File(ctx.getFilesDir(), HELP);
        copyAssets(ctx.getAssets(), HELP, helpRoot);
    }

    private static void copyAssets(AssetManager am, String path, File dest) {
        try {
            String[] names = am.list(path);
            // An asset path with no entries is taken to be a file, and one with entries is a
            // folder to walk.
            if (names == null || names.length == 0) {
                // Only missing files are copied, and the parent folder is made first.
                if (!dest.exists() && AppPrefs.ensureDir(dest.getParentFile()))
                    AppPrefs.copyStream(am.open(path), new FileOutputStream(dest));
            } else {
                for (String name : names)
                    copyAssets(am, path + "/" + name, new File(dest, name));
            }
        } catch (IOException e) {
            // Each file and folder has its own try, so one failure is logged and its siblings
            // still copy.
            AppLog.warn(TAG, "copy " + path + ": " + e);
        }
    }
}
