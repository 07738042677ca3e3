/*
 * Lists the coupons that can be applied to an order and, when opened from order submission,
 * returns the coupon the user taps. onCreate reads the order's product ids, time and price from
 * the launching Intent, then getCouponList fetches page 1 through the shared Volley queue.
 * Pull-down reloads page 1 and pull-up asks for the next page; each response is parsed and handed
 * to the adapter together with its page number. The response handler also decides whether pull-up
 * stays offered, based on how many rows the adapter now holds.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.OrderCouponAdapter;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.OrderCouponBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class OrderCouponActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private OrderCouponAdapter adapter;
	private List<OrderCouponBean> listBeans;
	private ProgressDialog dialog;
	private OrderCouponBean couponBean;
	private String pids, currentTime, userlimit, content, endtime;
	private int state;
	/**
	 * pagesize is both the page size sent to the server and the divisor used to derive the next
	 * page and to decide when pull-up is offered.
	 */
	private int pagesize = 10, ccid;
	private double orderprices;
	private float money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pids = getIntent().getStringExtra("pids");
		currentTime = getIntent().getStringExtra("currentTime");
		// A missing "orderprices" extra falls back to 0.
		orderprices = getIntent().getDoubleExtra("orderprices", 0);
		setContentView(R.layout.coupon_list);
		initView();
		// The loading dialog stays up until either listener of the first request cancels it.
		dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
		getCouponList(GetData.orderCouponList(App.getInstance().getLoginBean().uid, App.getInstance().getCity().cityid, pids, orderprices,
															userlimit, state, ccid, endtime, content, money, pagesize, 1), 1);

	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.mycoupon);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(new pullToRefresh());

		listView = pullToRefreshListView.getRefreshableView();
		adapter = new OrderCouponAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new listItemClickListener());
	}

	/**
	 * Requests one page of coupons at url; indexsize is the page number built into that url,
	 * handed on to the adapter together with the parsed list.
	 */
	private void getCouponList(String url, final int indexsize) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d(response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					// Only a response whose verification flag is true replaces the rows; otherwise
					// the adapter keeps what it had and no toast is shown.
					if (msgBean.verification) {
						listBeans = FastJsonUtils.getBeanList(msgBean.data, OrderCouponBean.class);
						adapter.notifyDataSetChanged(listBeans, indexsize);
						if (listBeans.size() == 0) {
							App.getInstance().Toast(R.string.nodatas);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// These steps run after the try block, so a malformed response still closes the
				// dialog and ends the refresh spinner.
				if (dialog != null && dialog.isShowing())
					dialog.cancel();
				pullToRefreshListView.onRefreshComplete();
				// Pull-up stays on only when the row count is a whole number of pages: 20 rows
				// with pagesize 10 gives BOTH, while 13 rows gives PULL_FROM_START since no
				// further page is expected. An empty list also leaves pull-up on, because 0 % 10
				// == 0.
				pullToRefreshListView.setMode(adapter.getCount() % pagesize == 0 ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Ends the spinner and dialog first, then shows one toast chosen by error type,
				// with timeouts checked before the App helpers classify the rest.
				pullToRefreshListView.onRefreshComplete();
				if (dialog != null && dialog.isShowing())
					dialog.cancel();
				if (error instanceof TimeoutError) {
					App.getInstance().Toast(R.string.linkTimeOut);
				} else {
					if (App.getInstance().isServerProblem(error)) {
						App.getInstance().Toast(R.string.linkServerDown);
					} else if (App.getInstance().isNetworkProblem(error)) {
						App.getInstance().Toast(R.string.linkNoNetWork);
					} else if (App.getInstance().isServerProblem(error)) {
						App.getInstance().Toast(App.getInstance().handleServerError(error));
					} else {
						App.getInstance().Log.e(error);
					}
				}
			}
		}, true);
		queue.add(request);
	}

	private class pullToRefresh implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always restarts at page 1 with the same order parameters.
			getCouponList(GetData.orderCouponList(App.getInstance().getLoginBean().uid, App.getInstance().getCity().cityid, pids,
																orderprices, userlimit, state, ccid, endtime, content, money, pagesize, 1), 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Next page number is count / pagesize + 1; e.g. 20 items with pagesize 10 requests
			// page 3. Integer division means a partial page would repeat, which getCouponList avoids
			// by disabling pull-up then.
			int page = adapter.getCount() / pagesize + 1;
			getCouponList(GetData.orderCouponList(App.getInstance().getLoginBean().uid, App.getInstance().getCity().cityid, pids,
																orderprices, userlimit, state, ccid, endtime, content, money, pagesize, page), page);
		}

	}

	private class listItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				OrderCouponBean ben = (OrderCouponBean) listView.getAdapter().getItem(position);
				// state 0 marks an unusable coupon and state 1 a selectable one; any other value
				// does nothing.
				if (ben.state == 0) {
					App.getInstance().Toast("优惠券不可用");
				} else if (ben.state == 1) {
					// A result is returned only when the caller passed orderSubmit = 1; otherwise
					// tapping a usable coupon has no effect.
					if (getIntent().getIntExtra("orderSubmit", -1) == 1) {
						Intent intent = new Intent(OrderCouponActivity.this, ActivityOrderSubmit.class);
						intent.putExtra("bean", (OrderCouponBean) parent.getItemAtPosition(position));
						// The chosen coupon travels back under "bean" with result code 600, and
						// finish returns control to the caller.
						setResult(600, intent);
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back view is handled; other clicks fall through.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
