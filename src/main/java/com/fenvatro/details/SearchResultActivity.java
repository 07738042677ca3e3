/*
 * Lists goods matching a search string or a class id taken from the intent, fetched page by page
 * over Volley into a SearchHistoryAdapter. initView reads the extras, sets up the pull-to-refresh
 * list and requests page 1. Pull-down reloads page 1 and pull-up asks for the page after the rows
 * already shown, both through getHistoryList. Tapping a row opens GoodsDetailsActivity with that
 * row's goods id.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.fenvatro.adapter.SearchHistoryAdapter;
import com.fenvatro.bean.GoodsListBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class SearchResultActivity extends Activity implements View.OnClickListener {

	private PullToRefreshListView mPullToRefreshListView;
	private ListView historyList;
	/**
	 * Rows per page; compared with the adapter count to tell whether another page may exist.
	 */
	private int page_size = 10;
	private SearchHistoryAdapter searchAdapter;
	private String search_title;
	/**
	 * Class filter from the "classId" extra; 0 when the extra is absent.
	 */
	private int classid;
	private ProgressDialog dialog;
	private List<GoodsListBean> searchGoods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		initView();

	}

	private void initView() {
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);

		String title = getIntent().getStringExtra("title");
		if (title == null) {
			((TextView) findViewById(R.id.title)).setText("商品");
		} else {
			((TextView) findViewById(R.id.title)).setText(title);
		}
		// A missing extra becomes an empty string, so search_title is never null when URLs and the
		// header text are built.
		search_title = getIntent().getStringExtra("serachStr") == null ? ""
				: getIntent().getStringExtra("serachStr");
		classid = getIntent().getIntExtra("classId", 0);
		// A non-zero class id hides the search bar layout; 0 shows it.
		if (classid!=0) {
			((LinearLayout)findViewById(R.id.search_lay)).setVisibility(View.GONE);
		}else{
			((LinearLayout)findViewById(R.id.search_lay)).setVisibility(View.VISIBLE);
		}
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.historyList);
		// Both pull directions start enabled; getHistoryList narrows this to pull-down only once a
		// short page arrives.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		historyList = mPullToRefreshListView.getRefreshableView();
		searchAdapter = new SearchHistoryAdapter(this);
		historyList.setAdapter(searchAdapter);
		historyList.setOnItemClickListener(itemClick);
		mPullToRefreshListView.setOnRefreshListener(new pullToRefresh());

		((TextView) findViewById(R.id.search_title)).setText("当前搜索："
				+ search_title);
		dialog = ProgressDialog.show(this, null, getResources().getString(
				R.string.loading));
		// Page 1 request with the current city, search text, class id, stored coordinates and
		// page_size; the dialog is cancelled in both callbacks.
		getHistoryList(GetData.goodsList(App.getInstance().getCity().cityid, 0,
				search_title, classid, 0, 0, 0, App.getInstance().geoLat,
				App.getInstance().geoLng, "", page_size, 1, 0), 1);
	}

	/**
	 * Fetches one page from JSONDataUrl; page tells the adapter which page the rows belong to.
	 * Parse failures and a false verification leave the list unchanged, apart from ending the
	 * refresh indicator.
	 */
	private void getHistoryList(String JSONDataUrl, final int page) {
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET,
				JSONDataUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String jsonString) {
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									jsonString, MsgBean.class);
							if (msgBean.verification) {
								mPullToRefreshListView.onRefreshComplete();
								searchGoods = FastJsonUtils.getBeanList(
										msgBean.data, GoodsListBean.class);
								// The page asked for: page 1 replaces the rows, later pages append.
								searchAdapter.notifyDataSetChanged(searchGoods, page);
								if (searchGoods.size() == 0) {
									App.getInstance().Toast(R.string.nodatas);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						mPullToRefreshListView.onRefreshComplete();
						// A full last page keeps pull-up available: 20 rows with page_size 10
						// gives BOTH, 15 rows gives pull-down only.
						mPullToRefreshListView
								.setMode(searchAdapter.getCount() % page_size == 0 ? PullToRefreshBase.Mode.BOTH
										: PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						mPullToRefreshListView.onRefreshComplete();
						// Chooses a toast by error kind; an error matching no branch is only
						// logged.
						if (error instanceof TimeoutError) {
							App.getInstance().Toast(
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
							App.getInstance()
									.Toast(App.getInstance().handleServerError(
											error));
						} else {
							App.getInstance().Log.e(error);
						}
					}
				}, true);
		requestQueue.add(request);
	}

	private class pullToRefresh implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getHistoryList(GetData.goodsList(App.getInstance().getCity().cityid, 0,
					search_title, classid, 0, 0, 0, App.getInstance().geoLat,
					App.getInstance().geoLng, "", page_size, 1, 0), 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Next page number from the current row count, e.g. 20 rows gives page 3; the same
			// number goes into the URL and to getHistoryList.
			getHistoryList(GetData.goodsList(App.getInstance().getCity().cityid, 0,
					search_title, classid, 0, 0, 0, App.getInstance().geoLat,
					App.getInstance().geoLng, "", page_size, searchAdapter.getCount()
							/ page_size + 1, 0), searchAdapter.getCount() / page_size + 1);
		}

	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The tapped row's goods id is passed to the details screen under "goodsId".
			GoodsListBean bean = (GoodsListBean) parent
					.getItemAtPosition(position);
			intent.setClass(SearchResultActivity.this,
					GoodsDetailsActivity.class);
			intent.putExtra("goodsId", bean.id);
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}

}
