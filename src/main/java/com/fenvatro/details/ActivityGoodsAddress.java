/*
 * Shows two pull-to-refresh lists, delivery addresses and service addresses, and only one is
 * visible, chosen by the "goodstype" extra. Each list loads through its own refresh listener,
 * parses the MsgBean reply into beans for its adapter, and then ends the refresh animation on
 * success or error. Tapping a row either returns the bean to the caller, when the "type" extra is
 * 100, or opens an edit screen. The add button starts the add screen for a result, and its return
 * triggers a refresh of both lists.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.AddressAdapter;
import com.fenvatro.adapter.ServiceAddressAdapter;
import com.fenvatro.bean.AddressListBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.ServiceAddressBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 收货地址和上门服务地址列表页
 * 
 */
public class ActivityGoodsAddress extends Activity implements OnClickListener {

	/**
	 * consignee_list holds delivery addresses (AddressListBean) and coach_list holds service
	 * addresses (ServiceAddressBean); each wraps the ListView kept in consignee and coach.
	 */
	private PullToRefreshListView consignee_list, coach_list;
	private ListView consignee, coach;
	private AddressAdapter adapter;
	private ServiceAddressAdapter serviceAddressAdapter;
	private RadioGroup group;
	private RadioButton rb01, rb02;
	private List<AddressListBean> addressListBeans;
	private List<ServiceAddressBean> serviceAddressBean;

	/**
	 * Read from the "goodstype" extra in initView, defaulting to -1 when absent; it picks the
	 * visible list and is forwarded to the add screen.
	 */
	private int goodstype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_address);
		initView();
		// addressListBeans is assigned only in a response callback, so at this point goodstype
		// decides alone: 1 shows the delivery list and its radio button, and any other value,
		// including the missing-extra -1, shows the service list.
		if (goodstype == 1 && addressListBeans == null) {
			rb01.setVisibility(View.VISIBLE);
			rb02.setVisibility(View.GONE);
			consignee_list.setVisibility(View.VISIBLE);
			coach_list.setVisibility(View.GONE);
			// setRefreshing fires that list's OnRefreshListener, which performs the first load; no
			// separate fetch call is made.
			consignee_list.setRefreshing();
		} else {
			rb01.setVisibility(View.GONE);
			rb02.setVisibility(View.VISIBLE);
			consignee_list.setVisibility(View.GONE);
			coach_list.setVisibility(View.VISIBLE);
			coach_list.setRefreshing();
		}
	}

	private void initView() {
		// Must run before onCreate tests goodstype, which is why initView is called first there.
		goodstype = getIntent().getIntExtra("goodstype", -1);
		((TextView) findViewById(R.id.title)).setText(R.string.vip_item05);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.add).setOnClickListener(this);
		group = (RadioGroup) findViewById(R.id.group);
		rb01 = (RadioButton) findViewById(R.id.rb01);
		rb02 = (RadioButton) findViewById(R.id.rb02);

		consignee_list = (PullToRefreshListView) findViewById(R.id.consignee_list);
		coach_list = (PullToRefreshListView) findViewById(R.id.coach_list);
		consignee = consignee_list.getRefreshableView();
		// Hidden here so only the delivery list shows until onCreate decides which list to
		// display.
		coach_list.setVisibility(View.GONE);
		coach = coach_list.getRefreshableView();
		consignee.setOnItemClickListener(new consigneeItemClick());
		coach.setOnItemClickListener(new coachItemClick());
		// BOTH allows pulling from either end, and both directions call the same single-method
		// listener, so a pull up reloads the whole list instead of fetching a further page.
		consignee_list.setMode(Mode.BOTH);
		coach_list.setMode(Mode.BOTH);
		consignee_list.setOnRefreshListener(new pullToRefresh());
		coach_list.setOnRefreshListener(new pullToRefresh2());
		adapter = new AddressAdapter(this);
		consignee.setAdapter(adapter);
		serviceAddressAdapter = new ServiceAddressAdapter(this);
		coach.setAdapter(serviceAddressAdapter);
	}

	/**
	 * 收货地址列表
	 */
	private void getUserAddress(String url) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, url, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				App.getInstance().Log.d(result);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(result, MsgBean.class);
					// When verification is false the adapter keeps its previous rows; only a
					// verified reply replaces them.
					if (msgBean.verification) {
						addressListBeans = FastJsonUtils.getBeanList(msgBean.data,
								AddressListBean.class);
						adapter.notifyDataSetChanged(addressListBeans);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try block so the refresh indicator stops even when parsing
				// throws.
				consignee_list.onRefreshComplete();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The spinner stops before the error is reported so the list can be pulled again
				// to retry.
				consignee_list.onRefreshComplete();
				VolleyError(error);
			}
		}, true);
		queue.add(request);
	}

	private void getServiceAddress(String url) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, url, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				App.getInstance().Log.d(result);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(result, MsgBean.class);
					if (msgBean.verification) {
						serviceAddressBean = FastJsonUtils.getBeanList(msgBean.data,
								ServiceAddressBean.class);
						serviceAddressAdapter.notifyDataSetChanged(serviceAddressBean);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				coach_list.onRefreshComplete();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				coach_list.onRefreshComplete();
				VolleyError(error);
			}
		}, true);
		queue.add(request);
	}

	/**
	 * Shared error reporter for both lists; tests run in order, so timeouts are reported first,
	 * then server and network problems, and anything else is only logged.
	 */
	private void VolleyError(VolleyError error) {
		if (error instanceof TimeoutError) {
			App.getInstance().Toast(R.string.linkTimeOut);
		} else if (App.getInstance().isServerProblem(error)) {
			App.getInstance().Toast(R.string.linkServerDown);
		} else if (App.getInstance().isNetworkProblem(error)) {
			App.getInstance().Toast(R.string.linkNoNetWork);
		} else if (App.getInstance().isServerProblem(error)) {
			App.getInstance().Toast(App.getInstance().handleServerError(error));
		} else {
			App.getInstance().Log.e(error);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add:
			Intent intent = new Intent(this, ActivityAddAddress.class);
			// Forwarded so the add screen knows which kind of address to create.
			intent.putExtra("goodstype", goodstype);
			// Request code 100 is the value onActivityResult matches to reload the lists.
			startActivityForResult(intent, 100);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so returning from the add screen in any way, including the
		// back key, refreshes both lists, the hidden one too.
		switch (requestCode) {
		case 100:
			consignee_list.setRefreshing();
			coach_list.setRefreshing();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class pullToRefresh implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The second argument is 0 when rb01 is checked and 1 otherwise; the third is always
			// 0.
			getUserAddress(GetData.GetUserAddress(App.getInstance().getLoginBean().uid, group.getCheckedRadioButtonId() == R.id.rb01 ? 0
					: 1, 0));
		}

	}

	private class pullToRefresh2 implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			getServiceAddress(GetData.serviceaddress(App.getInstance().getLoginBean().uid));
		}

	}

	private class consigneeItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A "type" extra of 100 means the caller wants an address picked, so the bean is
			// returned with RESULT_OK and this screen closes; any other value, or none (-1), opens
			// the editor for the tapped row.
			if (getIntent().getIntExtra("type", -1) == 100) {
				Intent intent = new Intent(ActivityGoodsAddress.this, ActivityOrderSubmit.class);
				// This intent only travels through setResult, so its extras reach the caller's
				// onActivityResult.
				intent.putExtra("bean", (AddressListBean) parent.getItemAtPosition(position));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent(ActivityGoodsAddress.this, ActivityEditAddress2.class);
				// "s" marks a delivery address for the editor, while coachItemClick sends "j"; in
				// both cases the id goes under the "uaid" key.
				intent.putExtra("type", "s");
				intent.putExtra("uaid", ((AddressListBean) parent.getItemAtPosition(position)).uaid);
				// The title is passed as a string resource id in an int extra, chosen by which
				// radio button is checked.
				intent.putExtra("title", group.getCheckedRadioButtonId() == R.id.rb01 ? R.string.consignee_addr
						: R.string.coach_addr);
				intent.putExtra("bean", (AddressListBean) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		}
	}

	private class coachItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (getIntent().getIntExtra("type", -1) == 100) {
				Intent intent = new Intent(ActivityGoodsAddress.this, ActivityOrderSubmit.class);
				intent.putExtra("bean", (ServiceAddressBean) parent.getItemAtPosition(position));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent(ActivityGoodsAddress.this, ActivityEditAddress2.class);
				intent.putExtra("type", "j");
				// Service beans keep their id in aid, which is sent under the same "uaid" key that
				// the delivery list uses.
				intent.putExtra("uaid", ((ServiceAddressBean) parent.getItemAtPosition(position)).aid);
				intent.putExtra("title", group.getCheckedRadioButtonId() == R.id.rb01 ? R.string.consignee_addr
						: R.string.coach_addr);
				intent.putExtra("bean", (ServiceAddressBean) parent.getItemAtPosition(position));
				startActivity(intent);
			}
		}
	}

}
