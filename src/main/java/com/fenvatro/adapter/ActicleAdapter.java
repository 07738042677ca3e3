/*
 * Shows a list of article beans as rows that hold only each bean's name, recycling inflated rows
 * through a holder kept in the row's tag. The list passed in is kept by reference, so the count
 * and rows follow later changes to it once the adapter is notified.
 */
package com.fenvatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbelia.mm.R;
import com.fenvatro.bean.ActicleBean;

import java.util.List;

public class ActicleAdapter extends BaseAdapter {
	private Context context;
	private List<ActicleBean> acticleBeans;
	private LayoutInflater inflater;

	public ActicleAdapter(Context context, List<ActicleBean> acticleBeans) {
		this.context = context;
		this.acticleBeans = acticleBeans;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return acticleBeans.size();
	}

	@Override
	public ActicleBean getItem(int position) {
		return acticleBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView holder = new MyView();
		// A new row has its text view looked up once and stored as the tag. A recycled row reuses
		// the holder stored there, and the fresh holder made above is discarded.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.article_class_list_item, null);
			holder.articleName = (TextView) convertView.findViewById(R.id.article_text);
			convertView.setTag(holder);
		} else {
			holder = (MyView) convertView.getTag();
		}
		holder.articleName.setText(getItem(position).name);
		return convertView;
	}

	class MyView {
		private TextView articleName;
	}
}
