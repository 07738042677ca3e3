/*
 * Lists help articles page by page: the first page of pagesize items loads in onCreate behind a
 * progress dialog, and each pull from the end requests the next page. Every reply is parsed into
 * ArticleBean rows and passed to the adapter with a page number derived from how many rows it
 * already holds. Pulling is then switched off once a page comes back short. Tapping a row opens
 * the article's detail screen with its aid and name.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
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
import com.fenvatro.adapter.ArticleAdapter;
import com.fenvatro.bean.ArticleBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ActivityHelp extends Activity implements OnClickListener {

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private ArticleAdapter adapter;
	private List<ArticleBean> listBeans;
	/**
	 * Used in each request and also to derive the next page number and whether more pages may
	 * exist.
	 */
	private int pagesize = 10;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_help);
		initView();
		// The dialog exists only for this first load; later pull-up loads run without one, and the
		// callbacks cancel it only if it is still showing.
		dialog = ProgressDialog.show(ActivityHelp.this, null, getResources().getString(R.string.loading));
		// The first argument is fixed at 2 for every request from this screen, and page numbers
		// start at 1.
		getArticleList(GetData.articleList(2, pagesize, 1));
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.cherry_help);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.setMode(Mode.PULL_FROM_END);
		pullToRefreshListView.setOnRefreshListener(new pullToRefresh());
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new ArticleAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new listItemClickListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private void getArticleList(String url) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, url, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				App.getInstance().Log.d(result);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(result, MsgBean.class);
					if (msgBean.verification) {
						listBeans = FastJsonUtils.getBeanList(msgBean.data, ArticleBean.class);
						// The second argument is the page this data belongs to, computed from the
						// rows already shown: with 20 rows and pagesize 10 it is 20 / 10 + 1 = 3.
						adapter.notifyDataSetChanged(listBeans, adapter.getCount() / pagesize + 1);
						// An empty verified page leaves the list as it was and only shows a "no
						// data" toast.
						if (listBeans.size() == 0) {
							App.getInstance().Toast(R.string.nodatas);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (dialog != null && dialog.isShowing())
					dialog.cancel();
				pullToRefreshListView.onRefreshComplete();
				// An exact multiple of pagesize means more pages may follow, so pulling stays on;
				// 23 rows give 23 % 10 = 3 and disable it, while an empty adapter gives 0 and
				// keeps it enabled.
				pullToRefreshListView
						.setMode(adapter.getCount() % pagesize == 0 ? Mode.PULL_FROM_END : Mode.DISABLED);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null && dialog.isShowing())
					dialog.cancel();
				// Stops the pull animation so the user can retry by pulling again; the mode is
				// left unchanged on errors.
				pullToRefreshListView.onRefreshComplete();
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

	private class pullToRefresh implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Requests the page after the rows already loaded, using the same formula the response
			// handler passes to the adapter.
			getArticleList(GetData.articleList(2, pagesize, adapter.getCount() / pagesize + 1));
		}
	}

	private class listItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Intent intent = new Intent(ActivityHelp.this, ArticleDetailActivity.class);
			ArticleBean bean = (ArticleBean) adapterView.getItemAtPosition(position);
			intent.putExtra("aid", bean.aid);
			intent.putExtra("title", bean.name);
			startActivity(intent);
		}
	}
}
