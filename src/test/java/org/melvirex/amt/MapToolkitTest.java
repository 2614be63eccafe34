/*
 * Robolectric tests of MapFragment and the Route and Step models. Most launch OnTourActivity
 * through Host and reach its MapFragment in R.id.map_container; others host a MapFragment alone in
 * a bare FragmentActivity. Provider supplies two SavedPlace drawables so marker drawing,
 * visible-region culling and click delivery can be checked; route builds Route objects with one
 * step per point pair. The map state is read back through the GoogleMap's markers, polylines and
 * camera.
 */
package org.melvirex.amt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvirex.amt.interfaces.IMapCluster;
import org.melvirex.amt.interfaces.IMapDrawable;
import org.melvirex.amt.interfaces.IMapDrawableProvider;
import org.melvirex.amt.models.AdvancedMarker;
import org.melvirex.amt.models.Route;
import org.melvirex.amt.models.SavedPlace;
import org.melvirex.amt.models.Step;
import org.privenor.ontour.Host;
import org.privenor.ontour.OnTourActivity;
import org.privenor.ontour.R;
import org.privenor.ontour.Ui;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapToolkitTest {
    // setupMap's camera
    private static final LatLng CENTRE = new LatLng(38.11494064331055, 13.364726066589355);
    /**
     * Far enough from CENTRE to lie outside the starting view, so only "near" is drawn at first.
     */
    private static final LatLng FAR = new LatLng(38.2, 13.5);

    /** Two places as one cluster, one in view at the start and one far off. */
    private static class Provider implements IMapDrawableProvider {
        /**
         * Switched off by the first test to check that invalidateMap then removes the markers.
         */
        boolean enabled = true;
        /**
         * A mutable list, so a test can empty it later.
         */
        final ArrayList<IMapDrawable> places = new ArrayList<IMapDrawable>(Arrays.asList(place(1, "near", CENTRE), place(2, "far", FAR)));

        @Override
        public ArrayList<IMapDrawable> getMapDrawables() {
            return places;
        }

        @Override
        public IMapCluster getDrawableAt(int index) {
            return null;
        }

        @Override
        public IMapCluster getDrawableClusterFromPosition(LatLng position) {
            // One cluster holding every place, or null once the list is empty.
            return places.isEmpty() ? null : new IMapCluster() {
                @Override
                public ArrayList<IMapDrawable> getMapDrawables() {
                    return places;
                }
            };
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }
    }

    /** A place that answers a UUID, unlike SavedPlace. */
    private static IMapDrawable place(int id, String name, LatLng position) {
        // Overrides getUUID; the first test reads it back as the marker's snippet.
        SavedPlace place = new SavedPlace() {
            @Override
            public String getUUID() {
                return "uuid-" + getID();
            }
        };
        place.id = id;
        place.name = name;
        place.position = position;
        return place;
    }

    private static MapFragment mapFragment(OnTourActivity activity) {
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
    }

    /**
     * n points give n-1 steps, each a two-point path in the given colour; overviewPathArray gets
     * all points, overviewPath stays unset.
     */
    private static Route route(int color, LatLng... points) {
        Route route = new Route();
        route.name = "route";
        route.departureName = "from";
        route.arrivalName = "to";
        route.descriptiveDuration = "5 min";
        route.descriptiveDistance = "400 m";
        route.duration = 300;
        route.distance = 400;
        for (int i = 1; i < points.length; i++) {
            Step step = new Step();
            step.color = color;
            step.path = new ArrayList<LatLng>(Arrays.asList(points[i - 1], points[i]));
            route.steps.add(step);
        }
        route.overviewPathArray = points;
        return route;
    }

    @Test
    public void providersAreDrawnInsideTheVisibleRegionAndRemovedOutsideIt() {
        OnTourActivity activity = Host.launch();
        MapFragment fragment = mapFragment(activity);
        GoogleMap map = fragment.getMapView().getMap();
        Provider provider = new Provider();
        fragment.addMapDrawablesProvider(provider);
        // Lets the map settle before markers are read.
        Ui.idle(100);
        assertEquals("uuid-1", Ui.marker(map, "near").getSnippet());
        assertNull(Ui.marker(map, "far"));

        // Moving the camera to FAR swaps which marker is in view.
        fragment.centerOn(FAR);
        Ui.idle(100);
        assertNull(Ui.marker(map, "near"));
        assertNotNull(Ui.marker(map, "far"));

        provider.enabled = false;
        fragment.invalidateMap();
        assertNull(Ui.marker(map, "far"));
        // A disabled provider with no cluster near the camera.
        provider.places.clear();
        fragment.invalidateMap();
    }

    @Test
    public void aTappedMarkerReachesEachListenerAsAnAdvancedMarker() {
        OnTourActivity activity = Host.launch();
        MapFragment fragment = mapFragment(activity);
        Provider provider = new Provider();
        fragment.addMapDrawablesProvider(provider);
        final AdvancedMarker[] tapped = new AdvancedMarker[1];
        fragment.addAdvancedMarkerClickListener(marker -> tapped[0] = marker);
        Ui.idle(100);

        Marker near = Ui.marker(fragment.getMapView().getMap(), "near");
        // Clicks the map view child tagged with the "near" marker; once the info window opens the
        // guard stops further clicks.
        for (int i = 0; i < fragment.getMapView().getChildCount(); i++) {
            View child = fragment.getMapView().getChildAt(i);
            if (child.getTag() == near && !near.isInfoWindowShown()) {
                child.performClick();
            }
        }
        assertSame(near, tapped[0].getMarker());
        // The listener gets the provider's own drawable, not a copy.
        assertSame(provider.places.get(0), tapped[0].getMapDrawable());
        assertTrue(near.isInfoWindowShown());
    }

    @Test
    public void routesAreAddedWithAndWithoutStepsRecolouredAndCleared() {
        OnTourActivity activity = Host.launch();
        MapFragment fragment = mapFragment(activity);
        ArrayList<Polyline> polylines = new ArrayList<Polyline>();
        // Cleared first so the polyline counts below start at zero.
        fragment.getMapView().getMap().clear();

        Route route = route(Color.GREEN, CENTRE, new LatLng(38.116, 13.366), FAR);
        fragment.addRoute(route);
        // The camera centres on the route's bounds: latitudes 38.1149 to 38.2 give about 38.157.
        fragment.zoomOnPathBounds(route, 20);
        assertEquals(38.157, fragment.getMapView().getMap().getCameraPosition().target.latitude, 1e-3);
        assertTrue(fragment.getMapView().getMap().getCameraPosition().zoom < 13);
        polylines.addAll(fragment.getMapView().getMap().getPolylines());
        // One polyline per step: three points, two steps.
        assertEquals(2, polylines.size());
        assertEquals(Color.GREEN, polylines.get(0).getColor());
        assertEquals(Arrays.asList(CENTRE, new LatLng(38.116, 13.366)), polylines.get(0).getPoints());

        // Route 0 is recoloured as a whole, so both its polylines turn blue.
        fragment.changeRouteColor(0, Color.BLUE);
        assertEquals(2, fragment.getMapView().getMap().getPolylines().size());
        for (Polyline polyline : fragment.getMapView().getMap().getPolylines()) {
            assertEquals(Color.BLUE, polyline.getColor());
        }

        // Without steps only the overview is drawn, in red whatever the steps' colour; it is the
        // third polyline, after the first route's two.
        fragment.addRouteWithoutSteps(route(Color.GREEN, FAR, CENTRE));
        Polyline overview = fragment.getMapView().getMap().getPolylines().get(2);
        assertEquals(Color.RED, overview.getColor());
        assertEquals(Arrays.asList(FAR, CENTRE), overview.getPoints());

        fragment.clearRoutes();
        assertTrue(fragment.getMapView().getMap().getPolylines().isEmpty());
    }

    @Test
    public void aDisabledMapIgnoresGesturesAndMyLocation() {
        OnTourActivity activity = Host.launch();
        MapFragment fragment = mapFragment(activity);
        GoogleMap map = fragment.getMapView().getMap();
        // Gives the tracker a fix that differs from CENTRE, so a camera move is visible.
        Host.giveFix(38.12, 13.36);

        fragment.disable();
        assertFalse(map.getUiSettings().isScrollGesturesEnabled());
        activity.findViewById(R.id.image_button_my_location).performClick();
        // Disabled, the my-location button leaves the camera where it was.
        assertEquals(CENTRE, map.getCameraPosition().target);

        fragment.enable();
        assertTrue(map.getUiSettings().isScrollGesturesEnabled());
        activity.findViewById(R.id.image_button_my_location).performClick();
        assertEquals(new LatLng(38.12, 13.36), map.getCameraPosition().target);
    }

    private static MapFragment host(MapFragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow makes the fragment's view exist before the helper returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void aConfigurationSetsTheCameraAndTheMyLocationButton() {
        // A configuration with camera fields and no my-location flag; the button is then GONE.
        MapFragmentConfiguration configuration = new MapFragmentConfiguration();
        configuration.cameraLatitude = 38.12;
        configuration.cameraLongitude = -13.36;
        configuration.cameraZoom = 14;
        MapFragment fragment = host(MapFragment.newInstance(configuration));
        assertEquals(new LatLng(38.12, -13.36), fragment.getMapView().getMap().getCameraPosition().target);
        assertEquals(14, fragment.getMapView().getMap().getCameraPosition().zoom, 0);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.image_button_my_location).getVisibility());

        // No camera fields here, so the map opens at CENTRE.
        configuration = new MapFragmentConfiguration();
        configuration.isMyLocationVisible = true;
        fragment = host(MapFragment.newInstance(configuration));
        assertEquals(CENTRE, fragment.getMapView().getMap().getCameraPosition().target);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.image_button_my_location).getVisibility());
    }

    @Test
    public void routesRoundTripThroughJsonAndANewMapDrawsThem() {
        Route route = route(Color.GREEN, CENTRE, new LatLng(38.116, 13.366), FAR);
        Step nested = new Step();
        nested.instruction = "inner";
        nested.travelMode = org.melvirex.amt.utils.GooglePathBuilder.TravelMode.TRANSIT;
        nested.lineShortName = "101";
        nested.numStops = 3;
        route.steps.get(0).steps.add(nested);
        // A null arrival name comes back from JSON as "".
        route.arrivalName = null;

        Route copy = new Route();
        // fromJson sets isRestoredFromDisk once the whole object has been read.
        copy.fromJson(route.toJson().toString());
        assertTrue(copy.isRestoredFromDisk);
        assertEquals("", copy.arrivalName);
        assertEquals("route", copy.name);
        assertEquals(400, copy.distance);
        assertEquals(2, copy.steps.size());
        assertEquals(route.steps.get(1).path, copy.steps.get(1).path);
        Step copiedNested = copy.steps.get(0).steps.get(0);
        assertEquals("inner", copiedNested.instruction);
        assertEquals("101", copiedNested.lineShortName);
        assertEquals(3, copiedNested.numStops);
        assertEquals(org.melvirex.amt.utils.GooglePathBuilder.TravelMode.TRANSIT, copiedNested.travelMode);

        // A fragment built with routes draws them on creation: two polylines, the second with the
        // second step's points.
        MapFragment fragment = host(MapFragment.newInstance(38.12, 13.36, 15, new ArrayList<Route>(Arrays.asList(route))));
        GoogleMap map = fragment.getMapView().getMap();
        assertEquals(new LatLng(38.12, 13.36), map.getCameraPosition().target);
        assertEquals(2, map.getPolylines().size());
        assertEquals(Color.GREEN, map.getPolylines().get(1).getColor());
        assertEquals(Arrays.asList(new LatLng(38.116, 13.366), FAR), map.getPolylines().get(1).getPoints());
    }

    @Test
    public void fromJsonStopsAtAMissingKeyAndKeepsWhatCameBefore() throws Exception {
        org.json.JSONObject json = route(Color.GREEN, CENTRE, FAR).toJson();
        // Removing a key partway makes fromJson stop there: fields read before it ("route",
        // "from") stay set, distance keeps 0, steps stay empty and isRestoredFromDisk stays false.
        json.remove("duration");
        Route route = new Route();
        route.fromJson(json.toString());
        assertEquals("route", route.name);
        assertEquals("from", route.departureName);
        assertEquals(0, route.distance);
        assertFalse(route.isRestoredFromDisk);
        assertTrue(route.steps.isEmpty());

        // A null string changes nothing already set.
        route.fromJson(null);
        assertEquals("route", route.name);

        org.json.JSONObject stepJson = route(Color.GREEN, CENTRE, FAR).steps.get(0).toJson();
        // Step reading stops the same way: color, read earlier, stays set, while instruction and
        // path stay null.
        stepJson.remove("numStops");
        Step step = new Step();
        step.fromJson(stepJson.toString());
        assertEquals(Color.GREEN, step.color);
        assertNull(step.instruction);
        assertNull(step.path);
        // A missing isWalking reads as transit.
        stepJson = new Step().toJson();
        // Without isWalking the step reads as TRANSIT, and instruction comes back as "".
        stepJson.remove("isWalking");
        step = new Step();
        step.fromJson(stepJson.toString());
        assertEquals(org.melvirex.amt.utils.GooglePathBuilder.TravelMode.TRANSIT, step.travelMode);
        assertEquals("", step.instruction);
    }
}
