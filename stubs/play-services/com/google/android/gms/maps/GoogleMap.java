// Stand-in for Google Play services' maps (not to be had here; the real map is a renderer). It keeps
// the markers, polylines, circles and camera; its MapView shows each marker as a tappable view.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap implements Marker.Owner {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final Map<Marker, View> mMarkers = new LinkedHashMap<Marker, View>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final List<Circle> mCircles = new ArrayList<Circle>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnCameraChangeListener mCameraListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    GoogleMap(MapView view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options, this);
        View view = mView.addMarkerView(marker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false answer here only opens the info window; the real map also centres the
                // camera on the marker.
                if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
                    showInfoWindow(marker);
                }
            }
        });
        mMarkers.put(marker, view);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        mView.invalidate();
        return polyline;
    }

    /**
     * Circles are kept but never drawn, unlike the real map.
     */
    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, mCircles);
        mCircles.add(circle);
        return circle;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers.keySet());
    }

    /** The polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    public void clear() {
        for (Marker marker : getMarkers()) {
            remove(marker);
        }
        mPolylines.clear();
        mCircles.clear();
        mView.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(mCamera, mView.getWidth(), mView.getHeight(), mView.getResources().getDisplayMetrics().density);
        mView.requestLayout();
        mView.invalidate();
        notifyCameraChange();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The move is instant and onFinish runs at once; the duration is ignored and onCancel never
     * comes, unlike the real animated camera.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /**
     * The projection ignores tilt and bearing, which the real one takes into account.
     */
    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(), mView.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The map type is ignored here.
     */
    public void setMapType(int type) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /**
     * The listener is dropped, so map taps are never reported, unlike the real map.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    void notifyCameraChange() {
        if (mCameraListener != null) {
            mCameraListener.onCameraChange(mCamera);
        }
    }

    @Override
    public void showInfoWindow(final Marker marker) {
        if (!mMarkers.containsKey(marker)) {
            return;
        }
        hideInfoWindow(mInfoWindowMarker);
        View window = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null && mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoContents(marker);
        }
        // The fallback shows the title alone, even a null one; the real default window also shows
        // the snippet and shows nothing when both are null.
        if (window == null) {
            TextView title = new TextView(mView.getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(0xffffffff);
            window = title;
        }
        final OnInfoWindowClickListener listener = mInfoWindowClickListener;
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInfoWindowClick(marker);
                }
            }
        });
        mInfoWindowMarker = marker;
        mInfoWindow = window;
        mView.showInfoWindowView(window, marker);
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == mInfoWindowMarker) {
            mView.removeView(mInfoWindow);
            mInfoWindowMarker = null;
            mInfoWindow = null;
        }
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return marker == mInfoWindowMarker;
    }

    @Override
    public void remove(Marker marker) {
        hideInfoWindow(marker);
        View view = mMarkers.remove(marker);
        if (view != null) {
            mView.removeView(view);
        }
    }
}
