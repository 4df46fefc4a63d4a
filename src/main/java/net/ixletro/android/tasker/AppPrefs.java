package net.ixletro.android.tasker;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's preferences and small shared utilities.
 */
public final class AppPrefs {

    private AppPrefs() {
    }

    /** The app's main preferences. */
    public static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The SDK level of the system the app runs on. */
    public static int sdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** True for null or no elements. */
    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    /** True for null or no elements. */
    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }

    /** The second preferences file (install stamps and first-run flags). */
    public static SharedPreferences getSecondaryPrefs(Context ctx) {
        return ctx.getSharedPreferences(AppConstants.SECONDARY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Switches the monitor service's component on or off as its setting says. */
    public static void prepareServices(Context ctx) {
        PackageUtils.setComponentEnabled(ctx, MonitorService.class.getName(), MonitorService.isEnabled(ctx));
    }

    /** True when a service of the app with that class name is running. */
    public static boolean isServiceRunning(Context ctx, String className) {
        ActivityManager am = (ActivityManager) ServiceLocator.getService(ctx, Context.ACTIVITY_SERVICE, "AppPrefs", "isServiceRunning");
        if (am != null) {
            // The list may hold other apps' services, so both the package and the class must
            // match.
            for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE))
                if (info.service.getPackageName().equals(ctx.getPackageName()) && info.service.getClassName().equals(className))
                    return true;
        }
        return false;
    }

    /** A package name from a path-like spec: surrounding blanks and dots dropped. */
    public static String toPackageName(String spec) {
        // spec must not be null. Only leading and trailing dots are dropped, so " .com.foo. "
        // gives "com.foo". A spec of only dots gives "".
        String s = spec.trim();
        int start = 0;
        int end = s.length();
        while (start < end && s.charAt(start) == '.')
            start++;
        while (end > start && s.charAt(end - 1) == '.')
            end--;
        return s.substring(start, end);
    }

    /** The root of external storage, or null when none is mounted. */
    public static File getExternalStorageDir() {
        // Null also when storage is mounted read-only or is absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory() : null;
    }

    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean ensureDir(File dir) {
        // mkdirs gives false for a folder that already exists, so its result is ignored and
        // isDirectory decides.
        dir.mkdirs();
        return dir.isDirectory();
    }

    /** Copies all of in to out and closes both; true on success. */
    public static boolean copyStream(InputStream in, OutputStream out) {
        boolean ok = false;
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) != -1; )
                out.write(buf, 0, n);
            out.flush();
            ok = true;
        } catch (IOException e) {
            AppLog.warn("AppPrefs", "copyStream: " + e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                AppLog.debug("AppPrefs", "copyStream close: " + e);
            }
            try {
                out.close();
            } catch (IOException e) {
                AppLog.warn("AppPrefs", "copyStream close: " + e);
                ok = false;
            }
        }
        return ok;
    }

    /** The int the string holds, or null when it holds none. */
    public static Integer parseInteger(String s) {
        if (s == null)
            return null;
        try {
            // An optional sign is accepted. Blanks around the digits, or a value beyond int range,
            // give null.
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Index of the value in the array, or -1. */
    public static int indexOf(int value, int[] array) {
        // array must not be null; the first match wins.
        for (int i = 0; i < array.length; i++)
            if (array[i] == value)
                return i;
        return -1;
    }

    public static ArrayList toArrayList(Collection c) {
        return new ArrayList(c);
    }

    /** Sorts the list; a comparator failure is logged with the caller's tag and site. */
    public static void sortWith(List list, Comparator cmp, String tag, String where) {
        try {
            // A comparator that throws, or breaks its contract, is logged rather than thrown, and
            // the list may then be left unsorted.
            Collections.sort(list, cmp);
        } catch (Exception e) {
            AppLog.logException(tag, where + ": sort", e);
        }
    }

    public static String joinList(String sep, List list) {
        return TextUtils.join(sep, list);
    }

    public static String joinWithChar(List list, char sep) {
        return TextUtils.join(String.valueOf(sep), list);
    }

    /** Whether the device has a sensor of the type. */
    public static boolean hasSensor(Context ctx, int type) {
        SensorManager sm = (SensorManager) ServiceLocator.getService(ctx, Context.SENSOR_SERVICE, "AppPrefs", "hasSensor");
        return sm != null && sm.getDefaultSensor(type) != null;
    }

    /** The folder with links resolved, or as given when that fails. */
    public static File resolveDir(File dir) {
        try {
            // getCanonicalFile does I/O and can throw; on any failure the given path is returned.
            return dir.getCanonicalFile();
        } catch (Exception e) {
            return dir;
        }
    }

    /** The input method in use, or null. */
    public static InputMethodInfo getCurrentInputMethod(Context ctx) {
        // The setting holds the id of the current input method, which is looked up in the
        // installed list.
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        InputMethodManager imm = (InputMethodManager) ServiceLocator.getService(ctx, Context.INPUT_METHOD_SERVICE, "AppPrefs", "curIM");
        if (id != null && imm != null) {
            for (InputMethodInfo info : imm.getInputMethodList())
                if (id.equals(info.getId()))
                    return info;
        }
        return null;
    }

    /**
     * The global setting named by the app string nameId (the app's own context resolves it), 0 when
     * it is not set.
     */
    public static int getSettingInt(ContentResolver cr, int nameId) {
        // The name is resolved with the application's context, not with cr's owner.
        // Settings.Global is used when available, else Settings.System.
        String name = ResourceStrings.get(ActivityThread.currentApplication(), nameId);
        if (GlobalSettingsReflect.isGlobalSettingsAvailable())
            return GlobalSettingsReflect.getGlobalInt(cr, name);
        return getSystemSettingInt(cr, name);
    }

    /** The system setting, 0 when it is not set. */
    public static int getSystemSettingInt(ContentResolver cr, String name) {
        return Settings.System.getInt(cr, name, 0);
    }

    /** An IPv4 address as WifiInfo gives it (first byte lowest) in dotted form. */
    public static String formatIp(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >>> 24) & 0xff);
    }

    /** The Wi-Fi channel of a frequency in MHz (2.4 and 5 GHz bands), -1 outside them. */
    public static int frequencyToChannel(float mhz) {
        // Rounded first, so 2411.6 counts as 2412. Examples: 2412 gives 1, 2472 gives 13, 2484
        // gives 14, 5180 gives 36. Between the bands the result is -1.
        int f = Math.round(mhz);
        if (f == 2484)
            return 14;
        if (f >= 2412 && f < 2484)
            return (f - 2407) / 5;
        if (f >= 5000 && f <= 5900)
            return (f - 5000) / 5;
        return -1;
    }

    /** BluetoothAdapter.getDefaultAdapter is deprecated from SDK 31, where BluetoothManager gives it. */
    public static boolean avoidDefaultAdapter() {
        return sdkVersion() >= Build.VERSION_CODES.S;
    }

    /** Battery percentage from a BATTERY_CHANGED intent's extras. */
    public static int getBatteryLevel(Bundle extras) {
        // Example: level 150 and scale 200 give 75. A missing level gives -1. A zero or negative
        // scale returns the level unscaled.
        int level = extras.getInt("level", -1);
        int scale = extras.getInt("scale", 100);
        return scale > 0 && level >= 0 ? level * 100 / scale : level;
    }

    /** Shows the app string, formatted with the args, as a long toast. */
    public static void showToast(Context ctx, int id, Object[] args) {
        Toast.makeText(ctx, ResourceStrings.format(ctx, id, args), Toast.LENGTH_LONG).show();
    }

    public static void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) ServiceLocator.getService(editText.getContext(),
                Context.INPUT_METHOD_SERVICE, "AppPrefs", "showKeyboard");
        if (imm != null)
            imm.showSoftInput(editText, 0);
    }

    /** Puts the text in place of the field's selection, or at the cursor. */
    public static void insertText(EditText editText, String text) {
        // The selection ends may come in either order, or be -1 when there is no selection. Both
        // are clamped to 0 and ordered, so with no cursor the text goes at the start.
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        editText.getText().replace(start, end, text);
    }

    /** Stream to the time of the app's own last volume change, so it is not taken for the user's. */
    static final java.util.Map<Integer, Long> ownVolumeChanges = new java.util.HashMap<Integer, Long>();

    /** Marks the coming volume change of the stream as the app's own. */
    public static void flagVolumeChange(Context ctx, int stream) {
        synchronized (ownVolumeChanges) {
            // Locked on the map itself; any reader must hold the same lock.
            ownVolumeChanges.put(stream, System.currentTimeMillis());
        }
    }

    /** A readable form of a setting value: "continuous-picture" gives "Continuous Picture". */
    public static String toDisplayName(String value) {
        StringBuilder sb = new StringBuilder();
        // Splits on hyphens and underscores, and skips the empty pieces that doubled or edge
        // separators leave. Only first letters are raised, so "auto_HDR" gives "Auto HDR".
        for (String word : value.split("[-_]")) {
            if (word.length() == 0)
                continue;
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    /** The list's items separated by commas, for logging; "null" for no list. */
    public static String listToString(List list) {
        return list == null ? "null" : TextUtils.join(",", list);
    }

    /** The whole number of seconds the spec holds, or null when it holds none. */
    public static Long parseSeconds(String spec) {
        if (spec == null)
            return null;
        try {
            // Blanks around the number are allowed. Fractions such as "1.5" give null.
            return Long.valueOf(spec.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A copy of the bitmap turned by the degrees, or null when it cannot be made. */
    public static Bitmap rotateBitmap(Bitmap bm, int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        try {
            // Out of memory is caught too, since the turned copy needs a second bitmap of about
            // the same size. Filter true smooths it.
            return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (RuntimeException | OutOfMemoryError e) {
            AppLog.warn("AppPrefs", "rotateBitmap: " + e);
            return null;
        }
    }

    /** Index of the object in the list, or -1. */
    public static int indexOf(Object o, List list) {
        return list.indexOf(o);
    }

    /** Closes the stream if there is one; a failure to close is logged. */
    public static void closeQuietly(java.io.Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            AppLog.debug("AppPrefs", "close: " + e);
        }
    }

    /** Index of the string in the array, or -1. */
    public static int indexInArray(String value, String[] array) {
        // array and its elements must not be null. A null value matches nothing.
        for (int i = 0; i < array.length; i++)
            if (array[i].equals(value))
                return i;
        return -1;
    }

    /** The language of the app's current locale, such as "en". */
    public static String getLanguage(Context ctx) {
        return ctx.getResources().getConfiguration().locale.getLanguage();
    }

    /** The file's text (UTF-8), null when it cannot be read. */
    public static String readFile(File file) {
        try {
            // Reads the whole file into memory at once. java.nio.file needs SDK 26 or later.
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            AppLog.warn("AppPrefs", "readFile " + file + ": " + e);
            return null;
        }
    }

    /** The text of cs, null for null. */
    public static String toText(CharSequence cs) {
        return cs == null ? null : cs.toString();
    }

    /** The stored display width ("width"), or def when none is stored. */
    public static int getWidthOrDefault(Context ctx, int def) {
        // A value of another type under the key makes getInt throw ClassCastException.
        return getPrefs(ctx).getInt("width", def);
    }

    /** The stored display height ("height"), or def when none is stored. */
    public static int getHeightOrDefault(Context ctx, int def) {
        return getPrefs(ctx).getInt("height", def);
    }

    public static boolean isRightToLeft() {
        return android.text.TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault()) == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    /** A screen of the large size class or more. */
    public static boolean isTablet(Context ctx) {
        // Size classes rise from small through normal and large to xlarge, so xlarge passes too.
        return (ctx.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Marks line (from 1) of the row's text field: selects it and flags the field with the number. */
    public static void setRowError(android.view.View row, int line) {
        // Only a field tagged "arg" is marked; rows without one are left as they are.
        EditText et = (EditText) row.findViewWithTag("arg");
        if (et == null)
            return;
        String text = et.getText().toString();
        int start = 0;
        for (int i = 1; i < line && text.indexOf('\n', start) >= 0; i++)
            start = text.indexOf('\n', start) + 1;
        int end = text.indexOf('\n', start);
        et.setSelection(start, end < 0 ? text.length() : end);
        et.setError(Integer.toString(line));
    }

    public static void showMessage(Context ctx, String text, Object[] args) {
        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context ctx, int id, Object[] args) {
        showToast(ctx, id, args);
    }

    public static void showError(Context ctx, int id, Object[] args) {
        showToast(ctx, id, args);
    }
}
