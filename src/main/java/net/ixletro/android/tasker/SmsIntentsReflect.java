/*
 * Extracts SmsMessage objects from an SMS intent through
 * Telephony.Sms.Intents.getMessagesFromIntent, found reflectively. isGetMessagesAvailable performs
 * the one-time lookup on SDK 19 or later, and getMessagesFromIntent uses the stored method with
 * the loaded class as target, so it needs that check first.
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;

import java.lang.reflect.Method;

public final class SmsIntentsReflect {
    private static boolean initialized = false;
    private static Class intentsClass = null;
    private static Method getMessagesMethod = null;

    public static boolean isGetMessagesAvailable() {
        if (!initialized) {
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.KITKAT) {
                intentsClass = ReflectionHelper.loadClass("android.provider.Telephony$Sms$Intents");
                // The method lookup is attempted only when the nested class loaded; otherwise
                // getMessagesMethod stays null.
                if (intentsClass != null) {
                    getMessagesMethod = ReflectionHelper.findMethodOrNull(intentsClass, "getMessagesFromIntent", new Class[]{Intent.class});
                }
            }
            initialized = true;
        }
        return getMessagesMethod != null;
    }

    public static SmsMessage[] getMessagesFromIntent(Intent intent) {
        return (SmsMessage[]) ReflectionHelper.invokeMethod(getMessagesMethod, intentsClass, 8, intent);
    }
}
