/*
 * Backs a list of consignee addresses with its own ArrayList, filled only through
 * notifyDataSetChanged(List). getView binds each row through a ViewHolder kept in the row's tag,
 * so a recycled row skips the findViewById lookups.
 */
package com.fenvatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbelia.mm.R;
import com.fenvatro.bean.AddressListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for consignee addresses; rows show the name, the phone and the full address
 * (province, city, county and street).
 */
public class AddressAdapter extends BaseAdapter {
	private Context context;
	private List<AddressListBean> addressListBeans;

	public AddressAdapter(Activity activity) {
		context = activity;
		addressListBeans = new ArrayList<AddressListBean>();
	}

	@Override
	public int getCount() {
		return addressListBeans.size();
	}

	@Override
	public AddressListBean getItem(int position) {
		return addressListBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its three
		// text views are cached in the tag. Otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.address_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressListBean bean = getItem(position);
		holder.name.setText(bean.receivename);
		// The mobile number is shown when it is non-empty; a null or "" mobile falls back to the
		// fixed phone.
		holder.phone.setText(bean.mobilephone != null && bean.mobilephone.length() > 0 ? bean.mobilephone : bean.phone);
		// The four parts are joined with no separator between them.
		holder.address.setText(bean.province + bean.city + bean.county + bean.address);
		return convertView;
	}

	/** Replaces every row with the given list, then redraws. */
	public void notifyDataSetChanged(List<AddressListBean> list) {
		// Copies the given rows into the adapter's own list, so later changes to the caller's list
		// don't show until the next call.
		addressListBeans.clear();
		addressListBeans.addAll(list);
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView name;
		private TextView phone;
		private TextView address;
	}
}
