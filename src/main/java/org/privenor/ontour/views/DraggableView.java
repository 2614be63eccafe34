/*
 * Hosts one header child in a FrameLayout and lets the user drag it up and down by scrolling the
 * whole view's content. onInterceptTouchEvent claims a gesture once the finger moves past the
 * touch slop from the down point. onTouchEvent then scrolls by the clamped drag distance added to
 * mVerticalScrollPosition. On release it animates either to offset 0 or to a lowered offset that
 * leaves only the collapsed strip showing, and tells the listener. mVerticalScrollPosition is
 * written only by the animator, so every drag starts from the last resting offset; the public
 * slide, hide and show methods use the same animation.
 */
package org.privenor.ontour.views;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

public class DraggableView extends FrameLayout {

	private static final boolean DEBUG = false;

	// Variables for animation
	private int mVerticalStart;
	private int verticalDelta;
	/**
	 * Resting scroll offset: 0 when open, negative when lowered or hidden. Each animation frame
	 * writes it, and each drag uses it as its base.
	 */
	public int mVerticalScrollPosition;
	private int mVerticalScrollOrigin;
	private boolean mIsScrolling = false;
	/**
	 * Sign of the last finger step: positive when raw Y fell (finger moved up), negative when it
	 * rose. It picks the snap target on release.
	 */
	private int mLastDirection;

	private int mWidth;
	private int mHeight;
	private int actionBarHeight;

	/**
	 * Top of the header in this view's coordinates, set in onLayout.
	 */
	private int mOrigin;
	private boolean mIsExpanded = false;

	/**
	 * Touch state
	 */
	private boolean mIsTouchEnabled = true;
	private int mSlop;
	private int mDefaultScaledSlop;
	/**
	 * Starts false; once restoreTouchSlop sets it, down and other non-move events are intercepted
	 * as well.
	 */
	private boolean mShouldIntercept = false;

	/**
	 * Last touch position
	 */
	private int lastY;

	private static final String TAG = "STICKY VIEW";

	private View mHeaderView;
	private IDraggableViewListener mListener;
	private boolean mIsSlideUpEnabled = true;
	private boolean mIsSlideDownEnabled = false;

	public DraggableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedValue tv = new TypedValue();
		ViewConfiguration viewConfiguration = ViewConfiguration
				.get(getContext());

		mDefaultScaledSlop = viewConfiguration.getScaledTouchSlop();
		mSlop = mDefaultScaledSlop;

		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}

	}

	public DraggableView(Context context) {
		this(context, null);
	}

	public DraggableView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	protected void onFinishInflate() {
		// The first child is the header that onMeasure and onLayout size and place, so one must
		// exist before the first measure pass.
		mHeaderView = getChildAt(0);
	}

	private boolean mIsStickyEnabled = true;

	/************** Touch event ***************************************************************************************/

	private int EXPANDED_HEIGHT = (int) convertDpToPixel(300);
	/**
	 * Field initializers run after super(), so getContext() is usable here; at 320 dpi (factor 2)
	 * the expanded height is 600 px and this one is 160 px.
	 */
	private int COLLAPSED_HEIGHT = (int) convertDpToPixel(80);

	/**
	 * Largest drag distance either way from the resting offset; getRangedValue clamps to plus or
	 * minus this.
	 */
	private int ESCURSION = COLLAPSED_HEIGHT;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = false;
		int action = MotionEventCompat.getActionMasked(ev);

		int y = (int) ev.getRawY();
		// With touch disabled nothing is intercepted, though onTouchEvent itself does not check
		// this flag.
		if (mIsTouchEnabled) {
			switch (action) {
			case MotionEvent.ACTION_MOVE:

				// Measured in raw screen pixels, so the view's own scrolling does not shift the
				// distance.
				int verticalDelta = Math.abs(mVerticalStart - y);

				if (mIsScrolling) {
					return true;
				}
				Log.v(TAG, verticalDelta + ">" + getTouchSlop());
				if (verticalDelta > getTouchSlop()) {
					mIsScrolling = true;
					return true;
				}
				ret = mShouldIntercept;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsScrolling = false;
				break;
			case MotionEvent.ACTION_DOWN:
				mVerticalStart = y;
				ret = mShouldIntercept;
				break;
			default:
				ret = mShouldIntercept;
				break;
			}
		}
		return ret;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		int y = (int) event.getRawY();

		verticalDelta = mVerticalStart - y;

		int origin = mVerticalScrollPosition;

		// Example: resting at -440 with ESCURSION 160, a 250 px upward drag clamps to 160 and the
		// content is drawn at -280.
		verticalDelta = getRangedValue(verticalDelta, origin);

		int currentPosition = origin + verticalDelta;

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:

			// Test for minimum drag delta
			if (!mIsScrolling) {
				if (Math.abs(verticalDelta) > getTouchSlop()) {
					mIsScrolling = true;
				}
			}
			if (mIsScrolling) {
				scrollTo(0, currentPosition);
			}

			break;

		case MotionEvent.ACTION_UP:
			if (mIsScrolling) {
				// mLastDirection still holds the step before this event, because it is updated
				// only after the switch.
				if (mLastDirection > 0) {
					startSmoothScroll(currentPosition, 0);
					if (mListener != null)
						mListener.onDraggableOpen();
				} else if (mLastDirection < 0) {
					// Ending above mVerticalScrollOrigin snaps back to 0 with no callback;
					// otherwise it lowers to -(EXPANDED_HEIGHT - COLLAPSED_HEIGHT) and reports
					// closed.
					if (origin + verticalDelta > mVerticalScrollOrigin) {
						startSmoothScroll(currentPosition, 0);
					} else {
						startSmoothScroll(currentPosition,
								0 - (EXPANDED_HEIGHT - COLLAPSED_HEIGHT));
						if (mListener != null)
							mListener.onDraggableClosed();
					}
				}
			}
			mLastDirection = 0;
			mIsScrolling = false;
			break;
		}

		// Save the last event vertical position
		if (lastY != y) {
			mLastDirection = lastY - y;
			lastY = y;
		}

		// Only touches at or below the header's visible top edge, raw Y >= mOrigin +
		// actionBarHeight - scroll position, are consumed.
		if (y >= (mOrigin + actionBarHeight) - mVerticalScrollPosition) {
			ret = true;
		}

		return ret;
	}

	private int getRangedValue(int verticalDelta, int origin) {
		// Clamps to [-ESCURSION, ESCURSION]: with ESCURSION 160, 200 becomes 160 and -200 becomes
		// -160.
		if (verticalDelta < ESCURSION) {
			if (verticalDelta <= -ESCURSION) {
				verticalDelta = -ESCURSION;
			}
		} else {
			verticalDelta = ESCURSION;
		}
		return verticalDelta;
	}

	/************** Touch event ***************************************************************************************/
	public void disableSticky() {
		mIsStickyEnabled = false;
	}

	public void enableSticky() {
		mIsStickyEnabled = true;
	}

	public void disableTouch() {
		mIsTouchEnabled = false;
	}

	public void enableTouch() {
		mIsTouchEnabled = true;
	}

	/**
	 * Told when a released drag opens or closes the panel.
	 */
	public void setDraggableViewListener(IDraggableViewListener listener) {
		mListener = listener;
	}

	public void smoothSlideTo(int top, int slidingTime) {
		// Animates from the current resting offset to mHeight - top.
		startSmoothScroll(mVerticalScrollPosition, mHeight - top, slidingTime);
	}

	/**
	 * Slides down to the offset where a drag down snaps, leaving the collapsed strip on screen.
	 */
	public void lower(int slidingTime) {
		startSmoothScroll(mVerticalScrollPosition, 0 - (EXPANDED_HEIGHT - COLLAPSED_HEIGHT), slidingTime);
	}

	public void collapse(int slidingTime) {
		startSmoothScroll(mVerticalScrollPosition, 0, slidingTime);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
		mWidth = MeasureSpec.getSize(widthMeasureSpec);

		// The header is laid out mHeight tall, so that it fills the view once slid fully up.
		int childHeight = mHeight;
		int childWidth = mWidth;

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth,
				MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight,
				MeasureSpec.EXACTLY);
		// Only the header gets a measure pass here; other children are not measured.
		mHeaderView.measure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Example: mHeight 1800 and EXPANDED_HEIGHT 600 give origin 1200, so the header spans 1200
		// to 3000 and its top 600 px show at offset 0; offset -440 moves its top to 1640.
		mOrigin = mHeight - EXPANDED_HEIGHT;
		// Layout the header view using the size measured in onMeasure()
		mHeaderView.layout(left, mOrigin, right, (mHeight + mOrigin));
	}

	private void startSmoothScroll(final int lower, final int upper) {
		startSmoothScroll(lower, upper, DEFAULT_SLIDING_TIME);
	}

	public void hideWithScroll() {
		// An offset of -EXPANDED_HEIGHT moves the header's top to mHeight, fully below the bottom
		// edge.
		startSmoothScroll(mVerticalScrollPosition, -EXPANDED_HEIGHT,
				DEFAULT_SLIDING_TIME);
	}

	public void showWithScroll(int top) {
		// Always starts from the hidden offset, whatever the current position is.
		startSmoothScroll(-EXPANDED_HEIGHT, 0, DEFAULT_SLIDING_TIME);
	}

	private static final int DEFAULT_SLIDING_TIME = 300;

	private void startSmoothScroll(final int lower, final int upper,
			final int slidingTime) {

		final ValueAnimator animator = ValueAnimator.ofInt(lower, upper);

		// Setup and start are posted to the calling thread's looper, so the animation begins on a
		// later message rather than inside the touch or call that asked for it.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				animator.setInterpolator(new AccelerateDecelerateInterpolator());
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						final Integer value = (Integer) valueAnimator
								.getAnimatedValue();

						scrollTo(0, value);
						// Storing the offset each frame makes the next drag start from wherever
						// the animation stopped.
						mVerticalScrollPosition = value;
					}
				});
				animator.setDuration(slidingTime);
				animator.start();
			}
		});

	}

	private float convertDpToPixel(float dp) {
		Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the pixels-per-dp factor: at 480 dpi it is 3, so 80 dp becomes 240
		// px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public int getTouchSlop() {
		return mSlop;
	}

	public void setTouchSlop(int slop) {
		mSlop = slop;
	}

	public void restoreTouchSlop() {
		mSlop = mDefaultScaledSlop;
		mIsScrolling = false;
		// From here on onInterceptTouchEvent returns true even on ACTION_DOWN, so children stop
		// receiving touches.
		mShouldIntercept = true;
	}

}
