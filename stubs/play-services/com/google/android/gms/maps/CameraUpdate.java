// Stand-in for Google Play services' maps (not to be had here): a camera move, worked out against
// the map's current camera and size when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;
    private final CameraPosition mPosition;
    private final LatLngBounds mBounds;
    private final int mWidth, mHeight, mPadding;

    CameraUpdate(LatLng target, float zoom, CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        mTarget = target;
        mZoom = zoom;
        mPosition = position;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
    }

    CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight, float density) {
        if (mPosition != null) {
            return mPosition;
        }
        if (mBounds == null) {
            return new CameraPosition(mTarget, Float.isNaN(mZoom) ? current.zoom : mZoom, current.tilt, current.bearing);
        }
        // The largest zoom at which the bounds fit the given size, less the padding.
        int width = (mWidth > 0 ? mWidth : viewWidth) - 2 * mPadding;
        int height = (mHeight > 0 ? mHeight : viewHeight) - 2 * mPadding;
        float zoom = current.zoom;
        if (width > 0 && height > 0) {
            double spanX = Projection.x(mBounds.northeast.longitude) - Projection.x(mBounds.southwest.longitude);
            double spanY = Projection.y(mBounds.southwest.latitude) - Projection.y(mBounds.northeast.latitude);
            double tile = Projection.TILE_SIZE * density;
            double fit = Math.min(width / Math.max(spanX * tile, 1e-9), height / Math.max(spanY * tile, 1e-9));
            zoom = (float) Math.min(Projection.MAX_ZOOM, Math.log(fit) / Math.log(2));
        }
        return new CameraPosition(mBounds.getCenter(), zoom, 0, 0);
    }
}
