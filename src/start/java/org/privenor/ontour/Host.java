package org.privenor.ontour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.melvirex.amt.services.TrackerSupportService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, where Robolectric stands in for the device: it runs the tracker service that
 * Detour binds, and gives the device location fixes.
 */
public final class Host {
    private Host() {
    }

    /** Runs TrackerSupportService for the next bindService, as the system would. */
    public static TrackerSupportService runTrackerService() {
        Application app = RuntimeEnvironment.getApplication();
        TrackerSupportService service = Robolectric.setupService(TrackerSupportService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackerSupportService.class),
                service.onBind(null));
        return service;
    }

    /** Starts the launcher through Detour, with the tracker running. */
    public static OnTourActivity launch() {
        runTrackerService();
        return Robolectric.buildActivity(OnTourActivity.class).setup().get();
    }

    /** Switches GPS on and delivers a fix, six seconds after the last: the tracker takes one each five at most. */
    public static void giveFix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
