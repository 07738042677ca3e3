/*
 * Collects a star rating and a text comment, then sends both to the server as one GET request
 * built by GetData.setComment, keyed by the "shareId" extra that the launching intent must carry.
 * A progress dialog is shown on submit, and both the success and the error callbacks cancel it.
 * The screen closes only when the reply reports verification and a total of 1.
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

/**
 * 评论
 * 
 */
public class ActivityEvaluate extends Activity implements OnClickListener {

	private EditText editText;
	private RatingBar ratingBar;
	/**
	 * Created anew on every submit and cancelled by whichever Volley callback runs.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.goods_rating);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		editText = (EditText) findViewById(R.id.content);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
	}

	/**
	 * 发表评论
	 */
	private void setComment(String url) {
		// Shown before the request is queued so the user sees progress until one of the callbacks
		// below cancels it.
		dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
		// Volley delivers the callbacks on the main thread, which is why they can touch views and finish the activity directly.
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, url, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(result, MsgBean.class);
					// Success needs both flags; e.g. verification true with total 0 keeps the
					// screen open but still shows the server's message below.
					if (msgBean.verification && msgBean.total == 1) {
						finish();
					}
					// Runs whether or not the activity was finished, so the server's error text is
					// toasted on success and failure alike.
					App.getInstance().Toast(msgBean.error);
				} catch (Exception e) {
					// A reply that cannot be parsed lands here, leaving the screen open with no
					// toast, though the dialog is still cancelled after.
					e.printStackTrace();
				}
				if (dialog != null && dialog.isShowing())
					dialog.cancel();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null && dialog.isShowing())
					dialog.cancel();
				// Tests run in order, so a timeout is reported before the server and network
				// checks; anything none of them match is only logged.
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
		case R.id.submit:
			// The rating is the RatingBar's float value, sent with the raw comment text; no
			// empty-text check is made before sending.
			setComment(GetData.setComment(getIntent().getStringExtra("shareId"), ratingBar.getRating(), editText
					.getText().toString()));
			break;
		}
	}

}
