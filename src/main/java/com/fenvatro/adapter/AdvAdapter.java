package com.fenvatro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of the home ad carousel: one view per ad, replaced as a whole by
 * notifyDataSetChanged(ArrayList). No pages before the first call.
 */
public class AdvAdapter extends PagerAdapter {
	private ArrayList<View> views = new ArrayList<View>();

	public AdvAdapter(Context context) {
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// the pages are replaced as a whole, so every old page is dropped
		return POSITION_NONE;
	}

	public void notifyDataSetChanged(ArrayList<View> views) {
		this.views = views;
		notifyDataSetChanged();
	}
}
