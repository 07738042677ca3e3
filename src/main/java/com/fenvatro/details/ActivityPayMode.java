/*
 * Lets the user pick a payment mode and returns it to the calling activity. On creation it reads
 * the goods type and the previously chosen mode from the intent, then fetches the mode list and
 * adds one RadioButton per mode to the group, with divider images between rows. Each button's id
 * is its index in modeBeans, so onCheckedChanged maps the checked id straight back to a mode and
 * stores it in bean. Submit returns bean under the key payMode; back finishes without setting a
 * result.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.PayModeBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.tools.DisplayUtil;

import java.util.List;

public class ActivityPayMode extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup group;
	private ProgressDialog dialog;
	private List<PayModeBean> modeBeans;
	private PayModeBean bean;
	private int goodsType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 when the caller sends no goodsType, which falls to the branch that lists every mode.
		goodsType = getIntent().getIntExtra("goodsType", -1);
		// May be null; used to preselect a row, and returned unchanged on submit if the mode list
		// never loads.
		bean = (PayModeBean) getIntent().getSerializableExtra("payMode");
		setContentView(R.layout.activity_pay_mode);
		initView();
		getPayMode(GetData.PaymentWay());
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("支付方式");

		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		group = (RadioGroup) findViewById(R.id.group);
		group.setOnCheckedChangeListener(this);

		findViewById(R.id.submit).setOnClickListener(this);
	}

	private void getPayMode(String Url) {
		dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, Url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String str) {
						App.getInstance().Log.d("==>" + str);
						try {
							MsgBean bean = FastJsonUtils.getSingleBean(str, MsgBean.class);
							if (bean.verification) {
								modeBeans = FastJsonUtils.getBeanList(bean.data, PayModeBean.class);

								// Stays 0 when no mode matches the caller's pay_id or no mode was
								// passed; when the same pay_id appears twice, the last match wins.
								int position = 0;
								if (goodsType == 3 || goodsType == 2) {
									// only online payment modes are offered for these goods types
									for (int i = 0; i < modeBeans.size(); i++) {
										if (modeBeans.get(i).is_online == 1) {
											radioButton(modeBeans.get(i), i);
											if (ActivityPayMode.this.bean != null) {
												if (modeBeans.get(i).pay_id == ActivityPayMode.this.bean.pay_id) {
													position = i;
												}
											}
										}
									}
								} else {
									for (int i = 0; i < modeBeans.size(); i++) {
										radioButton(modeBeans.get(i), i);
										if (ActivityPayMode.this.bean != null) {
											if (modeBeans.get(i).pay_id == ActivityPayMode.this.bean.pay_id) {
												position = i;
											}
										}
									}

								}
								// Checks the button whose id is position, which fires
								// onCheckedChanged and replaces bean with that modeBeans entry;
								// for example a match at index 2 leaves bean as modeBeans.get(2).
								group.check(position);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Outside the try so the loading dialog closes even when parsing throws.
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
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
					App.getInstance().Toast(App.getInstance().handleServerError(error));
				} else {
					App.getInstance().Log.e(error);
				}
			}
		}, true);
		queue.add(request);
	}

	// the button id is the index into modeBeans, used again in onCheckedChanged
	private RadioButton radioButton(PayModeBean bean, int i) {
		RadioButton button = new RadioButton(this);
		button.setId(i);
		int padding = DisplayUtil.px2dp(this, 10);
		// Left padding keeps the button's own value; the other three sides use the converted
		// amount.
		button.setPadding(button.getPaddingLeft(), padding, padding, padding);
		button.setButtonDrawable(R.drawable.store_s);
		button.setText(bean.pay_name);
		button.setTextColor(Color.BLACK);
		button.setTextSize(DisplayUtil.sp2px(this, 14));

		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		group.addView(button, params);

		// The check uses the index in the full list, so with three modes added, dividers follow
		// buttons 0 and 1 but not 2.
		if (i < modeBeans.size() - 1) {
			ImageView image = new ImageView(this);
			image.setBackgroundResource(R.drawable.nearby_map_line);
			image.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			group.addView(image);
		}
		return button;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// bean is either the caller's mode or the last one checked in the group.
			setResult(Activity.RESULT_OK, new Intent().putExtra("payMode", bean));
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is the index given to setId in radioButton, so it indexes modeBeans directly.
		bean = modeBeans.get(checkedId);
	}
}
