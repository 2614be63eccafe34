/*
 * Saves each JSON string as its own "<id>.json" file under a "cached-sites" folder in the app's
 * private files directory, and reads every such file back as one string. Saving the same id again
 * replaces that file, since FileWriter truncates by default.
 */
package org.privenor.ontour.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Serializer {

	private static final String TAG = "SERIALIZER";
	private static final String mSavedPlacesDirectoryName = "/cached-sites/";

	public static ArrayList<String> getSerializedSavedPlaces(Context context) {
		String path = context.getFilesDir().getAbsolutePath()
				+ mSavedPlacesDirectoryName;
		File directory = new File(path);
		// listFiles returns null when the folder does not exist yet, so nothing saved gives an
		// empty list.
		File[] files = directory.listFiles();
		ArrayList<String> res = new ArrayList<String>();
		if (files != null)
			for (File f : files) {
				try (BufferedReader fis = new BufferedReader(new FileReader(f))) {
					String JSONString = "";
					String s = "";
					while ((s = fis.readLine()) != null) {
						// readLine drops line terminators, so multi-line files come back joined
						// without newlines.
						JSONString += s;
					}
					Log.v(TAG, JSONString);
					res.add(JSONString);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		return res;
	}

	public static void serializePreferredPlace(Context context, String JSONData,
			String struid) {
		String path = context.getFilesDir().getAbsolutePath()
				+ mSavedPlacesDirectoryName;
		File dir = new File(path + struid + ".json");
		try {
			dir.getParentFile().mkdir();
			try (BufferedWriter fout = new BufferedWriter(new FileWriter(dir))) {
				fout.write(JSONData);
				fout.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
