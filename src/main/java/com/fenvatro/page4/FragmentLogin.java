/*
 * Shows a login form prefilled from the credentials the App singleton has stored, and posts the
 * typed username and password with Volley when the login button is pressed. A progress dialog is
 * kept in a field so that both request callbacks can close it. When login succeeds, the fragment
 * sends a local broadcast and either saves or blanks the stored credentials, depending on the
 * checkbox. It then hands the parsed user to App, pops itself off the back stack and requests the
 * cart list. A second broadcast goes out only if that cart list comes back non-empty.
 */
package com.fenvatro.page4;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.Request;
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
import com.fenvatro.details.ActivityRegister;
import com.fenvatro.details.FindPwdFunctionAltDloag;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class FragmentLogin extends Fragment implements View.OnClickListener {

	private View view;
	private FormEditText username, pwd;
	private CheckBox remember;
	/**
	 * A new dialog is created for each login attempt, and each callback cancels it only if it is
	 * still showing.
	 */
	private ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_login, container, false);

		initView();

		return view;
	}

	private void initView() {
		((TextView) view.findViewById(R.id.title)).setText(R.string.page_vip);
		TextView back = (TextView) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		view.findViewById(R.id.find_pwd).setOnClickListener(this);
		view.findViewById(R.id.register).setOnClickListener(this);
		view.findViewById(R.id.login).setOnClickListener(this);

		username = (FormEditText) view.findViewById(R.id.username);
		pwd = (FormEditText) view.findViewById(R.id.pwd);
		remember = (CheckBox) view.findViewById(R.id.remember);

		// Index 0 fills the username and index 1 the password; the success path below writes
		// either the typed values or blanks back through saveUser.
		String[] user_info = App.getInstance().getUserInfo();
		username.setText(user_info[0]);
		pwd.setText(user_info[1]);

		// The box starts checked on every view creation, so credentials are saved unless the user
		// unchecks it before logging in.
		remember.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getFragmentManager().popBackStack();
			break;
		case R.id.find_pwd:
			startActivity(new Intent(getActivity(), FindPwdFunctionAltDloag.class));
			break;
		case R.id.register:
			startActivity(new Intent(getActivity(), ActivityRegister.class));
			break;
		case R.id.login:
			Login();
			break;
		default:
			break;
		}
	}

	public void Login() {
		// Because && short-circuits, the password field is not validated or marked while the
		// username is invalid.
		if (username.testValidity() && pwd.testValidity()) {
			// The username is trimmed but the password is sent exactly as typed; the save step
			// below keeps the same distinction.
			LoginData(GetData.UserLogin(), username.getText().toString().trim(), pwd.getText().toString());
		}
	}

	private void LoginData(String JSONDataUrl, final String name, final String password) {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getResources().getString(R.string.loading));
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
		dialog.show();

		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.POST, JSONDataUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d(response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if (msgBean.verification) {
						// The data field is parsed as a JSON array and only its first object is
						// read; a malformed array throws into the catch below.
						JSONObject jsonObject = new JSONArray(msgBean.data).getJSONObject(0);
						// An empty username means the server refused the login, so the success
						// steps are skipped but the message is still shown.
						if (!jsonObject.getString("username").equals("")) {
							LoginBean loginBean = FastJsonUtils.getSingleBean(jsonObject.toString(), LoginBean.class);
							// Only status 1 counts as a successful login; any other status just
							// shows the message.
							if (loginBean.status == 1) {
								Intent intent = new Intent("com.fenvatro.vip.receive");
								intent.putExtra("state", 1);
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

								if (remember.isChecked()) {
									App.getInstance().saveUser(username.getText().toString().trim(), pwd.getText().toString());
								} else {
									App.getInstance().saveUser("", "");
								}

								App.getInstance().setUser(loginBean);

								// The back stack is popped before the cart request is queued, and
								// that request's callback later uses getActivity for its
								// broadcast.
								getFragmentManager().popBackStack();
								getcarlist();
							}
						}
						// Reached whenever verification is true, so the server's message is
						// toasted for both successful and refused logins.
						App.getInstance().Toast(jsonObject.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try/catch so the dialog also closes when parsing fails.
				if (null != dialog && dialog.isShowing()) {
					dialog.cancel();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (null != dialog && dialog.isShowing()) {
					dialog.cancel();
				}
				// The checks run in order and the first match wins, so a timeout is reported
				// before any server or network classification.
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
				// Sends the values captured when Login was called as the form fields username and
				// password.
				return GetData.form("username", name, "password", password);
			}
		};
		requestQueue.add(request);
	}

	private void getcarlist() {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.GET, GetData.getcartlist(), new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(s, MsgBean.class);
					if (msgBean.verification) {
						// Replaces the App-wide cart list with the parsed entries.
						App.getInstance().shopCar = FastJsonUtils.getBeanList(msgBean.data, ShopCar2Bean.class);
						// The float broadcast is sent only when at least one cart entry came back.
						if (App.getInstance().shopCar != null && App.getInstance().shopCar.size() > 0) {
							Intent intent = new Intent("com.fenvatro.float");
							intent.putExtra("state", 1);
							LocalBroadcastManager.getInstance(getActivity())
									.sendBroadcast(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null, true);
		queue.add(stringRequest);
	}
}
