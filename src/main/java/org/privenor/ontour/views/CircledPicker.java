/*
 * Holds one minute-of-day value and draws it: touches turn the touch angle around the centre into
 * minutes, setValue wraps every value into range and repaints, animateToValue steps through
 * setValue frame by frame, and onDraw puts the handle at the matching angle with the time as text.
 */
package org.privenor.ontour.views;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import org.privenor.ontour.Detour;

/**
 * Picks minutes of the day, 0 to 1439, by dragging a handle round a circle: one full turn
 * clockwise from the top is 24 hours. The centre shows the value as HH:MM.
 */
public class CircledPicker extends View {

	private static final int MINUTES_IN_DAY = 24 * 60;
	private static final int ANIMATION_TIME = 300;

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Kept in 0..1439 by setValue.
	 */
	private int mValue;

	public CircledPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(6 * density);
		mCirclePaint.setColor(0xffdddddd);
		mHandlePaint.setColor(0xff1e88e5);
		mTextPaint.setColor(0xff4d4d4d);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(40 * density);
	}

	public void setValue(int minutes) {
		// Wraps negatives and overflow: -30 gives 1410 (23:30), 1500 gives 60 (01:00).
		mValue = ((minutes % MINUTES_IN_DAY) + MINUTES_IN_DAY) % MINUTES_IN_DAY;
		invalidate();
	}

	public int getValue() {
		return mValue;
	}

	public void animateToValue(int minutes) {
		// Animates between raw values, so from 1380 to 60 the handle runs back through the day
		// instead of across midnight; each frame is wrapped by setValue.
		ValueAnimator animator = ValueAnimator.ofInt(mValue, minutes);
		animator.setDuration(ANIMATION_TIME);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setValue((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The angle from 12 o'clock, clockwise, gives the share of the day.
			double angle = Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY());
			// Right of centre: π/2 / 2π × 1440 = 360, i.e. 06:00; a rounded 1440 wraps to 0.
			setValue((int) Math.round((angle < 0 ? angle + 2 * Math.PI : angle) / (2 * Math.PI) * MINUTES_IN_DAY));
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The handle is twice the ring's stroke, and the ring shrinks by it so the handle stays
		// inside the view.
		float handleRadius = mCirclePaint.getStrokeWidth() * 2;
		float radius = Math.min(cx, cy) - handleRadius;
		canvas.drawCircle(cx, cy, radius, mCirclePaint);

		double angle = 2 * Math.PI * mValue / MINUTES_IN_DAY;
		canvas.drawCircle(cx + (float) (radius * Math.sin(angle)), cy - (float) (radius * Math.cos(angle)), handleRadius, mHandlePaint);

		String time = Detour.addZeroIfNeeds(mValue / 60) + ":" + Detour.addZeroIfNeeds(mValue % 60);
		// Shifting the baseline by half of ascent plus descent centres the text vertically on cy.
		canvas.drawText(time, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
	}
}
