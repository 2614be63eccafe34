/*
 * Tests the site sheet and the nearest-sites list. SiteSheetActivity is opened with an intent
 * carrying, under "site-index", the position of a site in Detour.sites. The checks read the
 * sheet's generated rows, the intents sent by its contact buttons and which sections are hidden.
 * The list test launches OnTourActivity and gives a fix, then follows the started intent to
 * ShowAllSitesActivity. It checks that the adapter yields site indices sorted by distance and that
 * a row opens the sheet with the same index.
 */
package org.privenor.ontour;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.privenor.ontour.models.Opening;
import org.privenor.ontour.models.Site;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SitesScreensTest {

    /**
     * Linear search by name through Detour.sites. If no site matches, it throws an AssertionError
     * carrying the name, so a renamed site fails the test at once.
     */
    private static int indexOf(String name) {
        for (int i = 0; i < Detour.sites.size(); i++) {
            if (Detour.sites.get(i).mName.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * setup() takes the activity through create, start and resume, so the sheet's views are filled
     * before they are read.
     */
    private static SiteSheetActivity sheet(String name) {
        Intent intent = new Intent().putExtra("site-index", indexOf(name));
        return Robolectric.buildActivity(SiteSheetActivity.class, intent).setup().get();
    }

    /**
     * Reads one row of a sheet section. A frameChild of 0 or more reads that child of the group at
     * the row's child 0, and a negative one reads the row's child 1. For example, (openings, 0, 2)
     * reads child 2 of the first opening row's group, its hours.
     */
    private static String entryText(SiteSheetActivity sheet, int list, int entry, int frameChild) {
        ViewGroup row = (ViewGroup) ((ViewGroup) sheet.findViewById(list)).getChildAt(entry);
        View view = frameChild < 0 ? row.getChildAt(1) : ((ViewGroup) row.getChildAt(0)).getChildAt(frameChild);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void theSheetShowsItsSectionsAndSendsCallWebsiteAndMail() {
        SiteSheetActivity sheet = sheet("Teatro Massimo");
        assertEquals("Teatro Massimo", ((TextView) sheet.findViewById(R.id.text_view_site_sheet_name)).getText().toString());
        assertEquals("lunedì - domenica", entryText(sheet, R.id.layout_site_sheet_openings, 0, 1));
        // The two spaces before the dash are part of the expected hours format.
        assertEquals("09:30  - 17:30", entryText(sheet, R.id.layout_site_sheet_openings, 0, 2));
        // There are exactly two ticket rows, and row 1 is read twice below: its group's child 2
        // holds the price and the row's child 1 holds the note.
        assertEquals(2, ((ViewGroup) sheet.findViewById(R.id.layout_site_sheet_tickets)).getChildCount());
        assertEquals("8€", entryText(sheet, R.id.layout_site_sheet_tickets, 1, 2));
        assertEquals("Fino a 25 anni e oltre 65", entryText(sheet, R.id.layout_site_sheet_tickets, 1, -1));

        sheet.findViewById(R.id.button_site_sheet_telephone).performClick();
        Intent call = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The telephone URI keeps the space inside the number exactly as stored.
        assertEquals(Uri.parse("tel:091 6053580"), call.getData());
        sheet.findViewById(R.id.button_site_sheet_website).performClick();
        assertEquals(Uri.parse("http://www.teatromassimo.it"), shadowOf(sheet).getNextStartedActivity().getData());
        sheet.findViewById(R.id.button_site_sheet_email).performClick();
        Intent mail = shadowOf(sheet).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(new String[] {"visite@teatromassimo.it"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // With no mail app on the device the tap does nothing.
        shadowOf(sheet.getApplication()).checkActivities(true);
        // With unresolvable intents made to fail by checkActivities(true), this click passes only
        // if the sheet does not let the missing handler throw.
        sheet.findViewById(R.id.button_site_sheet_email).performClick();

        // The home item in the action bar must finish the sheet.
        sheet.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void emptySectionsAreHiddenAndOpeningsShowTheirIntervalsAndPeriods() {
        // An opening with no from-day is appended to the fountain's openings. This edits the
        // shared site list, so it must happen before the sheet is built.
        Opening toDayOnly = new Opening();
        toDayOnly.mFromDay = null;
        toDayOnly.mToDay = "domenica";
        Detour.sites.get(indexOf("Fontana Pretoria")).mOpenings.add(toDayOnly);
        SiteSheetActivity fountain = sheet("Fontana Pretoria");
        // The appended opening is row 1, and its day text must come out empty instead of failing
        // on the null from-day.
        assertEquals("", entryText(fountain, R.id.layout_site_sheet_openings, 1, 1));
        for (int id : new int[] {R.id.layout_site_sheet_tickets, R.id.text_view_site_sheet_contacts,
                R.id.layout_site_sheet_telephone, R.id.layout_site_sheet_website, R.id.layout_site_sheet_email}) {
            // A site with no tickets and no contacts hides each of these sections, including the
            // contacts heading.
            assertEquals(View.GONE, fountain.findViewById(id).getVisibility());
        }
        assertEquals("Sempre aperto", entryText(fountain, R.id.layout_site_sheet_openings, 0, 2));

        SiteSheetActivity cathedral = sheet("Cattedrale di Palermo");
        // Two intervals in the same opening are joined by a newline, one per line.
        assertEquals("08:00  - 13:00\n16:00  - 19:00", entryText(cathedral, R.id.layout_site_sheet_openings, 1, 2));

        SiteSheetActivity garden = sheet("Orto Botanico");
        // A negative frameChild reads the row's second child, which for this garden holds the
        // period the hours are valid for.
        assertEquals("Orario valido dal 01/04 al 30/09", entryText(garden, R.id.layout_site_sheet_openings, 0, -1));
        // Contact rows are hidden one by one: the garden shows its telephone but hides its e-mail.
        assertEquals(View.VISIBLE, garden.findViewById(R.id.layout_site_sheet_telephone).getVisibility());
        assertEquals(View.GONE, garden.findViewById(R.id.layout_site_sheet_email).getVisibility());
    }

    @Test
    public void nearestSitesListEverySiteByDistanceAndOpenTheSheet() {
        OnTourActivity home = Host.launch();
        Host.giveFix(38.1157, 13.3615);
        // The fix comes first so that each site's mCurrentDistanceInMeters can be computed before
        // the list opens.
        Ui.click(home, R.id.nearest_sites_container);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowAllSitesActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ShowAllSitesActivity> controller = Robolectric.buildActivity(ShowAllSitesActivity.class, intent).setup();
        ShowAllSitesActivity all = controller.get();
        // The list is found by walking the content view, not by id.
        ListView list = findList(all.findViewById(android.R.id.content));
        assertEquals(Detour.sites.size(), list.getAdapter().getCount());
        // Adapter items are Integer indices into Detour.sites, not Site objects.
        Site nearest = Detour.sites.get((Integer) list.getAdapter().getItem(0));
        assertEquals("Quattro Canti", nearest.mName);
        // Distances must never decrease from row to row. Starting at 0 also requires the first
        // distance to be at least 0.
        double last = 0;
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            double distance = Detour.sites.get((Integer) list.getAdapter().getItem(row)).mCurrentDistanceInMeters;
            assertTrue(distance >= last);
            last = distance;
        }

        // Row 1 is built straight from the adapter. Its sheet button must send the same index the
        // adapter holds for that row.
        list.getAdapter().getView(1, null, list).findViewById(R.id.button_site_go_to_sheet).performClick();
        Intent sheet = shadowOf(all).getNextStartedActivity();
        assertEquals(SiteSheetActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals(list.getAdapter().getItem(1), sheet.getIntExtra("site-index", -1));
        all.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(all.isFinishing());
    }

    /**
     * Depth-first search that returns the first ListView met, or null when the subtree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
