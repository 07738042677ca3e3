/*
 * Lists the user's favourite goods in pages, with an edit mode for selecting and deleting entries
 * and a tap-through to goods details. Loading starts by triggering the pull-to-refresh from code,
 * so the first page comes from the same listener as a manual pull. Pull-down always fetches page
 * 1, and pull-up fetches the next page derived from the adapter count. getCollectList parses each
 * response into CollectBean items and hands them to CollectAdapter. The adapter also holds the
 * edit and selection state driven by the checkbox and by the select-all and delete buttons. Coming
 * back from the details screen reloads the list.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
import com.fenvatro.adapter.CollectAdapter;
import com.fenvatro.bean.CollectBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MFavoritesActivity extends Activity implements View.OnClickListener {

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private CollectAdapter adapter;

	private LinearLayout cooect;

	/**
	 * With 10 per page, 20 loaded items make pull-up request page 20 / 10 + 1 = 3.
	 */
	private int pagesize = 10;

	/**
	 * Remembers whether the last select-all press selected everything, so the next press on the
	 * same button clears the selection instead.
	 */
	private boolean isSelect = false;

	/**
	 * Holds only the most recently fetched page, not every item the adapter shows.
	 */
	private List<CollectBean> listBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_favorites_list);
		initView();
		if (listBeans == null) {
			// setRefreshing starts the refresh through the listener registered in initView, which
			// issues the first request.
			pullToRefreshListView.setRefreshing();
		} else {
			adapter.notifyDataSetChanged(listBeans, adapter.getCount()
					/ pagesize + 1);
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.myfavorites);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		cooect = (LinearLayout) findViewById(R.id.cooect);
		// The checkbox toggles edit mode: it shows or hides the cooect bar holding select-all and
		// delete, and tells the adapter, which changes what an item tap does.
		CheckBox editor = (CheckBox) findViewById(R.id.editor);
		editor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					cooect.setVisibility(View.VISIBLE);
				} else {
					cooect.setVisibility(View.GONE);
				}
				adapter.setEdit(isChecked);
			}
		});
		editor.setOnClickListener(this);
		editor.setVisibility(View.VISIBLE);

		TextView select = (TextView) findViewById(R.id.select_all);
		select.setOnClickListener(this);
		TextView delete = (TextView) findViewById(R.id.delte);
		delete.setOnClickListener(this);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new pullToRefresh());
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new CollectAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new listItemClickListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the code used when opening goods details, so any return from that screen reloads
		// the list, whatever resultCode it carries.
		switch (requestCode) {
		case 100:
			pullToRefreshListView.setRefreshing();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getCollectList(String url, final int page) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						App.getInstance().Log.d(result);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									result, MsgBean.class);
							// Same envelope as elsewhere: verification marks success and data is
							// the JSON list of CollectBean.
							if (msgBean.verification) {
								listBeans = FastJsonUtils.getBeanList(
										msgBean.data, CollectBean.class);
								adapter.notifyDataSetChanged(listBeans, page);
								if (listBeans.size() == 0) {
									App.getInstance().Toast(R.string.nodatas);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This screen has no progress dialog; only the refresh header is cleared,
						// on success and on parse failure alike.
						pullToRefreshListView.onRefreshComplete();
						// a full last page means more pages may follow
						pullToRefreshListView
								.setMode(adapter.getCount() % pagesize == 0 ? PullToRefreshBase.Mode.BOTH
										: PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Ends the refresh before reporting the error, so the list is usable
						// again.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.select_all:
			// Alternates on each press: first press selects all, the second clears, the third
			// selects again.
			if (!isSelect) {
				adapter.SelectAll();
				isSelect = true;
			} else {
				adapter.NoSelectAll();
				isSelect = false;
			}
			break;
		case R.id.delte:
			// Deletion of whatever is currently selected is left entirely to the adapter.
			adapter.DeleteSelect();
			break;
		default:
			break;
		}

	}

	private class listItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (adapter.isEdit()) {
				// position counts the header row that PullToRefreshListView adds above the items,
				// so the adapter index is one less; the first item arrives as position 1.
				adapter.SelectChild(position - 1);
			} else {
				Intent intent = new Intent();
				// getItemAtPosition goes through the ListView's header-aware adapter, so the raw
				// position is correct here without subtracting one.
				CollectBean collect = (CollectBean) parent
						.getItemAtPosition(position);
				intent.setClass(MFavoritesActivity.this,
						GoodsDetailsActivity.class);
				intent.putExtra("goodsId", collect.goodsid);
				// Started for result with code 100 so that returning lands in onActivityResult and
				// triggers a reload.
				startActivityForResult(intent, 100);
			}
		}
	}

	private class pullToRefresh implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always restarts at page 1.
			getCollectList(GetData.CollectList(App.getInstance().getLoginBean().uid,
					pagesize, 1), 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up asks for the page after those already loaded.
			getCollectList(GetData.CollectList(App.getInstance().getLoginBean().uid,
					pagesize, adapter.getCount() / pagesize + 1), adapter.getCount() / pagesize + 1);
		}
	}

}
