package com.fenvatro.view;

import android.content.Context;
import android.widget.GridView;

/**
 * A GridView that measures to the full height of all its rows instead of scrolling, for grids
 * placed inside scrolling views and pagers.
 */
public class MGridView extends GridView {

	public MGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
