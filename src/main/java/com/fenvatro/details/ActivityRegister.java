/*
 * Collects a phone number, SMS code, email and password to create an account. Tapping the code
 * button first asks getUserInfo whether the number is known; only when the returned user has no
 * username does getCode request an SMS code and start a 60-second countdown on the button.
 * Optional profile fields come back from ActivityMoreMsg through onActivityResult and are kept in
 * fields that the commit click passes, with the phone number as username, to GetData.UserRegister.
 * The password travels in the POST form, not the URL, and network failures on every request are
 * mapped to toasts.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.UserInfoBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.util.Map;

public class ActivityRegister extends Activity implements OnClickListener {
	private EditText phone_num, msg_code, email, pwd, pwd_config;
	private TextView getCode;
	/**
	 * The profile strings stay null and sex stays 0 until ActivityMoreMsg returns a user.
	 */
	private String usernameStr, pwdStr, pwd_configStr, emailStr, realnameStr,
			qqStr, idcardStr, birthtimeStr, linkaddressStr, industryStr;
	private int sex;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		pwd_config.clearFocus();
		// Focus is moved from the last field to the phone field so the form starts at the top.
		phone_num.requestFocus();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.register_btn);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		TextView more_msg = (TextView) findViewById(R.id.more_msg);
		more_msg.setOnClickListener(this);
		SpannableString ss = new SpannableString(getResources().getString(
				R.string.more_msg));
		// The first eleven characters of more_msg are grey and the rest red; the string must be at
		// least eleven characters long or setSpan throws.
		ss.setSpan(new ForegroundColorSpan(0xff646464), 0, 11,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(0xffe00300), 11, getResources()
				.getString(R.string.more_msg).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		more_msg.setText(ss);
		findViewById(R.id.commit).setOnClickListener(this);
		phone_num = (EditText) findViewById(R.id.phone_num);
		msg_code = (EditText) findViewById(R.id.msg_code);
		email = (EditText) findViewById(R.id.email);
		pwd = (EditText) findViewById(R.id.pwd);
		pwd_config = (EditText) findViewById(R.id.pwd_config);
		getCode = (TextView) findViewById(R.id.getCode);
		getCode.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 100 matches the startActivityForResult call in onClick.
		switch (requestCode) {
		case 100:
			if (data != null) {
				UserInfoBean user = (UserInfoBean) data
						.getSerializableExtra("user");
				if (user != null) {
					realnameStr = user.realname;
					qqStr = user.qq;
					idcardStr = user.idcard;
					birthtimeStr = user.birthtime;
					linkaddressStr = user.linkaddress;
					industryStr = user.industry;
					sex = user.sex;
					// Only a non-null user reaches break and the super call; a missing intent or
					// user returns early and leaves the stored profile values unchanged.
					break;
				}
			}
			return;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.commit:
			// The length check runs on the untrimmed text, so spaces count toward the eleven
			// characters and trim is applied only afterwards.
			if (phone_num.getText().toString().length() != 11)
				Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
			else {
				usernameStr = phone_num.getText().toString().trim();
				if (TextUtils.isEmpty(msg_code.getText().toString())) {
					App.getInstance().Toast("请输入验证码");
					break;
				} else {
					msg_code.setBackgroundColor(Color.BLACK);
					msg_code.setClickable(true);
				}
				// The confirmation must match the password exactly, case and spaces included.
				if (!pwd_config.getText().toString()
						.equals(pwd.getText().toString())) {
					Toast.makeText(this, "两次密码输入不一样，请检查", Toast.LENGTH_SHORT)
							.show();
					break;
				} else {
					pwdStr = pwd.getText().toString();
					emailStr = email.getText().toString();
					pwd_configStr = pwd_config.getText().toString();
					// 密码随POST的表单提交，不放在网址里
					RegisterData(GetData.UserRegister(usernameStr, null,
							emailStr, realnameStr, usernameStr, qqStr, idcardStr,
							birthtimeStr, linkaddressStr, industryStr, sex,
							msg_code.getText().toString()));
				}
			}
			break;
		case R.id.getCode:
			if (phone_num.getText().toString().length() != 11)
				Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
			else
				getUserInfo(GetData.getUserInfo(phone_num.getText().toString()));
			break;
		case R.id.more_msg:
			startActivityForResult(new Intent(this, ActivityMoreMsg.class), 100);
			break;
		default:
			break;
		}
	}

	/**
	 * 注册
	 * 
	 * @param JSONDataUrl
	 */
	private void RegisterData(String JSONDataUrl) {
		dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading));
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(StringRequest.Method.POST,
				JSONDataUrl, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						MsgBean msgBean;
						try {
							msgBean = FastJsonUtils.getSingleBean(response,
									MsgBean.class);
							// The screen closes only when verification is set and total is above
							// zero.
							if (msgBean.verification) {
								// 操作成功
								if (msgBean.total > 0)
									finish();
							}
							// the server's text is shown in every case, also for a reply with verification false
							App.getInstance().Toast(msgBean.error);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
					}
				}, new ErrorListener() {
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
				}, false) {
			@Override
			protected Map<String, String> getParams() {
				// getParams runs when the request is sent and reads pwdStr then, so the password
				// set just before the call is the one posted.
				return GetData.form("pwd", pwdStr);
			}
		};
		requestQueue.add(request);
	}

	private myCount count;

	/**
	 * 获取验证码
	 * 
	 * @param JosnUrl
	 */
	private void getCode(String JosnUrl) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(JosnUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						MsgBean msgBean;
						try {
							msgBean = FastJsonUtils.getSingleBean(response,
									MsgBean.class);
							// After a verified reply the button is disabled and a 60000 ms
							// countdown ticking every 10 ms starts; setEnabled(false) is what
							// blocks further taps until onFinish.
							if (msgBean.verification) {
								getCode.setEnabled(false);
								getCode.setClickable(false);
								count = new myCount(60000, 10);
								count.start();
								getCode.setClickable(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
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

	private boolean isRegist;
	private UserInfoBean userInfo;

	/**
	 * 验证手机号码是否注册
	 * 
	 * @param JosnUrl
	 */
	public void getUserInfo(String JosnUrl) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(JosnUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						MsgBean msgBean;
						try {
							msgBean = FastJsonUtils.getSingleBean(response,
									MsgBean.class);
							if (msgBean.verification) {
								// The first bean in data is used; an empty list throws and is
								// caught, showing no toast.
								userInfo = FastJsonUtils
										.getBeanList(msgBean.data,
												UserInfoBean.class).get(0);
								// A null username is taken to mean the number is free, so only
								// then is an SMS code requested; otherwise the already-registered
								// toast is shown.
								isRegist = userInfo.username == null;
								if (!isRegist) {
									App.getInstance().Toast("该用户已经注册");
								} else {
									getCode(GetData
											.registercode(phone_num.getText()
													.toString()));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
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

	/**
	 * Drives the code button while a code is pending: it shows seconds left and restores the label
	 * when time runs out.
	 */
	class myCount extends CountDownTimer {

		public myCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 时间完毕函数

			getCode.setText(getString(R.string.msg_get_code));
			// Re-enabling here is what lets the user ask for a new code after the 60 seconds.
			getCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 时间减少函数
			getCode.setText("(" + millisUntilFinished / 1000 + "s)");
		}
	}
}
