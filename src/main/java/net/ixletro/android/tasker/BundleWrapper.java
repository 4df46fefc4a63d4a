package net.ixletro.android.tasker;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * A Bundle with typed access. Its stored form is JSON text: an object whose members are the
 * bundle's keys, with strings, numbers, booleans and nested objects for nested bundles. A list is
 * stored as keys made by indexedKey ("act0", "act1", ...).
 */
public class BundleWrapper {

    private static final String TAG = "BW";

    private final Bundle bundle;

    public BundleWrapper(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Reads the stored form from a file; a missing or unreadable file gives an empty bundle. */
    public BundleWrapper(File file) {
        Bundle b = new Bundle();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reads up to the length known at open. If the file is shorter, reading stops at its
            // end and only the bytes read are parsed.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0)
                    break;
                n += r;
            }
            b = toBundle(new JSONObject(new String(data, 0, n, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            AppLog.warn(TAG, "read " + file + ": " + e);
        } catch (JSONException e) {
            AppLog.warn(TAG, "parse " + file + ": " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    AppLog.debug(TAG, "close: " + e);
                }
            }
        }
        bundle = b;
    }

    private static Bundle toBundle(JSONObject o) throws JSONException {
        Bundle b = new Bundle();
        // Numbers keep their parsed type: small whole numbers become int, larger ones long,
        // fractions double. JSON nulls and arrays are skipped with a warning.
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            Object v = o.get(key);
            if (v instanceof JSONObject)
                b.putBundle(key, toBundle((JSONObject) v));
            else if (v instanceof Integer)
                b.putInt(key, (Integer) v);
            else if (v instanceof Long)
                b.putLong(key, (Long) v);
            else if (v instanceof Number)
                b.putDouble(key, ((Number) v).doubleValue());
            else if (v instanceof Boolean)
                b.putBoolean(key, (Boolean) v);
            else if (v instanceof String)
                b.putString(key, (String) v);
            else
                AppLog.warn(TAG, "skip value of " + key + ": " + v);
        }
        return b;
    }

    /** The key of item i of the list stored under prefix. */
    public static String indexedKey(String prefix, int i) {
        // Example: indexedKey("act", 2) gives "act2".
        return prefix + i;
    }

    public boolean isEmpty() {
        return bundle.isEmpty();
    }

    public boolean has(String key) {
        return bundle.containsKey(key);
    }

    public int getInt(String key) {
        return bundle.getInt(key);
    }

    public boolean getBoolean(String key) {
        return bundle.getBoolean(key);
    }

    public String getString(String key) {
        return bundle.getString(prefix + key);
    }

    /** The nested bundle under key, or null when there is none. */
    public BundleWrapper getBundle(String key) {
        Bundle b = bundle.getBundle(key);
        return b == null ? null : new BundleWrapper(b);
    }

    /** The wrapped Bundle. */
    public Bundle toBundle() {
        return bundle;
    }

    /** Reads the stored form from text; text that does not parse gives an empty bundle. */
    public BundleWrapper(String text) {
        Bundle b = new Bundle();
        try {
            b = toBundle(new JSONObject(text));
        } catch (JSONException e) {
            AppLog.warn(TAG, "parse: " + e.getMessage());
        }
        bundle = b;
    }

    /**
     * Empty means keys are used as given.
     */
    private String prefix = "";

    /** Later getString, putString and containsKey calls name keys under the prefix. */
    public void setPrefix(String prefix) {
        // Null is stored as "", so keys never get a "null" prefix.
        this.prefix = prefix == null ? "" : prefix;
    }

    public boolean containsKey(String key) {
        return bundle.containsKey(prefix + key);
    }

    public void putString(String key, String value) {
        bundle.putString(prefix + key, value);
    }

    public void putInt(String key, int value) {
        bundle.putInt(prefix + key, value);
    }

    /** Stores a packed value: a nested BundleWrapper, or a string. */
    public void put(String key, Object value) {
        // Any other value must be a String or null, else the cast throws ClassCastException.
        if (value instanceof BundleWrapper)
            bundle.putBundle(prefix + key, ((BundleWrapper) value).bundle);
        else
            bundle.putString(prefix + key, (String) value);
    }

    /** The version of the writer of the data, "v"; 0 when absent. */
    public int getVersion() {
        // Read without the prefix.
        return bundle.getInt("v");
    }

    /** Writes the stored form to the file; false, logged, when it cannot be written. */
    public boolean write(File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The whole bundle is written, whatever the prefix, and the file's old content is
                // replaced.
                out.write(toJson(bundle).toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException | JSONException e) {
            AppLog.warn(TAG, "write " + file + ": " + e);
            return false;
        }
    }

    /**
     * Values JSON cannot hold are left out and lost on reading back. A whole long or double reads
     * back as int when it fits, so 2.0 returns as 2.
     */
    private static JSONObject toJson(Bundle b) throws JSONException {
        JSONObject o = new JSONObject();
        for (String key : b.keySet()) {
            Object v = b.get(key);
            if (v instanceof Bundle)
                o.put(key, toJson((Bundle) v));
            else if (v instanceof String || v instanceof Number || v instanceof Boolean)
                o.put(key, v);
            else
                AppLog.warn(TAG, "skip value of " + key + ": " + v);
        }
        return o;
    }
}
