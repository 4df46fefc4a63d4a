/*
 * Keeps the app's variables. Names start with %. Local names live in a Bundle that the caller
 * passes in. Global names live in one private SharedPreferences file. A fixed table of built-in
 * names have values that getBuiltInValue computes live from system services, falling back to the
 * stored value. expandVars finds references in text with three regexes and replaces them, handling
 * %% indirection and array ranges such as %arr(2:5) through resolvePrefix, expandArrayRange and
 * getValueOrDefault. An array is stored as one variable per element, the name plus an integer
 * index, so the array helpers scan keys for that prefix followed by a number. Setting or clearing
 * a variable sends internal and package broadcasts, and scanning actions records which monitored
 * built-ins are in use in a shared static index set.
 */
package net.ixletro.android.tasker;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so every caller in the process shares one active-index set, one
 * cached-value table, one recorded track title and the last location readings.
 */
public final class TaskerVariables {

    /**
     * Every variable name starts with this character; setVar ignores names that don't, and a
     * doubled prefix marks indirection, as tested by isEscapedPrefix.
     */
    public static final char PREFIX_CHAR = '%';

    /**
     * Indexed by TelephonyManager.getSimState(); the %SIMSTATE branch of getBuiltInValue returns
     * the entry at that position, so 5 reads as ready, and values outside 0 to 5 fall back to the
     * default.
     */
    static final private String[] SIM_STATES =
            new String[] {"unknown", "absent", "pinrequired", "pukrequired", "netlocked", "ready"};

    /**
     * Maps each volume variable name to its AudioManager stream. getBuiltInValue reads the stream
     * volume for these names, and getVolumeVarName does the reverse lookup. The map is raw, so
     * values come back as Object and are cast to Integer.
     */
    static final private Map VOLUME_STREAMS = new HashMap();

    /**
     * Previous location readings seen by updateGpsLocation and updateNetLocation; comparing a new
     * reading with these decides which location variables are announced as changed.
     */
    private static Location lastGpsFix = null;
    private static Location lastNetFix = null;
    /**
     * Added to the GPS reading time for %LOCTMS. Long.MAX_VALUE means the offset is not yet known,
     * and then %LOCTMS yields the default. It is volatile because setTimeOffset writes it without
     * synchronisation.
     */
    private static volatile long timeOffset = Long.MAX_VALUE;

    /**
     * One or more % followed by at least three word characters, where the first and last may not
     * be underscores: %abc and %a_c match in full, %ab and %abc_ do not. The [\w0-9] classes are
     * the same as \w.
     */
    private static Pattern VAR_PATTERN = Pattern.compile("%+[\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]]", 0);
    /**
     * VAR_PATTERN plus an optional bracket suffix with no nested brackets, matched lazily, such as
     * %arr(2:5) or %arr(#). isValidVarName uses this pattern, so a valid name may carry such a
     * suffix.
     */
    private static Pattern ARRAY_PATTERN = Pattern.compile("%+[\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]](\\([^()]*?\\))?", 0);

    /**
     * ARRAY_PATTERN with up to two leading backslashes, so expandVars receives an escaped
     * reference as a single match and can decide whether to keep it or expand it.
     */
    private static Pattern REPLACE_PATTERN = Pattern.compile("\\\\{0,2}%+[\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]](\\([^()]*?\\))?", 0);

    static {
        VOLUME_STREAMS.put("%VOLA", AudioManager.STREAM_ALARM);
        VOLUME_STREAMS.put("%VOLC", AudioManager.STREAM_VOICE_CALL);
        VOLUME_STREAMS.put("%VOLM", AudioManager.STREAM_MUSIC);
        VOLUME_STREAMS.put("%VOLN", AudioManager.STREAM_NOTIFICATION);
        VOLUME_STREAMS.put("%VOLR", AudioManager.STREAM_RING);
        VOLUME_STREAMS.put("%VOLS", AudioManager.STREAM_SYSTEM);
        VOLUME_STREAMS.put("%VOLD", AudioManager.STREAM_DTMF);
    }

    // the position of each name is its built-in variable index
    private static final String[] VAR_NAMES = new String[] {
        "%AIR", "%AIRR", "%BATT", "%BLUE",
        "%CALS", "%CALTITLE", "%CALDESCR", "%CALLOC", "%CDATE", "%CNAME", "%CNUM", "%CTIME",
        "%CODATE", "%CODUR", "%CONAME", "%CONUM", "%COTIME",
        "%CELLID", "%CELLSIG", "%CELLSRV",
        "%CLIP", "%CPUFREQ", "%CPUGOV", "%DATE", "%DAYM", "%DAYW",
        "%DEVID", "%DEVMAN", "%DEVMOD", "%DEVPROD", "%DEVTID",
        "%BRIGHT", "%DTOUT", "%EFROM", "%ECC", "%ESUBJ", "%EDATE", "%ETIME",
        "%MEMF", "%GPS", "%HEART", "%HTTPR", "%HTTPD", "%HTTPL", "%HUMIDITY",
        "%IMETHOD", "%INTERRUPT", "%KEYG",
        "%LAPP", "%FOTO", "%LIGHT", "%LOC", "%LOCACC", "%LOCALT", "%LOCSPD", "%LOCTMS",
        "%LOCN", "%LOCNACC", "%LOCNTMS", "%MFIELD", "%MTRACK", "%MUTED",
        "%NIGHT", "%NTITLE", "%PNUM", "%PRESSURE", "%PACTIVE", "%PENABLED",  "%ROAM", "%ROOT",
        "%SCREEN", "%SDK", "%SILENT", "%SIMNUM", "%SIMSTATE", "%SPHONE", "%SPEECH",
        "%TRUN",
        "%TNET",
        "%SMSRF", "%SMSRN", "%SMSRB", "%SMSRD", "%MMSRS", "%SMSRT",
        "%TEMP", "%TIME", "%TIMEMS", "%TIMES",
        "%UIMODE", "%UPS",
        "%VOICE", "%VOLA", "%VOLC", "%VOLD", "%VOLM", "%VOLN", "%VOLR", "%VOLS", "%WIFII", "%WIFI", "%WIMAX", "%WIN"};

    /**
     * One slot per built-in, sized from VAR_NAMES; being private, it is read and written only
     * through setCachedValue and getCachedValue.
     */
    private static String[] cachedValues = new String[VAR_NAMES.length];

    /**
     * Maps a name to its position in VAR_NAMES and is filled by the static block below.
     * indexOfName and isBuiltIn depend on it, so lookups are exact and case-sensitive: %time is
     * not %TIME.
     */
    public static Map indexByName = new HashMap();
    static {
        for (int i = 0; i < VAR_NAMES.length; i++)
            indexByName.put(VAR_NAMES[i], i);
    }

    // built-in indices whose use needs monitoring
    private static int[] monitoredIndices = new int[]{
            8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 39, 40, 44, 59, 63, 60, 79, 80, 81, 82, 83, 84,
            48, 50, 65, 78, 85, 89, 102
    };

    /**
     * A subset of built-in indices. isListedBuiltIn tests membership, and addSortedVarNames walks
     * the list when includeHeavies is set. Entries are boxed Integers, so contains works with the
     * int from indexOfName through autoboxing.
     */
    static private List sortIndices = new ArrayList();

    static {
        // The order of adding matters little, because addSortedVarNames places each name by string
        // comparison; this list mainly decides which indices are included.
        sortIndices.add(0);
        sortIndices.add(3);
        sortIndices.add(8);
        sortIndices.add(9);
        sortIndices.add(10);
        sortIndices.add(11);
        for (int q = 12; q <= 16; q++)
            sortIndices.add(q);
        sortIndices.add(17);
        sortIndices.add(18);
        sortIndices.add(19);
        sortIndices.add(20);
        sortIndices.add(39);
        sortIndices.add(33);
        sortIndices.add(34);
        sortIndices.add(35);
        sortIndices.add(36);
        sortIndices.add(37);
        sortIndices.add(40);
        sortIndices.add(41);
        sortIndices.add(42);
        sortIndices.add(43);
        sortIndices.add(44);
        sortIndices.add(46);
        sortIndices.add(50);
        sortIndices.add(51);
        sortIndices.add(52);
        sortIndices.add(53);
        sortIndices.add(54);
        sortIndices.add(55);
        sortIndices.add(56);
        sortIndices.add(57);
        sortIndices.add(58);
        sortIndices.add(59);
        sortIndices.add(60);
        sortIndices.add(63);
        sortIndices.add(65);
        sortIndices.add(66);
        sortIndices.add(67);
        sortIndices.add(70);
        sortIndices.add(72);
        sortIndices.add(76);
        sortIndices.add(77);
        sortIndices.add(78);
        sortIndices.add(85);
        for (int q = 79; q <= 84; q++)
            sortIndices.add(q);
        sortIndices.add(89);
        sortIndices.add(100);
        sortIndices.add(91);
        sortIndices.add(92);
        sortIndices.add(93);
        sortIndices.add(94);
        sortIndices.add(95);
        sortIndices.add(96);
        sortIndices.add(97);
        sortIndices.add(98);
        sortIndices.add(102);
    }

    /**
     * Built-in indices that hasMonitoredVar found in scanned text. They are read through
     * getActiveIndices, isActiveIndex and the is...VarActive helpers, and removed by
     * clearActiveIndices.
     */
    private static Set activeIndices = new HashSet();
    /**
     * Null until isSignatureValid first runs; after that the result is kept for the life of the
     * process.
     */
    static private Boolean signatureOk = null;
    /**
     * The title last passed to reportTitle with isItTasker set; updateTaskerState compares %MTRACK
     * against it and forgets it when playing is reported.
     */
    private static volatile String taskerPlaying = null;

    /**
     * Scans locals (for a local name) or all stored keys (for a global name) for keys made of
     * aName plus an integer suffix. control -5 returns the lowest suffix, -6 the highest, and any
     * other value the number of such keys. With %arr1, %arr3 and %arr7 present, -5 gives 1, -6
     * gives 7 and -7 gives 3. A local name with null locals, or an array with no elements, gives
     * 0.
     */
    static public synchronized int getArrayIndexBound(Context context, String aName, int control, Bundle locals) {
        boolean local = isLocalName(aName);
        int result;
        // The lowest-index query starts at the largest int so the first element found replaces it;
        // it is turned back into 0 at the end if nothing matched.
        if (control == -5) // lowest index
            result = Integer.MAX_VALUE;
        else
            result = 0;
        // A local name with no bundle has nothing to scan, so the initial result stands.
        if (!local || (locals != null)) {
            int nameLen = aName.length();
            Set keys;
            if (local) {
                keys = locals.keySet();
            } else {
                SharedPreferences prefs = getPrefs(context);
                Map map = prefs.getAll();
                keys = map.keySet();
            }
            for (Object key : keys) {
                String vName = (String)key;
                // The length check skips the bare array name itself; only keys whose remainder
                // parses as an integer count as elements, and that includes index 0.
                if ((vName.length() > nameLen) && vName.startsWith(aName)) {
                    Integer elt = AppPrefs.parseInteger(vName.substring(nameLen));
                    if (elt != null) {
                        if (control == -5) { // lowest index
                            if (elt < result)
                                result = elt;
                        } else if (control == -6) { // highest index
                            if (elt > result)
                                result = elt;
                        } else
                            result++;
                    }
                }
            }
        }
        // No element was found for the lowest-index query, so it reports 0 like the other two
        // queries.
        if ((control == -5) && (result == Integer.MAX_VALUE))
            result = 0;
        return result;
    }

    /**
     * Removes every element that getArrayVarNames returns, meaning suffix 1 or above, from locals
     * or from prefs in one commit, and returns how many there were. The bare name and element 0
     * stay. A local name requires non-null locals.
     */
    static public synchronized int clearVarArray(Context c, String name, Bundle locals) {
        int result;
        List<String> delNames = getArrayVarNames(c, name, false, locals);
        if (delNames.size() > 0) {
            if (isLocalName(name)) {
                for (String n : delNames)
                    locals.remove(n);
            } else {
                SharedPreferences prefs = getPrefs(c);
                SharedPreferences.Editor editor = prefs.edit();
                for (String n : delNames)
                    editor.remove(n);
                editor.commit();
            }
        }
        result = delNames.size();
        return result;
    }

    /**
     * Returns the index where the trailing run of digits begins, or -1 when the string does not
     * end in a digit: abc12 gives 3, 12 gives 0, abc gives -1. compareNatural uses it to split a
     * name from its number.
     */
    static private int trailingDigitStart(String s) {
        int result;
        result = s.length();
        while ((result > 0) && Character.isDigit(s.charAt(result-1)))
            result--;
        if (result == s.length())
            result = -1;
        return result;
    }

    /**
     * Removes the final run of digits, so %arr12 becomes %arr; getExpandedVarList uses the
     * remaining length to find where the index starts.
     */
    static public String stripTrailingDigits(String s) {
        return s.replaceFirst("[0-9]+$", "");
    }

    /**
     * Looks only at the last character; an empty string throws StringIndexOutOfBoundsException, so
     * callers must pass non-empty names. getStoredNames uses it to tell array elements apart.
     */
    static public boolean endsWithDigit(String s) {
        char last = s.charAt(s.length()-1);
        return (last >= '0') && (last <= '9');
    }

    /**
     * Uses the same regex as stripTrailingDigits, so the two return identical results.
     */
    static public String stripDigitSuffix(String s) {
        return s.replaceFirst("[0-9]+$", "");
    }

    /**
     * True for any exact VAR_NAMES entry, and also for the lower-case %priority, which has no
     * index; getBuiltInValue therefore reads %priority from the store.
     */
    static public boolean isBuiltIn(String name) {
        return (indexOfName(name) != -1) || name.equals("%priority");
    }

    // local names have no upper case letters and are not all digits after the prefix
    static public boolean isLocalName(String s) {
        boolean result;

        if (s != null) {
            result = true;
            int digits = 0;
            int len = s.length();

            // The scan stops at the first upper-case letter, so %myVar is global because of its V.
            for (int cindex = 0; result && (cindex < len); cindex++) {
                char c = s.charAt(cindex);
                if (Character.isUpperCase(c))
                    result = false;
                else if (Character.isDigit(c))
                    digits++;
            }
            // The prefix is the only non-digit counted in the length, so %12 (two digits, length
            // 3) is not local while %a12 is.
            if (result && (digits == (s.length() - 1)))
                result = false;
        } else {
            AppLog.warn("Variables", "ilvn: null name");
            result = false;
        }

        return result;
    }

    /**
     * Turns arbitrary text into a name body. Each character other than an ASCII letter, digit or
     * underscore becomes _. A leading _ or digit gets an a in front, and a trailing _ gets an a
     * after. So my var! becomes my_var_ and then my_var_a, and 1x becomes a1x. No % is added, and
     * the input must be non-empty because charAt(0) is read.
     */
    static public final String toSafeName(String possiblyBad) {
        possiblyBad = possiblyBad.replaceAll("[^\\w0-9_]", "_");
        char fc = possiblyBad.charAt(0);
        if ((fc == '_') || Character.isDigit(fc))
            possiblyBad = "a" + possiblyBad;
        char lc = possiblyBad.charAt(possiblyBad.length()-1);
        if (lc == '_')
            possiblyBad += 'a';
        return possiblyBad;
    }

    static public String boolToOnOff(boolean v) { return v ? "on" : "off"; }

    /**
     * All global variables live in this one private preferences file; every global read, write and
     * key scan in this class goes through it.
     */
    static public SharedPreferences getPrefs(Context c) {
        return c.getSharedPreferences(AppConstants.VARIABLES_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Whole-string match against ARRAY_PATTERN, so a bracket suffix is allowed, and names with
     * several leading % signs also pass because the pattern accepts %+.
     */
    static public boolean isValidVarName(String possiblyBad) {
        return ARRAY_PATTERN.matcher(possiblyBad).matches();
    }

    /**
     * Accepts a plain valid name, or a name whose bracket holds #, #<, #>, <, >, a #? filter,
     * digits only, or a variable name. A range such as %arr(2:5) and an empty bracket () both give
     * false here, although expandArrayRange accepts range forms.
     */
    static public boolean isValidArrayRef(String possiblyBad) {
        boolean result;
        if (isValidVarName(possiblyBad)) {
            int braceIndex = possiblyBad.lastIndexOf("(");
            if (braceIndex != -1) {
                String index = possiblyBad.substring(braceIndex + 1, possiblyBad.length() - 1);
                result = !TextUtils.isEmpty(index) && (index.equals("#") ||
                        index.equals("#<") || index.equals("#>") ||
                        index.equals("<") || index.equals(">") ||
                        index.startsWith("#?") || TextUtils.isDigitsOnly(index) ||
                        matchesVarPattern(index));
            } else {
                result = true;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Looks up the built-in at position which; an index out of range becomes %UNKNOWNVAR through
     * getVarName, and that name is then looked up in the store.
     */
    static public synchronized String getVarValue(Context c, int which) {
        return getStringValue(c, getVarName(which));
    }

    /**
     * Says whether a built-in can be offered on this device. %LAPP is never available. %VOICE and
     * %INTERRUPT depend on their feature checks. %LIGHT, %PRESSURE, %TEMP, %HEART, %HUMIDITY and
     * %MFIELD depend on AppPrefs.hasSensor with a code per variable. Every other index is
     * available.
     */
    static public boolean isIndexAvailable(Context c, int which) {
        boolean result;
        if (which == 48)
            result = false;
        else if (which == 91)
            result = ActionCodes.isSupported(903);
        else if (which == 46)
            result = InterruptFilter.isSupported();
        else if (which == 50)
            result = AppPrefs.hasSensor(c, 5);
        else if (which == 65)
            result = AppPrefs.hasSensor(c, 6);
        else if (which == 85)
            result = AppPrefs.hasSensor(c, 13);
        else if (which == 40)
            result = AppPrefs.hasSensor(c, 21);
        else if (which == 44)
            result = AppPrefs.hasSensor(c, 12);
        else if (which == 59)
            result = AppPrefs.hasSensor(c, 2);
        else
            result = true;
        return result;
    }

    /**
     * Applies no %% resolution and computes no live built-in values. A local name reads straight
     * from locals, which must be non-null, and gives null when absent. A global name reads the
     * stored string, or an empty string when absent.
     */
    static public synchronized String getVarStringValue(Context c, String name, Bundle locals) {
        if (isLocalName(name))
            return locals.getString(name);
        return getStoredOrEmpty(c, name);
    }

    /**
     * Converts an index to a name; an index outside 0 to VAR_NAMES.length-1 logs an error and
     * returns %UNKNOWNVAR rather than throwing.
     */
    static public String getVarName(int which) {
        String result;
        if (which >= VAR_NAMES.length) {
            AppLog.error("Variables", "variable index " + which + " too large");
            result = "%UNKNOWNVAR";
        } else if (which < 0) {
            AppLog.error("Variables", "variable index " + which + " < 0");
            result = "%UNKNOWNVAR";
        } else
            result = VAR_NAMES[which];
        return result;
    }

    // resolves a single-element array reference to the element name, null if still an array reference
    static public String resolveArrayReference(Context c, String name, Bundle locals, String tag) {
        // In the bracket, > takes the lowest existing index, < the highest, digits are taken
        // literally, and a variable is expanded with zero as its default. %arr(3) becomes %arr3;
        // with %idx holding 4, %arr(%idx) becomes %arr4; with elements 2 and 5, %arr(>) becomes
        // %arr2.
        String result = name;
        if (isArrayReference(result)) {
            int braceIndex = result.lastIndexOf("(");
            if (braceIndex != -1) {
                String index = result.substring(braceIndex + 1, result.length() - 1);
                String arName = result.substring(0, braceIndex);
                Integer newIndex;
                if (index.startsWith(">"))
                    newIndex = getArrayIndexBound(c, arName, -5, locals);
                else if (index.startsWith("<"))
                    newIndex = getArrayIndexBound(c, arName, -6, locals);
                else if (TextUtils.isDigitsOnly(index))
                    newIndex = AppPrefs.parseInteger(index);
                else if (matchesVarPattern(index))
                    newIndex = parseIntOrVar(c, index, locals);
                else
                    newIndex = null;

                // A negative or unparsable index leaves the reference unchanged, and the check
                // below then rejects it.
                if ((newIndex != null) && (newIndex >= 0))
                    result = arName + newIndex;
            }
        }
        // Ranges and other forms such as %arr(1:3) or %arr(#) are still references here, so they
        // are refused with a warning; callers must handle the null.
        if (isArrayReference(result)) {
            AppLog.warn("Variables", "rsir: " + tag + ": complex array reference: " + result);
            result = null;
        }
        return result;
    }

    /**
     * Expands possibleVar with unset numeric variables treated as 0, then parses the result.
     * Anything that is still not an integer also yields 0, so a single-element bracket naming an
     * unset variable selects element 0.
     */
    static private int parseIntOrVar(Context c, String possibleVar, Bundle locals) {
        int result = 0;
        String index = replaceVars(c, possibleVar, true, locals);
        Integer possIndex = AppPrefs.parseInteger(index);
        if (possIndex != null)
            result = possIndex;
        return result;
    }

    /**
     * Returns either element values or index numbers for an array reference. Bracket forms: empty
     * or : for every element from 1 to the highest; # for the count; #< for the highest index; #>
     * for the lowest; < and > for the value at the highest or lowest index; #?spec for the indices
     * whose values glob-match spec; and a:b, :b, a: or a single index, where each end is a number
     * or a variable. Elements are read with getVarValueReplaced, so %% indirection applies to
     * them.
     */
    static public synchronized List expandArrayRange(Context c, String arrayRef, Bundle locals) {
        List<String> result = new ArrayList<String>();

        int braceIndex = arrayRef.indexOf("(");
        String arrayRange = arrayRef.substring(braceIndex+1, arrayRef.length()-1).trim();
        String arrayName = arrayRef.substring(0, braceIndex);

        int start;
        // Only a range with both ends given, such as (5:2), runs backwards.
        boolean reverse = false;
        // -6 is only a starting value; each branch below sets the ends it needs, and the #< branch
        // relies on start alone.
        int end = -6;

        if ((arrayRange.length() != 0) && !arrayRange.equals(":")) {
            if (arrayRange.equals("#")) {
                // A start value below -1 is a getArrayIndexBound control: -7 counts, -6 gives the
                // highest index, -5 the lowest. Such a start makes the method return one index
                // number instead of values.
                start = -7;
                end = -7;
            } else if (arrayRange.equals("#<")) {
                start = -6;
            } else if (arrayRange.equals("#>")) {
                end = -5;
                start = -5;
            } else if (arrayRange.equals("<")) {
                end = getArrayIndexBound(c, arrayName, -6, locals);
                start = end;
            } else if (arrayRange.equals(">")) {
                end = getArrayIndexBound(c, arrayName, -5, locals);
                start = end;
            } else if (arrayRange.startsWith("#?")) {
                // "#?" with nothing after it is logged and yields no values.
                if (arrayRange.length() != 2) {
                    // The spec is expanded first, so %arr(#?%pat) matches element values against
                    // the value of %pat. Returning 0 when nothing matches means callers always get
                    // at least one entry.
                    String varValSpec = resolveValue(c, arrayRange.substring(2), locals);

                    List<Integer> matches = getMatchingIndices(c, arrayName, varValSpec, locals);

                    if (matches.isEmpty()) {
                        result.add("0");
                    } else {
                        for (Integer aIndex : matches)
                            result.add(String.valueOf(aIndex.intValue()));
                    }
                    return result;
                }
                AppLog.warn("Variables", "empty content specifier");
                return result;
            } else if (arrayRange.startsWith(":")) {
                // :b runs from element 1 to b; b may be digits or a variable, which parseIntOrVar
                // turns into 0 when it cannot be parsed.
                String remainder = arrayRange.substring(1);
                if (TextUtils.isDigitsOnly(remainder))
                    end = Integer.parseInt(remainder);
                else
                    end = parseIntOrVar(c, remainder, locals);
                start = 1;
            } else if (arrayRange.endsWith(":")) {
                String remainder = arrayRange.substring(0, arrayRange.length() - 1);
                if (TextUtils.isDigitsOnly(remainder))
                    start = Integer.parseInt(remainder);
                else
                    start = parseIntOrVar(c, remainder, locals);
                // -1 stands for the highest existing index and is resolved after the branches.
                end = -1;
            } else {
                int colIndex = arrayRange.indexOf(":");
                if (colIndex != -1) {
                    String s1 = arrayRange.substring(0, colIndex);
                    String s2 = arrayRange.substring(colIndex + 1);
                    if (TextUtils.isDigitsOnly(s1))
                        start = Integer.parseInt(s1);
                    else
                        start = parseIntOrVar(c, s1, locals);

                    if (TextUtils.isDigitsOnly(s2))
                        end = Integer.parseInt(s2);
                    else
                        end = parseIntOrVar(c, s2, locals);
                    reverse = start > end;
                } else {
                    // single element
                    if (TextUtils.isDigitsOnly(arrayRange))
                        end = Integer.parseInt(arrayRange);
                    else
                        end = parseIntOrVar(c, arrayRange, locals);

                    start = end;
                }
            }
        } else {
            // all elements
            end = -1;
            start = 1;
        }

        // The open end is resolved here; for an empty array the highest index is 0, so a loop
        // starting at 1 produces nothing.
        if (end == -1)
            end = getArrayIndexBound(c, arrayName, -6, locals);

        if (start != Integer.MAX_VALUE) {
            // Index queries from #, #< and #> add a single string, for example 3.
            if (start < -1) {
                // answer indices only
                result.add(String.valueOf(getArrayIndexBound(c, arrayName, start, locals)));
            } else {
                // contents
                for (int vIndex = start; reverse ? vIndex >= end : vIndex <= end; vIndex = vIndex + ((start > end) ? -1 : 1)) {
                    String name = arrayName + String.valueOf(vIndex);
                    String value = getVarValueReplaced(c, name, locals);
                    // An unset or empty element contributes its own name, for example %arr4, in
                    // place of a value.
                    if (TextUtils.isEmpty(value) || value.equals(""))
                        value = name;
                    result.add(value);
                }
            }
        }

        return result;
    }

    /**
     * Collects, in ascending order, the indices of array elements whose value glob-matches
     * varValSpec. Keys qualify as in getArrayIndexBound, so index 0 can appear here. A local name
     * with null locals yields an empty list.
     */
    static private synchronized List<Integer> getMatchingIndices(Context context, String arrayName, String varValSpec, Bundle locals) {
        List<Integer> result = new ArrayList<Integer>();
        SharedPreferences prefs = getPrefs(context);
        int nameLen = arrayName.length();
        Set<String> keys = null;
        boolean local = isLocalName(arrayName);
        if (local) {
            if (locals != null)
                keys = locals.keySet();
        } else
            keys = prefs.getAll().keySet();

	    if (keys != null) {
	        for (String key : keys) {
	            if ((key.length() > nameLen) && key.startsWith(arrayName)) {
	                Integer elt = AppPrefs.parseInteger(key.substring(nameLen));
	                if (elt != null) {
	                    String lhs;
	                    if (local)
	                        lhs = locals.getString(key);
	                    else
	                        lhs = prefs.getString(key, null);
	                    // The element's value is the text tested, and varValSpec is the pattern.
	                    if (GlobMatcher.matches(varValSpec, lhs))
	                        result.add(elt);
	                }
	            }
	        }
	        Collections.sort(result);
	    }

        return result;
    }

    /**
     * A valid name with a bracket suffix: %arr(3) is an array reference, %arr3 is not.
     */
    static public boolean isArrayReference(String name) {
        return isValidVarName(name) && name.contains("(");
    }

    /**
     * Resolves %% indirection and single-element array references first; either step returning
     * null gives false. With no bundle, only prefs are consulted, even for a local name. If the
     * name is not set, a built-in still counts as set when its live value is non-null, so %SDK is
     * always set.
     */
    public static synchronized boolean isVarSetCheck(Context aContext, String name, Bundle locals) {
        boolean result = false;
        name = resolvePrefix(aContext, name, locals, true, "isSet");
        if (name != null) {
            name = resolveArrayReference(aContext, name, locals, "var/isset");
            if (name != null) {
                if (locals == null)
                    result = isVarDefined(aContext, name);
                else
                    result = isVarSet(aContext, name, locals);
                if (!result && isBuiltIn(name)) {
                    String value = getBuiltInValue(aContext, name, null);
                    result = value != null;
                }
            }
        }
        return result;
    }

    /**
     * Reads %caller1, %caller2 and so on in order, up to the first absent key. Returns null, not
     * an empty list, when the bundle is null or has no %caller1. A gap ends the list, so %caller3
     * is not read if %caller2 is absent.
     */
    static public List getCallerArgs(Bundle bundle) {
        List<String> result = null;

        if (bundle != null) {
            String key = "%caller" + 1;
            int count = 2;

            while (true) {
                if (bundle.containsKey(key)) {
                    if (result == null)
                        result = new ArrayList<String>();
                    result.add(bundle.getString(key));
                    key = "%caller" + count++;
                } else {
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Drops the first character without checking that it is %.
     */
    static public String stripPrefix(String name) {
        return name.substring(1);
    }

    /**
     * Returns the shared set itself, not a copy, and without synchronisation.
     */
    static public Set getActiveIndices() {
        return activeIndices;
    }

    static public boolean isActiveIndex(int index) {
        return activeIndices.contains(index);
    }

    /**
     * Computed once and kept in signatureOk. It stays true unless Kid.isNotTaskerPackage returns
     * false and the package has exactly one signature whose hashCode differs from the constant.
     * Any exception while reading package info leaves it true.
     */
    static public boolean isSignatureValid(Context c) {
        if (signatureOk == null) {
            signatureOk = true;
            if (!Kid.isNotTaskerPackage(c)) {
                PackageManager pm = c.getPackageManager();
                try {
                    PackageInfo info = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
                    if ((info != null) &&
                            (info.signatures != null) && (info.signatures.length == 1) &&
                            (info.signatures[0].hashCode() != 362962616))
                        signatureOk = false;
                } catch (Exception e) {
                }
            }
        }
        return signatureOk;
    }

    /**
     * Returns the position in VAR_NAMES, or -1. The name must include the % prefix and match case
     * exactly.
     */
    static public int indexOfName(String varName) {
        Integer i = (Integer) indexByName.get(varName);
        if (i == null)
            i = -1;
        return i;
    }

    /**
     * Checks only the stored prefs, never locals or live built-in values.
     */
    static public synchronized boolean isVarDefined(Context c, String name) {
        return getPrefs(c).contains(name);
    }

    /**
     * Expands with no zero defaults, so references to unset variables stay as written.
     */
    static public synchronized String resolveValue(Context c, String name, Bundle locals) {
        return replaceVars(c, name, false, locals);
    }

    /**
     * Besides answering, this records monitored built-ins in activeIndices as a side effect
     * through hasMonitoredVar, unless justOne returns early.
     */
    static public boolean hasVar(String s, boolean justOne) {
        return hasMonitoredVar(VAR_PATTERN, s, justOne);
    }

    /**
     * Reports whether s refers to potentialRef. With name true it scans plain names, and it also
     * accepts a longer name that continues with ( or a digit, so %arr matches %arr3 in the text.
     * With name false it scans full array references and needs an exact match, such as %arr(2).
     * Null s gives false.
     */
    static public boolean containsVarRef(String s, String potentialRef, boolean name) {
        boolean result = false;
        if (s != null) {
            Matcher m;
            if (name)
                m = VAR_PATTERN.matcher(s);
            else
                m = ARRAY_PATTERN.matcher(s);
            String varName;

            while (m.find()) {
                varName = m.group();
                if (varName.equals(potentialRef)) {
                    result = true;
                    break;
                } else if (name) {
                    if (varName.startsWith(potentialRef)) {
                        char following = varName.charAt(potentialRef.length());
                        if ((following == '(') || (Character.isDigit(following))) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Adds every name found in s to names, leaving out built-ins unless builtins is set and local
     * names unless locals is set.
     */
    static public void collectVarNames(String s, Set names, boolean locals, boolean builtins) {
        findVarNames(VAR_PATTERN, s, names, locals, builtins);
    }

    /**
     * Has two modes. With checkMonitored it records monitored built-ins in activeIndices and
     * ignores varNames; otherwise it collects filtered names into varNames.
     */
    public static synchronized void scanStringForVars(String s, boolean checkMonitored, Set varNames, boolean locals, boolean builtins) {
        if (checkMonitored)
            hasVar(s, false);
        else
            collectVarNames(s, varNames, locals, builtins);
    }

    /**
     * Splits the same way as scanStringForVars, applied to an action's arguments and conditions.
     */
    public static synchronized void collectParamVarsOrClear(Action task, boolean checkMonitored, Set varNames, boolean locals, boolean builtins) {
        if (checkMonitored)
            hasMonitoredParam(task, false);
        else
            collectParamVars(task, varNames, locals, builtins);
    }

    /**
     * Sorts in place using NatNameComparator through AppPrefs.sortWith; getExpandedVarList assumes
     * this leaves element names in ascending index order when it fills gaps.
     */
    static public void sortNatural(List names) {
       AppPrefs.sortWith(names, new NatNameComparator(), "Variables", "sortVarNamesNatural");
    }

    // records each monitored built-in found; if justOne, stops at the first
    static public boolean hasMonitoredVar(Pattern variablePattern, String s, boolean justOne) {
        Matcher m = variablePattern.matcher(s);
        boolean result = false;
        while (m.find()) {
            String mStr = m.group();
            // Normalises each match to start with %, so a pattern that does not capture the %
            // still gives prefixed names.
            String name = (mStr.charAt(0) != PREFIX_CHAR) ? ('%' + mStr) : mStr;
            if (isBuiltIn(name) && !activeIndices.contains(name)) {
                int index = indexOfName(name);
                // Only indices listed in monitoredIndices count. With justOne the method returns
                // before adding anything, so a check-only call leaves activeIndices unchanged.
                if (AppPrefs.indexOf(index, monitoredIndices) != -1) {
                    result = true;
                    if (justOne)
                        return result;
                    activeIndices.add(index);
                }
            }
        }
        return result;
    }

    /**
     * Scans string arguments (type 1), then condition operands, for monitored built-ins. With
     * justOne it stops at the first hit and records nothing; otherwise it scans everything so that
     * each monitored built-in in use is added to activeIndices. Null arguments or values are
     * logged and skipped.
     */
    public static synchronized boolean hasMonitoredParam(Action ac, boolean justOne) {
        boolean result = false;
        for (int i = 0; i < ac.getArgCount(); i++) {
            if (ac.getArgType(i) == 1) {
                ActionArg arg = ac.getStringArg(i);
                if (arg == null)
                    AppLog.warn("Variables", "checkMon(HA,jT): no string arg " + i);
                else {
                    String s = arg.getValue();
                    if (s == null)
                        AppLog.warn("Variables", "scanForVars: ignoring null string arg");
                    else if (hasVar(s, justOne)) {
                        if (justOne) {
                            result = true;
                            break;
                        }
                        result = true;
                    }
                }
            }
        }
        // Conditions are scanned when nothing has been found yet, or when every hit must be
        // recorded; the right operand is read only for operators that use one.
        if ((!result || !justOne) && ac.hasConditions()) {
            Iterator iterator = ac.getConditions().iterator();
            // The loop ends when the iterator runs out, returning the result so far, or, in
            // justOne mode, as soon as a hit is found.
            do {
                if (!iterator.hasNext())
                    return result;
                ParamPair pp = (ParamPair) iterator.next();
                result |= hasVar(pp.getLeft(), justOne);
                if (GlobMatcher.usesRightOperand(pp.getOperator()))
                    result = hasVar(pp.getRight(), justOne) | result;
            } while (!result || !justOne);
        }
        return result;
    }

    /**
     * Filters the same way as collectVarNames but with a pattern the caller chooses; duplicates
     * collapse when varNames is a Set.
     */
    static public void findVarNames(Pattern pattern, String s, Set varNames, boolean locals, boolean builtins) {
        Matcher m = pattern.matcher(s);
        String name;
        String mStr;
        while (m.find()) {
            mStr = m.group();
            name = (mStr.charAt(0) != PREFIX_CHAR) ? ('%' + mStr) : mStr;
            if (!(((!builtins) && isBuiltIn(name)) || ((!locals) && isLocalName(name))))
                varNames.add(name);
        }
    }

    /**
     * Type 1 arguments are string arguments; type 0 arguments are code params, scanned only when
     * they hold a string value. A string argument that is null is logged and skipped. Both
     * condition operands are scanned when the operator uses a right operand.
     */
    static public synchronized void collectParamVars(Action ac, Set varNames, boolean locals, boolean builtins) {
        ActionArg arg;

        for (int i = 0; i < ac.getArgCount(); i++) {
            if (ac.getArgType(i) == 1) {
                arg = ac.getStringArg(i);
                if (arg == null)
                    AppLog.warn("Variables", "checkForVars: no string arg " + i);
                else {
                    collectVarNames(arg.getValue(), varNames, locals, builtins);
                }
            } else if (ac.getArgType(i) == 0) {
                CodeParam param = ac.getParamArg(i);
                if (param.hasStringValue())
                    collectVarNames(param.getStringValue(), varNames, locals, builtins);
            }
        }
        if (ac.hasConditions()) {
            for (ParamPair pp : (Iterable<ParamPair>) ac.getConditions()) {
                collectVarNames(pp.getLeft(), varNames, locals, builtins);
                if (GlobMatcher.usesRightOperand(pp.getOperator()))
                    collectVarNames(pp.getRight(), varNames, locals, builtins);
            }
        }
    }

    /**
     * Writes names[i] = values[i] into locals and logs each pair at debug level; values must be at
     * least as long as names.
     */
    static public synchronized void putValues(List<String> names, List<String> values, Bundle locals) {
        int i = 0;
        for (String name : names) {
            String value = values.get(i);
            AppLog.debug("Variables", "put " + name + " value " + value);
            locals.putString(name, value);
            i++;
        }
    }

    /**
     * When both strings end in digits that start at the same offset after an identical prefix, the
     * numbers are compared, so %arr2 sorts before %arr10 (prefix %arr, 2 against 10). Otherwise,
     * or if a number overflows long, it falls back to case-insensitive text order, where %arr10
     * would sort first.
     */
    static int compareNatural(String a, String b) {
        int result;
        try {
            int ai = trailingDigitStart(a);
            int bi = trailingDigitStart(b);
            if ((ai != -1) && (bi != -1) && (ai == bi) &&
                    a.substring(0, ai).equals(b.substring(0, bi)))
                result = new Long(a.substring(ai)).compareTo(new Long(b.substring(bi)));
            else
                result = a.compareToIgnoreCase(b);
        } catch (NumberFormatException nfe) {
            AppLog.logException("Variables", "compareNatural: a: " + a + " b: " + b, nfe);
            result = a.compareToIgnoreCase(b);
        }
        return result;
    }

    /**
     * Builds a list of stored global names without built-ins or names ending in a digit, plus any
     * extras that are not already stored. The extras are inserted at the front in their original
     * order, then sortUserNames reorders the whole list.
     */
    static public synchronized ArrayList getSortedVarNames(Context c, List extras) {
        ArrayList result = new ArrayList();

        Set userNames = getStoredNames(c, false, false);
        result.addAll(userNames);
        if (extras != null) {
            int exsize = extras.size();
            for (int i = exsize-1; i >= 0; i--) {
                String name = (String)extras.get(i);
                if (!userNames.contains(name))
                    result.add(0, name);
            }
        }
        sortUserNames(result);

        return result;
    }

    /**
     * Gathers names from the action context and, when an execution context is given, from its task
     * scope and its own names. Every entry of exclusions is added to the same set, and the result
     * is returned as a sorted list.
     */
    static private synchronized ArrayList buildVarNameList(Context c, ActionContext context, int filterTypeCode, ExecutionContext execContext, Collection exclusions) {

        c.getPackageManager();

        Set userNames = context.getVarNames(-2, false);
        if (execContext != null) {
            context.addTaskVarNames(execContext.getTaskScope(), -2, userNames);
            execContext.addVarNames(false, userNames, true, false, true);
        }
        if (exclusions != null)
            for (Object exclusion : exclusions)
                userNames.add((String) exclusion);

        ArrayList result = AppPrefs.toArrayList(userNames);
        sortUserNames(result);

        return result;
    }

    /**
     * Returns element values in index order with null wherever an index is absent, for example [a,
     * null, c] for %arr1=a and %arr3=c; each present element is read with getVarStringValue.
     */
    static public synchronized List getVarValuesList(Context c, String name, Bundle locals) {
        List<String> result = getExpandedVarList(c, name, locals);

        String str;
        for (int i = 0; i < result.size(); i++) {
            str = result.get(i);
            if (str != null)
                result.set(i, getVarStringValue(c, str, locals));
        }

        return result;
    }

    // element names in index order, with null for each missing index
    private static synchronized List getExpandedVarList(Context c, String name, Bundle locals) {
        List result = new ArrayList();
        // next is the index expected for the next slot, and each gap before an element's index
        // adds one null. For %a1 and %a3: %a1 fills slot 1, slot 2 gets null, and %a3 fills slot
        // 3.
        int next = 1;
        for (String vName : (List<String>) getArrayVarNames(c, name, true, locals)) {
            // getArrayVarNames only returns names with a non-zero integer suffix, so the digits
            // left after stripping parse to that index.
            int index = AppPrefs.parseInteger(vName.substring(stripTrailingDigits(vName).length()));
            int pos = next;
            while (true) {
                next = pos + 1;
                if (pos >= index)
                    break;
                result.add(null);
                pos = next;
            }
            result.add(vName);
        }
        return result;
    }

    /**
     * Returns the values of every element with index 1 or above, naturally sorted when sorted is
     * set, otherwise in key-set order. With del, each element is removed as it is read; for
     * globals the removals are committed once at the end.
     */
    static public synchronized List getListValues(Context c, String name, boolean sorted, boolean del, Bundle locals) {
        List result = new LinkedList();

        List<String> varNames = TaskerVariables.getArrayVarNames(c, name, sorted, locals);

        boolean local = isLocalName(name);
        SharedPreferences prefs = local ? null : getPrefs(c);
        SharedPreferences.Editor editor = prefs != null && del ? prefs.edit() : null;

        for (String vName : varNames) {
            if (local) {
                result.add(locals.getString(vName));
                if (del)
                    locals.remove(vName);
            } else {
                result.add(prefs.getString(vName, null));
                if (del)
                    editor.remove(vName);
            }
        }
        if (editor != null)
            editor.commit();

        return result;
    }

    /**
     * Returns the keys made of name plus a non-zero integer suffix, from locals or from prefs;
     * %arr0 and the bare %arr are left out. withSubArrays only decides whether the list is
     * naturally sorted; without it the order is whatever the key set gives. A local name requires
     * non-null locals.
     */
    static public synchronized List getArrayVarNames(Context c, String name, boolean withSubArrays, Bundle locals) {
        List<String> result = new LinkedList<String>();
        int namelen = name.length();
        Set keys;
        boolean local = isLocalName(name);
        if (local)
            keys = locals.keySet();
        else {
            SharedPreferences prefs = getPrefs(c);
            Map map = prefs.getAll();
            keys = map.keySet();
        }

        for (Object key : keys) {
            String vName = (String)key;
            if ((vName.length()>namelen) && vName.startsWith(name)) {
                Integer elt = AppPrefs.parseInteger(vName.substring(namelen));
                if ((elt != null) && (elt != 0))
                    result.add(vName);
            }
        }

        if (withSubArrays)
            sortNatural(result);

        return result;
    }

    /**
     * Returns every stored key that is not a built-in, array elements included, in key-set order.
     */
    static public List getUserVarNames(Context c) {
        List result = new ArrayList();
        for (Object key : getPrefs(c).getAll().keySet()) {
            String name = (String) key;
            if (!isBuiltIn(name))
                result.add(name);
        }
        return result;
    }

    /**
     * Filters stored keys with two switches. Built-ins are dropped unless includeBuiltIns is set,
     * and any key ending in a digit is treated as an array element and dropped unless
     * includeArrayElements is set.
     */
    static public synchronized Set getStoredNames(Context c, boolean includeBuiltIns, boolean includeArrayElements) {
        Set result = new HashSet();
        Set keys = getPrefs(c).getAll().entrySet();
        for (Object key1 : keys) {
            Map.Entry elt = (Map.Entry) key1;
            String key = (String) elt.getKey();

            if (!(
                    (!includeBuiltIns && isBuiltIn(key))
                            ||
                            (!includeArrayElements && endsWithDigit(key))
            ))
                result.add(key);
        }

        return result;
    }

    /**
     * Writes names[j] = values[j] to prefs in one commit and sends no notification; values must be
     * at least as long as names.
     */
    public static synchronized void storeLists(Context c, List names, List values) {
        SharedPreferences prefs = getPrefs(c);
        SharedPreferences.Editor editor = prefs.edit();

        int j = 0;
        for (Object name1 : names) {
            String name = (String) name1;
            String value = (String) values.get(j);
            editor.putString(name, value);
            j++;
        }
        editor.commit();
    }

    /**
     * Writes values as name1, name2 and so on, to locals or prefs, with no notification. Elements
     * beyond the new length are not removed, so storing two values over a three-element array
     * leaves the old third element.
     */
    public static synchronized void storeArray(Context c, String name, List values, Bundle locals) {
        if (isLocalName(name)) {
            int count = 1;
            for (String value : (List<String>) values) {
                locals.putString(name + count, value);
                count++;
            }
        } else {
            SharedPreferences.Editor editor = getPrefs(c).edit();
            int count = 1;
            for (String value : (List<String>) values) {
                editor.putString(name + count, value);
                count++;
            }
            editor.commit();
        }
    }

    /**
     * Inserts strings from resource string array 77 into setNames in ascending String.compareTo
     * order, and puts each one's position in that array into setIndices at the same place, so the
     * two lists stay parallel. With includeHeavies, only the indices in sortIndices are added;
     * otherwise every entry of the array is.
     */
    public static void addSortedVarNames(Context c, List setNames, List setIndices, boolean includeHeavies) {

        // A null setNames is replaced by a list local to this call; setIndices must not be null.
        if (setNames == null) {
            setNames = new ArrayList();
        }

        String[] varNames = ResourceStrings.getStringArray(c, 77);

        if (includeHeavies) {
            for (int newIndexTemp = 0; newIndexTemp < sortIndices.size(); newIndexTemp++) {
                int newIndex = (Integer) sortIndices.get(newIndexTemp);
                String varName = varNames[newIndex];
                int setIndex = 0;
                // A linear scan finds the first entry greater than varName, so equal names go
                // after existing ones; the result stays sorted only if setNames was sorted to
                // begin with.
                for (; setIndex < setNames.size(); setIndex++) {
                    if (((String) setNames.get(setIndex)).compareTo(varName) <= 0)
                        continue;
                    break;
                }

                setNames.add(setIndex, varName);
                setIndices.add(setIndex, newIndex);
            }
        } else {
            for (int newIndex = 0; newIndex < varNames.length; newIndex++) {
                String varName = varNames[newIndex];
                int setIndex = 0;
                for (; setIndex < setNames.size(); setIndex++) {
                    if (((String) setNames.get(setIndex)).compareTo(varName) <= 0)
                        continue;
                    break;
                }

                setNames.add(setIndex, varName);
                setIndices.add(setIndex, newIndex);
            }
        }

    }

    /**
     * Adds a FeatureItem for each built-in whose name, name without %, or matching resource string
     * passes the filter, with a label such as description [%NAME]. The resource array must have at
     * least as many entries as VAR_NAMES.
     */
    static public void addFeatureVars(Context c, FeatureFilter ff, List features) {
        String[] names = ResourceStrings.getStringArray(c.getResources(), 77);
        boolean include;
        String code;
        String altName;
        String descr;
        for (int i = 0; i < VAR_NAMES.length; i++) {
            code = VAR_NAMES[i];
            altName = code.substring(1);
            descr = names[i];
            include = ff.matches(code) || ff.matches(descr) || ff.matches(altName);
            if (include)
                features.add(new FeatureItem(FeatureType.FeatureVar, descr + " [" + code + "]",
                        true, null));
        }
    }

    /**
     * Puts the sorted list from buildVarNameList into the intent under the extra key dvn.
     */
    public static synchronized void putDefinedVarNames(Context c, ActionContext context, ExecutionContext execContext, Intent intent, Collection exclusions) {
        intent.putStringArrayListExtra("dvn", buildVarNameList(c, context, -2, execContext, exclusions));
    }

    /**
     * Writes caller into %caller1 and callerArgs after it, from %caller2 on; when caller is null,
     * callerArgs start at %caller1. Older entries past the last one written are then deleted up to
     * the first gap. With caller X and args [a, b], the bundle holds %caller1=X, %caller2=a and
     * %caller3=b, and entries from %caller4 on are removed.
     */
    static public void putCallerArgs(String caller, List callerArgs, Bundle b) {
        if (b != null) {
            int count = 1;
            if (caller != null) {
                count = 2;
                b.putString("%caller" + 1, caller);
            }
            if (callerArgs != null) {
                for (Object callerArg : callerArgs) {
                    String value = (String) callerArg;
                    b.putString("%caller" + count, value);
                    count = count + 1;
                }
            }

            removeCallerVars(b, count);
        }
    }

    /**
     * Copies each element's toString into outVar1, outVar2 and so on, and removes a slot when its
     * element is null. Keys past the collection's size are left untouched.
     */
    static public void extractCollection(String tag, String outVar, Collection values, Bundle bundle) {
        if (values != null) {
            AppLog.debug("Variables", tag + "var: " + outVar + " extract array list values");
            int count = 0;
            for (Object value : values) {
                String name = outVar + String.valueOf(count + 1);
                if (value == null)
                    bundle.remove(name);
                else
                    bundle.putString(name, value.toString());
                count++;
            }
        }
    }

    /**
     * Uses the same slot layout as extractCollection, for an ArrayList of strings; when the cast
     * to ArrayList fails, a warning is logged and nothing is written.
     */
    static public void extractStringList(String tag, String outVar, Object outputValue,
                                               Bundle bundle) {
        ArrayList<String> values = null;
        try {
            values = (ArrayList<String>) outputValue;
        } catch (Exception e) {
            AppLog.warn("Variables", "funcTag: arraylist is not string-based: " + outVar);
        }
        if (values != null) {
            AppLog.debug("Variables", tag + "var: " + outVar + " extract string array list values");
            for (int i = 0; i < values.size(); i++) {
                String name = outVar + String.valueOf(i + 1);
                String value = values.get(i);
                if (value == null)
                    bundle.remove(name);
                else
                    bundle.putString(name, value);
            }
        }
    }

    /**
     * Uses the same slot layout for any Java array, of objects or primitives, through
     * java.lang.reflect.Array; a non-array argument makes Array.getLength throw
     * IllegalArgumentException.
     */
    static public void extractArrayValues(String outVar, Object outputValue, Bundle bundle) {
        if (outputValue != null) {
            int length = Array.getLength(outputValue);
            for (int i = 0; i < length; i++) {
                String name = outVar + String.valueOf(i + 1);
                Object value = Array.get(outputValue, i);
                if (value == null)
                    bundle.remove(name);
                else
                    bundle.putString(name, value.toString());
            }
        }
    }

    // drops caller entries up to the one starting with runName and moves the rest down to %caller1
    static public void removeCallerEntry(String runName, Bundle b) {
        if ((b != null) && (runName != null)) {
            // Finds the first %callerK whose value starts with runName. next ends as K+1, or as -1
            // if a gap is reached first, in which case the bundle is not changed.
            int next = 2;
            String key = "%caller1";
            while (true) {
                if (!b.containsKey(key)) {
                    next = -1;
                    break;
                }
                if (b.getString(key).startsWith(runName))
                    break;
                key = "%caller" + next;
                next++;
            }
            // Moves %caller(K+1) onward down to %caller1 onward, then deletes the stale keys from
            // the first unused target. With [A, B, C, D] and runName B, K is 2, so C and D become
            // %caller1 and %caller2, and %caller3 and %caller4 are removed.
            if (next != -1) {
                int target = 1;
                int source = next + 1;
                String sourceKey = "%caller" + next;
                while (b.containsKey(sourceKey)) {
                    b.putString("%caller" + target, b.getString(sourceKey));
                    sourceKey = "%caller" + source;
                    source++;
                    target++;
                }
                int stale = target + 1;
                String staleKey = "%caller" + target;
                while (b.containsKey(staleKey)) {
                    b.remove(staleKey);
                    staleKey = "%caller" + stale;
                    stale++;
                }
            }
        }
    }

    /**
     * Deletes %caller<start>, %caller<start+1> and so on, stopping at the first absent key.
     */
    public static void removeCallerVars(Bundle bundle, int start) {
        if (bundle != null) {
            int num = start;
            String key = "%caller" + num;
            while (true) {
                if (bundle.containsKey(key)) {
                    bundle.remove(key);
                    key = "%caller" + (++num);
                } else
                    break;
            }
        }
    }

    /**
     * Drops three fixed entries from locals; a null bundle is ignored.
     */
    public static void removeSystemVars(Bundle locals) {
        if (locals != null) {
            locals.remove("%value");
            locals.remove("%bpar");
            locals.remove("%hide_reason");
        }
    }

    /**
     * Does nothing when the field already has focus; otherwise it takes focus and shows the
     * keyboard.
     */
    public static void focusEditText(EditText editText) {
        if (!editText.hasFocus()) {
            editText.requestFocus();
            AppPrefs.showKeyboard(editText);
        }
    }

    /**
     * True once %CLIP, index 20, has been recorded by hasMonitoredVar.
     */
    static public boolean isClipVarActive() { return isActiveIndex(20); }

    /**
     * Covers %SMSRF through %SMSRT, indices 79 to 84.
     */
    static public boolean isSmsVarActive() {
        for (int i = 79; i <= 84; i++) {
            if (isActiveIndex(i))
                return true;
        }
        return false;
    }

    /**
     * Covers %CODATE through %COTIME, indices 12 to 16.
     */
    static public boolean isCallOutVarActive() {
        for (int i = 12; i <= 16; i++) {
            if (isActiveIndex(i))
                return true;
        }
        return false;
    }

    /**
     * True when the name's index is in sortIndices; an unknown name gives -1, which is not in the
     * list.
     */
    static public boolean isListedBuiltIn(String name) {
        return sortIndices.contains(indexOfName(name));
    }

    /**
     * Once set, %LOCTMS can be computed; see timeOffset.
     */
    public static void setTimeOffset(long offset) {
        timeOffset = offset;
    }

    static public synchronized void setCachedValue(int which, String value) { cachedValues[39] = value; }

    static public synchronized String getCachedValue(int which) { return cachedValues[39]; }

    static private void sortUserNames(List userNames) {
        AppPrefs.sortWith(userNames, new VariableSortComparator(), "Variables", "doUserVarSort");
    }

    /**
     * Registers receiver for the two action strings that the notifySet and notifyClear methods
     * send, so it hears every announcement this class sends by broadcast.
     */
    public static void registerVarReceiver(Context c, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.ixletro.android.tasker.VSETUM");
        intentFilter.addAction("net.ixletro.android.tasker.VCLEARUM");
        c.registerReceiver(receiver, intentFilter);
    }

    // local names are only announced when a scene is attached to the locals
    static private void sendVarBroadcast(Context parent, String action, String vName, Bundle locals) {
        boolean local = isLocalName(vName);
        // A global name is always announced. A local name is announced only when the bundle holds
        // %scene_name, and then the scene name travels as the extra sc.
        if (!local || ((locals != null) && locals.containsKey("%scene_name"))) {
            Intent intent = new Intent(action);
            intent.putExtra("vname", vName);
            if (local) {
                String sceneName = locals.getString("%scene_name");
                if (sceneName != null)
                    intent.putExtra("sc", sceneName);
            }
            // MonitorService.sendInternal receives every announcement, built-ins included; the
            // broadcast below is limited to receivers in this app's package and sent only for
            // names that are not built-ins.
            MonitorService.sendInternal(parent, intent, -1);

            if (!isBuiltIn(vName)) {
                Intent broadcast = new Intent(action);
                broadcast.setPackage(parent.getPackageName());
                broadcast.putExtra("vname", vName);
                parent.sendBroadcast(broadcast);
            }
        }
    }

    static public void notifyClearWithBundle(Context parent, String vName, Bundle locals) {
        sendVarBroadcast(parent, "net.ixletro.android.tasker.VCLEARUM", vName, locals);
    }

    static private void notifyClear(Context parent, String vName) {
        sendVarBroadcast(parent, "net.ixletro.android.tasker.VCLEARUM", vName, null);
    }

    static public void notifySetWithBundle(Context parent, String vName, Bundle locals) {
        sendVarBroadcast(parent, "net.ixletro.android.tasker.VSETUM", vName, locals);
    }

    static public void notifySet(Context parent, String vName) {
        sendVarBroadcast(parent, "net.ixletro.android.tasker.VSETUM", vName, null);
    }

    /**
     * Announces a built-in as set by its index; the location updates below use it.
     */
    static public void notifyIndexSet(Context context, int which) {
        sendVarBroadcast(context, "net.ixletro.android.tasker.VSETUM", getVarName(which), null);
    }

    /**
     * Clears local variables, global variables or both. name may be a single name, a glob pattern
     * (wantGlob) or empty; empty clears everything in locals and every stored key, built-ins only
     * with includeBuiltins. The first block handles locals when the name is local, empty or a
     * glob; the second handles globals when it is not local, empty or a glob, so a glob touches
     * both stores. notify applies to globals as given, and to locals only when the bundle holds a
     * non-null %scene_name.
     */
    static public synchronized void clearVars(Context c, String name, boolean wantGlob, boolean includeBuiltins, boolean notify, Bundle locals) {
        int len = name.length();

        boolean isLocalName = isLocalName(name);
        final boolean notifyGlobals = notify;

        if (isLocalName || (len == 0) || wantGlob) {

            String sceneName = null;
            // notify is narrowed for the local part only; notifyGlobals keeps the caller's value
            // for the stored part.
            notify &= (locals != null) && locals.containsKey("%scene_name");
            if (notify)
                sceneName = locals.getString("%scene_name");
            notify &= sceneName != null;

            if (len == 0) {
                if (locals != null) {
                    Object[] keys = null;
                    if (notify)
                        keys = locals.keySet().toArray();
                    locals.clear();
                    if (keys != null)
                        for (Object key : keys) {
                            notifyClearWithBundle(c, (String)key, locals);
                        }
                }
            } else if (locals == null) {
                // With no bundle, the local name is looked up in prefs instead and removed there
                // if found.
                AppLog.error("Variables", "attempt to clear local variable " + name + " with null bundle");
                if (getPrefs(c).contains(name))
                    getPrefs(c).edit().remove(name).commit();
            } else if (wantGlob) {
                // Iterating over a copy of the key set lets entries be removed during the loop.
                Object[] set = locals.keySet().toArray();
                for (Object key : set) {
                    String val = (String) key;
                    if (GlobMatcher.matches(name, val)) {
                        locals.remove(val);
                        if (notify)
                            notifyClearWithBundle(c, val, locals);
                    }
                }
            } else {
                locals.remove(name);
                if (notify) {
                    notifyClearWithBundle(c, name, locals);
                }
            }
        }

        if (!isLocalName || (len == 0) || wantGlob) {
            SharedPreferences sp = getPrefs(c);
            SharedPreferences.Editor e = null;
            if (len == 0) {
                // An empty name becomes the glob *, which the check below short-circuits so that
                // every eligible stored key is removed.
                wantGlob = true;
                name = "*";
            }
            if (wantGlob) {
                // includeArrayElements is true here, so array elements are cleared as well;
                // built-ins are skipped unless includeBuiltins is set.
                for (String key : (Set<String>) TaskerVariables.getStoredNames(c, includeBuiltins, true)) {
                    if (name.equals("*") || GlobMatcher.matches(name, key)) {
                        if (e == null)
                            e = sp.edit();
                        e.remove(key);
                        if (notifyGlobals)
                            notifyClear(c, key);
                    }
                }
            } else if (!includeBuiltins && isBuiltIn(name)) {
                AppLog.warn("Variables", "ignoring attempted clear of built-in variable " + name);
            } else if (sp.contains(name)) {
                e = sp.edit();
                e.remove(name);
                if (notifyGlobals)
                    notifyClear(c, name);
            }
            // The editor is created only on the first removal, so nothing is committed when no key
            // matched.
            if (e != null)
                e.commit();
        }
    }

    /**
     * Announces %CELLID (index 17) as cleared, whatever which is, without touching the store.
     */
    public static void notifyCellIdCleared(Context c, int which) {
        String name = getVarName(17);
        notifyClear(c, name);
    }

    /**
     * Clears one global name, built-ins included, and announces it; there is no bundle here, so a
     * local name is removed from prefs if it is stored there.
     */
    static public synchronized void clearVar(Context c, String name) {
        clearVars(c, name, false, true, true, null);
    }

    static public synchronized void clearIndexedVar(Context c, int which) {
        clearVars(c, getVarName(which), false, true, true, null);
    }

    /**
     * Stores a built-in as a global by its index and announces it.
     */
    static public synchronized void setIndexedVar(Context c, int which, String value) {
        setGlobalVar(c, getVarName(which), value, null);
    }

    public static synchronized void setGlobalVar(Context c, String name, String value, String tag) {
        setVar(c, name, value, true, null, tag);
    }

    /**
     * Validates, then stores. A null or empty name, a null value, or a name without the % prefix
     * is logged and ignored. Local names go into locals through ExecutionContext.putLocal and
     * require a bundle; global names are written to prefs and committed at once. notify then sends
     * the set announcement. No %% resolution happens here.
     */
    public static synchronized void setVar(Context c, String name, String value, boolean notify, Bundle locals, String tag) {
        String prefix;
        if (tag == null)
            prefix = "store:";
        else
            prefix = "store: " + tag + ": ";
        if (name == null) {
            AppLog.warn("Variables", prefix + "ignoring null key, value " + value);
        } else if (name.length() == 0) {
            AppLog.error("Variables", prefix + "ignoring zero-length key, value " + value);
        } else if (value == null) {
            AppLog.warn("Variables", prefix + "ignoring key " + name + " with null value");
        } else if (name.charAt(0) != PREFIX_CHAR) {
            AppLog.error("Variables", prefix + "ignoring bad key name " + name + ", value " + value);
        } else if (isLocalName(name)) {
            if (locals == null) {
                AppLog.error("Variables", prefix + "attempt to store local name (" + name + ") with null bundle");
            } else {
                ExecutionContext.putLocal(locals, name, value);
                if (notify)
                    notifySetWithBundle(c, name, locals);
            }
        } else {
            getPrefs(c).edit().putString(name, value).commit();
            if (notify)
                notifySet(c, name);
        }
    }

    // removes the element at index, moving later elements down; the removed value goes into targetVar if given
    public static synchronized void popArray(Context c, String name, int index, String targetVar, Bundle locals) {
        String lastName = null;
        // An index past the end is clamped to the last element. For %arr1=a, %arr2=b, %arr3=c and
        // index 1: a is popped, b and c move to %arr1 and %arr2, %arr3 is removed, and targetVar
        // receives a.
        int max = getArrayIndexBound(c, name, -6, locals);
        if (index > max)
            index = max;
        String popName = name + String.valueOf(index);
        String popped;
        if (isLocalName(name)) {
            popped = locals.getString(popName);
            locals.remove(popName);
            for (; index < max; index++) {
                lastName = name + String.valueOf(index + 1);
                String target = name + String.valueOf(index);
                String value = locals.getString(lastName);
                if (value == null)
                    locals.remove(target);
                else
                    locals.putString(target, value);
            }
            if (lastName != null)
                locals.remove(lastName);
        } else {
            SharedPreferences prefs = getPrefs(c);
            SharedPreferences.Editor editor = prefs.edit();
            // Reads go to prefs, not to the pending editor, so each shifted value is the original
            // one even after earlier puts in the same batch.
            popped = prefs.getString(popName, null);
            editor.remove(popName);
            for (; index < max; index++) {
                lastName = name + String.valueOf(index + 1);
                String target = name + String.valueOf(index);
                String value = prefs.getString(lastName, null);
                if (value == null)
                    editor.remove(target);
                else
                    editor.putString(target, value);
            }
            if (lastName != null)
                editor.remove(lastName);
            editor.commit();
        }
        // targetVar must be non-null, and empty means no target; a popped value that is absent
        // clears the target instead of setting it.
        if (targetVar.length() > 0) {
            if (popped == null)
                clearVars(c, targetVar, false, false, true, locals);
            else
                setVar(c, targetVar, popped, true, locals, "popArray");
        }
        // The array name as a whole is announced as set, not each shifted element.
        notifySetWithBundle(c, name, locals);
    }

    // inserts value at index, moving later elements up; if stopAtGap, shifting ends at the first missing element
    public static synchronized void pushArray(Context c, String name, int index, String value, boolean stopAtGap, Bundle locals) {
        // An index past the end becomes max+1, which appends.
        int max = getArrayIndexBound(c, name, -6, locals);
        if (index > max)
            index = max + 1;
        boolean local = isLocalName(name);
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        if (!local) {
            prefs = getPrefs(c);
            editor = prefs.edit();
        } else {
            editor = null;
            prefs = null;
        }
        String displaced;
        // Each step writes value at pos and carries the old value on to pos+1. With stopAtGap, the
        // loop stops once a step has displaced nothing; without it, the loop runs to max+1 and
        // shifts across gaps. For %arr1=a, %arr3=c, pushing x at 1: with stopAtGap, indices 1 to 3
        // hold x, a, c; without it, %arr1=x, %arr2=a, %arr3 is removed and %arr4=c.
        for (int pos = index; stopAtGap && value != null || !stopAtGap && pos <= max + 1; pos++, value = displaced) {
            String key = name + String.valueOf(pos);
            if (local) {
                displaced = locals.getString(key);
                if (value == null)
                    locals.remove(key);
                else
                    locals.putString(key, value);
            } else {
                // As in popArray, reads see committed values, not the editor's pending ones, so
                // each displaced value is the original.
                displaced = prefs.getString(key, null);
                if (value == null)
                    editor.remove(key);
                else
                    editor.putString(key, value);
            }
        }
        if (!local)
            editor.commit();
        // Only the name plus the insertion index is announced, for example %arr1.
        notifySetWithBundle(c, name + index, locals);
    }

    /**
     * Covers %CDATE, %CNAME, %CNUM and %CTIME, indices 8 to 11.
     */
    static public boolean isRingerIndex(int index) {
        return (index == 10 ||
                index == 8 ||
                index == 11 ||
                index == 9);
    }

    /**
     * Silent maps to on, vibrate to vibrate and normal to off; an unknown mode is logged and reads
     * as off.
     */
    static public String getSilentModeName(int mode) {
        String s;
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
                s = "on";
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                s = "vibrate";
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                s = "off";
                break;
            default:
                AppLog.warn("Variables", "getSilentModeDescr: unknown mode " + mode);
                s = "off";
        }
        return s;
    }

    /**
     * Reverse lookup in VOLUME_STREAMS; the AudioManager stream constants used are distinct, so
     * iteration order does not change the answer. Returns null when no name uses the stream.
     */
    static public String getVolumeVarName(int stream) {
        Iterator iterator = VOLUME_STREAMS.keySet().iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            if (((Integer) VOLUME_STREAMS.get(name)).intValue() == stream)
                return name;
        }
        return null;
    }

    // newest .jpg in any non-hidden DCIM subfolder
    static private String findLatestPhoto() {
        String result = null;
        File pdir = AppPrefs.getExternalStorageDir();
        if (pdir != null) {
            File photos = new File(pdir, "DCIM");
            if (photos.exists()) {
                File[] folders = photos.listFiles();
                if (folders != null) {
                    long latest = 0;
                    for (int i = 0; i < folders.length; i++) {
                        // Searches only one level of subfolders and skips folders whose names
                        // begin with a dot. The .jpg test is case-sensitive, and on equal
                        // modification times the first file found is kept.
                        if (folders[i].isDirectory()) {
                            String dirname = folders[i].getName();
                            if (dirname.charAt(0) != '.') {
                                File[] files = new File(photos, dirname).listFiles();
                                if (files != null) {
                                    for (int j = 0; j < files.length; j++) {
                                        File photo = files[j];
                                        String photoname = photo.getName();
                                        if (photo.isFile() && photoname.endsWith(".jpg") && photo.lastModified() > latest) {
                                            latest = photo.lastModified();
                                            result = new File(AppPrefs.resolveDir(folders[i]), photoname).toString();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Announces which GPS-derived built-ins changed. On the first reading, %LOC and %LOCACC are
     * announced, plus %LOCALT and %LOCSPD when the reading has them. After that, nothing is
     * announced unless the reading time changed; then %LOCTMS is always announced, and the others
     * where their values differ. A null reading is logged and also stored, so the next non-null
     * reading is treated as a first one.
     */
    static public synchronized void updateGpsLocation(Context c) {
        Location location = LocationUtil.getLastLocation(c, "gps");
        if (location == null) {
            AppLog.debug("Variables", "got null fix from location manager for GPS");
        } else if (lastGpsFix == null) {
            notifyIndexSet(c, 51);
            notifyIndexSet(c, 52);
            if (location.hasAltitude())
                notifyIndexSet(c, 53);
            if (location.hasSpeed())
                notifyIndexSet(c, 54);
        } else if (location.getTime() != lastGpsFix.getTime()) {
            notifyIndexSet(c, 55);
            if (lastGpsFix.getAccuracy() != location.getAccuracy())
                notifyIndexSet(c, 52);
            if (lastGpsFix.getLatitude() != location.getLatitude() || lastGpsFix.getLongitude() != location.getLongitude())
                notifyIndexSet(c, 51);
            if (location.getAltitude() != lastGpsFix.getAltitude())
                notifyIndexSet(c, 53);
            if (location.getSpeed() != lastGpsFix.getSpeed())
                notifyIndexSet(c, 54);
        }
        lastGpsFix = location;
    }

    /**
     * Uses the same scheme for the network provider with %LOCN, %LOCNACC and %LOCNTMS, except that
     * the first reading announces only %LOCN.
     */
    static public synchronized void updateNetLocation(Context c) {
        Location location = LocationUtil.getLastLocation(c, "network");
        if (location == null) {
            AppLog.debug("Variables", "got null fix from location manager for net");
        } else if (lastNetFix != null) {
            if (location.getTime() != lastNetFix.getTime()) {
                notifyIndexSet(c, 58);
                if (lastNetFix.getAccuracy() != location.getAccuracy())
                    notifyIndexSet(c, 57);
                if (lastNetFix.getLatitude() != location.getLatitude() || lastNetFix.getLongitude() != location.getLongitude())
                    notifyIndexSet(c, 56);
            }
        } else {
            notifyIndexSet(c, 56);
        }
        lastNetFix = location;
    }

    /**
     * Checks only the first name found, so text with %GLOB before %loc returns false.
     */
    static public boolean isLocalVarPresent(String expression) {
        boolean result;
        Matcher m = VAR_PATTERN.matcher(expression);
        result = m.find() && isLocalName(m.group());
        return result;
    }

    /**
     * True when any name-shaped reference appears; null gives false.
     */
    static public boolean containsVarMatch(String expression) {
        boolean result;
        if (expression != null) {
            Matcher m = VAR_PATTERN.matcher(expression);
            result = m.find();
        } else
            result = false;
        return result;
    }

    // upper-cases the first lower-case letter of each local variable name
    static public String capitalizeLocalNames(String s) {
        if (!TextUtils.isEmpty(s)) {
            Matcher m = ARRAY_PATTERN.matcher(s);
            StringBuilder builder = new StringBuilder();
            int last = 0;
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                builder.append(s.substring(last, start));
                String name = m.group();
                // The result has an upper-case letter, so it is no longer local: %abc(2) becomes
                // %Abc(2), a global reference. Global names and the text between matches are
                // copied unchanged.
                if (isLocalName(name)) {
                    StringBuilder converted = new StringBuilder();
                    boolean done = false;
                    for (int i = 0; i < name.length(); i++) {
                        char ch = name.charAt(i);
                        if (!done && Character.isLowerCase(ch)) {
                            ch = Character.toUpperCase(ch);
                            done = true;
                        }
                        converted.append(ch);
                    }
                    builder.append(converted.toString());
                } else {
                    builder.append(name);
                }
                last = end;
            }
            s = builder.append(s.substring(last, s.length())).toString();
        }
        return s;
    }

    static public synchronized int getActiveCount() { return activeIndices == null ? 0 : activeIndices.size(); }

    static public synchronized void clearActiveIndices() { activeIndices.clear(); }

    /**
     * Returns the value with %% resolution and live built-ins, or an empty string when unset.
     */
    static public synchronized String getVarValueReplaced(Context c, String o, Bundle locals) {
        return getValueOrDefault(c, o, "", true, locals);
    }

    /**
     * Resolves %% indirection first, and returns the default if that fails. A local name reads
     * from locals when present. Any other name goes to getBuiltInValue, which computes built-ins
     * live, reads other globals from prefs, and falls back to defaultValue.
     */
    static public synchronized String getValueOrDefault(Context c, String rawName, String defaultValue, boolean doSecurity, Bundle locals) {
        String result = defaultValue;
        String name = resolvePrefix(c, rawName, locals, doSecurity, "getValueLOrG");
        if (name != null) {
            if (isLocalName(name)) {
                if ((locals != null) && locals.containsKey(name))
                    result = locals.getString(name);
            } else
                result = getBuiltInValue(c, name, defaultValue);
        }

        return result;
    }

    static public synchronized String getStoredOrEmpty(Context c, String key) {
        return getStoredValue(c, key, "");
    }

    /**
     * Checks presence only: a local is set when the bundle has the key, a global when prefs hold
     * it. Live built-in values are not considered.
     */
    static public synchronized boolean isVarSet(Context context, String name, Bundle locals) {
        boolean result;

        if (isLocalName(name))
            result = (locals != null) && locals.containsKey(name);
        else
            result = isVarDefined(context, name);

        return result;
    }

    /**
     * Returns a global or built-in value with an empty string as the default; no bundle is passed,
     * so local names are not read from any bundle.
     */
    static public synchronized String getStringValue(Context c, String varName) {
        return getBuiltInValue(c, varName, "");
    }

    /**
     * Returns the stored string or defaultValue. When the key holds a non-string, getString throws
     * ClassCastException; the value is then found by scanning getAll and returned as its toString,
     * so an Integer 5 gives 5.
     */
    static private synchronized String getStoredValue(Context context, String varName, String defaultValue) {
        String result;
        SharedPreferences prefs = getPrefs(context);
        try {
            result = prefs.getString(varName, defaultValue);
        } catch (ClassCastException cce) {
            Set entries = prefs.getAll().entrySet();
            Object value = null;
            for (Object entry1 : entries) {
                Map.Entry entry = (Map.Entry) entry1;
                String key = (String) entry.getKey();
                if (key.equals(varName)) {
                    value = entry.getValue();
                    break;
                }
            }
            if (value != null) {
                result = value.toString();
                AppLog.warn("Variables", "getStoredValue: " + varName + ": cce: value is a " + value.getClass().getName() + " (" + value + ")");
            } else {
                result = defaultValue;
                AppLog.warn("Variables", "getStoredValue: " + varName + " cce: value null, return default " + defaultValue);
            }
        }
        return result;
    }

    // value of a built-in variable computed live, otherwise the stored value
    static private synchronized String getBuiltInValue(Context context, String name, String defaultValue) {
        String result = defaultValue;
        // Checks %% resolution again with reporting on, and an unresolvable name returns the
        // default without computing anything; the lookups below use name itself, not the resolved
        // result.
        if (resolvePrefix(context, name, null, true, "getValue") != null) {
            int index = indexOfName(name);
            try {
                // %LOCPRV is not in VAR_NAMES, so it is matched by name and returns gps.
                if (name.equals("%LOCPRV"))
                    return "gps";
                if (index == 38) {
                    ActivityManager manager = (ActivityManager) ServiceLocator.getService(context, "activity", "Variables", "getValue/mem");
                    if (manager == null) {
                        AppLog.error("Variables", ResourceStrings.format(context, 1410, new Object[0]));
                        return result;
                    }
                    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                    manager.getMemoryInfo(info);
                    // availMem is in bytes and is divided by 1048576, so 536870912 bytes reads as
                    // 512MB.
                    return Long.toString(info.availMem / 1048576L) + "MB";
                }
                // %FOTO is the path of the newest photo found by findLatestPhoto, or the default
                // when there is none.
                if (index == 49) {
                    String photo = findLatestPhoto();
                    if (photo != null)
                        result = photo;
                    return result;
                }
                // Volume names are matched through the map rather than by index; a stream the
                // device lacks throws IllegalArgumentException and yields the default.
                if (VOLUME_STREAMS.containsKey(name)) {
                    AudioManager manager = (AudioManager) ServiceLocator.getService(context, "audio", "Variables", "getValue/vs");
                    if (manager == null) {
                        AppLog.warn("Variables", ResourceStrings.format(context, 1467, new Object[0]));
                        return result;
                    }
                    try {
                        return Integer.toString(manager.getStreamVolume(((Integer) VOLUME_STREAMS.get(name)).intValue()));
                    } catch (IllegalArgumentException e) {
                        AppLog.warn("Variables", "audio stream not present on device: " + name);
                        return result;
                    }
                }
                // %IMETHOD gives four comma-separated fields: label, subtype display name, mode
                // and locale, each shown as ? when empty. With no current input method, the
                // default is returned.
                if (index == 45) {
                    InputMethodInfo info = AppPrefs.getCurrentInputMethod(context);
                    if (info != null) {
                        PackageManager packageManager = context.getPackageManager();
                        String packageName = info.getPackageName();
                        InputMethodSubtype subtype = ((InputMethodManager) ServiceLocator.getService(context,
                                "input_method", "Variables", "getVal/imm")).getCurrentInputMethodSubtype();
                        CharSequence label = info.loadLabel(packageManager);
                        String labelText = label == null ? info.getPackageName() : label.toString();
                        String mode = subtype.getMode();
                        String modeText = TextUtils.isEmpty(mode) ? "?" : mode;
                        String locale = subtype.getLocale();
                        String localeText = TextUtils.isEmpty(locale) ? "?" : locale;
                        CharSequence displayName = subtype.getDisplayName(context,
                                packageName, packageManager.getApplicationInfo(packageName, 0));
                        String displayText;
                        if (displayName == null)
                            displayText = "?";
                        else
                            displayText = displayName.toString();
                        result = labelText + "," + (TextUtils.isEmpty(displayText) ? "?" : displayText) + "," + modeText + "," + localeText;
                    }
                    return result;
                }
                if (index == 23)
                    return CalendarHelper.formatDate(context, CalendarHelper.nowCalendar());
                if (index == 25) {
                    // The pattern EEEE gives the full weekday name in the default locale.
                    SimpleDateFormat dateInstance = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
                    dateInstance.applyPattern("EEEE");
                    String day = dateInstance.format(new Date(System.currentTimeMillis()));
                    if (day != null)
                        result = day.toString();
                    return result;
                }
                if (index == 24)
                    return String.valueOf(CalendarHelper.nowCalendar().get(Calendar.DAY_OF_MONTH));
                // %AIRR reads airplane_mode_radios from the global settings table when that table
                // is available, otherwise from Settings.System.
                if (index == 1) {
                    ContentResolver contentResolver = context.getContentResolver();
                    if (contentResolver != null) {
                        if (GlobalSettingsReflect.isGlobalSettingsAvailable())
                            return GlobalSettingsReflect.getGlobalString(contentResolver, "airplane_mode_radios");
                        result = android.provider.Settings.System.getString(contentResolver, "airplane_mode_radios");
                    }
                    return result;
                }
                if (index == 0) {
                    ContentResolver contentResolver = context.getContentResolver();
                    if (contentResolver != null)
                        result = boolToOnOff(AppPrefs.getSettingInt(contentResolver, 333) != 0);
                    return result;
                }
                if (index == 31) {
                    ContentResolver contentResolver = context.getContentResolver();
                    if (contentResolver != null)
                        result = String.valueOf(AppPrefs.getSystemSettingInt(contentResolver, "screen_brightness"));
                    return result;
                }
                if (index == 32) {
                    ContentResolver contentResolver = context.getContentResolver();
                    // screen_off_timeout is in milliseconds, so 30000 reads as 30.
                    if (contentResolver != null)
                        result = String.valueOf(AppPrefs.getSystemSettingInt(contentResolver, "screen_off_timeout") / 1000);
                    return result;
                }
                // %GPS is on or off depending on whether the gps provider is enabled; without a
                // location service it returns the default.
                if (index == 39) {
                    LocationManager manager = (LocationManager) ServiceLocator.getService(context, "location", "Variables", "getValue/gps");
                    if (manager == null) {
                        AppLog.error("Variables", ResourceStrings.format(context, 755, new Object[0]));
                        return result;
                    }
                    return boolToOnOff(LocationUtil.isProviderEnabled(manager, "gps"));
                }
                if (index == 70)
                    return boolToOnOff(MonitorService.isScreenOn());
                if (index == 72) {
                    AudioManager manager = (AudioManager) ServiceLocator.getService(context, "audio", "Variables", "getValue/sm");
                    if (manager == null) {
                        AppLog.warn("Variables", ResourceStrings.format(context, 1467, new Object[0]));
                        return result;
                    }
                    int ringerMode = manager.getRingerMode();
                    if (ringerMode == AudioManager.RINGER_MODE_NORMAL && InterruptFilter.isSupported()) {
                        int filter = InterruptFilter.getCurrent();
                        AppLog.debug("Variables", "adjustRingerMode: got filter: " + InterruptFilter.getName(filter));
                        // A normal ringer mode combined with the priority or none interrupt filter
                        // is reported as silent, which getSilentModeName shows as "on".
                        if (filter == NotificationManager.INTERRUPTION_FILTER_PRIORITY || filter == NotificationManager.INTERRUPTION_FILTER_NONE) {
                            AppLog.debug("Variables", "ringerMode is NORMAL but interrupt filter is PRIORITY, report ON");
                            ringerMode = AudioManager.RINGER_MODE_SILENT;
                        }
                    }
                    return getSilentModeName(ringerMode);
                }
                if (index == 46) {
                    int filter = InterruptFilter.getCurrent();
                    // A value of -1 from InterruptFilter.getCurrent leaves the default.
                    if (filter != -1)
                        result = InterruptFilter.getName(filter);
                    return result;
                }
                if (index == 71)
                    return String.valueOf(AppPrefs.sdkVersion());
                if (index == 26)
                    return Build.ID;
                if (index == 30) {
                    TelephonyManager manager = (TelephonyManager) ServiceLocator.getService(context, "phone", "Variables", "getVal/tid");
                    if (manager != null)
                        result = manager.getDeviceId();
                    return result;
                }
                if (index == 27)
                    return Build.MANUFACTURER;
                if (index == 28)
                    return Build.MODEL;
                if (index == 29)
                    return Build.PRODUCT;
                if (index == 69)
                    return RootUtil.isRooted(context) ? "yes" : "no";
                // %UPS counts seconds since boot, including deep sleep, because elapsedRealtime
                // includes it; %TIMES and %TIMEMS below are epoch seconds and milliseconds.
                if (index == 90)
                    return Long.toString(SystemClock.elapsedRealtime() / 1000L);
                if (index == 88)
                    return Long.toString(System.currentTimeMillis() / 1000L);
                if (index == 87)
                    return Long.toString(System.currentTimeMillis());
                if (index == 48) {
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        ComponentName lastApp = MonitorService.getLastApp();
                        if (lastApp == null) {
                            AppLog.debug("Variables", "no last app");
                            return result;
                        }
                        String packageName = lastApp.getPackageName();
                        String className = lastApp.getClassName();
                        // Launcher classes and the contacts package get fixed labels. A :suffix on
                        // the package name is cut off before PackageManager is asked for the
                        // activity's label, and a failed lookup returns the default.
                        if (className.startsWith("com.android.launcher"))
                            return "Launcher";
                        if (packageName.equals("com.android.contacts"))
                            return "Contacts";
                        int colonIndex = packageName.indexOf(":");
                        String basePackage = colonIndex != -1 ? packageName.substring(0, colonIndex) : packageName;
                        ComponentName component = new ComponentName(basePackage, className);
                        ActivityInfo activityInfo = null;
                        try {
                            activityInfo = packageManager.getActivityInfo(component, 0);
                        } catch (Exception e) {
                            AppLog.warn("Variables", e.toString());
                        }
                        if (activityInfo == null) {
                            AppLog.debug("Variables", "no activity info for " + component.toShortString());
                            return result;
                        }
                        String label = activityInfo.loadLabel(packageManager).toString();
                        if (label != null)
                            return label;
                    }
                    return result;
                }
                if (index == 18)
                    return String.valueOf(MonitorService.getCellSignal());
                // %CELLSRV indexes resource array 89 at state + 1, so a state of -1 reads its
                // first entry.
                if (index == 19)
                    return ResourceStrings.getStringArray(context, 89)[MonitorService.getCellServiceState() + 1];
                if (index == 17) {
                    String cellId = MonitorService.getCellId();
                    if (cellId != null)
                        result = cellId;
                    return result;
                }
                // %WIFI is on only in WIFI_STATE_ENABLED; the enabling and disabling states read
                // as off.
                if (index == 100) {
                    WifiManager manager = (WifiManager) ServiceLocator.getService(context, "wifi", "Variables", "getVal/wifi");
                    if (manager == null) {
                        AppLog.error("Variables", ResourceStrings.format(context, 846, new Object[0]));
                        return result;
                    }
                    return boolToOnOff(manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
                }
                if (index == 101) {
                    if (WimaxReflect.isWimaxAvailable(context))
                        result = boolToOnOff(WimaxReflect.getWimaxState(context) == 3);
                    return result;
                }
                // When connected, %WIFII gives a block headed CONNECTION with SSID, BSSID, IP,
                // signal on a 0 to 9 scale, link speed and, when the frequency can be read, the
                // channel. When not connected, it gives one block per scan result with SSID,
                // BSSID, capabilities, signal and channel, separated by blank lines. With no Wi-Fi
                // manager, the formatted resource text itself is returned.
                if (index == 99) {
                    WifiManager manager = (WifiManager) ServiceLocator.getService(context, "wifi", "Variables", "getVal/wifii");
                    if (manager == null)
                        return ResourceStrings.format(context, 846, new Object[0]);
                    ConnectivityManager connectivity = (ConnectivityManager) ServiceLocator.getService(context, "connectivity",
                            "Variables", "getVal/wifii");
                    boolean connected;
                    if (connectivity != null) {
                        NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        connected = networkInfo != null && networkInfo.isConnected();
                    } else {
                        connected = false;
                    }
                    if (connected) {
                        WifiInfo connectionInfo = manager.getConnectionInfo();
                        if (connectionInfo == null) {
                            AppLog.warn("Variables", "CM reports Wifi connection, but no info");
                            return result;
                        }
                        String connection = ">>> CONNECTION <<<\n\n" + connectionInfo.getSSID() + "\n\nMac: "
                                + connectionInfo.getBSSID() + "\nIP : " + AppPrefs.formatIp(connectionInfo.getIpAddress())
                                + "\nSig: " + WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 10)
                                + "\nSpd: " + connectionInfo.getLinkSpeed() + "Mbps";
                        // If adding the channel throws, the connection text is still returned
                        // without it.
                        try {
                            result = WifiUtil.hasFrequency()
                                    ? connection + "\nChl: " + Integer.toString(AppPrefs.frequencyToChannel(WifiUtil.getFrequency(connectionInfo)))
                                    : connection;
                            return result;
                        } catch (Exception e) {
                            result = connection;
                            AppLog.logException("Variables", "getValue: variable: " + name, e);
                            return result;
                        }
                    }
                    List<ScanResult> scanResults = manager.getScanResults();
                    if (scanResults != null) {
                        result = ">>> SCAN <<<\n\n";
                        int count = 0;
                        for (ScanResult scan : scanResults) {
                            if (count > 0)
                                result = result + "\n\n";
                            result = result + scan.SSID + "\nMac: " + scan.BSSID + "\nCap: " + scan.capabilities
                                    + "\nSig: " + WifiManager.calculateSignalLevel(scan.level, 10) + "\nChl: "
                                    + Integer.toString(AppPrefs.frequencyToChannel(scan.frequency));
                            count++;
                        }
                    }
                    return result;
                }
                // %BLUE first tries the default adapter, unless the helper lacks it or AppPrefs
                // says to avoid it, and otherwise gets the adapter from BluetoothManager when that
                // helper is available; no adapter logs an error and yields the default.
                if (index == 3) {
                    BluetoothAdapter adapter;
                    if (BluetoothHelper.hasGetDefaultAdapter() && !AppPrefs.avoidDefaultAdapter()) {
                        adapter = BluetoothHelper.getDefaultAdapter();
                        AppLog.debug("Variables", "have adapter: " + (adapter != null));
                        if (adapter == null) {
                            AppLog.debug("Variables", "bt: prepare looper, Android bug workaround");
                            if (Looper.myLooper() == null)
                                Looper.prepare();
                            adapter = (BluetoothManagerHelper.isAvailable() ? BluetoothManagerHelper.getAdapter(BluetoothManagerHelper.getBluetoothManager(context)) : null);
                        }
                    } else {
                        adapter = (BluetoothManagerHelper.isAvailable() ? BluetoothManagerHelper.getAdapter(BluetoothManagerHelper.getBluetoothManager(context)) : null);
                    }
                    if (adapter == null) {
                        AppLog.error("Variables", ResourceStrings.format(context, 171, new Object[0]));
                        return result;
                    }
                    // The adapter counts as on only when it is enabled and not turning off.
                    return boolToOnOff(adapter.isEnabled() && adapter.getState() != BluetoothAdapter.STATE_TURNING_OFF);
                }
                // %KEYG is on or off from KeyguardLocker when the keyguard is available; otherwise
                // it logs an error and returns the default.
                if (index == 47) {
                    if (KeyguardLocker.isKeyguardAvailable(context))
                        return boolToOnOff(KeyguardLocker.isKeyguardEnabled());
                    AppLog.error("Variables", ResourceStrings.format(context, 459, new Object[0]));
                    return result;
                }
                // %TRUN is the name of the task currently executing, or the default when there is
                // none.
                if (index == 77) {
                    String taskName = ExecuteService.getCurrentTaskName();
                    if (taskName != null)
                        result = taskName;
                    return result;
                }
                if (index == 86)
                    return CalendarHelper.formatTime(CalendarHelper.nowCalendar());
                if (index == 20)
                    return ClipboardUtil.getClipText(context);
                // %LOC and %LOCN share this code and differ only in provider; %LOCACC and %LOCNACC
                // below do the same, with accuracy truncated to whole metres.
                if (index == 51 || index == 56) {
                    Location location = LocationUtil.getLastLocation(context, index == 51 ? "gps" : "network");
                    if (location != null)
                        result = LocationUtil.format(location);
                    return result;
                }
                if (index == 52 || index == 57) {
                    Location location = LocationUtil.getLastLocation(context, index == 52 ? "gps" : "network");
                    if (location != null)
                        result = Integer.toString((int) location.getAccuracy());
                    return result;
                }
                if (index == 53) {
                    Location location = LocationUtil.getLastLocation(context, "gps");
                    if (location != null)
                        result = String.valueOf(location.getAltitude());
                    return result;
                }
                if (index == 54) {
                    Location location = LocationUtil.getLastLocation(context, "gps");
                    if (location != null)
                        result = String.valueOf(location.getSpeed());
                    return result;
                }
                if (index == 68) {
                    TelephonyManager manager = (TelephonyManager) ServiceLocator.getService(context, "phone", "Variables", "getVal/roam");
                    return boolToOnOff(manager != null && manager.isNetworkRoaming());
                }
                if (index == 75) {
                    AudioManager manager = (AudioManager) ServiceLocator.getService(context, "audio", "Variables", "getVal/sp");
                    return boolToOnOff(manager != null && manager.isSpeakerphoneOn());
                }
                if (index == 61) {
                    AudioManager manager = (AudioManager) ServiceLocator.getService(context, "audio", "Variables", "getVal/mute");
                    return boolToOnOff(manager != null && manager.isMicrophoneMute());
                }
                if (index == 64) {
                    TelephonyManager manager = (TelephonyManager) ServiceLocator.getService(context, "phone", "Variables", "getVal/pn");
                    if (manager != null)
                        result = manager.getLine1Number();
                    return result;
                }
                if (index == 22) {
                    String governor = CpuUtil.getGovernor(0);
                    if (!TextUtils.isEmpty(governor))
                        result = governor;
                    return result;
                }
                if (index == 74) {
                    TelephonyManager manager = (TelephonyManager) ServiceLocator.getService(context, "phone", "Variables", "getVal/sm");
                    if (manager != null) {
                        // getSimState values 0 to 5 index SIM_STATES; any other value is logged
                        // and yields the default.
                        int simState = manager.getSimState();
                        if (simState >= 0 && simState < SIM_STATES.length)
                            return SIM_STATES[simState];
                        AppLog.warn("Variables", "bad sim state: " + simState);
                    }
                    return result;
                }
                if (index == 73) {
                    TelephonyManager manager = (TelephonyManager) ServiceLocator.getService(context, "phone", "Variables", "getVal/sn");
                    if (manager != null) {
                        String simSerialNumber = manager.getSimSerialNumber();
                        if (simSerialNumber != null)
                            return simSerialNumber;
                    }
                    return result;
                }
                // Night mode yes and no map to on and off, and any other night mode reads as auto.
                if (index == 62) {
                    int nightMode = ((UiModeManager) ServiceLocator.getService(context, "uimode", "Variables", "getVal/nm"))
                            .getNightMode();
                    if (nightMode == UiModeManager.MODE_NIGHT_YES)
                        return boolToOnOff(true);
                    if (nightMode == UiModeManager.MODE_NIGHT_NO)
                        return boolToOnOff(false);
                    return "auto";
                }
                // Unlisted mode types, including the normal type, read as normal.
                if (index == 89) {
                    switch (((UiModeManager) ServiceLocator.getService(context, "uimode", "Variables", "getVal/uim"))
                            .getCurrentModeType()) {
                        case Configuration.UI_MODE_TYPE_UNDEFINED:
                            return "undef";
                        case Configuration.UI_MODE_TYPE_DESK:
                            return "desk";
                        case Configuration.UI_MODE_TYPE_CAR:
                            return "car";
                        case Configuration.UI_MODE_TYPE_TELEVISION:
                            return "tv";
                        case Configuration.UI_MODE_TYPE_APPLIANCE:
                            return "appliance";
                        case Configuration.UI_MODE_TYPE_WATCH:
                            return "watch";
                        default:
                            return "normal";
                    }
                }
                if (index == 21)
                    return String.valueOf(CpuUtil.getFrequency(0));
                // %LOCTMS is the reading time plus the offset, in seconds: a reading at 10000 ms
                // with offset 2500 gives 12500 / 1000 = 12. An unknown offset leaves the default.
                if (index == 55) {
                    Location location = LocationUtil.getLastLocation(context, "gps");
                    if (location != null) {
                        long offset = timeOffset;
                        if (offset == Long.MAX_VALUE) {
                            AppLog.debug("Variables", "not setting %LOCTMS, offset not yet known");
                            return result;
                        }
                        long time = location.getTime();
                        long adjusted = time + offset;
                        AppLog.debug("Variables",
                                "curtime: " + System.currentTimeMillis() + " loctime " + time + " offset " + offset
                                + " adjusted " + adjusted);
                        result = String.valueOf(adjusted / 1000L);
                    }
                    return result;
                }
                // %LOCNTMS uses the network reading's own time, in seconds, with no offset.
                if (index == 58) {
                    Location location = LocationUtil.getLastLocation(context, "network");
                    if (location != null)
                        result = String.valueOf(location.getTime() / 1000L);
                    return result;
                }
                // %CALS joins the calendar names with newlines.
                if (index == 4) {
                    Map map = CalendarHelper.getCalendarNameMap(context.getContentResolver(), -1, true, true);
                    if (map != null)
                        result = AppPrefs.joinWithChar(AppPrefs.toArrayList(map.keySet()), '\n');
                    return result;
                }
                // %CALTITLE, %CALDESCR and %CALLOC come from the first upcoming event; a null
                // field becomes empty, and no events leaves the default.
                if (index == 5 || index == 6 || index == 7) {
                    List events = CalendarHelper.getUpcomingEvents(context, System.currentTimeMillis() / 1000L);
                    if (!AppPrefs.isEmpty(events)) {
                        CalEvent event = (CalEvent) events.get(0);
                        if (index == 5)
                            result = event.title;
                        else if (index == 6)
                            result = event.description;
                        else
                            result = event.location;
                        if (result == null)
                            result = "";
                    }
                    return result;
                }
                // Registering a null receiver returns the sticky battery intent without
                // subscribing, and the level is read from its extras.
                if (index == 2) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.BATTERY_CHANGED");
                    Intent intent = context.registerReceiver(null, filter, null, null);
                    if (intent == null) {
                        AppLog.error("Variables", "null intent from register battery changed receiver");
                        return result;
                    }
                    return Integer.toString(AppPrefs.getBatteryLevel(intent.getExtras()));
                }
                // Every other name, including globals that are not built-ins, is read from prefs
                // with result as the default.
                String stored = getStoredValue(context, name, result);
                // same reference means nothing was stored: fall back to system properties for %TNET
                if (stored == result && index == 78) {
                    // Each getprop runs with a 3000 ms limit; the first property that exits with 0
                    // and gives output supplies the first output line.
                    for (String property : new String[]{"gsm.sim.operator.alpha", "1.gsm.sim.operator.alpha",
                            "2.gsm.sim.operator.alpha"}) {
                        List output = new ArrayList();
                        if (ShellUtil.runCommands(false, 3000L, new String[]{"getprop " + property}, output, null) == 0
                                && output.size() > 0)
                            return (String) output.get(0);
                    }
                }
                result = stored;
                return result;
            } catch (Exception e) {
                AppLog.logException("Variables", "getValue: variable: " + name, e);
            }
        }
        return result;
    }

    /**
     * Turns %%name into the name held in %name: with %ptr holding target, %%ptr resolves to
     * %target. A name without a doubled prefix comes back unchanged. The method returns null, with
     * a report when report is set, if the result is not a valid name or is a built-in.
     */
    static public synchronized String resolvePrefix(Context context, String name, Bundle locals, boolean report, String tag) {
        String result;
        result = name;
        String candidate = null;
        boolean escaped = false;
        while (true) {
            if (isEscapedPrefix(result)) {
                escaped = true;
                // Each pass expands name minus its first %, not the latest result, so a second
                // pass gives the same candidate. A value that itself starts with %, giving %%...,
                // is therefore caught as a loop, or as an invalid name, and returns null.
                result = resolveValue(context, name.substring(1), locals);
                if (result != null) {
                    result = "%" + result;
                    if (result.equals(candidate)) {
                        AppLog.report("Variables", report, tag + ": " + name + ": stuck in loop at " + result);
                        result = null;
                        break;
                    } else {
                        if (!isValidVarName(result)) {
                            AppLog.report("Variables", report, tag + ": " + name + ": invalid variable name at " + result);
                            result = null;
                            break;
                        } else {
                            if (isBuiltIn(result)) {
                                AppLog.report("Variables", report, tag + ": " + name + ": refusing to modify built-in variable " + result);
                                result = null;
                                break;
                            }
                        }
                        candidate = result;
                    }
                } else
                    break;
            } else
                break;
        }
        if (escaped)
            AppLog.debug("Variables", "prefix resolution: |" + name + "| -> |" + result + "|");
        return result;
    }

    /**
     * Two leading % signs mark indirection.
     */
    static public boolean isEscapedPrefix(String name) {
        return (name != null) && (name.length() > 1) && (name.charAt(0) == PREFIX_CHAR) && (name.charAt(1) == PREFIX_CHAR);
    }

    /**
     * Expands globals only, with no bundle and no zero defaults.
     */
    static public synchronized String replaceVarsSimple(Context aContext, String value) {
        return expandVars(aContext, value, false, false, true, null);
    }

    /**
     * defaultNumericToZero becomes expandVars' insertZerosFlag.
     */
    static public synchronized String replaceVars(Context aContext, String varyingChunk, boolean defaultNumericToZero, Bundle locals) {
        return TaskerVariables.expandVars(aContext, varyingChunk, defaultNumericToZero, false, true, locals);
    }

    /**
     * Whole-string match without a bracket suffix.
     */
    static public boolean matchesVarPattern(String possibleVariable) {
        return VAR_PATTERN.matcher(possibleVariable).matches();
    }

    /**
     * replace variable references with their contents, including array ranges
     *
     * @param keepRawFlag          leave non-local names unreplaced
     * @param doSecurityCheckFlag  passed on when looking up values
     */
    static public synchronized String expandVars(Context context, String s, boolean insertZerosFlag, boolean keepRawFlag, boolean doSecurityCheckFlag, Bundle locals) {
        // On entry, depth is 0 and replicateHit is true, so the first check passes and one
        // replacement pass runs at depth 1. At the next check depth is already 1, and the method
        // returns that pass's output, so values inserted in the pass are not expanded again.
        boolean replicateHit = true;
        boolean failed = false;
        int depth = 0;
        boolean blocked = false;
        String testString = s;

        while (true) {
            int nextDepth = depth + 1;
            if (depth > 0 || !replicateHit && !blocked || failed)
                return testString;
            if (replicateHit) {
                replicateHit = false;
                depth = nextDepth;
            } else {
                depth = 1;
            }
            // Empty or null input is returned as it is.
            if (TextUtils.isEmpty(testString))
                return testString;

            Matcher m = REPLACE_PATTERN.matcher(testString);
            StringBuilder tempString = new StringBuilder();
            int start = 0;
            while (m.find()) {
                int matchStart = m.start();
                int matchEnd = m.end();
                tempString.append(testString.substring(start, matchStart));
                String complexInstance = m.group();

                String variable;
                String complexValue;

                // Backslash forms: two backslashes keep one backslash and still expand the
                // reference, while one backslash at depth 1 drops the backslash and leaves the
                // reference literal, so \%abc becomes %abc.
                if (complexInstance.charAt(0) == '\\') {
                    if (complexInstance.charAt(1) == '\\') {
                        tempString.append("\\");
                        variable = complexInstance.substring(2);
                        complexValue = null;
                    } else if (depth == 1) {
                        // escaped: keep the reference literally
                        complexValue = complexInstance.substring(1);
                        variable = complexInstance;
                    } else {
                        blocked = true;
                        variable = complexInstance;
                        complexValue = null;
                    }
                } else if (isEscapedPrefix(complexInstance)) {
                    String tempName = complexInstance.substring(1);
                    int braceIndex = tempName.indexOf('(');
                    String substituteParam;
                    if (braceIndex != -1) {
                        substituteParam = tempName.substring(braceIndex, tempName.length());
                        tempName = tempName.substring(0, braceIndex);
                    } else {
                        substituteParam = null;
                    }

                    String resolved = expandVars(context, tempName, false, keepRawFlag, true, locals);
                    if (resolved == null) {
                        AppLog.warn("Variables", "doReplacements: " + complexInstance.substring(1) + " didn't resolve");
                        complexValue = testString;
                        // A target that cannot be resolved sets failed, which ends the outer loop
                        // at its next check.
                        failed = true;
                        variable = complexInstance;
                    } else {
                        variable = "%" + resolved;
                        if (isValidVarName(variable)) {
                            if (substituteParam != null)
                                variable = variable + substituteParam;
                            complexValue = null;
                        } else {
                            AppLog.warn("Variables",
                                    "doReplacements: " + complexInstance.substring(1) + " resolved to invalid variable name " + variable);
                            complexValue = testString;
                            failed = true;
                            variable = complexInstance;
                        }
                    }
                } else {
                    variable = complexInstance;
                    complexValue = null;
                }

                if (complexValue == null) {
                    // keepRawFlag leaves every non-local reference as written.
                    if (keepRawFlag && !isLocalName(variable)) {
                        complexValue = variable;
                    } else if (depth != 1 && isBuiltIn(variable)) {
                        blocked = true;
                    } else if (variable.contains("(")) {
                        List ar = TaskerVariables.expandArrayRange(context, variable, locals);
                        if (ar.size() >= 2 && depth != 1)
                            blocked = true;
                        else
                            complexValue = AppPrefs.joinList(",", ar);
                    } else {
                        String value = getValueOrDefault(context, variable, "", doSecurityCheckFlag, locals);
                        // An empty value leaves the reference as written unless insertZerosFlag is
                        // set; that turns %count + 1 into 0 + 1 when %count is unset.
                        if (!TextUtils.isEmpty(value) && !value.equals(""))
                            complexValue = value;
                        else if (insertZerosFlag)
                            complexValue = "0";
                    }
                }

                if (complexValue != null)
                    variable = complexValue;
                tempString.append(variable);
                // Any replacement in this pass keeps replicateHit set.
                replicateHit = complexValue != null ? true : replicateHit;
                start = matchEnd;
            }
            // When nothing matched, the input is returned unchanged.
            if (start == 0)
                break;
            tempString.append(testString.substring(start, testString.length()));
            AppLog.debug("Variables", "doreplresult: |" + testString + "| -> |" + tempString.toString() + "|");
            testString = tempString.toString();
        }
        testString = new String(testString);
        return testString;
    }

    /**
     * %WIN and %NTITLE, indices 102 and 63, show a toast when the accessibility service is not
     * running; other indices do nothing.
     */
    static public void warnAccessibility(Context parent, int index) {
        if ((index == 102 || index == 63)
                && !MyAccessibilityService.isRunning())
            AppPrefs.showToast(parent, 1625, new Object[0]);
    }

    /**
     * True when %MTRACK, index 60, is stored.
     */
    static private synchronized boolean isTaskerPlaying(Context c, int which) {
        return isVarDefined(c, getVarName(60));
    }

    static private synchronized String getTaskerValue(Context context, int which) {
        return getStoredOrEmpty(context, getVarName(60));
    }

    /**
     * Keeps %MTRACK in step with playback. With playing true, %MTRACK is cleared if it still holds
     * the title recorded by reportTitle, and the record is dropped. With playing false and a
     * recorded title, that title is stored again. Otherwise %MTRACK is cleared.
     */
    static public synchronized void updateTaskerState(Context c, boolean playing) {
        AppLog.debug("Variables", "cpt: Tasker ? " + playing + ", taskerPlaying: " + taskerPlaying);

        if (playing) {
            if (isTaskerPlaying(c, 60) && (taskerPlaying != null)
                    && taskerPlaying.equals(getTaskerValue(c, 60))) {
                AppLog.debug("Variables", "playing t currently, clear");
                clearIndexedVar(c, 60);
            }
            taskerPlaying = null;
        } else if (taskerPlaying != null) {
            AppLog.debug("Variables", "not tasker, have TT, record it");
            reportTitle(c, taskerPlaying, true);
        } else {
            clearIndexedVar(c, 60);
        }
    }

    /**
     * Stores title as %MTRACK with an announcement; isItTasker also records it in taskerPlaying
     * for updateTaskerState.
     */
    public static synchronized void reportTitle(Context c, String title, boolean isItTasker) {
        AppLog.debug("Variables", "rpt: got title " + title);
        setIndexedVar(c, 60, title);
        if (isItTasker)
            taskerPlaying = title;
    }

    /**
     * When the field holds only a lone %, it is replaced by s and the keyboard is shown; otherwise
     * s is inserted through AppPrefs.insertText.
     */
    public static void appendVarName(String s, EditText editText) {
        Editable previousEditable = editText.getText();
        String previous = previousEditable.toString();
        if ((previous.length() == 1) && previous.startsWith("%")) {
            // already a % there
            previousEditable.replace(0, 1, "");
            editText.append(s);
            AppPrefs.showKeyboard(editText);
        } else
            AppPrefs.insertText(editText, s);
    }
}
