// Stand-in for Google Play services' maps (not to be had here): the stand-in map needs no setup.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
