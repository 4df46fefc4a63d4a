package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static net.ixletro.android.tasker.DeviceHelpersTest.fresh;
import static net.ixletro.android.tasker.DeviceHelpersTest.logged;
import static net.ixletro.android.tasker.DeviceHelpersTest.sdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The view, notification, text and web reflection helpers (J87-J90, J94, J96, J97) on SDK 35. */
@RunWith(RobolectricTestRunner.class)
public class UiHelpersTest {

    private final Application ctx = RuntimeEnvironment.getApplication();

    @After
    public void restoreSdk() {
        // sdk() changes the reported platform version for everything. Restoring 35 after each test
        // keeps one test's version from leaking into the next.
        sdk(35);
    }

    @Test
    public void imageAlphaAndSpinnerPopup() throws Exception {
        ImageView iv = new ImageView(ctx);
        ImageViewAlphaReflect.setViewAlpha(iv, 77);
        assertEquals(77, iv.getImageAlpha());
        // Resets the reflection state, so the first call below really meets an unlooked-up method.
        fresh(SpinnerReflect.class);
        Activity a = Robolectric.setupActivity(Activity.class);
        Spinner sp = new Spinner(a, Spinner.MODE_DROPDOWN);
        ColorDrawable d = new ColorDrawable(0xff336699);
        // This setter call comes before any availability check, and it is only logged as a null
        // method. The check below does the lookup, after which the same call takes effect.
        SpinnerReflect.setPopupBackground(sp, d);
        assertTrue(logged("ignoring null method"));
        assertTrue(SpinnerReflect.isPopupBackgroundAvailable());
        assertTrue(SpinnerReflect.isDropDownWidthAvailable());
        SpinnerReflect.setPopupBackground(sp, d);
        assertSame(d, sp.getPopupBackground());
        SpinnerReflect.setDropDownWidth(sp, 300);
        assertEquals(-1, sp.getDropDownWidth());
    }

    @Test
    public void mimeTypeNormalised() {
        assertTrue(IntentMimeTypeReflect.isNormalizeMimeTypeAvailable());
        assertEquals("text/html", IntentMimeTypeReflect.normalizeMimeType("Text/HTML; charset=UTF-8"));
        // Null yields an empty string, not null.
        assertEquals("", IntentMimeTypeReflect.normalizeMimeType(null));
    }

    @Test
    public void notificationPriorityCategoryAction() throws Exception {
        fresh(NotificationBuilderReflect.class);
        // At version 19 setCategory is reported unavailable, and the setter returns null and logs
        // the version.
        sdk(19);
        assertFalse(NotificationBuilderReflect.isSetCategoryAvailable());
        Notification.Builder old = new Notification.Builder(ctx);
        assertNull(NotificationBuilderReflect.setCategory(old, "alarm"));
        assertTrue(logged("setCategory: unavailable for Android version 19"));
        sdk(35);
        // Reset again after going back to 35, so availability is looked up for 35 instead of kept
        // from 19.
        fresh(NotificationBuilderReflect.class);
        PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent("go"), PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder b = new Notification.Builder(ctx).setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("T");
        assertTrue(NotificationBuilderReflect.isSetPriorityAvailable());
        assertTrue(NotificationBuilderReflect.isSetCategoryAvailable());
        assertTrue(NotificationBuilderReflect.isAddActionAvailable());
        assertSame(b, NotificationBuilderReflect.setPriority(b, Notification.PRIORITY_MAX));
        assertSame(b, NotificationBuilderReflect.setCategory(b, Notification.CATEGORY_ALARM));
        NotificationBuilderReflect.addAction(b, android.R.drawable.ic_media_play, "Go", pi);
        Notification n = NotificationBuilderReflect.buildNotification(b);
        // PRIORITY_MAX is 2.
        assertEquals(2, n.priority);
        assertEquals("alarm", n.category);
        assertEquals(1, n.actions.length);
        assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Leaves the class unlooked-up for any later test.
        fresh(NotificationBuilderReflect.class);
    }

    @Test
    public void pendingIntentPackages() throws Exception {
        fresh(PendingIntentPackageReflect.class);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent("x"), PendingIntent.FLAG_IMMUTABLE);
        // Before the availability check the lookup yields "". Afterwards it yields the app's own
        // package.
        assertEquals("", PendingIntentPackageReflect.getTargetPackage(pi));
        assertTrue(PendingIntentPackageReflect.isPackageLookupAvailable());
        assertEquals(ctx.getPackageName(), PendingIntentPackageReflect.getTargetPackage(pi));
        assertEquals(ctx.getPackageName(), PendingIntentPackageReflect.getCreatorPackage(pi));
    }

    @Test
    public void textToSpeechFeatures() throws Exception {
        fresh(TextToSpeechReflect.class);
        TextToSpeech tts = new TextToSpeech(ctx, null);
        // Before the check, a null listener gives 0 and a null-method log.
        assertEquals(0, TextToSpeechReflect.setCompletedListener(tts, null));
        assertTrue(logged("ignoring null method"));
        assertTrue(TextToSpeechReflect.isMaxSpeechInputLengthAvailable());
        assertEquals(4000, TextToSpeechReflect.getMaxSpeechInputLength());
        UtteranceProgressListener l = new UtteranceProgressListener() {
            public void onStart(String id) {
            }

            public void onDone(String id) {
            }

            public void onError(String id) {
            }
        };
        assertTrue(TextToSpeechReflect.isProgressListenerAvailable());
        TextToSpeechReflect.setProgressListener(tts, l);
        assertSame(l, shadowOf(tts).getUtteranceProgressListener());
        assertTrue(TextToSpeechReflect.isCompletedListenerAvailable());
        assertEquals(TextToSpeech.SUCCESS, TextToSpeechReflect.setCompletedListener(tts, new TextToSpeech.OnUtteranceCompletedListener() {
            public void onUtteranceCompleted(String id) {
            }
        }));
    }

    @Test
    public void webSettingsOptions() {
        WebSettings ws = new WebView(ctx).getSettings();
        assertTrue(WebSettingsReflect.isAppCacheSizeSettable());
        assertTrue(WebSettingsReflect.isPluginStateSettable());
        // The database path is not settable at 35, so setDatabasePath only logs.
        assertFalse(WebSettingsReflect.isDatabasePathSettable());
        assertTrue(WebSettingsReflect.isFileAccessSettable());
        WebSettingsReflect.setFileAccessAllowed(ws, true);
        assertTrue(ws.getAllowFileAccessFromFileURLs());
        assertTrue(ws.getAllowUniversalAccessFromFileURLs());
        WebSettingsReflect.setPluginState(ws, WebSettings.PluginState.ON);
        assertEquals(WebSettings.PluginState.ON, ws.getPluginState());
        WebSettingsReflect.setAppCacheMaxSize(ws, 1);
        // No InvocationTarget log means the reflected call ran without the target throwing.
        assertFalse(logged("InvocationTarget"));
        WebSettingsReflect.setDatabasePath(ws, "/x");
        assertTrue(logged("ignoring null method"));
    }

    @Test
    public void webViewExtras() {
        WebView wv = new WebView(ctx);
        assertTrue(WebViewReflect.isFindAllAsyncAvailable());
        // freeMemory is unavailable at 35, unlike the three calls above, so only it logs a null
        // method.
        assertFalse(WebViewReflect.isFreeMemoryAvailable());
        assertTrue(WebViewReflect.isWebContentsDebuggingAvailable());
        WebViewReflect.findAllAsync(wv, "a");
        WebViewReflect.findAll(wv, "a");
        WebViewReflect.setWebContentsDebuggingEnabled(wv, false);
        assertFalse(logged("InvocationTarget"));
        assertFalse(logged("ignoring null method"));
        WebViewReflect.freeMemory(wv);
        assertTrue(logged("ignoring null method"));
    }
}
