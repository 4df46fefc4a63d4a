package net.ixletro.android.tasker;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VariablesTest {

    private Application ctx;
    private ServiceController<MonitorService> monitor;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Destroys only the service a test started.
        if (monitor != null)
            monitor.destroy();
    }

    private MonitorService startMonitor() {
        monitor = Robolectric.buildService(MonitorService.class).create();
        return monitor.get();
    }

    /**
     * Takes key/value pairs. An odd count throws, because kv[i + 1] runs past the end.
     */
    private static Bundle bundle(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2)
            b.putString(kv[i], kv[i + 1]);
        return b;
    }

    /**
     * Each pair is committed on its own, so every value is stored before the next put.
     */
    private void put(String... kv) {
        for (int i = 0; i < kv.length; i += 2)
            TaskerVariables.getPrefs(ctx).edit().putString(kv[i], kv[i + 1]).commit();
    }

    private String expand(String s, boolean zeros, Bundle locals) {
        return TaskerVariables.replaceVars(ctx, s, zeros, locals);
    }

    /**
     * Returns the "vname" extra of every broadcast with this action, in send order, counting from
     * the start of the test.
     */
    private List<String> announced(String action) {
        List<String> names = new ArrayList<String>();
        for (Intent i : shadowOf(ctx).getBroadcastIntents())
            if (action.equals(i.getAction()))
                names.add(i.getStringExtra("vname"));
        return names;
    }

    @Test
    public void expandsGlobalsLocalsEscapesPointersAndRanges() {
        put("%Foo", "bar", "%Ptr", "Foo", "%Arr1", "v1", "%Arr2", "v2", "%Arr3", "v3", "%Bad", "1x", "%Idx", "3");
        Bundle locals = new Bundle();
        locals.putString("%loc", "x");
        assertEquals("a bar x", expand("a %Foo %loc", false, locals));
        // A backslash keeps %Foo literal. A doubled backslash yields one backslash, and the
        // variable still expands.
        assertEquals("%Foo", expand("\\%Foo", false, null));
        assertEquals("\\bar", expand("\\\\%Foo", false, null));
        // %Ptr holds "Foo", so %%Ptr reads %Foo.
        assertEquals("bar", expand("%%Ptr", false, null));
        assertEquals("v2,v3", expand("%Arr(2:3)", false, null));
        // The index may itself be a variable: %Idx is 3.
        assertEquals("v3", expand("%Arr(%Idx)", false, null));
        // unset values stay, or become 0
        assertEquals("u %Unset", expand("u %Unset", false, null));
        assertEquals("u 0", expand("u %Unset", true, null));
        // a pointer to a name too short: the whole input is the value
        assertEquals("p p %%Bad", expand("p %%Bad", false, null));
    }

    @Test
    public void arrayRangesCountsGlobsPushAndPop() {
        put("%Arr1", "a", "%Arr2", "b", "%Arr3", "c");
        // "#?b*" gives 2, the index of the element matching b*, and 0 when nothing matches. An
        // out-of-range "5" is left as %Arr5. "3:1" lists in reverse.
        String[][] cases = {{"#", "3"}, {"#<", "3"}, {"#>", "1"}, {"<", "c"}, {">", "a"},
                {":2", "a,b"}, {"2:", "b,c"}, {"#?b*", "2"}, {"#?z*", "0"}, {"", "a,b,c"}, {"5", "%Arr5"}, {"3:1", "c,b,a"}};
        for (String[] c : cases)
            assertEquals(c[0], c[1], expand("%Arr(" + c[0] + ")", false, null));
        // "(#?)" with nothing after gives no values
        assertTrue(TaskerVariables.expandArrayRange(ctx, "%Arr(#?)", null).isEmpty());

        // Inserting at 2 moves b and c up one place.
        TaskerVariables.pushArray(ctx, "%Arr", 2, "x", false, null);
        assertEquals("a,x,b,c", expand("%Arr()", false, null));
        // Popping index 1 moves the rest down, giving x,b,c.
        TaskerVariables.popArray(ctx, "%Arr", 1, "%Out", null);
        assertEquals("a", TaskerVariables.getStringValue(ctx, "%Out"));
        assertEquals("x,b,c", expand("%Arr()", false, null));
        // popping past the end pops the last
        TaskerVariables.popArray(ctx, "%Arr", 9, "%Out", null);
        assertEquals("c", TaskerVariables.getStringValue(ctx, "%Out"));
        assertEquals(2, TaskerVariables.getArrayIndexBound(ctx, "%Arr", -7, null));

        Bundle locals = new Bundle();
        TaskerVariables.storeArray(ctx, "%lst", Arrays.asList("p", "q"), locals);
        assertEquals("q", expand("%lst(<)", false, locals));
        // Returns how many elements it cleared, and leaves locals empty.
        assertEquals(2, TaskerVariables.clearVarArray(ctx, "%lst", locals));
        assertTrue(locals.isEmpty());
    }

    @Test
    public void setAndClearAreStoredAndAnnounced() {
        MonitorService service = startMonitor();
        TaskerVariables.setVar(ctx, "%Foo", "1", true, null, null);
        // The change reaches MonitorService only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", TaskerVariables.getPrefs(ctx).getString("%Foo", null));
        assertEquals(Arrays.asList("%Foo"), announced("net.ixletro.android.tasker.VSETUM"));
        assertTrue(service.changedVarNames.contains("%Foo"));

        TaskerVariables.clearVar(ctx, "%Foo");
        assertFalse(TaskerVariables.isVarDefined(ctx, "%Foo"));
        assertEquals(Arrays.asList("%Foo"), announced("net.ixletro.android.tasker.VCLEARUM"));

        // a global glob clear with locals lacking a scene name still announces the globals
        put("%Glob1", "g");
        TaskerVariables.clearVars(ctx, "%Glob*", true, false, true, new Bundle());
        assertFalse(TaskerVariables.isVarDefined(ctx, "%Glob1"));
        assertTrue(announced("net.ixletro.android.tasker.VCLEARUM").contains("%Glob1"));

        // locals are announced only with a scene name
        Bundle locals = new Bundle();
        TaskerVariables.setVar(ctx, "%loc", "v", true, locals, "t");
        assertEquals("v", locals.getString("%loc"));
        assertFalse(announced("net.ixletro.android.tasker.VSETUM").contains("%loc"));
        // a glob clear of a scene's locals announces just the names it removed
        locals.putString("%scene_name", "S");
        locals.putString("%lob", "w");
        // Broadcasts build up over the whole test, so only entries after this count belong to the
        // glob clear below.
        int before = announced("net.ixletro.android.tasker.VCLEARUM").size();
        TaskerVariables.clearVars(ctx, "%loc*", true, false, true, locals);
        List<String> cleared = announced("net.ixletro.android.tasker.VCLEARUM");
        assertEquals(Arrays.asList("%loc"), cleared.subList(before, cleared.size()));
        // The glob %loc* does not match %lob, so that value stays.
        assertEquals("w", locals.getString("%lob"));

        // bad names and built-ins
        TaskerVariables.setVar(ctx, "Foo", "1", true, null, null);
        assertFalse(TaskerVariables.isVarDefined(ctx, "Foo"));
        put("%TIME", "t");
        TaskerVariables.clearVars(ctx, "%TIME", false, false, true, null);
        // A built-in name is not cleared even though a stored value exists.
        assertTrue(TaskerVariables.isVarDefined(ctx, "%TIME"));
    }

    @Test
    public void monitoredBuiltInsAreRecorded() {
        // The active indices are static. They are cleared here and at the end so other tests start
        // without them.
        TaskerVariables.clearActiveIndices();
        assertTrue(TaskerVariables.hasVar("%CELLID and %SMSRB", false));
        assertEquals(new HashSet<Integer>(Arrays.asList(17, 81)), TaskerVariables.getActiveIndices());
        assertTrue(TaskerVariables.isSmsVarActive());
        assertTrue(ChangeNotifier.isWatched(17));
        assertFalse(TaskerVariables.hasVar("%TIME", false));
        assertEquals(2, TaskerVariables.getActiveCount());
        // justOne returns at the first hit without recording it
        assertTrue(TaskerVariables.hasVar("%CELLSIG", true));
        assertFalse(TaskerVariables.isActiveIndex(18));

        Bundle data = new Bundle();
        data.putString("arg0", "%CELLSRV");
        data.putBundle("arg1", bundle("val", "%Lvl"));
        Bundle cond = bundle("left", "%Cnd", "right", "%Right");
        // With OP_SET the right side is not collected, so %Right is absent below. With op 1 both
        // sides are collected.
        cond.putInt("op", GlobMatcher.OP_SET);
        data.putBundle("cond0", cond);
        cond = bundle("left", "%Left", "right", "%Rgt");
        cond.putInt("op", 1);
        data.putBundle("cond1", cond);
        Action action = new Action(new BundleWrapper(data));
        HashSet names = new HashSet();
        TaskerVariables.collectParamVars(action, names, false, false);
        // %CELLSRV from arg0 is not among the collected names.
        assertEquals(new HashSet<String>(Arrays.asList("%Lvl", "%Cnd", "%Left", "%Rgt")), names);
        TaskerVariables.collectParamVarsOrClear(action, true, null, false, false);
        assertTrue(TaskerVariables.isActiveIndex(19));
        TaskerVariables.clearActiveIndices();
    }

    @Test
    public void namesAreSortedForPickers() {
        put("%Zed", "1", "%Abc", "2", "%Abc3", "3", "%TIME", "t");
        // The given locals come first, then globals sorted. %Abc3 and the built-in %TIME are left
        // out.
        assertEquals(Arrays.asList("%loc", "%Abc", "%Zed"), TaskerVariables.getSortedVarNames(ctx, Arrays.asList("%loc")));
        List<String> names = new ArrayList<String>(Arrays.asList("%a10", "%a2", "%B", "%a99999999999999999999", "%TIME", "%x1"));
        // Digit runs compare by number, even past the range of long, so %a2 comes before %a10.
        TaskerVariables.sortNatural(names);
        assertEquals(Arrays.asList("%a2", "%a10", "%a99999999999999999999", "%B", "%TIME", "%x1"), names);
        java.util.Collections.sort(names, new VariableSortComparator());
        // This comparator gives a different order from sortNatural for the same names.
        assertEquals(Arrays.asList("%a2", "%a10", "%a99999999999999999999", "%x1", "%TIME", "%B"), names);

        List features = new ArrayList();
        TaskerVariables.addFeatureVars(ctx, new FeatureFilter("sdk"), features);
        assertEquals(1, features.size());
        assertEquals("Item 77.71 [%SDK]", ((FeatureItem) features.get(0)).name);

        Bundle t = bundle("name", "T");
        t.putInt("scope", 1);
        t.putBundle("act0", bundle("arg0", "%Used %loc"));
        ExecutionContext task = new ExecutionContext(new BundleWrapper(t));
        Intent picker = new Intent();
        TaskerVariables.putDefinedVarNames(ctx, new ActionContext(Arrays.asList(task)), task, picker, Arrays.asList("%Extra"));
        assertEquals(Arrays.asList("%loc", "%Extra", "%Used"), picker.getStringArrayListExtra("dvn"));
    }

    @Test
    public void nameRules() {
        assertTrue(TaskerVariables.isLocalName("%abc"));
        assertFalse(TaskerVariables.isLocalName("%Abc"));
        assertFalse(TaskerVariables.isLocalName("%123"));
        assertFalse(TaskerVariables.isLocalName(null));
        assertEquals("a1x_a", TaskerVariables.toSafeName("1x-"));
        assertEquals("x %Abc %Def", TaskerVariables.capitalizeLocalNames("x %abc %Def"));
        assertTrue(TaskerVariables.isValidArrayRef("%arr(#?a*)"));
        assertTrue(TaskerVariables.isValidArrayRef("%arr(%idx)"));
        assertFalse(TaskerVariables.isValidArrayRef("%arr(x)"));
        assertFalse(TaskerVariables.isValidVarName("%ab"));
        assertTrue(TaskerVariables.containsVarRef("see %arr3", "%arr", true));
        // A match must end at the name: %arr3 counts, %arrow does not.
        assertFalse(TaskerVariables.containsVarRef("see %arrow", "%arr", true));
        put("%Pbi", "TIME", "%Ptr", "Foo");
        // A pointer whose target is a built-in name resolves to null.
        assertNull(TaskerVariables.resolvePrefix(ctx, "%%Pbi", null, false, "t"));
        assertEquals("%Foo", TaskerVariables.resolvePrefix(ctx, "%%Ptr", null, false, "t"));
        assertEquals("%arr2", TaskerVariables.resolveArrayReference(ctx, "%arr(2)", null, "t"));
        // A range resolves to no single name.
        assertNull(TaskerVariables.resolveArrayReference(ctx, "%arr(1:2)", null, "t"));
    }

    @Test
    public void callerChainAndOutputArrays() {
        Bundle b = new Bundle();
        // The stale %caller4 is not part of the chain returned below.
        b.putString("%caller4", "stale");
        TaskerVariables.putCallerArgs("T1", Arrays.asList("a", "b"), b);
        assertEquals(Arrays.asList("T1", "a", "b"), TaskerVariables.getCallerArgs(b));
        TaskerVariables.removeCallerEntry("T1", b);
        assertEquals(Arrays.asList("a", "b"), TaskerVariables.getCallerArgs(b));
        // Removing the first entry moves the rest down and drops the last slot.
        assertFalse(b.containsKey("%caller3"));
        assertNull(TaskerVariables.getCallerArgs(new Bundle()));

        Bundle out = new Bundle();
        out.putString("%o2", "old");
        // The null element removes the old %o2 instead of storing anything.
        TaskerVariables.extractCollection("t", "%o", Arrays.asList("x", null, "z"), out);
        assertEquals("x", out.getString("%o1"));
        assertFalse(out.containsKey("%o2"));
        // Ints are stored as strings, numbered from 1.
        TaskerVariables.extractArrayValues("%n", new int[]{4, 5}, out);
        assertEquals("5", out.getString("%n2"));
    }

    @Test
    public void titleAndLocationNotices() {
        MonitorService service = startMonitor();
        TaskerVariables.reportTitle(ctx, "Song", false);
        assertEquals("Song", TaskerVariables.getPrefs(ctx).getString("%MTRACK", null));

        TaskerVariables.updateGpsLocation(ctx);
        shadowOf(Looper.getMainLooper()).idle();
        // The one change is %MTRACK from reportTitle. With no fix, no location names change.
        assertTrue(service.changedVarNames.size() == 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.5);
        fix.setLongitude(2.5);
        fix.setAltitude(30);
        fix.setTime(1000);
        shadowOf((LocationManager) ctx.getSystemService("location")).setLastKnownLocation("gps", fix);
        TaskerVariables.updateGpsLocation(ctx);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new HashSet<String>(Arrays.asList("%MTRACK", "%LOC", "%LOCACC", "%LOCALT")), service.changedVarNames);
        assertEquals("1.5,2.5", TaskerVariables.getVarValue(ctx, 51));
    }

    private static void resetSignatureCache() throws Exception {
        // signatureOk caches the result in a static field. Setting it to null makes the next call
        // check again.
        Field f = TaskerVariables.class.getDeclaredField("signatureOk");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void signatureCheck() throws Exception {
        PackageInfo info = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        info.signatures = new Signature[]{new Signature("0102")};
        resetSignatureCache();
        assertFalse(TaskerVariables.isSignatureValid(ctx));
        shadowOf(ctx.getPackageManager()).removePackage(ctx.getPackageName());
        resetSignatureCache();
        assertTrue(TaskerVariables.isSignatureValid(ctx));
        // Cleared again so that no later test inherits the cached result.
        resetSignatureCache();
    }
}
