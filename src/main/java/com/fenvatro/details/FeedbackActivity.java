/*
 * A feedback form that sends a title, message, name, phone and email for the logged-in user. A tap
 * on submit first checks login, then empty fields, then each field's own validation, then an
 * 11-character phone and an email pattern. The request is sent only if all of these pass. The
 * screen waits for the reply behind a progress dialog, then sets result 100 and closes; a failed
 * send keeps the form. Its toasts use the application context.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	private FormEditText title, realname, mobile, email, message;
	private Handler handler = new Handler();
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_feedback);
		initView();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("意见反馈");
		title = (FormEditText) findViewById(R.id.feed_title);
		realname = (FormEditText) findViewById(R.id.username);
		mobile = (FormEditText) findViewById(R.id.phone);
		email = (FormEditText) findViewById(R.id.email);
		message = (FormEditText) findViewById(R.id.content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// A user who is not logged in is sent to the login screen, and nothing is submitted.
			if (App.getInstance().getLoginBean() == null) {
				startActivity(new Intent(this, ActivityLogin.class));
			} else {
				// All five fields must be non-empty; any empty one stops the submit with one
				// message.
				if (TextUtils.isEmpty(title.getText().toString())
						|| TextUtils.isEmpty(message.getText().toString())
						|| TextUtils.isEmpty(realname.getText().toString())
						|| TextUtils.isEmpty(mobile.getText().toString())
						|| TextUtils.isEmpty(email.getText().toString())) {
					App.getInstance().Toast(R.string.nodata);
					return;
				}
				// The && chain stops at the first field that fails its validity test, so the
				// fields after it are not checked in that pass.
				if (title.testValidity() && message.testValidity()
						&& realname.testValidity() && mobile.testValidity()
						&& email.testValidity()) {
					// Only the length is checked here: the phone must be exactly 11 characters.
					if (mobile.getText().toString().length()!=11) {
						Toast.makeText(getApplication(), "电话号码输入不正确", Toast.LENGTH_SHORT).show();
						return;
					}
					// String.matches needs the whole text to fit the pattern: a local part of
					// allowed characters, with dots only between runs, then an @, then one or more
					// dot-ended labels and a final label.
					if (!email.getText().toString().matches("^[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?")) {
						Toast.makeText(getApplication(), "邮箱输入不正确", Toast.LENGTH_SHORT).show();
						return;
					}
					dialog = ProgressDialog.show(this, null, getResources()
							.getString(R.string.loading));
					getAdvice(GetData.FeedBack(App.getInstance().getLoginBean().uid,
							title.getText().toString(), message.getText().toString(),realname.getText().toString(),mobile.getText().toString(),email.getText().toString()));
					// The screen waits behind the dialog for the reply: whichever callback runs
					// cancels it, and the reply sets result 100 and finishes.
				}
			}
			break;
		}
	}

	private void getAdvice(String url) {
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
							// A verified reply shows the text from the bean's error field as a
							// short toast; an unverified reply
							// shows nothing.
							if (msgBean.verification) {
								Toast.makeText(getApplication(),
										msgBean.error, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						setResult(100);
						finish();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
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
}
