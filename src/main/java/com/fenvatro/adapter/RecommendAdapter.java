/*
 * Shows one slice of a shared goods list. The constructor turns a page index into a start offset,
 * getCount clips the slice to what is left, and getView binds and wires each cell.
 */
package com.fenvatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.GoodsListBean;
import com.fenvatro.details.GoodsDetailsActivity;

import java.util.List;

/**
 * One grid page of recommended goods: the items of page pageIndex (GoodsDetailsActivity.pageSize
 * per page) with image, name and price; a tap opens the goods.
 */
public class RecommendAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsListBean> beans;
	private int first;

	public RecommendAdapter(Context context, int pageIndex, List<GoodsListBean> beans) {
		this.context = context;
		this.beans = beans;
		// With a page size of 6, pageIndex 2 starts at item 12.
		first = pageIndex * GoodsDetailsActivity.pageSize;
	}

	@Override
	public int getCount() {
		// With 14 goods and a page size of 6, page 2 has min(6, 2) = 2 cells, and page 3 gives 14
		// - 18 = -4, which is clipped to 0.
		return Math.max(0, Math.min(GoodsDetailsActivity.pageSize, beans.size() - first));
	}

	@Override
	public GoodsListBean getItem(int position) {
		return beans.get(first + position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the goods' position in the whole list, not in the page.
		return first + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.recommend_item, parent, false);
		}
		final GoodsListBean bean = getItem(position);
		App.imageloader.displayImage(bean.pics, (ImageView) convertView.findViewById(R.id.pic), App.options);
		((TextView) convertView.findViewById(R.id.name)).setText(bean.name);
		((TextView) convertView.findViewById(R.id.price)).setText("￥" + String.format("%.2f", Double.parseDouble(bean.salePirce)));
		// Set on every bind, so a recycled cell opens the goods it now shows, whose id goes as the
		// "goodsId" extra.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, GoodsDetailsActivity.class).putExtra("goodsId", bean.id));
			}
		});
		return convertView;
	}
}
