/*
 * Feeds a swipeable list of articles, each row showing a title, an add time and the article's HTML
 * body in a WebView. Data arrives page by page through the two-argument notifyDataSetChanged,
 * which replaces the list on page 1 and appends on any other page. deleteItem removes a row and
 * refreshes. The delete button on a row's back view hands its position to the swipe list.
 */
package com.fenvatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbelia.mm.R;
import com.fenvatro.bean.ArticleListBean;
import com.fenvatro.swipeview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter {

	static final class ViewHolder {
		Button mBackDelete;
		Button mBackEdit;
		private TextView title;
		private TextView timer;
		private WebView web;
		private LinearLayout front;

	}

	private SwipeListView mSwipeListView;
	private Context mContext;
	/**
	 * Starts empty. Only the two-argument notifyDataSetChanged and deleteItem change it.
	 */
	private ArrayList<ArticleListBean> arrayList;

	public ArticleListAdapter(Context context, SwipeListView swipeListView) {
		mContext = context;
		mSwipeListView = swipeListView;
		arrayList = new ArrayList<ArticleListBean>();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public ArticleListBean getItem(int position) {
		return arrayList.get(position);
	}

	/**
	 * Removing shifts every later index down by one, so positions captured before the call refer
	 * to different items afterwards.
	 */
	public void deleteItem(int position) {
		arrayList.remove(position);
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.article_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.timer = (TextView) convertView.findViewById(R.id.timer);
			holder.web = (WebView) convertView.findViewById(R.id.web);
			holder.mBackEdit = (Button) convertView.findViewById(R.id.example_row_b_action_3);
			holder.mBackDelete = (Button) convertView.findViewById(R.id.example_row_b_action_2);
			holder.front = (LinearLayout) convertView.findViewById(R.id.front);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Listeners are reattached on each bind because a recycled row would otherwise keep the
		// position of the item it showed before.
		final int position1 = position;
		holder.mBackDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwipeListView.closeAnimate(position1);
				mSwipeListView.dismiss(position1);

			}
		});

		holder.title.setText(getItem(position).title);
		holder.timer.setText(getItem(position).addtime);
		holder.web.setBackgroundColor(Color.TRANSPARENT);
		// Link taps inside the article body go to whatever app handles the URL through an
		// ACTION_VIEW intent. Returning true keeps the WebView itself from loading them.
		holder.web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// open links outside the WebView
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);

				return true;
			}
		});
		holder.web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		holder.web.loadDataWithBaseURL(null, getItem(position).message, "text/html", "utf-8", null);
		return convertView;
	}

	public void notifyDataSetChanged(List<ArticleListBean> arrayList, int pageIndex) {
		// Example: page 1 with 10 items leaves 10 rows, and page 2 with 10 more leaves 20. Any
		// pageIndex other than 1 appends, so loading the same page twice duplicates its rows.
		if (pageIndex == 1) {
			this.arrayList.clear();
		}
		this.arrayList.addAll(arrayList);
		this.notifyDataSetChanged();
	}

}
