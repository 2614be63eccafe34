// Stand-in for Google Play services' maps (not to be had here): the map's gesture and control flags.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mScrollGestures = true;
    private boolean mZoomGestures = true;
    private boolean mZoomControls = true;
    private boolean mCompass = true;

    public void setAllGesturesEnabled(boolean enabled) {
        mScrollGestures = enabled;
        mZoomGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompass = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return mScrollGestures;
    }

    public boolean isZoomGesturesEnabled() {
        return mZoomGestures;
    }
}
