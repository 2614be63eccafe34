/*
 * Checks OnTourActivity at launch and the location handling behind it. It covers the sites loaded
 * into Detour.sites, the default panel texts, and the dialog shown when both location providers
 * are off. It also checks how successive fixes move the single position marker, and the order of
 * settings and connection calls on TrackerSupportService. The static text helper is imported by
 * TourParametersTest as well.
 */
package org.privenor.ontour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvirex.amt.MapFragment;
import org.melvirex.amt.services.TrackerSupportService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Reads the current text of a view looked up by id. The cast fails if the id names a view that
     * is not a TextView.
     */
    static String text(OnTourActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchLoadsSitesAndShowsMapAndTourPanel() {
        OnTourActivity activity = Host.launch();

        // Seven sites with the cathedral first pin down both the count and the order in which the
        // site data is loaded.
        assertEquals(7, Detour.sites.size());
        assertEquals("Cattedrale di Palermo", Detour.sites.get(0).mName);
        assertNotNull(Ui.map(activity));
        assertEquals("dalla tua posizione", text(activity, R.id.text_view_choose_location));
        assertEquals("adesso", text(activity, R.id.text_view_show_picked_hour));
        assertEquals("Tutti i siti", text(activity, R.id.text_view_choose_category));
        assertEquals("a piedi", text(activity, R.id.text_view_choose_transport));
        // No alert dialog means launch found a provider enabled and skipped the location prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withEveryProviderOffTheDialogOpensLocationSettings() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are turned off before launch, because the prompt is expected while the
        // activity starts.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        OnTourActivity activity = Host.launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Localizzazione disattivata", shadowOf(dialog).getTitle().toString());
        // The positive button must start the system location settings screen, which shows as the
        // next started activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void eachFixMovesThePositionMarkerAndMyLocationCentresOnIt() {
        OnTourActivity activity = Host.launch();
        Host.giveFix(38.12, 13.36);
        Marker position = Ui.marker(activity, MapFragment.CURRENT_POSITION_TITLE);
        assertEquals(38.12, position.getPosition().latitude, 1e-9);

        Host.giveFix(38.11, 13.35);
        position = Ui.marker(activity, MapFragment.CURRENT_POSITION_TITLE);
        assertEquals(38.11, position.getPosition().latitude, 1e-9);
        assertEquals(13.35, position.getPosition().longitude, 1e-9);
        // Only one marker after two fixes means the position marker is moved, not added again.
        assertEquals(1, Ui.map(activity).getMarkers().size());

        // The my-location button must centre the camera on the latest fix, not the first one.
        activity.findViewById(R.id.image_button_my_location).performClick();
        assertEquals(38.11, Ui.map(activity).getCameraPosition().target.latitude, 1e-9);
        assertEquals(13.35, Ui.map(activity).getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void theTrackerTakesSettingsBeforeItConnectsAndLetsGoWhenDestroyed() {
        // The service is disconnected, then updates are started and the displacement and interval
        // are changed while disconnected, and only then does it connect. The fix given after
        // connect must reach the subscriber exactly once.
        TrackerSupportService service = Host.runTrackerService();
        ArrayList<Location> fixes = new ArrayList<Location>();
        service.addLocationSubscriber(fixes::add);
        service.disconnect();
        service.startLocationUpdates();
        service.setSmallestDisplacement(0);
        service.setRequestsInterval(1000);
        service.connect();
        Host.giveFix(38.12, 13.36);
        assertEquals(1, fixes.size());

        // After onDestroy the subscriber must receive nothing more, so the count stays at 1.
        service.onDestroy();
        Host.giveFix(38.11, 13.35);
        assertEquals(1, fixes.size());
    }
}
