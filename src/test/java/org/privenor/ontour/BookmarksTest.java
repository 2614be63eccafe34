/*
 * Drives the bookmark flow of OnTourActivity from end to end. Tapping the current-position marker
 * and then its info window opens a naming dialog, and confirming it saves the place. A second
 * attempt is refused with a toast. After the app is restarted, the first options menu item shows
 * the saved marker and a second selection hides it again. Host launches the activity and supplies
 * the location fix that places the marker.
 */
package org.privenor.ontour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvirex.amt.MapFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /** Taps the marker, then the window it opens. */
    private static View tapMarkerAndWindow(OnTourActivity activity, Marker marker) {
        // The marker must be clicked first, because its window is only looked up after that click
        // has opened it.
        Ui.viewOf(activity, marker, false).performClick();
        View window = Ui.viewOf(activity, marker, true);
        window.performClick();
        Ui.idle(0);
        return window;
    }

    @Test
    public void aTappedPlaceIsNamedSavedOnceAndShownAfterARestart() {
        OnTourActivity activity = Host.launch();
        // The fix must come before the marker lookup, because the current-position marker only
        // appears once a location is known.
        Host.giveFix(38.1157, 13.3615);
        Marker here = Ui.marker(activity, MapFragment.CURRENT_POSITION_TITLE);

        View window = tapMarkerAndWindow(activity, here);
        assertEquals(MapFragment.CURRENT_POSITION_TITLE,
                ((TextView) window.findViewById(R.id.text_view_info_window_bookmark_title)).getText().toString());
        // The dialog's view is an EditText. The name typed there becomes the marker title that is
        // searched for after the restart.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Casa");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle(0);
        assertEquals("Luogo salvato tra i preferiti", ShadowToast.getTextOfLatestToast());
        // A null window after saving means the info window was closed.
        assertNull(Ui.viewOf(activity, here, true));

        // Clearing the latest dialog makes the null check below prove that the second attempt
        // opened no dialog.
        ShadowAlertDialog.reset();
        tapMarkerAndWindow(activity, here);
        assertEquals("Questo luogo è già tra i preferiti", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Running the application's onCreate again and building a fresh activity restarts the app,
        // so the saved place must now come from storage.
        Detour.getApp().onCreate();
        OnTourActivity restarted = Robolectric.buildActivity(OnTourActivity.class).setup().get();
        Menu menu = new MenuBuilder(restarted);
        restarted.onCreateOptionsMenu(menu);
        // Menu item 0 toggles the saved places: the first selection adds the "Casa" marker at the
        // saved latitude and the second removes it.
        restarted.onOptionsItemSelected(menu.getItem(0));
        Ui.idle(100);
        Marker saved = Ui.marker(restarted, "Casa");
        assertNotNull(saved);
        assertEquals(38.1157, saved.getPosition().latitude, 1e-9);

        restarted.onOptionsItemSelected(menu.getItem(0));
        Ui.idle(100);
        assertNull(Ui.marker(restarted, "Casa"));
    }
}
