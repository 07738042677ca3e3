/*
 * Lets the user enter or pick a recharge amount and pays it through the AliPay SDK. A commit click
 * sends the amount in a GET request on the app's shared Volley queue. A reply with its
 * verification flag set carries the order fields, which become a quoted key=value order string
 * that is joined with the server-supplied signature and passed to AliPay.pay on a background
 * thread. The pay result returns to the UI thread through mHandler, which shows a status toast and
 * closes the screen. The alipayBean field links the response callback to getNewOrderInfo, so it
 * must be set before that method runs.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.android.alipay.Result;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.AlipayBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.net.URLEncoder;

import org.json.JSONArray;

public class ActivityRecharge extends Activity implements OnClickListener {
	private RadioGroup group;
	private EditText money;
	private ProgressDialog dialog;
	/**
	 * Message code under which payThread posts the pay result string to mHandler.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.vip_item02);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		SpannableString ss = new SpannableString(getResources().getString(
				R.string.alipay));
		// The first five characters of the alipay string are drawn dark grey and the rest, from
		// index 5 to its end, red, so the string must be at least five characters long or setSpan
		// throws.
		ss.setSpan(new ForegroundColorSpan(0xff464646), 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(0xffe00300), 5, getResources()
				.getString(R.string.alipay).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) findViewById(R.id.alipay)).setText(ss);
		findViewById(R.id.commit).setOnClickListener(this);
		group = (RadioGroup) findViewById(R.id.group);
		group.setOnCheckedChangeListener(new groupOnCheckChangeListen());
		money = (EditText) findViewById(R.id.recharge);
		money.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The preset amount buttons are hidden while the amount field has focus and shown
				// again once it loses focus.
				group.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.commit:
			// An empty amount only shows a hint; otherwise the raw field text is sent unchanged,
			// including text that a preset button filled in.
			if (TextUtils.isEmpty(money.getText().toString()))
				App.getInstance().Toast(R.string.recharge_hint);
			else
				getPayAddress(GetData.PayAddress(2, "", money.getText()
						.toString()));
			break;
		default:
			break;
		}
	}

	private void getPayAddress(String JosnUrl) {
		// The dialog stored here is cancelled by whichever listener, success or error, runs for
		// this request.
		dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading));
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(StringRequest.Method.GET,
				JosnUrl, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						MsgBean msgBean;
						try {
							msgBean = FastJsonUtils.getSingleBean(response,
									MsgBean.class);
							// data holds a JSON array string and only its first object is read; an
							// empty array or bad JSON throws and is caught below with no toast.
							if (msgBean.verification) {
								alipayBean = FastJsonUtils.getSingleBean(
										new JSONArray(msgBean.data)
												.getJSONObject(0).toString(),
										AlipayBean.class);
								String info = getNewOrderInfo();
								// 订单的RSA 签名由服务器做(mysign)
								String sign = URLEncoder.encode(alipayBean.mysign, "UTF-8");
								// The final string is the order info, then sign, then sign_type,
								// each value in double quotes.
								info += "&sign=\"" + sign + "\"&" + getSignType();
								final String orderInfo = info;
								App.getInstance().Log.d("==>" + orderInfo);
								// alipay.pay returns its result string directly, so it is called
								// on its own thread and the result is handed back to the UI thread
								// through mHandler.
								Thread payThread = new Thread() {
									public void run() {
										AliPay alipay = new AliPay(
												ActivityRecharge.this, mHandler);
										String result = alipay.pay(orderInfo);
										Message msg = new Message();
										msg.what = RQF_PAY;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								payThread.start();
							} else
								App.getInstance().Toast(msgBean.error);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached after the success path, the server-error toast and any caught
						// exception, so the dialog never stays open after a reply.
						if (dialog != null && dialog.isShowing())
							dialog.cancel();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null && dialog.isShowing())
							dialog.cancel();
						// Errors are checked in order: timeout, then server, then network;
						// anything else is only logged.
						if (error instanceof TimeoutError)
							App.getInstance().Toast(R.string.linkTimeOut);
						else if (App.getInstance().isServerProblem(error))
							App.getInstance().Toast(R.string.linkServerDown);
						else if (App.getInstance().isNetworkProblem(error))
							App.getInstance().Toast(R.string.linkNoNetWork);
						else if (App.getInstance().isServerProblem(error))
							App.getInstance().Toast(
									App.getInstance().handleServerError(error));
						else
							App.getInstance().Log.e(error);
					}
				}, true);
		queue.add(request);
	}

	private AlipayBean alipayBean;

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo() {
		// Builds e.g. partner="P"&seller_id="S"&out_trade_no="N"&... from alipayBean; only
		// notify_url is URL-encoded, the other values are inserted as they are.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=");
		sb.append("\"");
		sb.append(alipayBean.partner);
		sb.append("\"");
		sb.append("&seller_id=");
		sb.append("\"");
		sb.append(alipayBean.seller);
		sb.append("\"");
		sb.append("&out_trade_no=");
		sb.append("\"");
		sb.append(alipayBean.out_trade_no);
		sb.append("\"");
		sb.append("&subject=");
		sb.append("\"");
		sb.append(alipayBean.subject);
		sb.append("\"");
		sb.append("&body=");
		sb.append("\"");
		sb.append(alipayBean.body);
		sb.append("\"");
		sb.append("&total_fee=");
		sb.append("\"");
		sb.append(alipayBean.total_fee);
		sb.append("\"");
		sb.append("&notify_url=");
		sb.append("\"");

		// 网址需要做URL编码
		try {
			// If encoding throws, for instance on a null notify_url, nothing is appended and the
			// field is sent as an empty pair of quotes.
			sb.append(URLEncoder.encode(alipayBean.notify_url, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append("\"");

		// The fixed parameters follow; each append closes the previous value's quote before
		// opening the next key.
		sb.append("&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&payment_type=\"1");
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return new String(sb);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Created as a field, so it is bound to the main thread's looper and handleMessage runs on the
	 * UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY: {
				Result resultObj = new Result((String) msg.obj);
				// A result of "9000" shows the success toast, "8000" the pending toast and
				// anything else the failure toast; the screen closes in every case.
				if (TextUtils.equals(resultObj.toString(), "9000")) {
					App.getInstance().Toast("支付成功");
				} else if (TextUtils.equals(resultObj.toString(), "8000")) {
					App.getInstance().Toast("支付结果确认中");
				} else {
					App.getInstance().Toast("支付失败");
				}
				finish();
				break;
			}
			default:
				break;
			}
		}
	};

	private boolean play() {
		return false;
	}

	/**
	 * Each preset button fills the amount field with the yuan format string and 10, 30, 100 or
	 * 200.
	 */
	private class groupOnCheckChangeListen implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio0:
				money.setText(String.format(getString(R.string.yuan), 10));
				break;
			case R.id.radio1:
				money.setText(String.format(getString(R.string.yuan), 30));
				break;
			case R.id.radio2:
				money.setText(String.format(getString(R.string.yuan), 100));
				break;
			case R.id.radio3:
				money.setText(String.format(getString(R.string.yuan), 200));
				break;
			default:
				break;
			}
		}

	}
}
