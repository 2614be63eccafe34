package org.privenor.ontour;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.melvirex.amt.MapFragment;
import org.melvirex.amt.MapFragmentConfiguration;
import org.melvirex.amt.interfaces.IAdvancedMarkerClickListener;
import org.melvirex.amt.interfaces.ILocationListener;
import org.melvirex.amt.models.AdvancedMarker;
import org.melvirex.amt.models.Route;
import org.privenor.ontour.fragments.CategoriesFragment;
import org.privenor.ontour.fragments.HoursFragment;
import org.privenor.ontour.fragments.NearestSitesFragment;
import org.privenor.ontour.fragments.SitesToVisitFragment;
import org.privenor.ontour.fragments.TourParametersInnerFragment;
import org.privenor.ontour.fragments.TransportsPickerFragment;
import org.privenor.ontour.models.DetourSettings;
import org.privenor.ontour.models.Site;
import org.privenor.ontour.tasks.FetchDirectionsTask;
import org.privenor.ontour.views.DraggableView;
import org.privenor.ontour.views.IDraggableViewListener;

/**
 * The launcher: the map with the tour panel. The panel opens the nearest sites, sets the tour
 * parameters through their pickers and starts or closes the tour. With a tour open, the panel
 * shows the tour's list; focusing a row on the map lowers it, and a drag up raises it again.
 */
public class OnTourActivity extends HomeActivity implements ILocationListener, View.OnClickListener,
		IDraggableViewListener {

	// Pickers shown over the panel
	private static final int PICKER_START_TIME = 0;
	private static final int PICKER_AVAILABLE_TIME = 1;
	private static final int PICKER_CATEGORIES = 2;
	private static final int PICKER_TRANSPORT = 3;
	private static final int MENU_PREFERRED_PLACES = 1;
	// Margin around the tour's pins, in degrees
	private static final float TOUR_MARGIN = 0.002f;
	private static final int PANEL_SLIDING_TIME = 300;

	private MapFragment mMapFragment;
	private TourParametersInnerFragment mTourParametersFragment;
	private FetchDirectionsTask mDirectionsTask;
	private Fragment mPicker;
	private int mPickerType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_tour);

		MapFragmentConfiguration configuration = new MapFragmentConfiguration();
		configuration.isMyLocationVisible = true;
		mMapFragment = MapFragment.newInstance(configuration);
		mTourParametersFragment = new TourParametersInnerFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.map_container, mMapFragment)
				.add(R.id.nearest_sites_container, new NearestSitesFragment())
				.add(R.id.tour_parameters_container, mTourParametersFragment).commit();

		// A tapped marker becomes the start point the location row can switch to, and opens
		// the window that saves it as a preferred place.
		mMapFragment.addAdvancedMarkerClickListener(new IAdvancedMarkerClickListener() {
			@Override
			public void onAdvancedMarkerClick(AdvancedMarker marker) {
				LatLng position = marker.getMarker().getPosition();
				Detour.getApp().selectedMarkerPosition = new double[] { position.latitude, position.longitude };
				marker.showPreferredWindow();
			}
		});

		((DraggableView) findViewById(R.id.draggable_view_panel)).setDraggableViewListener(this);
		Detour.getApp().addLocationListener(this);
		Detour.getApp().doBindServices();
	}

	/**
	 * Runs after onStart, once the fragments' views exist.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		for (int id : new int[] { R.id.nearest_sites_container, R.id.text_view_choose_location,
				R.id.text_view_show_picked_hour, R.id.text_view_choose_available_time, R.id.text_view_choose_category,
				R.id.layout_choose_transport, R.id.button_picker_confirm, R.id.button_tour })
			findViewById(id).setOnClickListener(this);
		mTourParametersFragment.requestUIUpdate();

		if (Detour.settings.isTourOpen)
			openTour(Detour.getApp().loadTourIndexes());
	}

	@Override
	protected void onDestroy() {
		Detour.getApp().doUnbindServices();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_PREFERRED_PLACES, Menu.NONE, "Preferiti").setCheckable(true)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != MENU_PREFERRED_PLACES)
			return super.onOptionsItemSelected(item);
		item.setChecked(!item.isChecked());
		if (item.isChecked())
			mMapFragment.setDisplayPreferredPlacesMode();
		else
			mMapFragment.setDisplayDefaultMarkersMode();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearest_sites_container:
			LatLng position = getCurrentPosition();
			if (position != null)
				startActivity(new Intent(this, ShowAllSitesActivity.class).putExtra("latitude", position.latitude)
						.putExtra("longitude", position.longitude));
			break;
		case R.id.text_view_choose_location:
			// Switches between the GPS fix and the point last tapped on the map, once one is.
			double[] selected = Detour.getApp().selectedMarkerPosition;
			Detour.settings.isLocationOverride = !Detour.settings.isLocationOverride && (selected[0] != 0 || selected[1] != 0);
			Detour.settings.currentLatitude = selected[0];
			Detour.settings.currentLongitude = selected[1];
			saveSettings();
			break;
		case R.id.text_view_show_picked_hour:
			openPicker(PICKER_START_TIME, new HoursFragment());
			break;
		case R.id.text_view_choose_available_time:
			openPicker(PICKER_AVAILABLE_TIME, new HoursFragment());
			break;
		case R.id.text_view_choose_category:
			Detour.getApp().categories = Detour.settings.categories.clone();
			openPicker(PICKER_CATEGORIES, new CategoriesFragment());
			break;
		case R.id.layout_choose_transport:
			openPicker(PICKER_TRANSPORT, new TransportsPickerFragment());
			break;
		case R.id.button_picker_confirm:
			confirmPicker();
			break;
		case R.id.button_tour:
			if (Detour.settings.isTourOpen)
				closeTour();
			else
				openTour(null);
			break;
		}
	}

	private void openPicker(int pickerType, Fragment picker) {
		mPickerType = pickerType;
		mPicker = picker;
		getSupportFragmentManager().beginTransaction().replace(R.id.picker_container, picker).commit();
		showView(findViewById(R.id.layout_picker));
	}

	private void confirmPicker() {
		DetourSettings settings = Detour.settings;
		switch (mPickerType) {
		case PICKER_START_TIME:
			int start = ((HoursFragment) mPicker).getCircledValue();
			settings.currentHour = start / 60;
			settings.currentMinute = start % 60;
			break;
		case PICKER_AVAILABLE_TIME:
			int available = ((HoursFragment) mPicker).getCircledValue();
			settings.avaiableHours = available / 60;
			settings.avaiableMinutes = available % 60;
			// The tour reads the available time in seconds.
			settings.avaiableTime = available * 60;
			break;
		case PICKER_CATEGORIES:
			settings.categories = Detour.getApp().categories;
			break;
		case PICKER_TRANSPORT:
			settings.selectedTransportIndex = ((TransportsPickerFragment) mPicker).getLastPage();
			settings.currentSpeed = settings.transportSpeeds[settings.selectedTransportIndex];
			break;
		}
		saveSettings();
		hideView(findViewById(R.id.layout_picker));
	}

	private void saveSettings() {
		Detour.getApp().saveSettings(Detour.settings);
		mTourParametersFragment.requestUIUpdate();
	}

	/**
	 * Lists a saved tour, or plans a new one from the start point and the settings.
	 */
	private void openTour(int[] savedTour) {
		LatLng start = getCurrentPosition();
		if (savedTour == null && start == null)
			return;
		DetourSettings settings = Detour.settings;
		SitesToVisitFragment tour = SitesToVisitFragment.newInstance(start != null ? start.latitude : 0,
				start != null ? start.longitude : 0, settings.currentHour, settings.currentMinute, settings.avaiableTime,
				settings.categories, settings.transportSpeeds[settings.selectedTransportIndex]);
		tour.getArguments().putIntArray("tour", savedTour);
		getSupportFragmentManager().beginTransaction().replace(R.id.sites_to_visit_container, tour).commit();
		settings.isTourOpen = true;
		saveSettings();
		((Button) findViewById(R.id.button_tour)).setText("Chiudi il tour");
		raisePanel();
	}

	/**
	 * Once laid out, the panel slides fully up, its top to the top of the screen, so that the
	 * tour's list shows whole; it holds still so that drags scroll the list.
	 */
	private void raisePanel() {
		final DraggableView panel = (DraggableView) findViewById(R.id.draggable_view_panel);
		panel.post(new Runnable() {
			@Override
			public void run() {
				panel.setTouchSlop(Integer.MAX_VALUE);
				panel.smoothSlideTo(panel.getHeight() - panel.getChildAt(0).getTop(), PANEL_SLIDING_TIME);
			}
		});
	}

	/**
	 * Slides the panel down to the strip that a drag down leaves, so that the map shows above it,
	 * and lets it be dragged again.
	 */
	private void lowerPanel() {
		DraggableView panel = (DraggableView) findViewById(R.id.draggable_view_panel);
		panel.setTouchSlop(ViewConfiguration.get(this).getScaledTouchSlop());
		panel.lower(PANEL_SLIDING_TIME);
	}

	@Override
	public void onDraggableOpen() {
		if (Detour.settings.isTourOpen)
			raisePanel();
	}

	@Override
	public void onDraggableClosed() {
		// The map is in view; the panel stays where the drag left it.
	}

	private void closeTour() {
		if (mDirectionsTask != null && mDirectionsTask.isRunning())
			mDirectionsTask.cancelTask();
		else
			clearMap();
		Fragment tour = getSupportFragmentManager().findFragmentById(R.id.sites_to_visit_container);
		if (tour != null)
			getSupportFragmentManager().beginTransaction().remove(tour).commit();
		Detour.settings.isTourOpen = false;
		saveSettings();
		((Button) findViewById(R.id.button_tour)).setText("Inizia il tour");
		DraggableView panel = (DraggableView) findViewById(R.id.draggable_view_panel);
		panel.setTouchSlop(ViewConfiguration.get(this).getScaledTouchSlop());
		panel.collapse(PANEL_SLIDING_TIME);
	}

	/**
	 * Fetches the routes of the tour and draws them with its pins.
	 */
	public void drawTour(int[] siteIndexes) {
		mDirectionsTask = new FetchDirectionsTask(this);
		mDirectionsTask.execute(siteIndexes);
	}

	@Override
	public void onLocationChanged(Location location) {
		updateMapLocation(false);
	}

	/**
	 * The tracker is the map's position provider; setting it draws its latest fix.
	 */
	public void updateMapLocation(boolean center) {
		mMapFragment.setPositionProvider(Detour.trackerSupportService);
		if (center)
			mMapFragment.centerOnCurrentPosition();
	}

	/**
	 * The start point chosen on the map, else the tracker's fix, else null.
	 */
	public LatLng getCurrentPosition() {
		if (Detour.settings.isLocationOverride)
			return new LatLng(Detour.settings.currentLatitude, Detour.settings.currentLongitude);
		Location location = Detour.trackerSupportService != null ? Detour.trackerSupportService.getMyLocation() : null;
		return location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
	}

	public void focusOn(int siteIndex) {
		Site site = Detour.sites.get(siteIndex);
		mMapFragment.centerOn(site.mLocation[Site.LATITUDE], site.mLocation[Site.LONGITUDE]);
		Marker pin = mMapFragment.findMarkerByTitle(site.mName);
		if (pin != null)
			pin.showInfoWindow();
		lowerPanel();
	}

	public void focusOnMyPosition() {
		mMapFragment.centerOnCurrentPosition();
		lowerPanel();
	}

	public void goToSheet(int siteIndex) {
		startActivity(new Intent(this, SiteSheetActivity.class).putExtra("site-index", siteIndex));
	}

	public void clearMap() {
		mMapFragment.clearAll();
		mMapFragment.clearRoutes();
		mMapFragment.mLocalMarkers.clear();
		updateMapLocation(false);
	}

	public void addRouteToMap(Route route) {
		mMapFragment.addRoute(route);
	}

	public void addPinPoint(LatLng position, String title, String snippet, int resId) {
		mMapFragment.addLocalMarker(title, snippet, position, resId);
	}

	/**
	 * May be called off the UI thread.
	 */
	public void focusOnTour(final LatLng[] locations) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMapFragment.zoomOnPathBounds(locations, TOUR_MARGIN);
			}
		});
	}
}
