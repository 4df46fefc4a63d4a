/*
 * Uses optional TextToSpeech features through reflection: the maximum speech input length and the
 * two utterance listener setters. initMethods looks them up once and is run only by the three
 * availability checks, so each check must be called before its matching invoke method.
 */
package net.ixletro.android.tasker;

import android.speech.tts.TextToSpeech;

import java.lang.reflect.Method;

public final class TextToSpeechReflect {
    private static Method progressListenerMethod = null;
    private static Method completedListenerMethod = null;
    private static Method maxInputLengthMethod = null;
    private static boolean initialized = false;

    public static void setProgressListener(TextToSpeech tts, Object listener) {
        ReflectionHelper.invokeMethod(progressListenerMethod, tts, -1, listener);
    }

    private static void initMethods() {
        if (!initialized) {
            // Passes 18 to findMethodForVersion together with the method name, and stores the
            // result as is.
            maxInputLengthMethod = ReflectionHelper.findMethodForVersion(TextToSpeech.class, "getMaxSpeechInputLength", 18);
            // Each listener setter is searched with its listener type as the parameter, so the
            // listener class is loaded by name first; if it fails to load, the setter field stays
            // null.
            Class onProgressClass = ReflectionHelper.loadClass("android.speech.tts.UtteranceProgressListener");
            if (onProgressClass != null) {
                progressListenerMethod = ReflectionHelper.findMethodOrNull(TextToSpeech.class, "setOnUtteranceProgressListener", new Class[]{onProgressClass});
            }
            Class onCompletedClass = ReflectionHelper.loadClass("android.speech.tts.TextToSpeech$OnUtteranceCompletedListener");
            if (onCompletedClass != null) {
                completedListenerMethod = ReflectionHelper.findMethodOrNull(TextToSpeech.class, "setOnUtteranceCompletedListener", new Class[]{onCompletedClass});
            }
            initialized = true;
        }
    }

    public static boolean isMaxSpeechInputLengthAvailable() {
        initMethods();
        return maxInputLengthMethod != null;
    }

    public static int getMaxSpeechInputLength() {
        // A static call with TextToSpeech.class as target; the Integer result is unboxed, so a
        // null result throws NullPointerException.
        return (Integer) ReflectionHelper.invokeMethod(maxInputLengthMethod, TextToSpeech.class);
    }

    public static int setCompletedListener(TextToSpeech tts,
                                           Object listener) {
        // Returns the Integer the setter gives back, unboxed to int.
        return (Integer) ReflectionHelper.invokeMethod(completedListenerMethod, tts, 1, listener);
    }

    public static boolean isProgressListenerAvailable() {
        initMethods();
        return progressListenerMethod != null;
    }

    public static boolean isCompletedListenerAvailable() {
        initMethods();
        return completedListenerMethod != null;
    }
}
