package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The image picker.
 */
public class ImageSelect extends Activity {

    /** The file path of a content URI (its media DATA column), or null when it has none. */
    public static String getPathFromUri(ContentResolver cr, Uri uri) {
        String path = null;
        Cursor c = cr.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        if (c != null) {
            if (c.moveToFirst())
                path = c.getString(0);
            c.close();
        }
        return path;
    }
}
