/*
 * Builds a checklist of place categories, with one inflated row for each name in
 * Detour.categoriesNames and the icon at the same index in Detour.categoriesDrawables, so the
 * drawable array needs at least as many entries as the name array. Each row's check box reads from
 * and writes straight into the boolean array held by Detour.getApp(), at the row's index, so there
 * is no separate save step.
 */
package org.privenor.ontour.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.privenor.ontour.Detour;
import org.privenor.ontour.R;

public class CategoriesFragment extends Fragment {

	private static final String TAG = null;

	private View mView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_categories, null);

		ViewGroup layout = (ViewGroup) mView.findViewById(R.id.layout_fragment_categories);
		
		for(int i = 0; i < Detour.categoriesNames.length; i++){
			addCategoryEntry(i, Detour.categoriesNames[i], Detour.categoriesDrawables[i], inflater, layout);
		}
		
		return mView;
	}
	
	/**
	 * Inflates a category entry into the layout and binds its name, icon and check box.
	 */
	private void addCategoryEntry(final int index, String categoryName, int resId, LayoutInflater inflater, ViewGroup layout) {
		final boolean[] categories = Detour.getApp().categories;
		
		// With a root given, inflate attaches the new row to layout and returns layout itself, so
		// entry is the container and the new row is its child at index + 1, past the one child
		// that comes before the rows.
		LinearLayout entry = (LinearLayout) inflater.inflate(R.layout.reusable_category_entry, layout);
		
		FrameLayout frameLayout = (FrameLayout) ((ViewGroup) entry.getChildAt(index + 1)).getChildAt(0);
		
		TextView categoryNameView = (TextView) frameLayout.getChildAt(2);
		ImageView categoryIconView = (ImageView) frameLayout.getChildAt(1);
		final CheckBox categoryCheckView = (CheckBox) frameLayout.getChildAt(3);
		categoryNameView.setText(categoryName);
		categoryIconView.setImageResource(resId);
		
		if(categoryCheckView != null){
			// With no stored array every box starts checked, and later clicks are not recorded.
			categoryCheckView.setChecked( categories == null? true : categories[index]);
			categoryCheckView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(categories == null)
						return;
					if(categoryCheckView.isChecked())
						categories[index] = true;
					else
						categories[index] = false;
				}
			});
		}
	}
}
