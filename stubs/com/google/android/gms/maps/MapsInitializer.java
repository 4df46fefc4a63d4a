package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for the maps library's initialiser (outside code that no registry here serves). It
 * keeps the application context, as the library does before its map views are made; there is no
 * maps engine behind it.
 */
public final class MapsInitializer {

    private static Context appContext = null;

    private MapsInitializer() {
    }

    /** Initialises the maps library for the app of context; later calls keep the first. */
    public static synchronized void initialize(Context context) {
        if (appContext == null)
            appContext = context.getApplicationContext();
    }
}
