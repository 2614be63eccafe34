// Stand-in for Google Play services' maps model (not to be had here).
package com.google.android.gms.maps.model;

public final class CircleOptions {
    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        return this;
    }
}
