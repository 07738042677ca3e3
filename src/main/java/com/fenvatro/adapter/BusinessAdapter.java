/*
 * Binds merchant rows from its own list, which notifyDataSetChanged(List) clears and refills.
 * getView reuses row views through a ViewHolder in the tag and hands the first picture URL to the
 * app's shared image loader with its shared display options.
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
import com.fenvatro.bean.BusinessBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Merchant rows of the business tab: picture, name, address, business circle and tags.
 * notifyDataSetChanged(List) replaces the rows.
 */
public class BusinessAdapter extends BaseAdapter {
	private Activity activity;
	private List<BusinessBean> list = new ArrayList<BusinessBean>();

	public BusinessAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BusinessBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and has its five child views cached; a recycled row takes
		// them from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.business_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.circle = (TextView) convertView.findViewById(R.id.circle);
			holder.tag = (TextView) convertView.findViewById(R.id.tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusinessBean bean = getItem(position);
		// pics is a comma-separated list; the first picture is shown
		bean.pic = bean.pics == null || bean.pics.equals("") ? new String[0] : bean.pics.split(",");
		App.imageloader.displayImage(bean.pic.length > 0 ? bean.pic[0] : null, holder.pic, App.options);
		holder.name.setText(bean.shopname);
		holder.address.setText(bean.shopaddress);
		holder.circle.setText(bean.bscircle);
		holder.tag.setText(bean.shoptag);
		return convertView;
	}

	/**
	 * The rows are copied, not aliased, so the caller may reuse its list.
	 */
	public void notifyDataSetChanged(List<BusinessBean> beans) {
		list.clear();
		list.addAll(beans);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView pic;
		private TextView name, address, circle, tag;
	}
}
