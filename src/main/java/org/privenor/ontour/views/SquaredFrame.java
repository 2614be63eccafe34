/*
 * A FrameLayout that always measures itself and its children as a square whose side is the smaller
 * of the two offered sizes.
 */
package org.privenor.ontour.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SquaredFrame extends FrameLayout {

	public SquaredFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public SquaredFrame(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SquaredFrame(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec modes are ignored, so an UNSPECIFIED spec whose size is 0 yields a 0 by 0
		// square.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Example: offered 1080 by 720, both sides become 720; passing EXACTLY specs makes
		// FrameLayout measure its children and itself at that square.
		if (width > height) {
			width = height;
		} else {
			height = width;
		}
		int childWidthMeasure = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		int childHeightMeasure = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);

		super.onMeasure(childWidthMeasure, childHeightMeasure);
	}

}
