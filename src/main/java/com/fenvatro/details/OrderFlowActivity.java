/*
 * Shows the service steps of one order, identified by the "ordersid" extra. Loading is chained:
 * getArcticle fetches an article list first, and whether it succeeds or fails it calls
 * getOrderFlow. getOrderFlow then fetches the order's steps and hands both lists to the adapter.
 * The two requests pass data through the acticleBeans field. Pull-to-refresh is disabled, so the
 * list loads once per launch, and a learn button opens another screen for the same order.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.OrderFlowAdapter;
import com.fenvatro.bean.ActicleBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.OrderFlowBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class OrderFlowActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView pullToRefreshListView;
	private ListView listview;
	private OrderFlowAdapter adapter;
	private List<OrderFlowBean> listBeans;
	private TextView learn;
	private ProgressDialog dialog;
	/**
	 * Replaced in onCreate by the extra, which is null when the Intent carries no "ordersid".
	 */
	private String ordersid = "";
	private List<ActicleBean> acticleBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ordersid = getIntent().getStringExtra("ordersid");
		setContentView(R.layout.order_flow_list);
		initView();
		// The flow is asked for once the articles have answered (getArcticle), so the adapter gets
		// both together.
		getArcticle(GetData.articleClass(0, 0, 16));
	}

	private void initView() {
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("服务流程");
		learn = (TextView) findViewById(R.id.learn);
		learn.setVisibility(View.VISIBLE);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// DISABLED turns off both pull directions, so the widget only hosts the ListView here.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listview = pullToRefreshListView.getRefreshableView();
		// The adapter gets the order id at construction and its rows later through
		// notifyDataSetChanged.
		adapter = new OrderFlowAdapter(this, ordersid);
		listview.setAdapter(adapter);
		learn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 返回
			finish();
			break;
		case R.id.learn:
			// Passes the same order id on to the learn screen.
			Intent intent = new Intent(this, ActivityLearnShow.class);
			intent.putExtra("ordersid", ordersid);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches the article list, then moves on to getOrderFlow from both listeners, so the steps
	 * load even when the articles cannot.
	 */
	private void getArcticle(String JSONDataUrl) {
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, JSONDataUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					// A false verification flag leaves an empty list; a parse exception instead
					// keeps the previous value, which is null on the first load.
					if (msgBean.verification) {
						acticleBeans = FastJsonUtils.getBeanList(msgBean.data, ActicleBean.class);
					} else {
						acticleBeans = new ArrayList<ActicleBean>();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				getOrderFlow(GetData.OrderFlow(App.getInstance().getLoginBean().uid, ordersid));
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The flow request starts before the error toast, so its loading dialog appears
				// even though article loading failed.
				getOrderFlow(GetData.OrderFlow(App.getInstance().getLoginBean().uid, ordersid));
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
		requestQueue.add(request);
	}
	/*
	 * 获取订单流程
	 */
	private void getOrderFlow(String url) {
		// The dialog is shown here rather than in onCreate, so it covers only the second request;
		// both of this request's listeners cancel it.
		dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d(response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if (msgBean.verification) {
						listBeans = FastJsonUtils.getBeanList(msgBean.data, OrderFlowBean.class);
						// Steps and articles reach the adapter together; the articles are whatever
						// getArcticle left in acticleBeans.
						adapter.notifyDataSetChanged(listBeans,acticleBeans);
						if (listBeans.size() == 0) {
							App.getInstance().Toast(R.string.nodatas);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs after the try block, so a malformed response still dismisses the
				// dialog.
				if (dialog != null && dialog.isShowing())
					dialog.cancel();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On error the dialog is dismissed first, then one toast is chosen by error type,
				// with timeouts checked first.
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
}
