// Stand-in for Google Play services' maps (not to be had here): web-mercator projection of the
// camera onto the map view, 256 dp a world tile at zoom 0.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final int TILE_SIZE = 256;
    static final float MAX_ZOOM = 21;

    private final CameraPosition mCamera;
    private final int mWidth, mHeight;
    private final double mWorldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mWorldSize = TILE_SIZE * density * Math.pow(2, camera.zoom);
    }

    /** Longitude as a share of the world's width, 0 to 1. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a share of the world's height from the top, 0 to 1. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(mWidth / 2.0 + (x(point.longitude) - x(mCamera.target.longitude)) * mWorldSize),
                (int) Math.round(mHeight / 2.0 + (y(point.latitude) - y(mCamera.target.latitude)) * mWorldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        double px = x(mCamera.target.longitude) + (point.x - mWidth / 2.0) / mWorldSize;
        double py = y(mCamera.target.latitude) + (point.y - mHeight / 2.0) / mWorldSize;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py)))), px * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southWest = fromScreenLocation(new Point(0, mHeight));
        LatLng northEast = fromScreenLocation(new Point(mWidth, 0));
        return new VisibleRegion(new LatLngBounds(southWest, northEast));
    }
}
