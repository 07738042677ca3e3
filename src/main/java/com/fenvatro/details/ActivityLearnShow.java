/*
 * Lists the learning entries tied to one order, whose id arrives as the ordersid intent extra.
 * Each time the activity resumes, it builds the list URL from that id and queues a GET through the
 * shared Volley queue. The reply is unpacked from a MsgBean envelope into LearnBean items. An
 * empty list shows the no_learn text and hides the ListView, and otherwise a new LearnAdaper is
 * set on the list.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.LearnAdaper;
import com.fenvatro.bean.LearnBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.util.List;

public class ActivityLearnShow extends Activity implements View.OnClickListener {
	private TextView title, back, no_learn;
	private ImageView learn_image;
	private ListView listView;
	private LearnAdaper adapter;
	/**
	 * Overwritten in onCreate by the intent extra, which is null when the caller did not put one.
	 */
	private String ordersid = "";
	private List<LearnBean> learnBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lean_list);
		ordersid = getIntent().getStringExtra("ordersid");
		init();
	}

	private void init() {
		back = (TextView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.learn_title);
		listView = (ListView) findViewById(R.id.learn_list);
		no_learn = (TextView) findViewById(R.id.no_learn);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Started from onResume, so the list is fetched again on every return to this screen, not
		// only on first start.
		new Thread() {

			@Override
			public void run() {
				learnList(GetData.LearnList(ordersid));
			}

		}.start();
	}

	private void learnList(String JSONDataUrl) {

		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {

							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							// A reply with verification false changes nothing, and both views stay
							// as the layout set them.
							if (msgBean.verification) {
								learnBean = FastJsonUtils.getBeanList(
										msgBean.data, LearnBean.class);
								if (learnBean.isEmpty()) {
									no_learn.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								} else {
									no_learn.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									// Each successful fetch builds a new adapter from the new list
									// and replaces the previous one.
									adapter = new LearnAdaper(
											ActivityLearnShow.this, learnBean);
									listView.setAdapter(adapter);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Same order of checks as the other screens: timeout, server, network, and
						// then logging for anything else.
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

		requestQueue.add(request);

	}
}
