/*
 * Shows the server-side cart in a pull-to-refresh list and lets the user select, delete or check
 * out items. The cart is fetched with a Volley GET request. The adapter reports every selection
 * change through its listener, which enables the action buttons, writes the total text and caches
 * points, deduction, maximum points and return score in fields. The checkout click later copies
 * those fields into the order intent. Pulling, a successful delete and returning from the order
 * screen all reload through setRefreshing and the refresh listener, which reaches getcarlist.
 * After each successful load a local broadcast reports whether the cart is empty.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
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
import com.fenvatro.adapter.ShopCar2Adapter;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.ShopCar2Bean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ActivityShopCar extends Activity implements View.OnClickListener {
	private ListView listView;
	private ShopCar2Adapter adapter;
	private List<ShopCar2Bean> shopCar;
	private TextView count;
	private Button edit, account, select, delete, submit;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Page size used twice: to decide whether pull-up stays enabled after a load, and to work out
	 * the next page number.
	 */
	private int pagesize = 10;
	/**
	 * These four values are copied from the adapter's latest onChangeCount call and forwarded
	 * unchanged to the order screen at checkout.
	 */
	private int integrals = 0;
	private int maxIntergel = 0;
	private double dikoufeiyong = 0.00;
	private double score = 0.00;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_car);
		initView();
		// On a fresh activity no list has been loaded yet, so setRefreshing shows the header and
		// fires the refresh listener, which issues the first request.
		if (shopCar == null) {
			pullToRefreshListView.setRefreshing();
		}
	}

	private void initView() {
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		edit = (Button) findViewById(R.id.btnEdit);
		submit = (Button) findViewById(R.id.submit);
		edit.setOnClickListener(this);
		submit.setOnClickListener(this);
		count = (TextView) findViewById(R.id.count);
		select = (Button) findViewById(R.id.select);
		select.setOnClickListener(this);
		account = (Button) findViewById(R.id.account);
		account.setOnClickListener(this);
		delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Both directions start enabled; after each load, pull-up is switched off when the item
		// count is not a whole number of pages.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new pullToRefresh());
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new ShopCar2Adapter(this,
				new ShopCar2Adapter.OnChangeCountListener() {
					@Override
					public void onChangeCount(int num, double count,
							int integral, double dikoufeiyon,
							double returnIntegral, int maxInter) {
						// With nothing selected, delete and checkout are disabled so no empty
						// request or order can be started.
						if (num != 0) {
							delete.setEnabled(true);
							account.setEnabled(true);
							account.setBackgroundResource(R.drawable.shoping_btn_on_s);
							account.setTextColor(getResources().getColor(
									R.color.cFFFFFF));
						} else {
							delete.setEnabled(false);
							account.setEnabled(false);
							account.setBackgroundResource(R.drawable.shoping_btn_off_s);
							account.setTextColor(getResources().getColor(
									R.color.shopping));
						}
						// The select button's label follows the adapter's own select-all state
						// rather than a local flag.
						select.setText(adapter.isSelectAll() ? "取消" : "全选");
						// When points are involved, the total shows money plus points, e.g. count
						// 12.5 and integral 30 give the money formatted as 12.50 followed by +30
						// and the points label. Otherwise points and deduction are reset to zero
						// so stale values are never sent at checkout.
						if (integral != 0) {
							integrals = integral;
							dikoufeiyong = dikoufeiyon;
							ActivityShopCar.this.count.setText("合计："
									+ String.format("%.2f", count) + "元"
									+ "+" + integral + "积分");
						} else {
							integrals = 0;
							dikoufeiyong = 0.00;
							ActivityShopCar.this.count.setText("合计："
									+ String.format("%.2f", count) + "元");
						}
						if (maxInter != 0) {

							maxIntergel = maxInter;
						} else {
							maxIntergel = 0;
						}
						if (returnIntegral == 0.0 && returnIntegral == 0.0) {

							score = 0;
						} else {
							score = returnIntegral;
						}

						// The checkout label carries the number of selected items, e.g. 3 selected
						// items put 3 in the brackets.
						account.setText("去结算(" + num + ")");
					}
				});
		listView.setAdapter(adapter);
	}

	private void getcarlist(final int page) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET,
				GetData.getcartlist(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							// Only a verified response replaces the list; otherwise the adapter
							// keeps showing what it had.
							if (msgBean.verification) {
								shopCar = FastJsonUtils.getBeanList(msgBean.data, ShopCar2Bean.class);
								adapter.notifyDataSetChanged(shopCar);
								// Listeners of the "com.fenvatro.float" action get state 0 for an
								// empty cart and 1 otherwise.
								if (shopCar.size() == 0) {
									Intent intent = new Intent("com.fenvatro.float");
									intent.putExtra("state", 0);
									LocalBroadcastManager.getInstance(
											ActivityShopCar.this).sendBroadcast(
											intent);
								} else {
									Intent intent = new Intent("com.fenvatro.float");
									intent.putExtra("state", 1);
									LocalBroadcastManager.getInstance(
											ActivityShopCar.this).sendBroadcast(
											intent);
								}
							}
						} catch (Exception e) {
							// A parse failure is only printed; the lines below still run, so the
							// refresh indicator never stays stuck.
							e.printStackTrace();
						}
						pullToRefreshListView.onRefreshComplete();
						// A full page keeps pull-up available. For example, 20 items give 20 % 10
						// == 0 and keep BOTH, while 13 items switch to PULL_FROM_START only. An
						// empty list also gives 0 and keeps BOTH.
						pullToRefreshListView
								.setMode(adapter.getCount() % pagesize == 0 ? PullToRefreshBase.Mode.BOTH
										: PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Ending the refresh first means the list is usable again whatever the
						// error type.
						pullToRefreshListView.onRefreshComplete();
						// The first matching category decides the toast; an error matching none of
						// them is only logged.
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

	private void deletecarlist(String url) {
		// The progress dialog blocks the screen until either listener cancels it.
		final ProgressDialog dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading));
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								// total 0 means the delete failed and 1 means it succeeded, which
								// triggers a reload. Any other value only closes the dialog.
								switch (msgBean.total) {
								case 0:
									App.getInstance().Toast("删除失败，请重试");
									break;
								case 1:
									App.getInstance().Toast("删除成功");
									pullToRefreshListView.setRefreshing();
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Closed after success, failure or a parse exception alike.
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing() && dialog != null) {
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
		// finish edit
		case R.id.submit:
			// Leaving edit mode swaps delete back to checkout and edit back to the edit button.
			adapter.setEdit(false);
			edit.setVisibility(View.VISIBLE);
			submit.setVisibility(View.GONE);
			account.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			break;
		// edit
		case R.id.btnEdit:
			// Edit mode hides checkout and shows delete; selection state in the adapter is kept.
			adapter.setEdit(true);
			edit.setVisibility(View.GONE);
			submit.setVisibility(View.VISIBLE);
			account.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			break;
		// select all
		case R.id.select:
			adapter.SCAll();
			break;
		// commit
		case R.id.account:
			// Without a logged-in user the login screen opens and no order data is sent.
			if (App.getInstance().getLoginBean() == null) {
				startActivity(new Intent(this, ActivityLogin.class));
			} else {
				Intent intent = new Intent(this, ActivityOrderSubmit2.class);

				intent.putExtra("maxInter", maxIntergel);
				intent.putExtra("score", score);
				// Item ids and the selection come from the adapter at click time; the other extras
				// come from the fields cached by the change listener.
				intent.putExtra("ids", adapter.getIds());
				intent.putExtra("shopcar", adapter.getSelect());
				intent.putExtra("integrals", integrals);
				intent.putExtra("dikou", dikoufeiyong);

				// Request code 100 matches onActivityResult, which reloads the cart when the order
				// screen closes.
				startActivityForResult(intent, 100);

			}
			break;
		// delete
		case R.id.delete:
			// The delete request is built from the adapter's sign value and runs immediately, with
			// no confirmation dialog.
			deletecarlist(GetData.searchcarlist(adapter.getSign()));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// The cart is reloaded whatever resultCode the order screen returned.
			pullToRefreshListView.setRefreshing();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Maps pull-down to page 1 and pull-up to the page after the items already shown.
	 */
	private class pullToRefresh implements
			PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			getcarlist(1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// For example, 20 loaded items give 20 / 10 + 1 = page 3.
			getcarlist(adapter.getCount() / pagesize + 1);
		}
	}
}
