/*
 * Shows the logged-in user's coupons in a pull-to-refresh list that can reload from the top or
 * load further pages. Every load goes through getCouponList, which fetches a URL from
 * GetData.couponList built with the user's uid. The reply is parsed into a MsgBean, and the
 * CouponBean rows go to the adapter together with the page number that was requested. A progress
 * dialog covers the first load, and whichever callback finishes dismisses it. After each reply the
 * pull mode is reset from the adapter's row count.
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
import com.fenvatro.adapter.CouponAdapter;
import com.fenvatro.bean.CouponBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class CouponActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private List<CouponBean> listBeans;
	private CouponAdapter adapter;
	private ProgressDialog dialog;
	/**
	 * Rows per page; both the next page number and the test for a full last page are worked out
	 * from it.
	 */
	private int pagesize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list);
		initView();
		dialog = ProgressDialog.show(this, null, getResources().getString(
				R.string.loading));
		// listBeans is still null in a fresh onCreate, so the first page is always requested;
		// getLoginBean() must return a user, since its uid is read without a check.
		if (listBeans == null) {

			getCouponList(GetData.couponList(App.getInstance().getLoginBean().uid,
					0, 0, pagesize, 1), 1);
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.mycoupon);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new pullToRefresh());
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new CouponAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new listItemClickListener());
	}

	/**
	 * indexsize is the page number that was requested, and it is passed on to the adapter with the
	 * rows.
	 */
	private void getCouponList(String url, final int indexsize) {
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
										msgBean.data, CouponBean.class);
								// On an unverified reply or a parse failure the adapter is not
								// told anything, but the dialog and the refresh state below are
								// still cleared.
								adapter.notifyDataSetChanged(listBeans,
										indexsize);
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
								.setMode(adapter.getCount() % pagesize == 0 ? PullToRefreshBase.Mode.BOTH
										: PullToRefreshBase.Mode.PULL_FROM_START);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The refresh indicator and the dialog are cleared before the error is
						// reported, so the list can be pulled again after a failed load.
						pullToRefreshListView.onRefreshComplete();
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private class listItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Tapping a row does nothing.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

	private class pullToRefresh implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pulling down always asks for page 1 again.
			getCouponList(
					GetData.couponList(App.getInstance().getLoginBean().uid, 0, 0,
							pagesize, 1), 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The next page is the number of full pages held plus one: with 20 rows and pagesize
			// 10 it asks for page 3.
			getCouponList(GetData.couponList(App.getInstance().getLoginBean().uid,
					0, 0, pagesize, adapter.getCount() / pagesize + 1), adapter
					.getCount()
					/ pagesize + 1);
		}
	}
}
