/*
 * Pages over the very list passed in, not a copy. Each page view is added to the pager when shown
 * and removed when dropped.
 */
package com.fenvatro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over the given page views; pages appended to the list show after
 * notifyDataSetChanged.
 */
public class GridPagerAdapter extends PagerAdapter {
	private List<View> pages;

	public GridPagerAdapter(List<View> pages, Context context) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view itself is the page key, so isViewFromObject matches by identity.
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
