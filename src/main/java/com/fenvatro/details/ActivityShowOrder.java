/*
 * Shows a form with a title, a text and a star rating. A submit click builds a GET URL from the
 * two intent extras and the three inputs, then queues it on the app's shared request queue. The
 * screen waits behind a progress dialog that both reply paths close.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

/**
 * 晒单: a title, a text and a rating of one goods ("goodsId") of a completed order ("shareId" is
 * the order id), posted through GetData.setOrderShare. Closes when the server accepts it.
 */
public class ActivityShowOrder extends Activity implements OnClickListener {

	private EditText title, content;
	private RatingBar ratingBar;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_order);
		((TextView) findViewById(R.id.title)).setText(R.string.share_order);
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		title = (EditText) findViewById(R.id.share_title);
		content = (EditText) findViewById(R.id.content);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
	}

	@Override
	public void onClick(View v) {
		// Only back and submit have this listener, so any click other than back submits.
		if (v.getId() == R.id.back) {
			finish();
			return;
		}
		// Kept in a field so that the reply callbacks, which run later, can cancel it.
		dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
		String url = GetData.setOrderShare(getIntent().getStringExtra("shareId"), getIntent().getStringExtra("goodsId"),
				title.getText().toString(), content.getText().toString(), ratingBar.getRating());
		App.getInstance().getRequestQueue().add(new StringRequest(Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String result) {
				dialog.cancel();
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(result, MsgBean.class);
					// Both flags must hold, verification true and total exactly 1, for the screen
					// to close. The server's error text is toasted either way, on success too.
					if (msgBean.verification && msgBean.total == 1)
						finish();
					App.getInstance().Toast(msgBean.error);
				} catch (Exception e) {
					// A reply that can't be parsed is only printed; the dialog is already gone and
					// the screen stays open.
					e.printStackTrace();
				}
			}
		}, error -> {
			dialog.cancel();
			// Checked in order: a timeout first, then a server problem, then no network. Anything
			// else is only logged.
			if (error instanceof TimeoutError)
				App.getInstance().Toast(R.string.linkTimeOut);
			else if (App.getInstance().isServerProblem(error))
				App.getInstance().Toast(R.string.linkServerDown);
			else if (App.getInstance().isNetworkProblem(error))
				App.getInstance().Toast(R.string.linkNoNetWork);
			else
				App.getInstance().Log.e(error);
		}, true));
	}
}
