/*
 * Lets the user pick a transport by swiping a pager of InnerTrasportFragment pages, with a row of
 * round section buttons marking the selected page. The button for the selected page is drawn
 * SIZE_INCREMENT pixels larger. The first button is enlarged at creation, and each page change
 * animates the new button up and the previous one down. mLastPage tracks the selection, and the
 * host reads it back through getLastPage.
 */
package org.privenor.ontour.fragments;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;

import org.privenor.ontour.R;
import org.privenor.ontour.utils.MeasureUtils;

public class TransportsPickerFragment extends Fragment {

	// radius of buttons
	private static final int SECTION_BUTTON_RADIUS = 8;
	/**
	 * Added in pixels, after the radius has been converted from density-independent units.
	 */
	private static final int SIZE_INCREMENT = 10;
	private Button[] mSections;
	private View mView;
	private ViewPager mTransportsViewPager;
	private int mLastPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.fragment_transports, null);
		// Three buttons exist but the adapter offers only two pages, so the third stays hidden.
		mSections = new Button[3]; 
		mSections[0] = (Button) mView.findViewById(R.id.button_transport_type_one);
		mSections[1] = (Button) mView.findViewById(R.id.button_transport_type_two);
		mSections[2] = (Button) mView.findViewById(R.id.button_transport_type_three);
		mSections[2].setVisibility(View.INVISIBLE);
		
		// mLastPage starts at 0, so button 0 starts enlarged; if converting 8 gives 16 pixels, the
		// button becomes 26 by 26.
		changeButtonSize(0, (int)(MeasureUtils.convertDensityPixelsToPixels(getActivity(), SECTION_BUTTON_RADIUS) + SIZE_INCREMENT));
		
		mTransportsViewPager = (ViewPager) mView.findViewById(R.id.view_pager_transports);
		// The child fragment manager is used because the pages are nested inside this fragment.
		mTransportsViewPager.setAdapter(new TransportsAdapter(getChildFragmentManager()));
		mTransportsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// grow the selected page's button and shrink the previous one
				animateButton(position, SIZE_INCREMENT);
				// Shrinking uses mLastPage before the next line overwrites it.
				animateButton(mLastPage, -SIZE_INCREMENT);
				mLastPage = position;
			}
			
			private void animateButton(final int position, int fraction) {
				// The animation starts from the button's measured width, so a button that has not
				// been measured yet starts from 0.
				int buttonRadius = mSections[position].getMeasuredWidth();
				
				ValueAnimator va = ValueAnimator.ofInt(buttonRadius, buttonRadius + fraction);
				int duration = 300;
				va.setDuration(duration);
				va.setInterpolator(new AccelerateInterpolator());
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Integer value = (Integer) animation.getAnimatedValue();
						// Each animation frame resizes the button to the animated value, keeping
						// its width and height equal.
						changeButtonSize(position, value);
					}
				});
				va.start(); 
			}
		});
		
		return mView;
	}
	
	/**
	 * Sets both width and height of the section button at the given position.
	 */
	private void changeButtonSize(int position, int sum) {
		ViewGroup.LayoutParams params = mSections[position].getLayoutParams();
		params.width = sum;
		params.height = sum;
		mSections[position].setLayoutParams(params);
	}

	/**
	 * Creates an inner transport fragment for the given transport type.
	 */
	private InnerTrasportFragment setupFragment(int transportType){
		Bundle bundle = new Bundle();
		bundle.putInt(InnerTrasportFragment.TRANSPORT_TYPE_KEY, transportType);
		InnerTrasportFragment fragment = new InnerTrasportFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private class TransportsAdapter extends FragmentStatePagerAdapter{

		public TransportsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Only the WALK and BIKE pages are offered; with this count, positions 2 and above are
			// never requested, so the BUS and default branches of getItem are not reached.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			InnerTrasportFragment inner = null;
			
			switch(position){
			case 0:
				inner = setupFragment(InnerTrasportFragment.WALK); 
			break;
			
			case 1:
				inner = setupFragment(InnerTrasportFragment.BIKE);
			break;
			
			case 2:
				inner = setupFragment(InnerTrasportFragment.BUS);
			break;
			
			default:
				inner = new InnerTrasportFragment();
			break;
			}
			
			return inner;
		}
	}
	
	/**
	 * Returns the selected page, which equals the WALK or BIKE constant of InnerTrasportFragment.
	 */
	public int getLastPage(){
		return mLastPage;
	}
}
