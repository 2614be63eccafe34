package org.privenor.ontour.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Utility class to perform measure conversion to local dpi density.
 * 
 */
public class MeasureUtils {

	/**
	 * One dp is densityDpi/160 pixels, e.g. 10dp at 480dpi gives 30px.
	 */
	public static float convertDensityPixelsToPixels(Context context,
			float densityPixel) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return densityPixel * (metrics.densityDpi / 160f);
	}

}
