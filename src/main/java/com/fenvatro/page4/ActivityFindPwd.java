/*
 * Runs password recovery in one of two modes, chosen by the intent extra "type": 1 for email
 * (username plus security email) and 2 for SMS (phone plus code). In email mode the find button
 * validates the form, checks that the two passwords match, and posts the reset at once. In SMS
 * mode, get_code requests a code for an 11-digit phone, starts a 60-second countdown and stores
 * the parsed CodeBean. A find click then switches the layout to the password step through code().
 * find_2 checks the passwords, fetches the user record for the saved phone, and posts the reset
 * with that record's username and email plus the typed code. A reset reply with total equal to 1
 * closes the screen.
 */
package com.fenvatro.page4;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.CodeBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.UserInfoBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import org.json.JSONArray;

import java.util.Map;

public class ActivityFindPwd extends Activity implements OnClickListener {
	ProgressDialog dialog;
	FormEditText username, email, pwd, pwd2;
	private EditText phoneNum, msgCode;
	private TextView getCode, findpaw, findpaw2, name, ems;
	/**
	 * Countdown on the get_code button; a new one is created for each successful code request.
	 */
	private myCount count;
	/**
	 * Set only by a successful code response; an SMS-mode find click is refused while it is null.
	 */
	private CodeBean codeBeans;
	// 是否采用EMS找回
	private boolean isEMSfind;
	private LinearLayout tPwd, tPwd2;
	/**
	 * Phone number captured when the code was requested; find_2 looks up the user by this value,
	 * not by the field's current text.
	 */
	private String userName;
	private UserInfoBean infoBean;
	private View pw, pw1;
	/**
	 * Values of the "type" intent extra that isShow switches on.
	 */
	private final int EMSfind = 1;
	private final int CMSfind = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		initView();
	}

	private void initView() {

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("找回密码");
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		findpaw = (TextView) findViewById(R.id.find);
		findpaw.setVisibility(View.VISIBLE);
		findpaw2 = (TextView) findViewById(R.id.find_2);
		findpaw2.setVisibility(View.GONE);
		findpaw.setOnClickListener(this);
		findpaw2.setOnClickListener(this);
		phoneNum = (EditText) findViewById(R.id.phone_num);
		msgCode = (EditText) findViewById(R.id.msg_code);
		getCode = (TextView) findViewById(R.id.get_code);
		username = (FormEditText) findViewById(R.id.username);
		email = (FormEditText) findViewById(R.id.email);
		pwd = (FormEditText) findViewById(R.id.pwd);
		pwd2 = (FormEditText) findViewById(R.id.pwd2);
		tPwd = (LinearLayout) findViewById(R.id.t_pwd);
		tPwd2 = (LinearLayout) findViewById(R.id.t_pwd2);
		name = (TextView) findViewById(R.id.name_phont);
		ems = (TextView) findViewById(R.id.ems_mcs);
		pw = findViewById(R.id.pw);
		pw1 = findViewById(R.id.pw1);
		getCode.setOnClickListener(this);

		// Must run after all the lookups above, because isShow changes the visibility of those
		// views.
		isShow();
	}

	// 改变页面
	private void code() {
		// Moves SMS mode to its second step: hides the phone and code inputs, shows the two
		// password rows, and swaps the find button for find_2. Nothing is sent to the server here.
		phoneNum.setVisibility(View.GONE);
		msgCode.setVisibility(View.GONE);
		getCode.setVisibility(View.GONE);
		pw.setVisibility(View.VISIBLE);
		pwd2.setVisibility(View.VISIBLE);
		tPwd.setVisibility(View.VISIBLE);
		tPwd2.setVisibility(View.VISIBLE);
		username.setVisibility(View.GONE);
		email.setVisibility(View.GONE);
		phoneNum.setVisibility(View.GONE);
		msgCode.setVisibility(View.GONE);
		getCode.setVisibility(View.GONE);
		ems.setVisibility(View.GONE);
		name.setVisibility(View.GONE);
		findpaw.setVisibility(View.GONE);
		findpaw2.setVisibility(View.VISIBLE);
		findViewById(R.id.v_name).setVisibility(View.GONE);
		findViewById(R.id.pw).setVisibility(View.GONE);
		findViewById(R.id.soft).setVisibility(View.GONE);
		findViewById(R.id.soft1).setVisibility(View.GONE);
	}

	private void isShow() {
		// A missing extra gives -1, which hits default: the layout stays as inflated and isEMSfind
		// stays false, so find follows the SMS path.
		switch (getIntent().getIntExtra("type", -1)) {
		case EMSfind:
			// 启用EMS找回密码
			phoneNum.setVisibility(View.GONE);
			msgCode.setVisibility(View.GONE);
			getCode.setVisibility(View.GONE);
			pw.setVisibility(View.VISIBLE);
			pwd2.setVisibility(View.VISIBLE);
			tPwd.setVisibility(View.VISIBLE);
			tPwd2.setVisibility(View.VISIBLE);
			username.setVisibility(View.VISIBLE);
			email.setVisibility(View.VISIBLE);
			findViewById(R.id.v_name).setVisibility(View.VISIBLE);
			findViewById(R.id.soft).setVisibility(View.VISIBLE);
			findViewById(R.id.soft1).setVisibility(View.VISIBLE);
			ems.setText("安全邮箱：");
			name.setText("用户名：");
			isEMSfind = true;
			break;
		case CMSfind:
			// CMS验证模块启用
			findViewById(R.id.soft).setVisibility(View.VISIBLE);
			findViewById(R.id.soft1).setVisibility(View.VISIBLE);
			username.setVisibility(View.GONE);
			email.setVisibility(View.GONE);
			tPwd.setVisibility(View.GONE);
			tPwd2.setVisibility(View.GONE);
			pw.setVisibility(View.GONE);
			pw1.setVisibility(View.GONE);
			phoneNum.setVisibility(View.VISIBLE);
			msgCode.setVisibility(View.VISIBLE);
			getCode.setVisibility(View.VISIBLE);
			findViewById(R.id.v_name).setVisibility(View.VISIBLE);
			ems.setText("短信验证码：");
			name.setText("手机号码：");
			isEMSfind = false;
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.get_code:
			// Only the length is checked; any 11 characters are accepted, for example
			// "12345678901".
			if (phoneNum.getText().toString().length() != 11) {
				Toast.makeText(ActivityFindPwd.this, "请输入11位手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				// The phone is saved before the request so later steps use the number the code was
				// sent to.
				userName = phoneNum.getText().toString();
				getCode(GetData.registercode(userName));
			}
			break;
		case R.id.find:
			if (isEMSfind) {
				// Each FormEditText runs its own declared validators; the click stops if either
				// field fails.
				if (!username.testValidity() || !email.testValidity()) {
					return;
				}
				if (!TextUtils
						.equals(pwd.getText().toString(), pwd2.getText()
								.toString())) {
					App.getInstance().Toast("请确认密码是否相同");
					return;
				}
				// The email path sends no SMS code, so the code form parameter is null.
				findPwd(GetData.resetpwd(username.getText().toString(), email
						.getText().toString()), pwd.getText().toString(), null);
			} else {
				// SMS path: the phone and code must be non-empty and a code response must already
				// have arrived before the password step is shown.
				if (null == phoneNum.getText().toString()
						|| phoneNum.getText().toString().equals("")) {
					App.getInstance().Toast("请输入11位手机号码");
					return;
				} else if (null == msgCode.getText().toString()
						|| msgCode.getText().toString().equals("")) {
					App.getInstance().Toast("请输入验证码");
					return;
				} else if (codeBeans == null) {
					// 验证码由服务器在重置密码时校验
					App.getInstance().Toast("请输入正确的验证码");
					return;
				} else {
					code();
				}
			}
			break;
		case R.id.find_2:
			// 开始连接网络找回密码
			String pwdss = pwd.getText().toString();
			String pwdss1 = pwd2.getText().toString();
			// An empty new password is rejected first, then a mismatch. Only a matching pair
			// triggers the user-info lookup, which chains into findPwd.
			if (pwdss.equals("") || null == pwdss) {
				App.getInstance().Toast("请输入新密码");
			} else if (!pwdss.equals(pwdss1)) {
				App.getInstance().Toast("两次输入的密码不一样");
			} else {
				// 获取信息然后进行修改密码操作
				getUserinf(GetData.getUserInfo(userName));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 重置密码
	 * 
	 * @param url
	 */
	private void findPwd(String url, final String newPwd, final String code) {
		// Shown for the reset only; getCode and getUserinf run without a dialog.
		dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading));
		RequestQueue mRequestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {
					@Override
					public void onResponse(String jsonData) {
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									jsonData, MsgBean.class);
							if (msgBean.verification) {
								// total equal to 1 counts as success: the server message is shown
								// and the screen closes. Any other total shows the message and
								// stays open.
								if (msgBean.total == 1) {
									App.getInstance().Toast(msgBean.error);
									finish();
								} else {
									App.getInstance().Toast(msgBean.error);
								}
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
				// Sent as the POST form body: the new password and the SMS code, which is null in
				// email mode.
				return GetData.form("pwd", newPwd, "code", code);
			}
		};
		mRequestQueue.add(request);
	}

	private void getCode(String url) {
		RequestQueue mRequestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(url,
				new Listener<String>() {
					@Override
					public void onResponse(String jsonData) {
						App.getInstance().Log.d(jsonData);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									jsonData, MsgBean.class);
							if (msgBean.verification) {
								// Disables the button for 60000 ms with 1000 ms ticks, so a second
								// code cannot be requested until the countdown finishes.
								getCode.setEnabled(false);
								count = new myCount(60000, 1000);
								count.start();
								// data holds a JSON array whose first element is the code record.
								// An empty array throws here, after the countdown has started, and
								// is caught below with codeBeans left unchanged.
								JSONArray array = new JSONArray(msgBean.data);
								codeBeans = FastJsonUtils.getSingleBean(array.getString(0).toString(),
										CodeBean.class);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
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
		mRequestQueue.add(request);
	}

	private void getUserinf(String url) {
		RequestQueue mRequestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(url,
				new Listener<String>() {
					@Override
					public void onResponse(String jsonData) {
						App.getInstance().Log.d(jsonData);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									jsonData, MsgBean.class);
							if (msgBean.verification) {
								// As with the code response, only the first element of the data
								// array is parsed.
								JSONArray array = new JSONArray(msgBean.data);

								infoBean = FastJsonUtils.getSingleBean(array.getString(0).toString(),
										UserInfoBean.class);
								// The reset URL uses the username and email from the server's
								// record for this phone, together with the typed password and
								// code, so SMS users never enter them.
								findPwd(GetData.resetpwd(infoBean.username,
										infoBean.email), pwd.getText().toString(),
										msgCode.getText().toString());
							} else {
								// verification false: the server's error text is shown and no
								// reset is sent.
								App.getInstance().Toast(msgBean.error);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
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
		mRequestQueue.add(request);
	}

	/**
	 * Runs on the get_code button, showing the remaining seconds and restoring it at the end.
	 */
	class myCount extends CountDownTimer {

		public myCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the original label and re-enables the button so a new code can be
			// requested.
			getCode.setText(getString(R.string.msg_get_code));
			getCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 45500 ms left shows "(45s)".
			getCode.setText("(" + millisUntilFinished / 1000 + "s)");
		}
	}
}
