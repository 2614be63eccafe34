// Stand-in for Google Play services' maps (not to be had here): the map's gesture and control flags.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mScrollGestures = true;

    public void setAllGesturesEnabled(boolean enabled) {
        mScrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public boolean isScrollGesturesEnabled() {
        return mScrollGestures;
    }
}
