/*
 * Lets the user pick a search keyword from three sources and opens SearchResultActivity with it
 * under the extra "serachStr". On creation a GET request fills a grid of popular keywords. Tapping
 * the search field hides that grid and shows a history list read from DBManager, which is then
 * refiltered as the text changes. Typed searches are saved to history before launching, while taps
 * on popular or history entries launch directly. The history adapter stays null until the field is
 * first tapped.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.HistoryAdapter;
import com.fenvatro.adapter.SearchPopularAdapter;
import com.fenvatro.bean.KeyWordBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.data.DBManager;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.util.List;

public class ActivitySearch extends Activity implements View.OnClickListener {

	private Button searchBtn;
	private ListView historyList;
	private GridView populaar_search;
	private HistoryAdapter historyAdapter;
	private SearchPopularAdapter searchAdapter;
	private EditText searchEt;
	private List<KeyWordBean> keyWordBeans;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
	}

	private void initView() {
		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		// The request is fired before the grid and its adapter are set up. Volley delivers the
		// response later on the main thread, after initView has finished, so searchAdapter exists
		// by the time onResponse uses it.
		getPopularList(GetData.keyWord("", 0));

		populaar_search = (GridView) findViewById(R.id.populaar_search);

		searchEt = (EditText) findViewById(R.id.searchEt);
		searchEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				findViewById(R.id.popular_lay).setVisibility(View.GONE);

				// Inflating replaces the stub in the hierarchy, so findViewById returns null on
				// later taps. The list, its click listener and its footer are therefore set up
				// only once, and later taps reuse historyList.
				ViewStub stub = (ViewStub) findViewById(R.id.stub);
				if (stub != null) {
					stub.inflate();
					historyList = (ListView) findViewById(R.id.historyList);
					historyList.setOnItemClickListener(onItemClick);
					View footer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.history_clear, null);
					// The footer is added before setAdapter, as older platform versions require.
					historyList.addFooterView(footer);
				}

				// A new adapter is built on each tap and loaded with the full, unfiltered history,
				// discarding any filter from earlier typing.
				historyAdapter = new HistoryAdapter(ActivitySearch.this);
				historyList.setAdapter(historyAdapter);
				historyAdapter.notifyDataSetChanged(DBManager.getHistorys(ActivitySearch.this));
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// the history list only exists once the search field has been clicked
				if (historyAdapter != null) {
					historyAdapter.notifyDataSetChanged(DBManager.getHistorys(ActivitySearch.this, s.toString()));
				}
			}
		});

		searchAdapter = new SearchPopularAdapter(this);
		populaar_search.setAdapter(searchAdapter);
		populaar_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ActivitySearch.this, SearchResultActivity.class);
				// Popular items are KeyWordBean objects, and only their keyword field is passed
				// on.
				intent.putExtra("serachStr", ((KeyWordBean) searchAdapter.getItem(position)).keyword);
				startActivity(intent);
			}
		});
		((TextView) findViewById(R.id.title)).setText(R.string.search);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

			// getCount includes the footer, so the last position is the clear-history row. With 3
			// saved entries the count is 4, and position 3 clears the history and reloads the now
			// empty list.
			if (position == historyList.getCount() - 1) {
				DBManager.deleteHistory(ActivitySearch.this);
				historyAdapter.notifyDataSetChanged(DBManager.getHistorys(ActivitySearch.this));
			} else {
				Intent intent = new Intent();
				intent.setClass(ActivitySearch.this, SearchResultActivity.class);
				intent.putExtra("serachStr", historyAdapter.getItem(position).toString());
				startActivity(intent);
			}
		}
	};

	/**
	 * A progress dialog is shown for the call and closed on both success and error paths.
	 */
	private void getPopularList(String JSONDataUrl) {
		// Kept in a field so that both callbacks can close it.
		dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, JSONDataUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					MsgBean bean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					// Only a response with the verification flag set replaces the grid's data. A
					// false flag or a parse exception leaves the grid as it was and just closes
					// the dialog.
					if (bean.verification) {
						keyWordBeans = FastJsonUtils.getBeanList(bean.data, KeyWordBean.class);
						searchAdapter.notifyDataSetChanged(keyWordBeans);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				// The first matching check picks the toast, in the order timeout, server, network;
				// any other error is only logged.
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
		case R.id.searchBtn:
			// An empty field shows a prompt instead of searching. Otherwise the text is saved to
			// history first, so it appears in the list when the user returns.
			if (searchEt.getText() != null && searchEt.getText().toString().equals("")) {
				Toast.makeText(getApplication(), "请填写查询条件", Toast.LENGTH_SHORT).show();
			} else {
				DBManager.addHistory(this, searchEt.getText().toString());
				Intent intent = new Intent();
				intent.setClass(ActivitySearch.this, SearchResultActivity.class);
				intent.putExtra("serachStr", searchEt.getText().toString());
				startActivity(intent);
			}
			break;
		case R.id.back:
			finish();
			break;
		}
	}
}
