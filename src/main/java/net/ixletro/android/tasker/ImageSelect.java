package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Picks an image: hands the pick to the system's image chooser and returns the chosen image's
 * Uri as the result's data. The int that createIntent takes (which image sources the caller
 * allows) goes along as EXTRA_SOURCES.
 */
public class ImageSelect extends Activity {
    public static final String EXTRA_SOURCES = "sources";
    static final int REQUEST_IMAGE = 1;

    public static Intent createIntent(Context c, int sources) {
        return new Intent(c, ImageSelect.class).putExtra(EXTRA_SOURCES, sources);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Saved state means the activity was recreated, so launching the chooser again here would
        // open a second one.
        if (b == null)
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent intent) {
        // Anything but an OK result carrying a Uri counts as cancelled.
        if (result == RESULT_OK && intent != null && intent.getData() != null)
            setResult(RESULT_OK, new Intent().setData(intent.getData()));
        else
            setResult(RESULT_CANCELED);
        // Finished on every path, so the caller always gets a result.
        finish();
    }

    /** The file path of a content URI (its media DATA column), or null when it has none. */
    public static String getPathFromUri(android.content.ContentResolver cr, android.net.Uri uri) {
        String path = null;
        // The query may return a null cursor, and an empty cursor leaves the path null.
        android.database.Cursor c = cr.query(uri, new String[] { android.provider.MediaStore.MediaColumns.DATA }, null, null, null);
        if (c != null) {
            if (c.moveToFirst())
                path = c.getString(0);
            c.close();
        }
        return path;
    }
}
