/*
 * Shows the user's integral records in a paged pull-to-refresh list. onCreate builds the views,
 * shows a progress dialog and requests page 1. Both pull gestures then go through
 * getIntegrationList, whose Volley callbacks parse the response, pass the beans to
 * IntegralAdapter, close the dialog and end the refresh animation. Pull-down asks for page 1
 * again; the adapter's item count is the only paging state: pull-up asks for page
 * count / pagesize + 1, and the refresh mode is narrowed once a short page arrives.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.fenvatro.adapter.IntegralAdapter;
import com.fenvatro.bean.IntegralBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class IntegralRecordActivity extends Activity implements
		View.OnClickListener {

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private IntegralAdapter adapter;

	/**
	 * Page size sent to the server and also used to derive page numbers; with 15, an adapter
	 * holding 30 items leads to a request for page 3.
	 */
	private int pagesize = 15;

	private List<IntegralBean> listBeans;

	/**
	 * Shown only around the first load; both callbacks cancel it only if it is still showing,
	 * because later pulls run after it is gone.
	 */
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list);
		initView();
		dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
		getIntegrationList(GetData.IntegrationList(App.getInstance()
				.getLoginBean().uid, pagesize, 1), 1);
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.integralrecord);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-up as well as pull-down until the first response decides whether more
		// pages can follow.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new pullToRefresh());
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new IntegralAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new listItemClickListener());
	}

	private void getIntegrationList(String url, final int page) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						App.getInstance().Log.d(result);
						try {
							// The response is an envelope: verification marks success, and data
							// holds the JSON list that is parsed into IntegralBean objects.
							MsgBean msgBean = FastJsonUtils.getSingleBean(result, MsgBean.class);
							if(msgBean.verification){
								listBeans = FastJsonUtils.getBeanList(msgBean.data, IntegralBean.class);
								// the page that was asked for: page 1 replaces the rows, later pages append
								adapter.notifyDataSetChanged(listBeans , page);
								if(listBeans.size() == 0){
									App.getInstance().Toast(R.string.nodatas);
								}
							}
						} catch (Exception e) {
							// Parse failures are only printed, and control still reaches the
							// dialog and refresh cleanup below.
							e.printStackTrace();
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						// The refresh must end on every success-path outcome, parsed or not.
						// Example of the mode choice below: 30 items gives 30 % 15 = 0, so pull-up
						// stays available; 37 items leaves only pull-from-start.
						pullToRefreshListView.onRefreshComplete();
						// a full last page means more pages may follow
						pullToRefreshListView
						.setMode(adapter.getCount() % pagesize == 0 ? PullToRefreshBase.Mode.BOTH
								: PullToRefreshBase.Mode.PULL_FROM_START);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						// The error path also ends the refresh, so a failed pull does not leave
						// the header spinning.
						pullToRefreshListView.onRefreshComplete();
						// Errors map to toasts in order: timeout first, then the App server and
						// network checks; anything unmatched is only logged.
						if (error instanceof TimeoutError) {
							App.getInstance()
									.Toast(
											R.string.linkTimeOut);
						} else if (App.getInstance().isServerProblem(
								error)) {
							App.getInstance().Toast(
									R.string.linkServerDown);
						} else if (App.getInstance().isNetworkProblem(
								error)) {
							App.getInstance().Toast(
									R.string.linkNoNetWork);
						} else if (App.getInstance().isServerProblem(
								error)) {
							App.getInstance().Toast(
									App.getInstance().handleServerError(
											error));
						} else {
							App.getInstance().Log.e(
									error);
						}
					}
				}, true);
		// The request runs asynchronously; Volley delivers both callbacks on the main thread, so
		// they can touch the views directly.
		queue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}

	private class listItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

	private class pullToRefresh implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always asks for page 1.
			getIntegrationList(GetData.IntegrationList(App.getInstance()
					.getLoginBean().uid, pagesize, 1), 1);

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Asks for the page after the rows already loaded, e.g. page 2 when 15 items are shown.
			getIntegrationList(GetData.IntegrationList(App.getInstance()
					.getLoginBean().uid, pagesize, adapter.getCount()
					/ pagesize + 1), adapter.getCount() / pagesize + 1);

		}
	}

}
