package net.ixletro.android.tasker;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Code tables, argument specs, the code picker, feature search and requirement checks (J51-J58). */
@RunWith(RobolectricTestRunner.class)
public class CodesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private CodeSelector open() {
        return Robolectric.buildActivity(CodeSelector.class, new Intent(app, CodeSelector.class)).setup().get();
    }

    private static ListView list(CodeSelector cs, int id) {
        return (ListView) cs.findViewById(id);
    }

    private static int iconRes(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void categoryListShowsEachCategoryWithItsCodeAsId() {
        ListView categories = list(open(), R.id.categories);
        ListAdapter a = categories.getAdapter();
        assertEquals(4, a.getCount());
        // Item ids are category codes, not positions: position 1 has id 20.
        assertEquals(20, a.getItemId(1));
        View row = a.getView(1, null, categories);
        assertEquals("Category 20", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals(R.drawable.code_category20,
                shadowOf(row.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
    }

    @Test
    public void unavailableCodeShowsRemoveIconAndCannotBePicked() {
        CodeSelector cs = open();
        ListView items = list(cs, R.id.items);
        ListAdapter a = items.getAdapter();
        // The first category lists codes 341, 342 and 343 in this order.
        assertEquals(Arrays.asList(341L, 342L, 343L), Arrays.asList(a.getItemId(0), a.getItemId(1), a.getItemId(2)));
        View available = a.getView(0, null, items);
        assertTrue(available.findViewById(R.id.text).isEnabled());
        assertEquals(R.drawable.code_category10, iconRes((ImageView) available.findViewById(R.id.icon)));

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to 18 only while this one row is bound, which binds code 341 as
        // unavailable. The finally block restores the level so the click below and later tests run
        // at the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        View row;
        try {
            row = a.getView(0, null, items);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertFalse(row.findViewById(R.id.text).isEnabled());
        assertEquals(R.drawable.code_remove, iconRes((ImageView) row.findViewById(R.id.icon)));
        // The disabled row is clicked with its own id. A pick would finish the activity with a
        // result, so the activity must stay open.
        items.performItemClick(row, 0, 341);
        assertFalse(cs.isFinishing());
    }

    @Test
    public void pickReturnsTheCode() {
        CodeSelector cs = open();
        ListView categories = list(cs, R.id.categories);
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 20);
        ListView items = list(cs, R.id.items);
        View row = items.getAdapter().getView(1, null, items);
        assertEquals("State 345", ((TextView) row.findViewById(R.id.text)).getText().toString());
        items.performItemClick(row, 1, items.getAdapter().getItemId(1));
        assertTrue(cs.isFinishing());
        assertEquals(CodeSelector.RESULT_OK, shadowOf(cs).getResultCode());
        assertEquals(345, shadowOf(cs).getResultIntent().getIntExtra(CodeSelector.EXTRA_CODE, -1));
    }

    @Test
    public void conditionPluginWithoutIconKeepsTheOldOne() {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.gone";
        ri.activityInfo.name = "com.gone.Edit";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(NameUtils.CONDITION_PLUGIN_ACTION), ri);
        CodeSelector cs = open();
        ListView items = list(cs, R.id.items);
        ListAdapter a = items.getAdapter();
        // This row is bound now, with the category 10 icon, so that it can be passed back as the
        // recycled view after the category switch.
        View row = a.getView(0, null, items);
        ListView categories = list(cs, R.id.categories);
        // Position 3 holds category 50. It lists only the condition plugin registered above, whose
        // id is PLUGIN_BASE.
        categories.performItemClick(categories.getAdapter().getView(3, null, categories), 3, 50);
        assertEquals(1, a.getCount());
        assertEquals(CodeUtil.PLUGIN_BASE, a.getItemId(0));
        // The plugin item has no icon, so rebinding into the recycled row must leave the earlier
        // icon in place and keep the text enabled.
        a.getView(0, row, items);
        assertEquals(R.drawable.code_category10, iconRes((ImageView) row.findViewById(R.id.icon)));
        assertTrue(row.findViewById(R.id.text).isEnabled());
    }

    @Test
    public void labelsSortCodesWithPinnedCodesLast() {
        Map labels = new HashMap();
        labels.put(1, R.string.state_341);
        labels.put(3, R.string.category_10);
        List codes = new ArrayList(Arrays.asList(5, 1, 9, 3));
        // Codes 1 and 3 have labels and sort by label text, so 3 comes before 1. Codes 9 and 5 are
        // named to the comparator and come after the labelled codes.
        java.util.Collections.sort(codes, new LabelComparator(9, 5, app, labels));
        assertEquals(Arrays.asList(3, 1, 5, 9), codes);
    }

    @Test
    public void availabilityGoesThroughTheCheckedCodes() {
        assertTrue(TaskCodeChecks.isCheckedEvent(345));
        assertTrue(CodeUtil.isAvailable(345));
        assertTrue(CodeUtil.isAvailable(341));
        assertFalse(TaskCodeChecks.isCheckedEvent(500));
        assertTrue(TaskCodeChecks.isAvailable(500, 0));
        // Code 347 is unavailable at level 16, while 500 is not a checked event and is available
        // even at level 0.
        assertFalse(TaskCodeChecks.isAvailable(347, 16));
    }

    @Test
    public void specRecordsAndNewActionArgs() {
        ArgSpec s = new ArgSpec(6, 1, 10, "path", 1, 0, 255, 0, 20, "mode", 0, 3, -1);
        assertEquals(2, s.size());
        assertEquals(1, s.getType(0));
        assertEquals(PrivacySetting.Private, s.getVisibility(0));
        assertEquals(PrivacySetting.Public, s.getVisibility(1));
        assertEquals(3, s.getDefault(1));
        assertEquals(255, s.getLimit(0));
        List l = new ArrayList();
        s.createArgs(l);
        assertEquals(ActionArg.class, l.get(0).getClass());
        assertEquals(CodeParam.class, l.get(1).getClass());

        // Built from code 643 alone, the action gets its two args from the spec: arg 0 of type 0,
        // and arg 1 as a ListParam.
        Action a = new Action(643);
        assertEquals(2, a.getArgCount());
        assertEquals(0, a.getArgType(0));
        assertTrue(a.getParamArg(1) instanceof ListParam);
    }

    @Test
    public void packedActionReadsBackWithItsSpecTypes() {
        Bundle code = new Bundle();
        code.putString("val", "2");
        Bundle b = new Bundle();
        b.putInt("code", 643);
        b.putBundle("arg0", code);
        b.putString("arg1", "com.x");
        // Arg 0 arrives as a bundle with "val" and arg 1 as a plain string. Both must come back as
        // param args typed by the spec of 643.
        Action a = new Action(new BundleWrapper(b));
        assertTrue(a.getParamArg(1) instanceof ListParam);
        assertEquals("com.x", a.getParamArg(1).getStringValue());

        // pack writes arg 1 as a bundle under "val", so the second read takes the bundle path that
        // arg 0 took the first time.
        BundleWrapper packed = a.pack(0);
        assertEquals("com.x", packed.getBundle("arg1").getString("val"));
        Action back = new Action(packed);
        assertEquals(2, back.getArgCount());
        assertEquals("2", back.getParamArg(0).getStringValue());
        assertEquals("com.x", back.getParamArg(1).getStringValue());
    }

    @Test
    public void badArgTypeIsLoggedAndSkipped() {
        // Type 9 is unknown. createArgs adds nothing, and unpackArg only logs, so neither call
        // throws.
        ArgSpec s = new ArgSpec(4, 9, 0, "x", 0);
        List l = new ArrayList();
        s.createArgs(l);
        s.unpackArg(0, null, l);
        assertTrue(l.isEmpty());
        assertTrue(DeviceHelpersTest.logged("createArgs: bad arg type: 9"));
        assertTrue(DeviceHelpersTest.logged("unpackArg: unknown arg type: 9"));
    }

    @Test
    public void typeStringsAndFileSlashFix() {
        // A three-part type string yields its third field. A shorter one yields its first.
        assertEquals(9, ArgSpec.parseThirdOrFirstInt("1:5:9"));
        assertEquals(3, ArgSpec.parseThirdOrFirstInt("3:5"));
        assertFalse(ArgSpec.isKnown("1:2:?"));
        assertEquals("scene", ArgSpec.typeToName(6));
        assertEquals("t", ArgSpec.getTypeTag(""));
        assertEquals("?", ArgSpec.typeToName(9));
        assertTrue(DeviceHelpersTest.logged("bad argument type: 9"));

        // stored by a writer with version bit 8: the file argument of the camera action loses its leading slash
        Bundle b = new Bundle();
        b.putInt("code", 101);
        b.putInt("v", 8);
        b.putString("arg1", "/pics/a");
        b.putString("arg5", "/640x480");
        Action a = new Action(new BundleWrapper(b));
        // Only arg 1 of code 101 is changed. Arg 5 keeps its leading slash.
        assertEquals("pics/a", a.getStringArg(1).getValue());
        assertEquals("/640x480", a.getStringArg(5).getValue());
    }

    @Test
    public void searchFindsTheCodeWhoseHelpMatches() {
        CodeSelector cs = open();
        ((EditText) cs.findViewById(R.id.search)).setText("sound");
        ListView items = list(cs, R.id.items);
        // Only code 342 matches "sound". Clearing the text brings back all three codes of the
        // first category.
        assertEquals(1, items.getAdapter().getCount());
        assertEquals(342, items.getAdapter().getItemId(0));
        assertEquals("State 342", items.getAdapter().getItem(0));
        ((EditText) cs.findViewById(R.id.search)).setText("");
        assertEquals(3, items.getAdapter().getCount());
    }

    @Test
    public void withoutHelpFileOnlyTheNameMatches() {
        ActionSpec[] specs = { new StateItemSpec(900, 0, 10, "nofile", 4), new StateItemSpec(901, 0, 10, null, 4) };
        String[] names = { "Ring sound", "Other" };
        List found = new ArrayList();
        // Neither spec gives help text to search, so only the name matches and the found item has
        // no description.
        ActionSpec.collectMatches(app, new FeatureFilter("sound"), FeatureType.FeatureState, names, "state", specs, true, found);
        assertEquals(1, found.size());
        assertEquals("Ring sound", ((FeatureItem) found.get(0)).name);
        assertNull(((FeatureItem) found.get(0)).description);
    }

    @Test
    public void missingAppIsAnErrorUntilInstalled() {
        Bundle b = new Bundle();
        b.putInt("code", 643);
        b.putString("arg1", "com.x");
        Action a = new Action(new BundleWrapper(b));
        // The app argument names a package that is not installed. The error clears once the
        // package manager knows it.
        assertTrue(a.hasError(app));
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.x";
        shadowOf(app.getPackageManager()).installPackage(pi);
        assertFalse(a.hasError(app));
    }

    @Test
    public void noRequirementsPassAndUnsetPrivacyIsNotStored() {
        Bundle b = new Bundle();
        b.putInt("code", 37);
        assertFalse(new Action(new BundleWrapper(b)).hasError(app));
        AppItem none = new AppItem(null);
        none.checkActions(app.getPackageManager(), null, 0, 0, null, null, null);
        assertFalse(none.isFailed());
        Bundle saved = new Bundle();
        none.savePrivacy(new BundleWrapper(saved));
        // With no privacy set, savePrivacy writes no keys at all.
        assertTrue(saved.isEmpty());
    }
}
