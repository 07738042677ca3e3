/*
 * Handles member login. The username and password fields are filled from the user info kept by
 * App, and the login button sends the credentials as a form POST once both FormEditText fields
 * pass their validators. A verified reply whose first data row has a non-empty username and status
 * 1 does several things: it sends a local broadcast, stores or clears the saved credentials
 * according to the checkbox, records the LoginBean in App, requests the shopping cart and closes
 * the screen. A non-empty cart reply is stored in App.shopCar and triggers a second local
 * broadcast.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.LoginBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.ShopCar2Bean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.page4.ActivityFindPwd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class ActivityLogin extends Activity implements View.OnClickListener {

	private FormEditText username;
	private FormEditText pwd;
	private CheckBox remember;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_login);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.page_vip);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.find_pwd).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		username = (FormEditText) findViewById(R.id.username);
		pwd = (FormEditText) findViewById(R.id.pwd);
		remember = (CheckBox) findViewById(R.id.remember);
		// Index 0 is read as the username and index 1 as the password. The checkbox starts ticked
		// whatever was stored.
		String[] user_info = App.getInstance().getUserInfo();
		username.setText(user_info[0]);
		pwd.setText(user_info[1]);
		remember.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.find_pwd:
			startActivity(new Intent(ActivityLogin.this,
					FindPwdFunctionAltDloag.class));
			break;
		case R.id.register:
			startActivity(new Intent(ActivityLogin.this,
					ActivityRegister.class));
			break;
		case R.id.login:
			FormEditText username = (FormEditText) findViewById(R.id.username);
			FormEditText pwd = (FormEditText) findViewById(R.id.pwd);
			if (username.testValidity() && pwd.testValidity()) {
				// The username is trimmed before sending, while the password is sent exactly as
				// typed.
				LoginData(GetData.UserLogin(), username.getText().toString()
						.trim(), pwd.getText().toString());
			}
			break;
		}
	}

	private void LoginData(String JSONDataUrl, final String name, final String password) {
		// Each login press puts a new dialog in this field, and either callback cancels it.
		dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading));
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.POST, JSONDataUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {

							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);

							if (msgBean.verification) {
								// Only the first object of the data array is read, both for the
								// checks here and for the LoginBean below.
								JSONObject jsonObject = new JSONArray(
										msgBean.data).getJSONObject(0);
								// An empty username counts as a failed login, and the code goes
								// straight to the message toast.
								if (!jsonObject.getString("username").equals("")) {
									LoginBean loginBean = FastJsonUtils
											.getSingleBean(new JSONArray(
													msgBean.data)
													.getJSONObject(0)
													.toString(),
													LoginBean.class);
									// 登陆成功后，发广播
									if (loginBean.status == 1) {
										// Sent only when status is exactly 1. Other status values
										// skip saving, the cart fetch and finish(), and the screen
										// stays open.
										Intent intent = new Intent(
												"com.fenvatro.vip.receive");
										intent.putExtra("state", 1);
										LocalBroadcastManager.getInstance(
												ActivityLogin.this)
												.sendBroadcast(intent);
										// Ticked saves the trimmed name and the raw password.
										// Unticked overwrites any stored pair with two empty
										// strings.
										if (remember.isChecked()) {
											App.getInstance()
													.saveUser(
															username.getText()
																	.toString()
																	.trim(),
															pwd.getText()
																	.toString());
										} else {
											App.getInstance().saveUser("", "");
										}
										App.getInstance().setUser(loginBean);
										// Nothing here cancels the cart request, so its reply is
										// handled after finish() has closed the screen.
										getcarlist();
										finish();
									}
								}
								// The server's msg is shown for every verified reply, whether or
								// not the login branch ran.
								App.getInstance().Toast(
										jsonObject.getString("msg"));
							}
						} catch (Exception e) {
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
				// Sent as the POST body. name and password are the values captured when the login
				// button was pressed.
				return GetData.form("username", name, "password", password);
			}
		};

		requestQueue.add(request);
	}

	/**
	 * Fetches the cart for the user who just logged in. No error listener is passed, so failures
	 * are not reported to the user.
	 */
	private void getcarlist() {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET,
				GetData.getcartlist(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								App.getInstance().shopCar = FastJsonUtils
										.getBeanList(msgBean.data,
												ShopCar2Bean.class);
								// An empty or null list is still stored in App.shopCar. Only a
								// non-empty cart sends the broadcast.
								if (App.getInstance().shopCar != null
										&& App.getInstance().shopCar.size() > 0) {
									Intent intent = new Intent(
											"com.fenvatro.float");
									intent.putExtra("state", 1);
									LocalBroadcastManager.getInstance(
											ActivityLogin.this).sendBroadcast(
											intent);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, null, true);
		queue.add(request);
	}

}
