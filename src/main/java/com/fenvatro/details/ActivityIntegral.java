/*
 * Transfers points to another user. The recipient, the amount and the payment password are read
 * from three fields and sent as one POST request to GetData.PaySend, the password in its body. A request goes out only
 * when all three fields are filled. A verified reply closes the screen with a success toast;
 * otherwise the server's error text is shown. A separate button opens FindPwdFunctionAltDloag.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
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

import java.util.Map;

public class ActivityIntegral extends Activity implements OnClickListener {

	/**
	 * Recipient, amount and payment password inputs, read only when the commit button is pressed.
	 */
	private EditText giveuser, beannum, userpaypwd;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		initView();
		// Moves the initial focus from the password field to the recipient field.
		userpaypwd.clearFocus();
		giveuser.requestFocus();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.vip_item08);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.find_pwd).setOnClickListener(this);
		findViewById(R.id.userpaypwd).setOnClickListener(this);
		findViewById(R.id.commit_to).setOnClickListener(this);
		giveuser = (EditText) findViewById(R.id.giveuser);
		beannum = (EditText) findViewById(R.id.beannum);
		userpaypwd = (EditText) findViewById(R.id.userpaypwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.find_pwd:
			startActivity(new Intent(this, FindPwdFunctionAltDloag.class));
			break;
		case R.id.commit_to:
			// All three fields must be non-empty; otherwise a toast asks for complete input and no
			// request is sent.
			if (!TextUtils.isEmpty(giveuser.getText().toString()) && !TextUtils.isEmpty(beannum.getText().toString())
					&& !TextUtils.isEmpty(userpaypwd.getText().toString())) {
				// The amount text goes through Integer.parseInt, so it must be a whole number
				// within int range, e.g. "50".
				getPaySend(GetData.PaySend(giveuser.getText().toString(), Integer.parseInt(beannum.getText()
						.toString())));
			} else {
				App.getInstance().Toast("请输入完整信息");
			}

			break;
		}
	}

	public void getPaySend(String url) {
		// The progress dialog blocks a second commit until one of the listeners below cancels it.
		dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
		// Volley delivers both callbacks on the main thread.
		RequestQueue queue = App.getInstance().getRequestQueue();
		final String paypwd = userpaypwd.getText().toString();
		StringRequest request = new StringRequest(Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String result) {
				App.getInstance().Log.d(result);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(result, MsgBean.class);
					// Only the verification flag decides success here; no total count is checked.
					if (msgBean.verification) {
						finish();
						App.getInstance().Toast("积分转赠成功");
					} else {
						App.getInstance().Toast(msgBean.error);
					}
				} catch (Exception e) {
					// A reply that cannot be parsed ends here, leaving the screen open with no
					// message.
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
				// Error tests run in order: timeout first, then server, then network problems;
				// errors none of them match are only logged.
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
		}, false) {
			@Override
			protected Map<String, String> getParams() {
				return GetData.form("paypwd", paypwd);
			}
		};
		queue.add(request);
	}
}
