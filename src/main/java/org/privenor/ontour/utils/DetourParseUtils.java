package org.privenor.ontour.utils;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.privenor.ontour.R;
import org.privenor.ontour.models.Opening;
import org.privenor.ontour.models.Site;
import org.privenor.ontour.models.Ticket;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the sites XML into Site objects. The opening-comparison state below is static, so every
 * call to parse shares it.
 */
public class DetourParseUtils {

	private static String TAG;
	/**
	 * Day range of the previous days element. It is reset to "" at each site end so the next
	 * site's first days element always starts a new Opening.
	 */
	private static String mLastToDay, mLastFromDay;
	private static String mLastValidToDate, mLastValidFromDate;
	/**
	 * The Opening that days elements write into. It is replaced whenever the day range or valid
	 * dates differ from the previous element.
	 */
	private static Opening mCurrentOpening = new Opening();

	public static ArrayList<Site> parse(InputStream iS)
			throws XmlPullParserException, IOException {

		// Holds the text of the current element. Each start tag empties it, so an element with no
		// text of its own reads as "".
		String text = null;
		String name = null;

		// init the arraylist of parsed sites
		ArrayList<Site> definitiveResult = new ArrayList<Site>();

		// init objects where all fields inside the xml should be stored
		Ticket ticket = null;
		Site site = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			// auto-detect the encoding from the stream
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(iS, null);

			// while we've not yet reached the end of the document
			int eventType = parser.getEventType();

			// Set by a matching address and cleared at every site end tag.
			boolean excludeSite = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = parser.getName();

				switch (eventType) {
				// parse start tag
				case XmlPullParser.START_TAG:
					text = "";
					if (name.equalsIgnoreCase("site")) {

						String siteType = parser.getAttributeValue(null,
								"type");
						site = new Site();
						site.mTypeIndex = getSiteType(siteType);
						site.resId = getResIdFromType(site.mTypeIndex);
						break;

					}

					// Opening data comes from the tag's attributes, which only the start tag has.
					if (name.equalsIgnoreCase("days"))
						readOpeningAttributes(site, parser);

					if (name.equalsIgnoreCase("price")) {
						ticket = new Ticket();
						ticket.mType = parser.getAttributeValue("", "type");
						ticket.description = parser.getAttributeValue("",
								"description");
					}
					break;

				// parse text inside tags
				case XmlPullParser.TEXT:
					text = parser.getText();
					break;

				// parse end tag
				case XmlPullParser.END_TAG:
					if (name.equalsIgnoreCase("site")) {
						// at the end of the tag add the parsed site to the
						// definitive result
						if (!excludeSite) {

							// A site is added only at its end tag, after all its children were
							// read.
							definitiveResult.add(site);
						}

						excludeSite = false;
						// Valid dates are not reset here, only the days.
						mLastFromDay = mLastToDay = "";
						for (Opening o : site.mOpenings) {
							Log.v(TAG, site.mName + " " + o.toString());
						}

					}
					// end of a single tag - parse the text parsed before inside
					// the right field of site
					else if (name.equalsIgnoreCase("name"))
						site.mName = text;
					else if (name.equalsIgnoreCase("description"))
						site.mDescription = text;
					else if (name.equalsIgnoreCase("address")) {
						// exclude the current site from the result
						if (text.equalsIgnoreCase("Palermo, Italy"))
							excludeSite = true;
						site.mAddress = text;
					} else if (name.equalsIgnoreCase("lat"))
						site.mLocation[1] = Float.parseFloat(text);
					else if (name.equalsIgnoreCase("lon"))
						site.mLocation[0] = Float.parseFloat(text);
					else if (name.equalsIgnoreCase("phone"))
						site.mTelephone = text.trim();
					else if (name.equalsIgnoreCase("website"))
						site.mWebSite = text.trim();
					else if (name.equalsIgnoreCase("email"))
						site.mEmail = text.trim();
					// if we're putting price inside add it to site tickets
					else if (name.equalsIgnoreCase("price")) {
						// The ticket was created by the matching price start tag. The price is
						// kept as raw text.
						ticket.mPrice = text;
						site.mTickets.add(ticket);
					} else if (name.equalsIgnoreCase("visit_time"))
						site.mVisitTime = Integer.valueOf(text.trim());
					else if (name.equalsIgnoreCase("text"))
						site.tip = text.trim();
					break;

				}

				// next() reports whitespace between tags as TEXT, which then overwrites text.
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Any failure stops parsing. Sites already completed are still returned.
			Log.e(TAG, e.toString());
			Log.e(TAG, "LAST TAGNAME: " + name + " "
					+ (site != null ? site.mName : null));
		} finally {
			// The stream is closed on every path, so the caller cannot reuse it.
			iS.close();
		}
		return definitiveResult;
	}

	/**
	 * Indexes 4, 6 and any unknown value get the generic marker.
	 */
	private static int getResIdFromType(int mTypeIndex) {
		int r;
		switch (mTypeIndex) {
		case 0:
			r = R.drawable.ic_marker_church;
			break;
		case 1:
			r = R.drawable.ic_marker_park;
			break;
		case 2:
			r = R.drawable.ic_marker_museum;
			break;
		case 3:
			r = R.drawable.ic_marker_castle;
			break;
		case 5:
			r = R.drawable.ic_marker_fountain;
			break;
		case 7:
			r = R.drawable.ic_marker_theater;
			break;
		default:
			r = R.drawable.ic_marker_generic;
		}
		return r;
	}

	/**
	 * Matches the Italian category names, ignoring case. Anything unmatched maps to 2 (museum
	 * marker), and 6 is never returned.
	 */
	private static int getSiteType(String siteType) {
		return siteType.equalsIgnoreCase("chiese e oratori") ? 0
				: siteType.equalsIgnoreCase("ville e giardini") ? 1
						: siteType.equalsIgnoreCase("palazzi e castelli") ? 3
								: siteType
										.equalsIgnoreCase("piazze e strade") ? 4
										: siteType
												.equalsIgnoreCase("statue e fontane") ? 5
												: siteType
														.equalsIgnoreCase("teatri") ? 7
														: 2;
	}

	/**
	 * Reads one days element. If it has the same days and valid dates as the previous one, its
	 * hours go into slot 1 of the current Opening. Otherwise a new Opening is added and slot 0 is
	 * used. For example, lunedì-venerdì 9-13 then lunedì-venerdì 15.30-19 give one Opening with
	 * from [9,15], from minutes [0,30] and to [13,19].
	 */
	private static void readOpeningAttributes(Site site, XmlPullParser parser) {
		// get opening attributes
		String fromDay, toDay, fromHours, toHours, validFromDate, validToDate;
		fromDay = parser.getAttributeValue(null, "from_day");
		toDay = parser.getAttributeValue(null, "to_day");
		fromHours = parser.getAttributeValue(null, "from_hours");
		toHours = parser.getAttributeValue(null, "to_hours");
		validFromDate = parser.getAttributeValue(null, "valid_from_date");
		validToDate = parser.getAttributeValue(null, "valid_to_date");

		// if the current opening days are equal to the previous opening days,
		// just append hours info to the extra opening service
		boolean isMultipleHoursOpening;
		// Both day strings must match, and then both valid dates, with null equal to null.
		if (TextUtils.equals(fromDay, mLastFromDay) && TextUtils.equals(toDay, mLastToDay)) {

			// check also if opening days are valid or not
			if (TextUtils.equals(validFromDate, mLastValidFromDate)
					&& TextUtils.equals(validToDate, mLastValidToDate)) {
				isMultipleHoursOpening = true;
			} else {
				// create and add a new opening
				isMultipleHoursOpening = false;
				mCurrentOpening = new Opening();
				site.mOpenings.add(mCurrentOpening);
				mLastFromDay = "";
				mLastToDay = "";

			}
		}
		// the between days are not equal to the previous one
		// create a new opening object
		else {
			isMultipleHoursOpening = false;
			mCurrentOpening = new Opening();
			site.mOpenings.add(mCurrentOpening);
			mLastToDay = "";
			mLastFromDay = "";

		}
		// set last valid dates
		mLastValidFromDate = validFromDate;
		mLastValidToDate = validToDate;

		// set from day
		mCurrentOpening.mFromDay = fromDay;
		// Remembered for comparison with the next days element.
		mLastFromDay = fromDay;
		// set to day
		mCurrentOpening.mToDay = toDay;
		mLastToDay = toDay;

		// set valid from and valid to dates
		if (validFromDate != null) {
			// Dates are "day/month", e.g. "15/06" gives day 15, month 6. No year is read.
			String[] vF = validFromDate.split("/");
			mCurrentOpening.mValidFromDay = Integer.valueOf(vF[0]);
			mCurrentOpening.mValidFromMonth = Integer.valueOf(vF[1]);
		}
		if (validToDate != null) {
			String[] vT = validToDate.split("/");
			mCurrentOpening.mValidToDay = Integer.valueOf(vT[0]);
			mCurrentOpening.mValidToMonth = Integer.valueOf(vT[1]);
		}

		// update opening days boolean table
		if (fromDay != null && toDay != null)
			for (int ii = getIndexFromDay(fromDay); ii <= getIndexFromDay(toDay); ii++)
				mCurrentOpening.mOpeningDays[ii] = true;

		// Hours are "H" or "H.MM": "15.30" gives 15 and 30, while "9" sets only the hour and
		// leaves the minute as it was.
		String[] hours;

		// parse from hours
		if (fromHours != null) {

			// morning
			if (!isMultipleHoursOpening) {
				hours = fromHours.split("\\.");
				if (hours.length > 1) {
					mCurrentOpening.mFromHours[0] = Integer.parseInt(hours[0]);
					mCurrentOpening.mFromMinute[0] = Integer.parseInt(hours[1]);
				} else
					mCurrentOpening.mFromHours[0] = Integer.parseInt(hours[0]);
			} else {
				// A third matching element overwrites slot 1 again.
				hours = fromHours.split("\\.");
				if (hours.length > 1) {
					// afternoon
					mCurrentOpening.mFromHours[1] = Integer.parseInt(hours[0]);
					mCurrentOpening.mFromMinute[1] = Integer.parseInt(hours[1]);
				} else
					mCurrentOpening.mFromHours[1] = Integer.parseInt(hours[0]);
			}
		}
		// parse to hours
		if (toHours != null) {
			// morning
			if (!isMultipleHoursOpening) {
				hours = toHours.split("\\.");
				if (hours.length > 1) {
					mCurrentOpening.mToHours[0] = Integer.parseInt(hours[0]);
					mCurrentOpening.mToMinute[0] = Integer.parseInt(hours[1]);
				} else
					mCurrentOpening.mToHours[0] = Integer.parseInt(hours[0]);
			} else {
				hours = toHours.split("\\.");
				if (hours.length > 1) {
					// afternoon
					mCurrentOpening.mToHours[1] = Integer.parseInt(hours[0]);
					mCurrentOpening.mToMinute[1] = Integer.parseInt(hours[1]);
				} else
					mCurrentOpening.mToHours[1] = Integer.parseInt(hours[0]);
			}
		}
	}

	/**
	 * lunedì=0 through domenica=6, festivi=7, and any other value gives 0. Opening days are set
	 * from the from index to the to index inclusive, so a reversed range sets none.
	 */
	private static int getIndexFromDay(String currentDay) {
		int result = 0;
		if (currentDay.equalsIgnoreCase("lunedì"))
			result = 0;
		else if (currentDay.equalsIgnoreCase("martedì"))
			result = 1;
		else if (currentDay.equalsIgnoreCase("mercoledì"))
			result = 2;
		else if (currentDay.equalsIgnoreCase("giovedì"))
			result = 3;
		else if (currentDay.equalsIgnoreCase("venerdì"))
			result = 4;
		else if (currentDay.equalsIgnoreCase("sabato"))
			result = 5;
		else if (currentDay.equalsIgnoreCase("domenica"))
			result = 6;
		else if (currentDay.equalsIgnoreCase("festivi"))
			result = 7;

		return result;
	}

}
