/*
 * Supplies the cover flow's views, one per URL in the array it was given, each an ImageView whose
 * image is loaded through the app's shared loader.
 */
package com.fenvatro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.galbelia.mm.App;

/**
 * The goods images of the cover flow, one square image of the given width per URL.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {
	private String[] imgUrls;
	private int itemWidth;

	public FancyCoverFlowSampleAdapter(String[] imgUrls, int itemWidth) {
		this.imgUrls = imgUrls;
		this.itemWidth = itemWidth;
	}

	@Override
	public int getCount() {
		return imgUrls.length;
	}

	@Override
	public String getItem(int position) {
		return imgUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCoverFlowItem(int i, View reusableView, ViewGroup parent) {
		// A recycled view is taken to be an ImageView, since this method only ever returns those.
		ImageView image = reusableView == null ? new ImageView(parent.getContext()) : (ImageView) reusableView;
		// Set on every bind, so a reused view is also square, itemWidth by itemWidth, and cropped
		// to fill.
		image.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemWidth));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		App.imageloader.displayImage(imgUrls[i], image, App.options);
		return image;
	}
}
