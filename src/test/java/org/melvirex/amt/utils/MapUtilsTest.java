/*
 * Exercises two utilities against real collaborators under Robolectric:
 * GooglePathBuilder.getDirections, pointed at a local DirectionsServer through its static
 * directionsUrl field, and SavedPlacesSerializer, which writes places through the application
 * Context and reads them back. The directions test covers walking and transit parsing and the
 * rejection of an unreadable point. It then checks for an empty result once the server has been
 * stopped in the finally block, so the last call depends on that order.
 */
package org.melvirex.amt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvirex.amt.interfaces.IMapDrawable;
import org.melvirex.amt.models.Route;
import org.melvirex.amt.models.SavedPlace;
import org.melvirex.amt.models.Step;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.DirectionsServer;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {
    /**
     * Two nearby points serve as origin and destination, and the distance and endpoint checks
     * derive from them.
     */
    private static final LatLng CATHEDRAL = new LatLng(38.11433, 13.35601);
    private static final LatLng THEATRE = new LatLng(38.12014, 13.35693);

    @Test
    public void directionsFromTheServiceBecomeRoutesWithTheirSteps() throws Exception {
        DirectionsServer server = DirectionsServer.start();
        // getDirections reads its base URL from this static field, so it must be set before the
        // first request.
        GooglePathBuilder.directionsUrl = server.url();
        try {
            ArrayList<Route> routes = GooglePathBuilder.getDirections(CATHEDRAL, THEATRE, GooglePathBuilder.TravelMode.WALKING, 0, 0, false);
            assertEquals(1, routes.size());
            Route route = routes.get(0);
            Step step = route.steps.get(0);
            assertEquals(GooglePathBuilder.TravelMode.WALKING, step.travelMode);
            assertEquals(CATHEDRAL.latitude, step.path.get(0).latitude, 1e-5);
            assertEquals(THEATRE.longitude, step.path.get(step.path.size() - 1).longitude, 1e-5);
            // The expected distance is the great-circle distance in km times 1000, compared with
            // the route's distance to within 1 metre.
            assertEquals(SphericalMercator.getDistanceFromLatLonInKm(CATHEDRAL.latitude, CATHEDRAL.longitude,
                    THEATRE.latitude, THEATRE.longitude) * 1000, route.distance, 1);
            // The array form of the overview path must have as many points as the list form.
            assertEquals(route.overviewPath.size(), route.overviewPathArray.length);
            // With no place name given, the departure name is expected to be the origin written as
            // "lat,lng", and a walking route carries an empty departure time.
            assertEquals(CATHEDRAL.latitude + "," + CATHEDRAL.longitude, route.departureName);
            assertEquals("", route.departureTime);

            // The transit request passes a nonzero fourth argument and true as the last one. The
            // first step must then carry a line name, a colour, at least one stop and a departure
            // time.
            Step transit = GooglePathBuilder.getDirections(CATHEDRAL, THEATRE, GooglePathBuilder.TravelMode.TRANSIT,
                    1781600000, 0, true).get(0).steps.get(0);
            assertEquals(GooglePathBuilder.TravelMode.TRANSIT, transit.travelMode);
            assertEquals("1", transit.lineShortName);
            assertEquals(0xff1565c0, transit.color);
            assertTrue(transit.numStops >= 1);
            assertFalse(transit.departureTime.isEmpty());

            // The service refuses a point it can't read.
            assertTrue(GooglePathBuilder.getDirections(new LatLng(Double.NaN, 0), THEATRE,
                    GooglePathBuilder.TravelMode.WALKING, 0, 0, false).isEmpty());
        } finally {
            server.stop();
        }
        // This runs after server.stop(), so nothing is listening, and getDirections must come back
        // with an empty list instead of throwing.
        assertTrue(GooglePathBuilder.getDirections(CATHEDRAL, THEATRE, GooglePathBuilder.TravelMode.WALKING, 0, 0, false).isEmpty());
    }

    @Test
    public void aSavedPlaceComesBackFromDiskOnceForItsId() {
        Context context = RuntimeEnvironment.getApplication();
        SavedPlace place = new SavedPlace();
        place.id = 42;
        place.name = "Casa";
        place.position = CATHEDRAL;
        // Serializing the same id twice must replace the first entry, so the read below finds one
        // place that has the later name.
        SavedPlacesSerializer.serializePreferredPlace(context, place);
        place.name = "Casa mia";
        SavedPlacesSerializer.serializePreferredPlace(context, place);

        ArrayList<IMapDrawable> places = SavedPlacesSerializer.getSerializedSavedPlaces(context);
        assertEquals(1, places.size());
        assertEquals(42, places.get(0).getID());
        assertEquals("Casa mia", places.get(0).getName());
        assertEquals(CATHEDRAL, places.get(0).getPosition());
    }
}
