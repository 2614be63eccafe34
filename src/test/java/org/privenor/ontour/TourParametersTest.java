/*
 * Sets each tour parameter of OnTourActivity through its picker: start hour, available time,
 * categories, transport and start point. It then checks that all of them survive an app restart.
 * Values are read back both from the panel texts and from the static Detour.settings, which is set
 * to null before the restart so that it has to be rebuilt. The drag helper turns a minute of the
 * day into touch events on the round CircledPicker.
 */
package org.privenor.ontour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.privenor.ontour.LaunchTest.text;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melvirex.amt.MapFragment;
import org.privenor.ontour.fragments.InnerTrasportFragment;
import org.privenor.ontour.views.CircledPicker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TourParametersTest {

    /** Drags the picker's handle to the given minute of the day. */
    private static void drag(OnTourActivity activity, int minutes) {
        CircledPicker picker = (CircledPicker) activity.findViewById(R.id.circled_picker_hour);
        // The dial spans 24 hours, with 0 at the top and angles growing clockwise. For 10:30, 630
        // minutes gives 2π·630/1440 ≈ 2.75 rad, where sin is about 0.38 and cos about -0.92, so
        // the touch lands right of and below the centre.
        double angle = 2 * Math.PI * minutes / (24 * 60);
        // A third of the smaller side keeps the point inside the dial. A radius of 0 would mean
        // the picker was never laid out, which the assert below catches.
        float radius = Math.min(picker.getWidth(), picker.getHeight()) / 3f;
        float x = picker.getWidth() / 2f + radius * (float) Math.sin(angle);
        float y = picker.getHeight() / 2f - radius * (float) Math.cos(angle);
        assertTrue(radius > 0);
        long now = SystemClock.uptimeMillis();
        // The press starts at the top middle edge (y 0), then moves to the computed point and
        // lifts there.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void eachParameterIsSetThroughItsPickerAndKeptAcrossARestart() {
        OnTourActivity activity = Host.launch();

        Ui.click(activity, R.id.text_view_show_picked_hour);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_picker).getVisibility());
        drag(activity, 10 * 60 + 30);
        Ui.click(activity, R.id.button_picker_confirm);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_picker).getVisibility());
        assertEquals("alle 10:30", text(activity, R.id.text_view_show_picked_hour));

        Ui.click(activity, R.id.text_view_choose_available_time);
        drag(activity, 2 * 60 + 15);
        Ui.click(activity, R.id.button_picker_confirm);
        // Available time is kept three ways. For 2 h 15 min that is hours 2, minutes 15 and a
        // total of (2·60+15)·60 = 8100 seconds.
        assertEquals(2, Detour.settings.avaiableHours);
        assertEquals(15, Detour.settings.avaiableMinutes);
        assertEquals((2 * 60 + 15) * 60, Detour.settings.avaiableTime);

        Ui.click(activity, R.id.text_view_choose_category);
        // The click goes to child 3 inside the first child of the category row at 1 +
        // Detour.CHURCH. The +1 steps past the container's child 0.
        ViewGroup categories = (ViewGroup) activity.findViewById(R.id.layout_fragment_categories);
        ((ViewGroup) ((ViewGroup) categories.getChildAt(1 + Detour.CHURCH)).getChildAt(0)).getChildAt(3).performClick();
        Ui.click(activity, R.id.button_picker_confirm);
        assertEquals("ville | musei | castelli | piazze | statue | ...", text(activity, R.id.text_view_choose_category));

        Ui.click(activity, R.id.layout_choose_transport);
        Ui.click(activity, R.id.button_picker_confirm);
        // Reopened, the picker holds its own two pages and none of the first picker's.
        Ui.click(activity, R.id.layout_choose_transport);
        // Fragments are gathered from the activity's manager and from the picker container's child
        // manager alike. Keeping only InnerTrasportFragment instances must leave exactly the two
        // pages of the reopened picker.
        List<Fragment> fragments = new ArrayList<Fragment>(activity.getSupportFragmentManager().getFragments());
        fragments.addAll(activity.getSupportFragmentManager().findFragmentById(R.id.picker_container).getChildFragmentManager().getFragments());
        fragments.removeIf(fragment -> !(fragment instanceof InnerTrasportFragment));
        assertEquals(2, fragments.size());
        ((ViewPager) activity.findViewById(R.id.view_pager_transports)).setCurrentItem(1);
        // Page 1 of the transport pager was selected, and confirming it must give "in bicicletta"
        // and a currentSpeed of 4.
        Ui.click(activity, R.id.button_picker_confirm);
        assertEquals("in bicicletta", text(activity, R.id.text_view_choose_transport));
        assertEquals(4, Detour.settings.currentSpeed);

        // The start point: a point tapped on the map, then the location row.
        Host.giveFix(38.1157, 13.3615);
        // Clicking the position marker picks a map point. The click on the location row then
        // switches the start to that point and copies its latitude into the settings.
        Ui.viewOf(activity, Ui.marker(activity, MapFragment.CURRENT_POSITION_TITLE), false).performClick();
        Ui.click(activity, R.id.text_view_choose_location);
        assertEquals("dal punto scelto sulla mappa", text(activity, R.id.text_view_choose_location));
        assertEquals(38.1157, Detour.settings.currentLatitude, 1e-9);

        // Clearing the settings before onCreate means the restarted activity can only show values
        // that were stored and reloaded.
        Detour.settings = null;
        Detour.getApp().onCreate();
        OnTourActivity restarted = Robolectric.buildActivity(OnTourActivity.class).setup().get();
        assertEquals("alle 10:30", text(restarted, R.id.text_view_show_picked_hour));
        assertEquals((2 * 60 + 15) * 60, Detour.settings.avaiableTime);
        assertEquals("ville | musei | castelli | piazze | statue | ...", text(restarted, R.id.text_view_choose_category));
        assertEquals("in bicicletta", text(restarted, R.id.text_view_choose_transport));
        assertEquals("dal punto scelto sulla mappa", text(restarted, R.id.text_view_choose_location));

        // One more click on the location row switches the start back to the current position.
        Ui.click(restarted, R.id.text_view_choose_location);
        assertEquals("dalla tua posizione", text(restarted, R.id.text_view_choose_location));
    }
}
