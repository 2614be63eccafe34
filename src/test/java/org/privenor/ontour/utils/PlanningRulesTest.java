/*
 * Tests the opening-hours check, the nearest-site search, the tour planner and the XML reader,
 * using sites built by hand rather than read from files. The helpers below make Calendars,
 * Openings and Sites, and each test feeds them to DetourGeoUtils or DetourParseUtils and checks
 * the result. One test replaces the shared static Detour.sites and its adjacency list. The @After
 * hook therefore puts back the list captured when the test instance was made and rebuilds the
 * adjacency list from it, so later tests see the original sites.
 */
package org.privenor.ontour.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.privenor.ontour.Detour;
import org.privenor.ontour.models.Opening;
import org.privenor.ontour.models.Site;
import org.privenor.ontour.models.Ticket;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanningRulesTest {
    /**
     * Captured at construction, before any test body runs, so it still holds the list that was in
     * place before a test swapped in its own sites.
     */
    private final ArrayList<Site> mAssetSites = Detour.sites;

    @After
    public void restoreSites() {
        Detour.sites = mAssetSites;
        // Only swapping the list back is not enough: the adjacency list was built from the test's
        // sites and would still describe them.
        DetourGeoUtils.generateAdjacencyList(mAssetSites);
    }

    private static Calendar at(int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, seconds and milliseconds included, so two calls with the
        // same arguments compare equal.
        calendar.clear();
        // The month argument is 1-based and Calendar's is 0-based, so at(6, 14, …) means 14 June.
        calendar.set(2026, month - 1, day, hour, minute);
        return calendar;
    }

    /**
     * Days from fromDay to toDay inclusive are switched on, using the Site day constants as
     * indexes. The hours come in from/to pairs that fill the interval slots in order; for example
     * 9, 13, 16, 19 gives slot 0 = 9–13 and slot 1 = 16–19. An odd trailing value is ignored
     * because of hours.length / 2.
     */
    private static Opening opening(int fromDay, int toDay, int... hours) {
        Opening opening = new Opening();
        for (int day = fromDay; day <= toDay; day++) {
            opening.mOpeningDays[day] = true;
        }
        for (int i = 0; i < hours.length / 2; i++) {
            opening.mFromHours[i] = hours[2 * i];
            opening.mToHours[i] = hours[2 * i + 1];
        }
        return opening;
    }

    private static Site site(String name, double latitude, double longitude, int visitMinutes, Opening opening) {
        Site site = new Site();
        site.mName = name;
        site.mLocation[Site.LATITUDE] = (float) latitude;
        site.mLocation[Site.LONGITUDE] = (float) longitude;
        site.mVisitTime = visitMinutes;
        site.mOpenings.add(opening);
        return site;
    }

    @Test
    public void anOpeningValidFromJuneToSeptemberIsOpenInJuneAndClosedInOctober() {
        Opening summer = opening(Site.MONDAY, Site.SUNDAY, 9, 18);
        summer.mValidFromDay = 1;
        summer.mValidFromMonth = 6;
        summer.mValidToDay = 30;
        summer.mValidToMonth = 9;
        Site garden = site("garden", 38.11, 13.37, 30, summer);

        // The window runs from 1 June to 30 September, and both the month and the day bound it. 10
        // June and 29 September fall inside; 14 October and 29 May fall outside.
        assertTrue(DetourGeoUtils.isOpenNow(garden, at(6, 10, 10, 0), 0));
        assertTrue(DetourGeoUtils.isOpenNow(garden, at(9, 29, 17, 0), 0));
        assertFalse(DetourGeoUtils.isOpenNow(garden, at(10, 14, 10, 0), 0));
        assertFalse(DetourGeoUtils.isOpenNow(garden, at(5, 29, 10, 0), 0));
    }

    @Test
    public void sundayIsTheLastDayAndEitherIntervalOfTheDayCounts() {
        Site church = site("church", 38.11, 13.35, 30, opening(Site.SUNDAY, Site.SUNDAY, 9, 13, 16, 19));

        // 14 June 2026 is a Sunday, 15 June a Monday.
        assertTrue(DetourGeoUtils.isOpenNow(church, at(6, 14, 10, 0), 0));
        assertTrue(DetourGeoUtils.isOpenNow(church, at(6, 14, 17, 30), 0));
        // At 14:00 the time lies in the gap between 13 and 16, so the site is closed. The next
        // assertion adds 2 * 3600 + 60 = 7260 seconds, which moves the arrival to 16:01.
        assertFalse(DetourGeoUtils.isOpenNow(church, at(6, 14, 14, 0), 0));
        assertFalse(DetourGeoUtils.isOpenNow(church, at(6, 15, 10, 0), 0));
        // The travel time moves the arrival into the afternoon interval.
        assertTrue(DetourGeoUtils.isOpenNow(church, at(6, 14, 14, 0), 2 * 60 * 60 + 60));
    }

    @Test
    public void theNearestSiteSkipsSitesClosedOrOutOfReach() {
        ArrayList<Site> sites = new ArrayList<Site>(Arrays.asList(
                site("closed, nearest", 38.1158, 13.3616, 30, opening(Site.MONDAY, Site.MONDAY, 9, 18)),
                site("open, too far", 38.1300, 13.3800, 30, opening(Site.MONDAY, Site.SUNDAY, 0, 23)),
                site("open, reachable", 38.1170, 13.3630, 30, opening(Site.MONDAY, Site.SUNDAY, 0, 23))));
        // A Tuesday at 10:00, with 15 minutes on foot at 4 km/h.
        int nearest = DetourGeoUtils.findNearestSite(38.1157, 13.3615, 15 * 60, null, 4, sites, null, at(6, 16, 10, 0));
        // Index 0 is closed because it opens only on Mondays and 16 June is a Tuesday. Index 1 is
        // about 2.3 km away, more than the 1 km that 15 minutes at 4 km/h covers. Index 2 is about
        // 200 m away, so it is chosen.
        assertEquals(2, nearest);
        // With only the closed site and the far site left, the search reports -1 because no site
        // qualifies.
        assertEquals(-1, DetourGeoUtils.findNearestSite(38.1157, 13.3615, 15 * 60, null, 4,
                new ArrayList<Site>(sites.subList(0, 2)), null, at(6, 16, 10, 0)));
    }

    @Test
    public void theTourStopsWhenTheAvailableTimeRunsOut() {
        ArrayList<Site> sites = new ArrayList<Site>();
        for (int i = 0; i < 4; i++) {
            // The sites lie 0.001° of latitude apart, about 111 m, and the first is about 33 m
            // from the start point.
            sites.add(site("site " + i, 38.1160 + i * 0.001, 13.3615, 30, opening(Site.MONDAY, Site.SUNDAY, 0, 23)));
        }
        Detour.sites = sites;
        DetourGeoUtils.generateAdjacencyList(sites);

        // Each stop costs about 100 m on foot and 30 minutes: 70 minutes hold two of them.
        assertArrayEquals(new int[] {0, 1}, DetourGeoUtils.findBestSitesTour(38.1157, 13.3615, 10, 0, 70 * 60, null, 4));
        // Four stops cost roughly 4 × 30 minutes of visiting plus about 5 minutes of walking,
        // which fits within 3 hours. A third stop would need about 94 minutes, more than the 70
        // allowed in the assertion above.
        assertArrayEquals(new int[] {0, 1, 2, 3}, DetourGeoUtils.findBestSitesTour(38.1157, 13.3615, 10, 0, 3 * 60 * 60, null, 4));
        // With a 10:00 start, site 1 is reached after 33 m on foot, 30 minutes at site 0 and 111 m
        // more. At 4 km/h that is about 10:32, which matches the "10:3" prefix.
        assertTrue(sites.get(1).timeTag.startsWith("Ti troverai qui per le 10:3"));
    }

    @Test
    public void parsingMergesSameDaysIntoTheSecondIntervalDropsPalermoItalyAndReadsTickets() throws Exception {
        String xml = "<sites><site type=\"chiese e oratori\"><name>A</name><address>Via A</address>"
                + "<lat>38.1</lat><lon>13.3</lon>"
                + "<days from_day=\"lunedì\" to_day=\"venerdì\" from_hours=\"9\" to_hours=\"13\"/>"
                + "<days from_day=\"lunedì\" to_day=\"venerdì\" from_hours=\"15.30\" to_hours=\"19\"></days>"
                + "<days from_day=\"sabato\" to_day=\"sabato\" from_hours=\"9\" to_hours=\"12\" valid_from_date=\"01/06\" valid_to_date=\"30/09\"/>"
                + "<days to_day=\"domenica\" from_hours=\"10\" to_hours=\"12\"></days>"
                + "<phone> 091 1 </phone><website></website><email></email>"
                + "<price type=\"Intero\" description=\"Adulti\">5</price><visit_time>20</visit_time><text>tip</text></site>"
                + "<site type=\"musei\"><name>B</name><address>Palermo, Italy</address><lat>38.1</lat><lon>13.3</lon>"
                + "<phone></phone><website></website><email></email></site></sites>";
        // The first two <days> elements share their from and to days, so the second fills interval
        // slot 1 of the same Opening instead of adding a new one. That is why four elements give
        // three openings. The site whose address is "Palermo, Italy" is left out.
        ArrayList<Site> sites = DetourParseUtils.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        assertEquals(1, sites.size());
        Site site = sites.get(0);
        assertEquals(Detour.CHURCH, site.mTypeIndex);
        assertEquals(38.1f, site.mLocation[Site.LATITUDE], 0);
        // The surrounding spaces of the phone element are trimmed.
        assertEquals("091 1", site.mTelephone);
        assertEquals(3, site.mOpenings.size());
        Opening weekdays = site.mOpenings.get(0);
        assertArrayEquals(new int[] {9, 15}, weekdays.mFromHours);
        // "15.30" is read as hour 15 and minute 30. A whole hour such as "9" leaves the minute at
        // 0.
        assertArrayEquals(new int[] {0, 30}, weekdays.mFromMinute);
        assertArrayEquals(new int[] {13, 19}, weekdays.mToHours);
        // Monday to Friday switch on indexes 0 to 4 of an eight-slot array.
        assertArrayEquals(new boolean[] {true, true, true, true, true, false, false, false}, weekdays.mOpeningDays);
        // valid_from_date "01/06" is read as day/month, so the month is 6. Likewise "30/09" gives
        // a valid-to day of 30.
        assertEquals(6, site.mOpenings.get(1).mValidFromMonth);
        assertEquals(30, site.mOpenings.get(1).mValidToDay);
        // The element has no from_day attribute, yet it still gives an opening that keeps the
        // to-day name and its hours.
        assertEquals("domenica", site.mOpenings.get(2).mToDay);
        assertEquals(10, site.mOpenings.get(2).mFromHours[0]);
        Ticket ticket = site.mTickets.get(0);
        // toString joins the ticket type and price with a comma. The description comes from the
        // attribute, not from the element text.
        assertEquals("Intero,5", ticket.toString());
        assertEquals("Adulti", ticket.description);
        assertEquals(20, site.mVisitTime);
    }
}
