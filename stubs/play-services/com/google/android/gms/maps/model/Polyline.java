// Stand-in for Google Play services' maps model (not to be had here): a line kept by its map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> mOwner;
    private final List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth;

    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        mOwner = owner;
        mPoints = new ArrayList<LatLng>(options.points);
        mColor = options.color;
        mWidth = options.width;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
