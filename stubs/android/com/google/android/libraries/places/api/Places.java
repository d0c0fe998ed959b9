// Stand-in for the Places SDK's Places entry point.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public class Places {
    private static boolean initialized;

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Works even before initialize, where the real SDK throws.
     */
    public static PlacesClient createClient(Context context) {
        return new PlacesClient() {
        };
    }
}
