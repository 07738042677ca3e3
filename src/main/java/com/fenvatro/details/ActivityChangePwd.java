/*
 * Lets the signed-in user change their password. The submit handler checks locally that all three
 * fields are filled and that the new and confirm entries match, then changePwd posts the old and
 * new password to the address from GetData.UserModfiypwd. A verified response with a nonzero total
 * clears the stored user and opens the login screen, while a zero total shows the server's error
 * text. A progress dialog covers the request and is cancelled by whichever Volley listener runs.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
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

import java.util.Map;

/**
 * 修改密码
 */
public class ActivityChangePwd extends Activity implements View.OnClickListener {
	private EditText old_pwd;// 旧密码
	private EditText new_pwd;// 新密码
	private EditText commit_pwd;// 确认密码
	/**
	 * Created anew for each submission in changePwd and cancelled by the success or error listener
	 * of that request.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		initView();
		// Clearing focus from the confirm field and requesting it on the old-password field puts
		// the cursor on the first field when the screen opens.
		commit_pwd.clearFocus();
		old_pwd.requestFocus();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.change_pwd);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		commit_pwd = (EditText) findViewById(R.id.commit_pwd);
		findViewById(R.id.commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.commit:
			// Any empty field stops the submit with a toast before the match check. Text is not
			// trimmed, so "abc " and "abc" count as different and fail the match below.
			if (TextUtils.isEmpty(old_pwd.getText().toString())
					|| TextUtils.isEmpty(new_pwd.getText().toString())
					|| TextUtils
							.isEmpty(commit_pwd.getText().toString())) {
				App.getInstance().Toast(R.string.nodata);
				return;
			}
			if (!new_pwd.getText().toString()
					.equals(commit_pwd.getText().toString())) {
				App.getInstance().Toast("请确认密码是否相同");
				return;
			}
			// The passwords are sent in the body of a POST request, not in its address.
			changePwd(GetData.UserModfiypwd());
			break;
		}

	}

	/**
	 * 提交修改密码
	 * 
	 * @param JSONDataUrl
	 */
	private void changePwd(String JSONDataUrl) {
		dialog = ProgressDialog.show(ActivityChangePwd.this, null, getResources()
				.getString(R.string.loading));// 开启加载进度条
		RequestQueue rq = App.getInstance().getRequestQueue();
		// The field text is captured when the user submits, so getParams sends these values even
		// if the user edits the fields while the request is pending.
		final String oldpwd = old_pwd.getText().toString(), newpwd = new_pwd.getText().toString();
		StringRequest request = new StringRequest(Method.POST, JSONDataUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							MsgBean userBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							// An unverified response shows no message and only closes the dialog.
							// A verified one with total 0 means the change was refused, and the
							// server's error text is shown.
							if (userBean.verification
									) {
								if (userBean.total==0) {
									App.getInstance().Toast(userBean.error);
								} else {
									App.getInstance().Toast("修改成功，请重新登录");
									// Clearing the stored user before opening the login screen
									// makes the user sign in again with the new password.
									App.getInstance().setUser(null);
									Intent intent = new Intent();
									intent.setClass(ActivityChangePwd.this, ActivityLogin.class);
									startActivity(intent);
									finish();
								}
							}
						} catch (Exception e) {
							// A parse failure is printed and then falls through, so the dialog
							// below is still closed.
							e.printStackTrace();
						}
						if (dialog.isShowing() && dialog != null) {
							dialog.cancel();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing() && dialog != null) {
							dialog.cancel();
						}
						// Timeouts, server failures and network failures each get their own toast,
						// checked in that order; any other error is only logged.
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
				}, false) {
			@Override
			protected Map<String, String> getParams() {
				// Supplies the form fields oldpwd and newpwd that Volley encodes into the POST
				// body.
				return GetData.form("oldpwd", oldpwd, "newpwd", newpwd);
			}
		};
		rq.add(request);// 加入请求队列
	}
}
