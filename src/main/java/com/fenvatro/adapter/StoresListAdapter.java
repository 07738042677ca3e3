/*
 * Binds a merchant's store rows from a list that only grows. Each notifyDataSetChanged(List)
 * appends a page, and getView fills a ViewHolder-cached row from the bean at that position.
 */
package com.fenvatro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.StoresListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Store rows of a merchant: picture, name, address, phone and business circle.
 * notifyDataSetChanged(List) appends the page to the rows already shown, as the paging caller
 * computes the next page from getCount().
 */
public class StoresListAdapter extends BaseAdapter {
	private Activity activity;
	private List<StoresListBean> list = new ArrayList<StoresListBean>();

	public StoresListAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public StoresListBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its five views are cached in the tag; a recycled row reuses
		// them.
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.stores_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			holder.circle = (TextView) convertView.findViewById(R.id.circle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StoresListBean bean = getItem(position);
		// Here pics goes to the loader as one URL, not split on commas as in BusinessAdapter.
		App.imageloader.displayImage(bean.pics, holder.pic, App.options);
		holder.name.setText(bean.name);
		holder.address.setText(bean.address);
		// The phone row shows the mobile number.
		holder.tel.setText(bean.mobilephone);
		holder.circle.setText(bean.bscircle);
		return convertView;
	}

	public void notifyDataSetChanged(List<StoresListBean> beans) {
		// Nothing in this class clears the list, so showing a fresh first page needs a new
		// adapter.
		list.addAll(beans);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView pic;
		private TextView name, address, tel, circle;
	}
}
