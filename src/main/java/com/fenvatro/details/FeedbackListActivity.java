/*
 * Lists the logged-in user's past feedback in a pull-to-refresh list and opens FeedbackActivity to
 * write new feedback. The first page loads in onCreate behind a progress dialog. Every later load
 * comes from the single refresh listener, which always asks for the page after the rows already
 * held, except the reload of page one on return from FeedbackActivity. Each reply is parsed into a
 * MsgBean, and its FeekBackBean rows go to the adapter with the page asked for. The pull mode is
 * then set from the adapter's row count.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.FeekBackListAdapter;
import com.fenvatro.bean.FeekBackBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class FeedbackListActivity extends Activity implements View.OnClickListener {
	private FeekBackListAdapter adapter;
	private ProgressDialog dialog;
	private List<FeekBackBean> listBeans;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listview;
	private int pagesize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feekback_list);
		initView();
		dialog = ProgressDialog.show(this, null, getResources().getString(
				R.string.loading));
		// getLoginBean() must not be null here, since its uid is read without a check.
		getfeekbackList(GetData.FeedBackList(App.getInstance().getLoginBean().uid,
				pagesize, 1), 1);
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.into_feekback).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("意见反馈查询");
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new pullToRefresh());
		listview = pullToRefreshListView.getRefreshableView();
		adapter = new FeekBackListAdapter(this);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.into_feekback:
			Intent intent = new Intent();
			intent.setClass(this, FeedbackActivity.class);
			// Request code 100 is the value onActivityResult looks for to refresh the list on
			// return.
			startActivityForResult(intent, 100);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// resultCode is not examined, so returning with the back button also reloads page
			// one, where the newest feedback shows.
			getfeekbackList(GetData.FeedBackList(App.getInstance().getLoginBean().uid,
					pagesize, 1), 1);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private void getfeekbackList(String url, final int page) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						MsgBean msgBean;
						try {
							msgBean = FastJsonUtils.getSingleBean(response,
									MsgBean.class);
							if (msgBean.verification) {
								listBeans = FastJsonUtils.getBeanList(
										msgBean.data, FeekBackBean.class);
								// page 1 replaces the rows, a later page is appended
								adapter.notifyDataSetChanged(listBeans, page);
								if (listBeans.size() == 0) {
									App.getInstance().Toast(R.string.nodatas);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						pullToRefreshListView.onRefreshComplete();
						// loading more is offered only while the pages come back full
						pullToRefreshListView
								.setMode(adapter.getCount() % pagesize == 0 ? PullToRefreshBase.Mode.PULL_FROM_END
										: PullToRefreshBase.Mode.DISABLED);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						// The refresh indicator is cleared so that a later pull can start again.
						pullToRefreshListView.onRefreshComplete();
						if (error instanceof TimeoutError) {
							App.getInstance().Toast(R.string.linkTimeOut);
						} else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(R.string.linkServerDown);
						} else if (App.getInstance().isNetworkProblem(error)) {
							App.getInstance().Toast(R.string.linkNoNetWork);
						} else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(
									App.getInstance().handleServerError(error));
						} else {
							App.getInstance().Log.e(error);
						}
					}
				}, true);
		queue.add(request);
	}

	/**
	 * This single-callback listener means a pull from either end runs the same next-page load.
	 */
	private class pullToRefresh implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// With pagesize 10, after 20 rows the listener asks for page 3.
			getfeekbackList(GetData.FeedBackList(App.getInstance().getLoginBean().uid,
					pagesize, adapter.getCount() / pagesize + 1), adapter.getCount() / pagesize + 1);
		}

	}

}
