/*
 * Plans a tour in OnTourActivity against a local DirectionsServer and checks the tour list, the
 * map drawing, closing the tour and the row actions. Each test starts a server in @Before, points
 * GooglePathBuilder.directionsUrl at it and stops it in @After. openTour launches the activity,
 * gives a fix, sets the start hour and the available time, then taps the tour button and waits
 * until the camera centres on the sites' pins. In the tour adapter, row 0 is the "you are here"
 * row with a null item, and each later row is an Integer index into Detour.sites; the site and
 * pins helpers rely on that layout.
 */
package org.privenor.ontour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvirex.amt.MapFragment;
import org.melvirex.amt.utils.GooglePathBuilder;
import org.privenor.ontour.models.Site;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.DirectionsServer;

/**
 * The fixed 360×640 dp xhdpi screen is what the on-screen checks for rows, pins and the panel
 * measure against.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TourTest {
    // Beside the Quattro Canti
    private static final double START_LAT = 38.1157, START_LNG = 13.3615;
    private DirectionsServer mDirections;

    @Before
    public void startDirections() throws Exception {
        mDirections = DirectionsServer.start();
        GooglePathBuilder.directionsUrl = mDirections.url();
    }

    @After
    public void stopDirections() {
        mDirections.stop();
    }

    /**
     * Plans from the fix at 10:00 with two hours, the transport left as the panel shows it, and
     * waits until the tour is framed.
     */
    private static OnTourActivity openTour() throws InterruptedException {
        OnTourActivity activity = Host.launch();
        Host.giveFix(START_LAT, START_LNG);
        // These values are written straight into Detour.settings after the fix: start hour 10 and
        // 2·60·60 = 7200 seconds of available time.
        Detour.settings.currentHour = 10;
        Detour.settings.avaiableTime = 2 * 60 * 60;
        Ui.click(activity, R.id.button_tour);
        GoogleMap map = Ui.map(activity);
        ListAdapter tour = list(activity).getAdapter();
        // Framing the tour is the task's last step.
        Ui.waitFor(() -> {
            LatLng[] pins = pins(activity, tour);
            if (pins.length == 0) {
                return false;
            }
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (LatLng pin : pins) {
                bounds.include(pin);
            }
            LatLng center = bounds.build().getCenter();
            LatLng target = map.getCameraPosition().target;
            return Math.abs(center.latitude - target.latitude) < 1e-6 && Math.abs(center.longitude - target.longitude) < 1e-6;
        });
        return activity;
    }

    private static ListView list(OnTourActivity activity) {
        return (ListView) activity.findViewById(R.id.list_view_sites_to_visit);
    }

    private static Site site(ListAdapter tour, int row) {
        return Detour.sites.get((Integer) tour.getItem(row));
    }

    private static LatLng[] pins(OnTourActivity activity, ListAdapter tour) {
        // Row 0 holds no site, so there are getCount() - 1 pins, and site row i + 1 gives pin i.
        LatLng[] pins = new LatLng[tour.getCount() - 1];
        for (int i = 0; i < pins.length; i++) {
            Marker pin = Ui.marker(activity, site(tour, i + 1).mName);
            if (pin == null) {
                // A single missing pin yields an empty array, which the wait in openTour reads as
                // "not ready yet".
                return new LatLng[0];
            }
            pins[i] = pin.getPosition();
        }
        return pins;
    }

    /** Whether the first site's row lies whole on the phone's screen. */
    private static boolean firstSiteOnScreen(OnTourActivity activity) {
        ListView list = list(activity);
        // getChildAt takes a position among the laid-out children, so list position 1 is shifted
        // by the first visible position.
        View firstSite = list.getChildAt(1 - list.getFirstVisiblePosition());
        // A row counts as whole when its top is at 0 or below and its bottom is within the decor
        // view's height.
        return top(firstSite) >= 0 && top(firstSite) + firstSite.getHeight() <= activity.getWindow().getDecorView().getHeight();
    }

    private static int top(View view) {
        // getLocationOnScreen fills an [x, y] pair, and only y is used.
        int[] onScreen = new int[2];
        view.getLocationOnScreen(onScreen);
        return onScreen[1];
    }

    private static String rowText(ListView list, int row, int id) {
        // A fresh row view is built from the adapter, so the check does not depend on which rows
        // are currently laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aPlannedTourIsListedAndComesBackAfterARestart() throws InterruptedException {
        OnTourActivity activity = openTour();
        ListView list = list(activity);
        ListAdapter tour = list.getAdapter();

        assertNull(tour.getItem(0));
        assertEquals("Sei qui alle 10:00", rowText(list, 0, R.id.text_view_site_address));
        assertEquals("Quattro Canti", site(tour, 1).mName);
        assertEquals("Fontana Pretoria", site(tour, 2).mName);
        // Only the prefix is checked, so any arrival minute from 10:00 through 10:09 passes.
        assertTrue(rowText(list, 1, R.id.text_view_site_opening_hours).startsWith("Ti troverai qui per le 10:0"));
        assertTrue(Detour.settings.isTourOpen);
        assertTrue(firstSiteOnScreen(activity));
        // A site row may reuse the view of the "you are here" row.
        View reused = tour.getView(1, tour.getView(0, null, list), list);
        // Row 0's view is passed as convertView, so the site row must reset what the first row
        // set: the first vertical line hidden and the distance colour at the site-row value
        // 0xffffffff.
        assertEquals(View.GONE, reused.findViewById(R.id.view_vertical_line_first).getVisibility());
        assertEquals(0xffffffff, ((TextView) reused.findViewById(R.id.text_view_site_distance)).getCurrentTextColor());

        // Rebuilding the application and the activity must restore the same rows in the same
        // order. Row 0 is skipped in the loop because it holds no site.
        Detour.getApp().onCreate();
        OnTourActivity restarted = Robolectric.buildActivity(OnTourActivity.class).setup().get();
        ListAdapter restored = list(restarted).getAdapter();
        assertEquals(tour.getCount(), restored.getCount());
        for (int row = 1; row < tour.getCount(); row++) {
            assertEquals(tour.getItem(row), restored.getItem(row));
        }
        // The restored row shows the timeTag stored on the site rather than recomputing it.
        assertEquals(site(tour, 1).timeTag, rowText(list(restarted), 1, R.id.text_view_site_opening_hours));
        // After the restart the drawing is waited for, because both the first site marker and a
        // polyline must reappear.
        Ui.waitFor(() -> Ui.marker(restarted, "Quattro Canti") != null && !Ui.map(restarted).getPolylines().isEmpty());
    }

    @Test
    public void theTourIsDrawnWithItsRoutesAndClosed() throws InterruptedException {
        OnTourActivity activity = openTour();
        ListAdapter tour = list(activity).getAdapter();
        GoogleMap map = Ui.map(activity);

        // The first route runs from the fix to the first site, as the Directions stand-in answered.
        List<LatLng> firstLeg = map.getPolylines().get(0).getPoints();
        // The first leg must start at the fix's latitude and end at the first site's latitude,
        // each within 1e-5.
        assertEquals(START_LAT, firstLeg.get(0).latitude, 1e-5);
        assertEquals(site(tour, 1).mLocation[Site.LATITUDE], firstLeg.get(firstLeg.size() - 1).latitude, 1e-5);
        // Every pin is inside the framed region.
        for (LatLng pin : pins(activity, tour)) {
            // Every pin must lie inside the visible bounds of the framed camera.
            assertTrue(map.getProjection().getVisibleRegion().latLngBounds.contains(pin));
        }

        // Tapping the tour button again closes the tour. Polylines and site markers go, isTourOpen
        // clears, the panel's scroll returns to 0 and the button stays visible.
        Ui.click(activity, R.id.button_tour);
        assertTrue(map.getPolylines().isEmpty());
        assertNull(Ui.marker(activity, site(tour, 1).mName));
        assertFalse(Detour.settings.isTourOpen);
        assertEquals(0, activity.findViewById(R.id.draggable_view_panel).getScrollY());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_tour).getVisibility());
        // At rest, a drag down on the panel's free space lowers it to its strip.
        Ui.touch(activity, activity.findViewById(R.id.sites_to_visit_container), -40, -80, -120, -160, -200);
        // A negative scrollY means the panel has moved down toward its strip.
        assertTrue(activity.findViewById(R.id.draggable_view_panel).getScrollY() < 0);
    }

    @Test
    public void rowsFocusASiteOrMyPositionAndOpenTheSheet() throws InterruptedException {
        OnTourActivity activity = openTour();
        ListView list = list(activity);
        Site first = site(list.getAdapter(), 1);
        GoogleMap map = Ui.map(activity);

        // The focus button of site row 1 is the laid-out child at 1 minus the first visible
        // position.
        Ui.touch(activity, list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.button_site_focus_on_map));
        assertEquals(first.mLocation[Site.LATITUDE], map.getCameraPosition().target.latitude, 1e-6);
        Marker pin = Ui.marker(activity, first.mName);
        assertTrue(pin.isInfoWindowShown());
        // The panel slides down: the pin and its window show above it, with the tour still drawn.
        int panelTop = top(((ViewGroup) activity.findViewById(R.id.draggable_view_panel)).getChildAt(0));
        // The panel's top is taken from the screen position of its first child. The pin's view
        // must end above it, and the pin's window must start on screen.
        View pinView = Ui.viewOf(activity, pin, false);
        assertTrue(top(pinView) + pinView.getHeight() <= panelTop);
        assertTrue(top(Ui.viewOf(activity, pin, true)) >= 0);
        assertFalse(map.getPolylines().isEmpty());
        // A drag up on the panel brings the tour's list back.
        Ui.touch(activity, activity.findViewById(R.id.nearest_sites_container), 40, 80, 120, 160, 200);
        assertTrue(firstSiteOnScreen(activity));
        assertTrue(Detour.settings.isTourOpen);

        // Row 0's focus button centres the camera on the position marker, whose latitude equals
        // the fix.
        list.getAdapter().getView(0, null, list).findViewById(R.id.button_site_focus_on_map).performClick();
        assertEquals(START_LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(Ui.marker(activity, MapFragment.CURRENT_POSITION_TITLE).getPosition(), map.getCameraPosition().target);

        // The sheet button of site row 1 must send the index of that same site under "site-index".
        list.getAdapter().getView(1, null, list).findViewById(R.id.button_site_go_to_sheet).performClick();
        Intent sheet = shadowOf(activity).getNextStartedActivity();
        assertEquals(SiteSheetActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals(first, Detour.sites.get(sheet.getIntExtra("site-index", -1)));
    }
}
