/*
 * Shows a list of article titles for the id passed in the "classid" extra, with the "title" extra
 * as the header. Each resume fetches the first page over Volley and parses the reply into a
 * MsgBean. When that bean is verified, its data becomes ArticleTitleBean rows shown through a
 * fresh ActicleTitleAdapter. Tapping a row opens ArticleDetailActivity with that article's id and
 * name, and the back view closes the screen.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.content.Intent;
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
import com.fenvatro.adapter.ActicleTitleAdapter;
import com.fenvatro.bean.ArticleTitleBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.util.List;

//文章标题列表
public class ArticleTitle extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView back, title;
	private ListView arcticleTitle;
	private ActicleTitleAdapter adapter;
	private List<ArticleTitleBean> listBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_class_list);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not just once in onCreate, so the list reloads when the user
		// returns from a detail page; a missing "classid" extra becomes -1, and only page 1 with
		// 10 items is ever requested.
		getArticleList(GetData.articleList(
				getIntent().getIntExtra("classid", -1), 10, 1));
	}

	private void init() {
		back = (TextView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(getIntent().getStringExtra("title"));
		arcticleTitle = (ListView) findViewById(R.id.article_list);
		arcticleTitle.setOnItemClickListener(this);
	}

	/**
	 * The listeners run on the main thread, so
	 * they can touch the views directly.
	 */
	private void getArticleList(String url) {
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
							// When verification is false nothing changes: any earlier adapter
							// stays on screen and no message is shown. Any exception while
							// parsing, including reading a null bean, is caught and only printed.
							if (msgBean.verification) {
								listBeans = FastJsonUtils
										.getBeanList(msgBean.data,
												ArticleTitleBean.class);
								adapter = new ActicleTitleAdapter(
										ArticleTitle.this, listBeans);
								arcticleTitle.setAdapter(adapter);
								if (listBeans.size() == 0) {
									App.getInstance().Toast(R.string.nodatas);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The first test that matches picks the message; an error that matches
						// none of them is only logged.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ArticleTitleBean acticleBean = adapter.getItem(position);
		Intent intent = new Intent(this, ArticleDetailActivity.class);
		// The article id goes under the "aid" key that ArticleDetailActivity reads, its name under "title".
		intent.putExtra("aid", acticleBean.aid);
		intent.putExtra("title", acticleBean.name);
		startActivity(intent);
	}
}
