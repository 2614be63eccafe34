// Stand-in for Google Play services' MapView (not to be had here; the real one is a renderer). A
// plain FrameLayout: each marker is a child ImageView at its projected point, the open info window
// stands above its marker, and polylines are drawn as straight segments.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * No touch gestures are handled, so the camera moves only through GoogleMap calls, unlike the real
 * view's pan and zoom.
 */
public class MapView extends FrameLayout {
    private GoogleMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xffe8e4d8);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void onCreate(Bundle savedInstanceState) {
        mMap = new GoogleMap(this);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * These lifecycle calls do nothing here; the real view needs them forwarded.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    View addMarkerView(Marker marker) {
        ImageView view = new ImageView(getContext());
        // A marker with no icon gets an empty view here, where the real map draws its default pin.
        if (marker.getIcon() != null) {
            view.setImageResource(marker.getIcon().resourceId);
        }
        view.setContentDescription(marker.getTitle());
        view.setTag(marker);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    void showInfoWindowView(View window, Marker marker) {
        if (window.getParent() != null) {
            ((FrameLayout) window.getParent()).removeView(window);
        }
        window.setTag(marker);
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Like the real map once laid out, the new visible region is reported as a camera change.
        if (mMap != null) {
            mMap.notifyCameraChange();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mMap == null) {
            return;
        }
        Projection projection = mMap.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getTag() instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) child.getTag();
            Point point = projection.toScreenLocation(marker.getPosition());
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A marker's icon stands on its point; its info window stands above the icon.
            int bottomY = child instanceof ImageView ? point.y : point.y - markerHeight(marker);
            child.layout(point.x - w / 2, bottomY - h, point.x - w / 2 + w, bottomY);
        }
    }

    private int markerHeight(Marker marker) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() == marker && child instanceof ImageView) {
                return child.getMeasuredHeight();
            }
        }
        return 0;
    }

    /**
     * No map tiles are drawn, only the plain background and the polylines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMap == null) {
            return;
        }
        Projection projection = mMap.getProjection();
        for (Polyline polyline : mMap.getPolylines()) {
            mPaint.setColor(polyline.getColor());
            mPaint.setStrokeWidth(polyline.getWidth());
            List<LatLng> points = polyline.getPoints();
            for (int i = 1; i < points.size(); i++) {
                Point a = projection.toScreenLocation(points.get(i - 1));
                Point b = projection.toScreenLocation(points.get(i));
                canvas.drawLine(a.x, a.y, b.x, b.y, mPaint);
            }
        }
    }
}
