// Stand-in for Google Play services' maps model (not to be had here): a circle kept by its map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> mOwner;
    private final LatLng mCenter;
    private final double mRadius;

    public Circle(CircleOptions options, Collection<Circle> owner) {
        mOwner = owner;
        mCenter = options.center;
        mRadius = options.radius;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
