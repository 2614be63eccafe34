// Stand-in for Google Play services' maps model (not to be had here): a circle kept by its map; the
// stand-in map does not draw circles.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> mOwner;

    public Circle(CircleOptions options, Collection<Circle> owner) {
        mOwner = owner;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
