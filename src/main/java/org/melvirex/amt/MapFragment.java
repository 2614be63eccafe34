/*
 * Hosts a map view inside a support fragment and keeps route polylines, provider markers, a
 * current-position pin and info-window handling on the map in step with the data behind them. The
 * factory methods pack camera, route and my-location-button options into the argument bundle, and
 * onCreateView initializes the map, runs setupMap and then applies those arguments. Every camera
 * change goes to offscrenDraw, which asks each registered drawable provider for the cluster at the
 * camera target, adds markers for visible items inside the viewport and removes the others,
 * tracking them by drawable ID in mVisibleMarkers. Routes live in mRoutes and are redrawn as a
 * whole set of polylines tracked in mVisibleRoutes. Most public methods expect the map to exist,
 * and the lifecycle callbacks are passed on to the MapView.
 */
package org.melvirex.amt;

import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.push.amt.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.melvirex.amt.infoviews.DefaultInfoWindowAdapter;
import org.melvirex.amt.infoviews.PreferredInfoWindowAdapter;
import org.melvirex.amt.interfaces.IAdvancedMarkerClickListener;
import org.melvirex.amt.interfaces.IMapCluster;
import org.melvirex.amt.interfaces.IMapDrawable;
import org.melvirex.amt.interfaces.IMapDrawableProvider;
import org.melvirex.amt.interfaces.IPositionProvider;
import org.melvirex.amt.listeners.DelegateAdvancedMarkerClickListener;
import org.melvirex.amt.listeners.OnPreferredPlaceWindowClickListener;
import org.melvirex.amt.models.Route;
import org.melvirex.amt.models.Step;
import org.melvirex.amt.providers.SavedPlacesProvider;
import org.melvirex.amt.utils.SavedPlacesSerializer;

public class MapFragment extends Fragment {
    public static final String CURRENT_POSITION_TITLE = "La tua posizione";
    /**
     * Zoom used for the default camera in setupMap, for centerOnCurrentPosition and for
     * zoomOnLocation.
     */
    protected static final int DEFAULT_ZOOM_LEVEL = 16;
    private static final String KEY_CAMERA_LAT = "camera_lat";
    private static final String KEY_CAMERA_LNG = "camera_lng";
    private static final String KEY_CAMERA_ZOOM = "camera_zoom";
    /**
     * Written only by the configuration factory; read in onCreateView as a top margin in dp for
     * the my-location button.
     */
    private static final String KEY_MY_LOCATION_MARGIN_TOP = "my-location-top-margin";
    private static final String KEY_MY_LOCATION_VISIBLE = "is-my-location-visible";
    protected static final String TAG = "MAP FRAGMENT";
    private GoogleMap.OnInfoWindowClickListener mDefaultInfoWindowClickListener;
    private IMapDrawableProvider mDrawableProvider;
    /**
     * Drawable whose info window should open as soon as its marker is added; set by
     * centerOnMapDrawable and cleared by any click on the map.
     */
    private IMapDrawable mFocusedDrawable;
    /**
     * Set by disable and enable; while true, neither the my-location button nor
     * setPositionProvider reads the provider's location.
     */
    private boolean mIsMapDisabled;
    /**
     * Markers added by addLocalMarker, keyed by their insertion count, so the keys run 0, 1, 2 and
     * so on, which lets findMarkerByTitle read them by index.
     */
    public SparseArray<Marker> mLocalMarkers = new SparseArray<>();
    private GoogleMap.OnInfoWindowClickListener mPreferredInfoWindowClickListener;
    /**
     * Cluster from the provider most recently drawn in drawResourcesFromProvider; each drawn
     * provider overwrites it, so it holds the last one.
     */
    public IMapCluster mVisibleCluster = null;
    /**
     * Markers for provider drawables, keyed by drawable ID; an ID that is present means its marker
     * is on the map, which is how duplicates are avoided.
     */
    public SparseArray<Marker> mVisibleMarkers = new SparseArray<>();
    /**
     * Handed to the delegate marker click listener in onCreateView; addAdvancedMarkerClickListener
     * appends to this same list.
     */
    private final ArrayList<IAdvancedMarkerClickListener> mAdvancedMarkerClickSubscribers = new ArrayList<>(1);
    private Circle mCurrentPositionCircle = null;
    private Marker mCurrentPositionPinPoint = null;
    private GoogleMap.InfoWindowAdapter mDefaultInfoWindowAdapter = null;
    private DelegateAdvancedMarkerClickListener mDelegateAdvancedMarkerClickListener = null;
    /**
     * Providers consulted in insertion order on every camera change.
     */
    private ArrayList<IMapDrawableProvider> mDrawableProviders = new ArrayList<>(5);
    protected GoogleMap mMap = null;
    protected ImageButton mMyLocationButton = null;
    protected MapView mMapView = null;
    /**
     * Chooses whether offscrenDraw also draws the saved places after the regular providers.
     */
    private MarkerShowMode mMarkerShowMode = MarkerShowMode.DEFAULT;
    private ArrayList<Fragment> mOverlayFragments = new ArrayList<>(3);
    /**
     * Polyline width in screen pixels for polylines added after it is set; polylines already drawn
     * keep their width until the next redraw.
     */
    private float mPolylineThickness = 5.0f;
    private IPositionProvider mPositionProvider = null;
    private GoogleMap.InfoWindowAdapter mPreferredInfoWindowAdapter = null;
    /**
     * Route data; mVisibleRoutes holds the polylines on the map so they can be removed before a
     * redraw.
     */
    private ArrayList<Route> mRoutes = new ArrayList<>(2);
    private SavedPlacesProvider mSavedPlacesProvider = null;
    protected int mSlidingUpPanelTop = 0;
    private ArrayList<Polyline> mVisibleRoutes = new ArrayList<>(2);

    private enum MarkerShowMode {
        DEFAULT, SHOW_PREFERRED_PLACES
    }

    /**
     * Registered in onCreateView, so every pan, zoom or animation redraws the provider markers
     * around the new camera target.
     */
    private class CameraPositionListener implements GoogleMap.OnCameraChangeListener {
        public void onCameraChange(CameraPosition cameraPosition) {
            MapFragment.this.offscrenDraw(cameraPosition.target);
        }
    }

    /**
     * Serializes each non-null route to JSON and trims the array to the number written: with three
     * routes and a null in the middle, the array has three slots, i ends at 2, and two strings are
     * stored. With a null or empty list no routes key is written.
     */
    public static MapFragment newInstance(double cameraLat, double cameraLng, float cameraZoom, ArrayList<Route> routes) {
        MapFragment fragment = new MapFragment();
        Bundle bundle = new Bundle();
        if (!(routes == null || routes.isEmpty())) {
            String[] routesJson = new String[routes.size()];
            int i = 0;
            for (Route route : routes) {
                if (route != null) {
                    routesJson[i] = route.toJson().toString();
                    i++;
                }
            }
            bundle.putStringArray("routes", Arrays.copyOf(routesJson, i));
        }
        // The camera is always stored here, even when all values are zero. The configuration
        // factory below stores it only when it is set.
        bundle.putDouble(KEY_CAMERA_LAT, cameraLat);
        bundle.putDouble(KEY_CAMERA_LNG, cameraLng);
        bundle.putFloat(KEY_CAMERA_ZOOM, cameraZoom);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The my-location visibility and top margin are always written, so onCreateView always applies
     * both when the button exists.
     */
    public static MapFragment newInstance(MapFragmentConfiguration mapViewConfiguration) {
        MapFragment fragment = new MapFragment();
        Bundle bundle = new Bundle();
        // The camera is set when the zoom is positive and the position is not 0,0 (the unset
        // values); otherwise no camera key is stored and the default camera from setupMap stays.
        if ((mapViewConfiguration.cameraLatitude != 0.0d || mapViewConfiguration.cameraLongitude != 0.0d) && mapViewConfiguration.cameraZoom > 0.0d) {
            bundle.putDouble(KEY_CAMERA_LAT, mapViewConfiguration.cameraLatitude);
            bundle.putDouble(KEY_CAMERA_LNG, mapViewConfiguration.cameraLongitude);
            bundle.putFloat(KEY_CAMERA_ZOOM, mapViewConfiguration.cameraZoom);
        }
        bundle.putBoolean(KEY_MY_LOCATION_VISIBLE, mapViewConfiguration.isMyLocationVisible);
        bundle.putInt(KEY_MY_LOCATION_MARGIN_TOP, mapViewConfiguration.myLocationTopMargin);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Subscribers are reached through the delegate listener that setupMap installs as the map's
     * marker click listener.
     */
    public void addAdvancedMarkerClickListener(IAdvancedMarkerClickListener advancedMarkerClickListener) {
        this.mAdvancedMarkerClickSubscribers.add(advancedMarkerClickListener);
    }

    /**
     * Does nothing while the map is null. The snippet carries the place ID, and the key equals the
     * count before appending, so keys stay dense from 0.
     */
    public void addLocalMarker(String title, String placeId, LatLng latLng, int resID) {
        if (this.mMap != null) {
            Marker m = this.mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(resID)).title(title).snippet(placeId));
            this.mLocalMarkers.append(this.mLocalMarkers.size(), m);
        }
    }

    /**
     * Redraws at once when the map is ready; otherwise the first camera change draws the new
     * provider.
     */
    public void addMapDrawablesProvider(IMapDrawableProvider provider) {
        this.mDrawableProviders.add(provider);
        if (this.mMap != null) {
            invalidateMap();
        }
    }

    /**
     * A null route is ignored; otherwise every stored route is redrawn, not only the new one.
     */
    public void addRoute(Route route) {
        if (route != null) {
            this.mRoutes.add(route);
            addRoutes();
        }
    }

    /**
     * Redraws every stored route: the route polylines drawn before are removed, then one polyline
     * per step is added, each with its step's color and the current thickness. Nothing is drawn
     * while the map is null.
     */
    public void addRoutes() {
        if (this.mMap != null) {
            for (Polyline polyline : this.mVisibleRoutes) {
                polyline.remove();
            }
            this.mVisibleRoutes.clear();
            for (Route route : this.mRoutes) {
                for (Step step : route.steps) {
                    this.mVisibleRoutes.add(this.mMap.addPolyline(new PolylineOptions().width(this.mPolylineThickness).color(step.color).addAll(step.path)));
                }
            }
        }
    }

    /**
     * Appends the whole list and redraws once; a null list is ignored.
     */
    public void addRoutes(ArrayList<Route> routes) {
        if (routes != null) {
            this.mRoutes.addAll(routes);
            addRoutes();
        }
    }

    /**
     * Draws only the overview path, in red, on top of the existing polylines without a redraw. The
     * route is stored only when the map exists, and a later addRoutes call removes this polyline
     * and redraws the route from its steps alone.
     */
    public void addRouteWithoutSteps(Route route) {
        if (this.mMap != null) {
            PolylineOptions polyline = new PolylineOptions().width(this.mPolylineThickness).color(Color.RED);
            for (LatLng coord : route.overviewPathArray) {
                polyline.add(coord);
            }
            this.mVisibleRoutes.add(this.mMap.addPolyline(polyline));
            this.mRoutes.add(route);
        }
    }

    /**
     * Pans over 2000 ms and keeps the current zoom; the map must already exist.
     */
    public void centerOn(double lat, double lng) {
        this.mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)), 2000, null);
    }

    public void centerOn(LatLng latLng) {
        this.mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), 2000, null);
    }

    /**
     * Does nothing until a position pin has been drawn; it resets zoom to 16 and bearing and tilt
     * to 0.
     */
    public void centerOnCurrentPosition() {
        if (this.mCurrentPositionPinPoint != null) {
            this.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(this.mCurrentPositionPinPoint.getPosition(), DEFAULT_ZOOM_LEVEL, 0.0f, 0.0f)));
        }
    }

    /**
     * Pans over 200 ms, then either opens the marker's info window or defers this to
     * drawResourcesFromProvider.
     */
    public void centerOnMapDrawable(IMapDrawable mapDrawable) {
        double lat = mapDrawable.getPosition().latitude;
        double lng = mapDrawable.getPosition().longitude;
        Marker m = this.mVisibleMarkers.get(mapDrawable.getID());
        this.mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)), 200, null);
        if (m != null) {
            m.showInfoWindow();
        } else {
            // The marker is not drawn yet: its info window opens once it is added
            this.mFocusedDrawable = mapDrawable;
        }
    }

    /**
     * The index refers to mRoutes, and a bad index throws from ArrayList.get. Step colors are
     * changed in the stored route, so later redraws keep the new color.
     */
    public void changeRouteColor(int routePositionInList, int newColor) {
        Route route = this.mRoutes.get(routePositionInList);
        for (Step step : route.steps) {
            step.color = newColor;
        }
        // addRoutes takes the old polylines off the map before the redraw, so the previous color
        // does not stay visible under the new one.
        addRoutes();
    }

    /**
     * GoogleMap.clear removes every marker, polyline and circle; the marker index is emptied so
     * the next redraw adds provider markers again instead of treating them as present.
     */
    public void clearAll() {
        this.mMap.clear();
        this.mVisibleMarkers.clear();
    }

    /**
     * Removes routes from both the stored data and the map, so a later addRoutes draws nothing
     * from before.
     */
    public void clearRoutes() {
        this.mRoutes.clear();
        for (Polyline polyline : this.mVisibleRoutes) {
            polyline.remove();
        }
        this.mVisibleRoutes.clear();
    }

    /**
     * Turns off all gestures and blocks location lookups by the my-location button and
     * setPositionProvider.
     */
    public void disable() {
        this.mIsMapDisabled = true;
        this.mMap.getUiSettings().setAllGesturesEnabled(false);
    }

    public void enable() {
        this.mIsMapDisabled = false;
        this.mMap.getUiSettings().setAllGesturesEnabled(true);
    }

    /**
     * Case-insensitive linear search over the local markers in insertion order; the first match
     * wins, and null is returned when nothing matches.
     */
    public Marker findMarkerByTitle(String title) {
        for (int i = 0; i < this.mLocalMarkers.size(); i++) {
            Marker marker = this.mLocalMarkers.get(i);
            if (marker.getTitle().equalsIgnoreCase(title)) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Pans to the point and keeps the current bearing, tilt and zoom; does nothing while the map
     * is null.
     */
    public void focusOn(double lat, double lng) {
        if (this.mMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lng)).bearing(this.mMap.getCameraPosition().bearing).tilt(this.mMap.getCameraPosition().tilt).zoom(this.mMap.getCameraPosition().zoom).build();
            this.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    public MapView getMapView() {
        return this.mMapView;
    }

    public SavedPlacesProvider getPreferredPlacesProvider() {
        return this.mSavedPlacesProvider;
    }

    /**
     * The saved places provider is created in onCreateView, so this must not be called before the
     * view exists.
     */
    public ArrayList<IMapDrawable> getSavedPlaces() {
        return this.mSavedPlacesProvider.getMapDrawables();
    }

    /**
     * Redraws the markers around the current target without waiting for a camera change.
     */
    public void invalidateMap() {
        if (this.mMap != null) {
            offscrenDraw(this.mMap.getCameraPosition().target);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        Bundle args = getArguments();
        // The maps library must be initialized before BitmapDescriptorFactory is used for marker
        // icons.
        MapsInitializer.initialize(getActivity().getApplicationContext());
        this.mMapView = (MapView) view.findViewById(R.id.map_view);
        // The MapView needs onCreate with the saved state before its map is read.
        this.mMapView.onCreate(savedInstanceState);
        // getMap can return null when the map is not available; then setupMap, the camera listener
        // and the button setup are skipped and mMyLocationButton stays null.
        this.mMap = this.mMapView.getMap();
        this.mSavedPlacesProvider = new SavedPlacesProvider();
        this.mSavedPlacesProvider.setSavedPlacesArray(SavedPlacesSerializer.getSerializedSavedPlaces(getActivity().getApplicationContext()));
        // Created before setupMap because setupMap installs it as the marker click listener.
        this.mDelegateAdvancedMarkerClickListener = new DelegateAdvancedMarkerClickListener(this, this.mAdvancedMarkerClickSubscribers);
        if (this.mMap != null) {
            this.mMap.setOnCameraChangeListener(new CameraPositionListener());
            this.mMyLocationButton = (ImageButton) view.findViewById(R.id.image_button_my_location);
            setupMap();
            this.mMyLocationButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clicks are ignored without a position provider, while disabled, or when the
                    // provider has no location yet.
                    if (MapFragment.this.mPositionProvider != null && !MapFragment.this.mIsMapDisabled) {
                        Location location = MapFragment.this.mPositionProvider.getMyLocation();
                        if (location != null) {
                            MapFragment.this.centerOn(location.getLatitude(), location.getLongitude());
                        }
                    }
                }
            });
        }
        if (args != null) {
            // The camera moves only when all three keys are present. The configuration factory
            // leaves all three out unless the camera is set.
            if (args.containsKey(KEY_CAMERA_LAT) && args.containsKey(KEY_CAMERA_LNG) && args.containsKey(KEY_CAMERA_ZOOM)) {
                // An instant move that overrides the default camera set in setupMap; tilt and
                // bearing are 0.
                this.mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(args.getDouble(KEY_CAMERA_LAT), args.getDouble(KEY_CAMERA_LNG)), args.getFloat(KEY_CAMERA_ZOOM), 0.0f, 0.0f)));
            }
            if (this.mMyLocationButton != null) {
                if (args.containsKey(KEY_MY_LOCATION_VISIBLE)) {
                    if (args.getBoolean(KEY_MY_LOCATION_VISIBLE)) {
                        this.mMyLocationButton.setVisibility(View.VISIBLE);
                    } else {
                        this.mMyLocationButton.setVisibility(View.GONE);
                    }
                }
                if (args.containsKey(KEY_MY_LOCATION_MARGIN_TOP)) {
                    ((FrameLayout.LayoutParams) this.mMyLocationButton.getLayoutParams()).setMargins(10, (int) densityPixelToPixel(args.getInt(KEY_MY_LOCATION_MARGIN_TOP)), 0, 0);
                }
            }
            // Each restored route goes through addRoute, so all stored routes are redrawn once per
            // route.
            if (args.containsKey("routes")) {
                String[] routesJson = args.getStringArray("routes");
                for (int i = 0; i < routesJson.length; i++) {
                    Route route = new Route();
                    route.fromJson(routesJson[i]);
                    addRoute(route);
                }
            }
        }
        return view;
    }

    public void onDestroy() {
        super.onDestroy();
        // MapView requires the host's lifecycle events to be forwarded; the same holds for the
        // three callbacks below.
        this.mMapView.onDestroy();
    }

    public void onLowMemory() {
        super.onLowMemory();
        this.mMapView.onLowMemory();
    }

    public void onPause() {
        super.onPause();
        this.mMapView.onPause();
    }

    public void onResume() {
        super.onResume();
        this.mMapView.onResume();
    }

    /**
     * Empties the marker index and the map, then redraws from the providers only. Routes and the
     * position pin are removed by the clear and are not drawn again here.
     */
    public void setDisplayDefaultMarkersMode() {
        this.mMarkerShowMode = MarkerShowMode.DEFAULT;
        this.mVisibleMarkers.clear();
        if (this.mMap != null) {
            this.mMap.clear();
            invalidateMap();
        }
    }

    /**
     * Same reset as the default mode, but offscrenDraw now also draws the saved places provider.
     */
    public void setDisplayPreferredPlacesMode() {
        this.mMarkerShowMode = MarkerShowMode.SHOW_PREFERRED_PLACES;
        this.mVisibleMarkers.clear();
        if (this.mMap != null) {
            this.mMap.clear();
            invalidateMap();
        }
    }

    /**
     * Adds the provider to the list instead of replacing the existing ones.
     */
    public void setMapDrawablesProvider(IMapDrawableProvider provider) {
        addMapDrawablesProvider(provider);
    }

    /**
     * A null listener is ignored; the stored one takes effect at the next
     * showAndHandleDefaultInfoWindow call.
     */
    public void setOnInfoWindowListenerForDefault(GoogleMap.OnInfoWindowClickListener listener) {
        if (listener != null) {
            this.mDefaultInfoWindowClickListener = listener;
        }
    }

    /**
     * The map keeps a single marker click listener, so this replaces the delegate and advanced
     * subscribers stop receiving clicks.
     */
    public void setOnMarkClickListener(GoogleMap.OnMarkerClickListener listener) {
        this.mMap.setOnMarkerClickListener(listener);
    }

    /**
     * Affects only polylines drawn later, such as by the next addRoutes.
     */
    public void setPolylineThickness(int thickness) {
        this.mPolylineThickness = thickness;
    }

    /**
     * Draws the pin at once when the provider already has a location and the map is enabled.
     */
    public void setPositionProvider(IPositionProvider positionProvider) {
        this.mPositionProvider = positionProvider;
        if (this.mPositionProvider != null && !this.mIsMapDisabled) {
            Location location = this.mPositionProvider.getMyLocation();
            if (location != null) {
                updateCurrentPosition(location);
            }
        }
    }

    /**
     * A null adapter is ignored; it is applied at the next showAndHandleDefaultInfoWindow call.
     */
    public void setWindowAdapterForDefault(GoogleMap.InfoWindowAdapter adapter) {
        if (adapter != null) {
            this.mDefaultInfoWindowAdapter = adapter;
        }
    }

    /**
     * Switches the adapter and click listener as a pair so the default windows and their clicks
     * match.
     */
    public void showAndHandleDefaultInfoWindow() {
        if (this.mMap != null) {
            this.mMap.setInfoWindowAdapter(this.mDefaultInfoWindowAdapter);
            this.mMap.setOnInfoWindowClickListener(this.mDefaultInfoWindowClickListener);
        }
    }

    public void showAndHandlePreferredInfoWindow() {
        if (this.mMap != null) {
            this.mMap.setInfoWindowAdapter(this.mPreferredInfoWindowAdapter);
            this.mMap.setOnInfoWindowClickListener(this.mPreferredInfoWindowClickListener);
        }
    }

    /**
     * Only one pin exists: the previous one is removed before the new marker is added. Any
     * exception is logged instead of thrown.
     */
    public void updateCurrentPosition(LatLng latLng) {
        try {
            if (this.mMap != null) {
                MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_position_marker));
                if (this.mCurrentPositionPinPoint != null) {
                    this.mCurrentPositionPinPoint.remove();
                }
                this.mCurrentPositionPinPoint = this.mMap.addMarker(markerOptions);
                this.mCurrentPositionPinPoint.setTitle(CURRENT_POSITION_TITLE);
            }
        } catch (Exception e) {
            Log.e(TAG, e + " at updateCurrentPosition");
        }
    }

    public void updateCurrentPosition(Location position) {
        if (position != null) {
            updateCurrentPosition(new LatLng(position.getLatitude(), position.getLongitude()));
        }
    }

    public void zoomOnLocation(double lat, double lng, double latOffset, double lngOffset) {
        // The offsets shift the target: lat 38.0 with latOffset 0.01 centers on 38.01, at zoom 16
        // with bearing and tilt reset.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat + latOffset, lng + lngOffset)).bearing(0.0f).tilt(0.0f).zoom(DEFAULT_ZOOM_LEVEL).build();
        if (this.mMap != null) {
            this.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    public void zoomOnLocation(Location location, double latOffset, double lngOffset) {
        if (this.mMap != null) {
            // Unlike the other overload, this keeps the current zoom, bearing and tilt.
            this.mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude() + latOffset, location.getLongitude() + lngOffset)));
        }
    }

    public void zoomOnPathBounds(IMapDrawableProvider drawablesProvider, int padding) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        ArrayList<IMapDrawable> mapDrawables = drawablesProvider.getMapDrawables();
        // Each extreme is replaced by the first visible position that goes past it.
        double minLat = 100.0d;
        double minLng = 100.0d;
        double maxLat = -100.0d;
        double maxLng = -100.0d;
        for (IMapDrawable mapDrawable : mapDrawables) {
            if (mapDrawable.isVisibile()) {
                LatLng position = mapDrawable.getPosition();
                if (position.latitude > maxLat) {
                    maxLat = position.latitude;
                }
                if (position.longitude > maxLng) {
                    maxLng = position.longitude;
                }
                if (position.latitude < minLat) {
                    minLat = position.latitude;
                }
                if (position.longitude < minLng) {
                    minLng = position.longitude;
                }
                builder.include(mapDrawable.getPosition());
            }
        }
        // Widen the bounds slightly so the outermost markers are not on the edge
        builder.include(new LatLng(0.008d + maxLat, 0.008d + maxLng));
        builder.include(new LatLng(minLat - 0.008d, minLng - 0.008d));
        this.mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }

    /**
     * Radius is added in degrees around the extreme points. A null array, or one with only null
     * points, never moves the camera.
     */
    public void zoomOnPathBounds(LatLng[] pathRoutes, float radius) {
        try {
            if (this.mMap != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                double minLat = 100.0d;
                double minLng = 100.0d;
                double maxLat = -100.0d;
                double maxLng = -100.0d;
                if (pathRoutes != null) {
                    int length = pathRoutes.length;
                    for (int i = 0; i < length; i++) {
                        LatLng position = pathRoutes[i];
                        if (position == null) {
                            continue;
                        }
                        if (position.latitude > maxLat) {
                            maxLat = position.latitude;
                        }
                        if (position.longitude > maxLng) {
                            maxLng = position.longitude;
                        }
                        if (position.latitude < minLat) {
                            minLat = position.latitude;
                        }
                        if (position.longitude < minLng) {
                            minLng = position.longitude;
                        }
                        builder.include(position);
                    }
                    builder.include(new LatLng(radius + maxLat, radius + maxLng));
                    builder.include(new LatLng(minLat - radius, minLng - radius));
                    // The camera moves only once every extreme has been updated by at least one
                    // point.
                    if (!(minLat == 100.0d || minLng == 100.0d || maxLat == -100.0d || maxLng == -100.0d)) {
                        this.mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error on zoomPathBounds");
        }
    }

    public void zoomOnPathBounds(Route route, int padding) {
        // Uses no offset, so the bounds fit the route as it is.
        zoomOnPathBounds(route, padding, 0.0d, 0.0d);
    }

    public void zoomOnPathBounds(Route route, int padding, double latOffset, double lngOffset) {
        try {
            if (this.mMap != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Step step : route.steps) {
                    for (LatLng point : step.path) {
                        // Subtracting the offsets shifts the framed area: latOffset 0.01 moves
                        // every point 0.01 degrees south, so the route sits higher on screen. A
                        // route with no points makes build throw IllegalStateException, which is
                        // caught and logged.
                        builder.include(new LatLng(point.latitude - latOffset, point.longitude - lngOffset));
                    }
                }
                this.mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception at ZOOM ON PATH BOUNDS");
        }
    }

    private float densityPixelToPixel(float densityPixel) {
        Resources r = getActivity().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Android's baseline density is 160 dpi; at 480 dpi the factor is 3, so 10 dp becomes 30
        // pixels.
        return densityPixel * (metrics.densityDpi / 160.0f);
    }

    private void drawCurrentPositionRadius(LatLng latLng, double accuracy) {
        // Expects a circle to exist already; the radius is the accuracy in meters.
        this.mCurrentPositionCircle.remove();
        this.mCurrentPositionCircle = this.mMap.addCircle(new CircleOptions().center(latLng).radius(accuracy).strokeWidth(0.8f).fillColor(285212927).strokeColor(Color.BLUE));
    }

    private void drawResourcesFromProvider(IMapDrawableProvider mapDrawableProvider, LatLng target) {
        if (mapDrawableProvider != null) {
            // The visible region is read once, before any delayed marker runs, so all of them use
            // the viewport at call time.
            final LatLngBounds mapBounds = this.mMap.getProjection().getVisibleRegion().latLngBounds;
            this.mVisibleCluster = mapDrawableProvider.getDrawableClusterFromPosition(target);
            if (this.mVisibleCluster != null) {
                for (final IMapDrawable mapDrawable : this.mVisibleCluster.getMapDrawables()) {
                    if (mapDrawable.getPosition() == null) {
                        continue;
                    } else if (mapBounds.contains(mapDrawable.getPosition()) && mapDrawable.isVisibile()) {
                        // Markers are added with a small random delay
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Checked again when the post runs, because an earlier post or
                                // camera change may have already added a marker for this ID; the
                                // delay is 0 to 49 ms.
                                if (MapFragment.this.mVisibleMarkers.get(mapDrawable.getID()) == null) {
                                    MarkerOptions markerOptions = new MarkerOptions().title(mapDrawable.getName()).snippet(mapDrawable.getUUID()).position(mapDrawable.getPosition()).icon(BitmapDescriptorFactory.fromResource(mapDrawable.getMarkerResource()));
                                    Marker m = MapFragment.this.mMap.addMarker(markerOptions);
                                    MapFragment.this.mVisibleMarkers.put(mapDrawable.getID(), m);
                                    // Opens the info window deferred by centerOnMapDrawable once
                                    // the focused drawable's marker exists.
                                    if (MapFragment.this.mFocusedDrawable != null && MapFragment.this.mFocusedDrawable.getID() == mapDrawable.getID()) {
                                        m.showInfoWindow();
                                    }
                                }
                            }
                        }, (int) (Math.random() * 50));
                    } else {
                        // Items outside the viewport or hidden lose their marker and index entry.
                        removeDrawableFromVisibleMarkers(mapDrawable);
                    }
                }
            }
        }
    }

    private void offscrenDraw(LatLng frameCenter) {
        for (IMapDrawableProvider provider : this.mDrawableProviders) {
            if (provider.isEnabled()) {
                drawResourcesFromProvider(provider, frameCenter);
            } else {
                // A disabled provider still yields its cluster so that any markers it drew before
                // are taken off the map.
                IMapCluster cluster = provider.getDrawableClusterFromPosition(frameCenter);
                if (cluster != null) {
                    for (IMapDrawable mapDrawable : cluster.getMapDrawables()) {
                        removeDrawableFromVisibleMarkers(mapDrawable);
                    }
                }
            }
        }
        if (this.mMarkerShowMode.equals(MarkerShowMode.SHOW_PREFERRED_PLACES)) {
            // Saved places are drawn after the regular providers and share the same marker index.
            drawResourcesFromProvider(this.mSavedPlacesProvider, frameCenter);
        }
    }

    private void removeDrawableFromVisibleMarkers(IMapDrawable mapDrawable) {
        // Removes the marker from the map and its index entry, so a later redraw can add it again.
        if (this.mVisibleMarkers.get(mapDrawable.getID()) != null) {
            this.mVisibleMarkers.get(mapDrawable.getID()).remove();
            this.mVisibleMarkers.remove(mapDrawable.getID());
        }
    }

    private void setupMap() {
        // Default camera at fixed coordinates; onCreateView overrides it when camera arguments are
        // present.
        this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.11494064331055d, 13.364726066589355d), DEFAULT_ZOOM_LEVEL));
        this.mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.mMap.getUiSettings().setZoomGesturesEnabled(true);
        this.mMap.getUiSettings().setZoomControlsEnabled(false);
        this.mMap.getUiSettings().setCompassEnabled(false);
        this.mMap.setOnMarkerClickListener(this.mDelegateAdvancedMarkerClickListener);
        // Both adapters are built here; the default one is active at first, and the preferred one
        // waits for showAndHandlePreferredInfoWindow.
        this.mPreferredInfoWindowAdapter = new PreferredInfoWindowAdapter(getLayoutInflater(null));
        this.mDefaultInfoWindowAdapter = new DefaultInfoWindowAdapter(getLayoutInflater(null));
        this.mMap.setInfoWindowAdapter(this.mDefaultInfoWindowAdapter);
        this.mPreferredInfoWindowClickListener = new OnPreferredPlaceWindowClickListener(this);
        // The default click listener is null unless setOnInfoWindowListenerForDefault ran earlier;
        // showAndHandleDefaultInfoWindow applies it later.
        this.mMap.setOnInfoWindowClickListener(this.mDefaultInfoWindowClickListener);
        this.mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            public void onMapClick(LatLng latLng) {
                // Clearing the focus stops later redraws from opening the info window of a
                // previously centered drawable.
                MapFragment.this.mFocusedDrawable = null;
            }
        });
    }
}
