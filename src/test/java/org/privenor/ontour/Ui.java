package org.privenor.ontour;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests do as a user would: tap the map's views, wait for the screen. */
public final class Ui {
    private Ui() {
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work and the main looper run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static MapView mapView(OnTourActivity activity) {
        return (MapView) activity.findViewById(R.id.map_view);
    }

    static GoogleMap map(OnTourActivity activity) {
        return mapView(activity).getMap();
    }

    static Marker marker(OnTourActivity activity, String title) {
        return marker(map(activity), title);
    }

    public static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    /** The view the map shows for a marker, or its info window when asked. */
    static View viewOf(OnTourActivity activity, Marker marker, boolean infoWindow) {
        MapView view = mapView(activity);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child.getTag() == marker && (child instanceof android.widget.ImageView) != infoWindow) {
                return child;
            }
        }
        return null;
    }

    /** A finger down on the centre of the view's visible part, moved up by each offset in turn, then lifted. */
    static void touch(OnTourActivity activity, View view, int... ups) {
        Rect visible = new Rect();
        view.getGlobalVisibleRect(visible);
        float x = visible.exactCenterX(), y = visible.exactCenterY();
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        int up = 0;
        for (int offset : ups) {
            up = offset;
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y - up, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y - up, 0));
        idle(1000);
    }

    static void click(OnTourActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(1000);
    }
}
