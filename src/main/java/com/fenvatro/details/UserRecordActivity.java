/*
 * Shows a paged list of user records with pull-to-refresh at both ends. onCreate builds the views,
 * shows a progress dialog and requests page 1. Pulling down requests page 1 again, and pulling up
 * requests the page after the rows already in the adapter. Each response is parsed and passed to
 * the adapter along with its page number. The list mode is then set from the adapter's row count,
 * so pulling up is allowed only while the row count is a whole multiple of the page size.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.UserRecordAdapter;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.UserRecordBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class UserRecordActivity extends Activity implements OnClickListener {

	private PullToRefreshListView pullToRefreshListView;
	private UserRecordAdapter adapter;
	private ListView listView;
	private ProgressDialog dialog;
	/**
	 * Holds only the rows of the latest response; the running total of rows is read from the
	 * adapter instead.
	 */
	private List<UserRecordBean> listBeans;
	/**
	 * Rows requested per call, and also the divisor used to decide whether more pages may exist
	 * and which page to request next.
	 */
	private int pagesize = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list);
		initView();
		// The dialog stays up until either request callback cancels it.
		dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
		getUserRecordList(GetData.UserRecordList(App.getInstance().getLoginBean().uid, pagesize, 1), 1);
		
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.accountrecord);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new pullToRefresh());
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new UserRecordAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new listItemClickListener());
	}

	/**
	 * Sends one GET for the given URL; page must match the page encoded in that URL, because the
	 * adapter uses it to place the returned rows.
	 */
	private void getUserRecordList(String url, final int page) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d(response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					// When verification is false the rows are left as they were, but the dialog
					// and refresh state below are still reset.
					if (msgBean.verification) {
						listBeans = FastJsonUtils.getBeanList(msgBean.data,UserRecordBean.class);
						// the page that was asked for: page 1 replaces the rows, later pages append
						adapter.notifyDataSetChanged(listBeans, page);
						// An empty page still reaches the adapter first, then the user is told
						// there was nothing.
						if (listBeans.size() == 0) {
							App.getInstance().Toast(R.string.nodatas);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after success, a rejected response or a parse exception alike, so the
				// spinner never stays stuck.
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				pullToRefreshListView.onRefreshComplete();
				// A full last page leaves pull-up on: 30 rows gives 30 % 15 == 0, so BOTH. A short
				// page turns it off: 37 rows gives 7, so only PULL_FROM_START. With 0 rows, 0 % 15
				// == 0 keeps BOTH.
				pullToRefreshListView.setMode(adapter.getCount() % pagesize == 0 ? Mode.BOTH : Mode.PULL_FROM_START);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On error the refresh mode is left as it was, so the user can retry in the same
				// direction.
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				pullToRefreshListView.onRefreshComplete();
				// Checks run in order and the first match picks the message; errors matching none
				// of them are only logged.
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
		}, true);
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
	
	private class listItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		}
	}

	private class pullToRefresh implements OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Reloads from page 1 with the same page size.
			getUserRecordList(GetData.UserRecordList(App.getInstance().getLoginBean().uid, pagesize, 1), 1);
		}

		/**
		 * Pull-up is enabled only when the count is a multiple of 15. So with 30 rows, 30 / 15 + 1
		 * requests page 3.
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Asks for the page after the rows already loaded.
			getUserRecordList(GetData.UserRecordList(App.getInstance().getLoginBean().uid, pagesize, adapter.getCount()/ pagesize + 1), adapter.getCount()/ pagesize + 1);
		}
	}
}
