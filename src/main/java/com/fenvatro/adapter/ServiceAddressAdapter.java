/*
 * Backs a list of service addresses with its own ArrayList, filled through
 * notifyDataSetChanged(List). Rows reuse the consignee address layout and keep their four text
 * views in a ViewHolder in the tag.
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
import com.fenvatro.bean.ServiceAddressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for service (pick-up) addresses; rows show the name, the phone, the store and the
 * full address (province, city, county and street).
 */
public class ServiceAddressAdapter extends BaseAdapter {
	private Context context;
	private List<ServiceAddressBean> serviceAddressBeans;

	public ServiceAddressAdapter(Activity activity) {
		context = activity;
		serviceAddressBeans = new ArrayList<ServiceAddressBean>();
	}

	@Override
	public int getCount() {
		return serviceAddressBeans.size();
	}

	@Override
	public ServiceAddressBean getItem(int position) {
		return serviceAddressBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a null convertView is inflated; a recycled row brings its holder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.address_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.store = (TextView) convertView.findViewById(R.id.store);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServiceAddressBean bean = getItem(position);
		holder.name.setText(bean.realname);
		// Only the phone field is shown here, with no fallback to the mobile number as in
		// AddressAdapter.
		holder.phone.setText(bean.phone);
		holder.store.setText(bean.store);
		// Made visible on every bind. AddressAdapter inflates the same layout and never sets the
		// store view.
		holder.store.setVisibility(View.VISIBLE);
		// The four parts are joined with no separator between them.
		holder.address.setText(bean.province + bean.city + bean.county + bean.address);
		return convertView;
	}

	/** Replaces every row with the given list, then redraws. */
	public void notifyDataSetChanged(List<ServiceAddressBean> list) {
		// Copies the rows, so later changes to the caller's list don't reach the adapter.
		serviceAddressBeans.clear();
		serviceAddressBeans.addAll(list);
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		private TextView name;
		private TextView phone;
		private TextView store;
		private TextView address;
	}
}
