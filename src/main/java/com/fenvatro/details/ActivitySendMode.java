/*
 * Shows the delivery modes returned by a GET request as radio buttons and returns the chosen
 * SendModeBean to the caller under "sendMode". The incoming choice is read before the request is
 * sent, so the matching button can be preselected. Each button's id is its index in modeBeans.
 * This lets the check listener map a checked id straight back to a bean, and bean holds the
 * current choice that submit returns.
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
import com.fenvatro.bean.SendModeBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.tools.DisplayUtil;

import java.util.List;

/**
 * 配送方式页面
 */
public class ActivitySendMode extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Starts as the bean passed in and is replaced on each check change. It may be null if none
	 * was passed in and no modes loaded.
	 */
	private SendModeBean bean;
	private RadioGroup group;
	private ProgressDialog dialog;
	private List<SendModeBean> modeBeans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bean = (SendModeBean) getIntent().getSerializableExtra("sendMode");
		setContentView(R.layout.activity_send_mode);
		initView();
		// Runs after initView because the response handler adds buttons to group.
		getSendMode(GetData.DeliveryWay());
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText("配送方式");
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		group = (RadioGroup) findViewById(R.id.group);
		group.setOnCheckedChangeListener(this);
		findViewById(R.id.submit).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// If the request failed, bean is still the value passed in, and that is what is
			// returned.
			setResult(Activity.RESULT_OK, new Intent().putExtra("sendMode", bean));
			finish();
			break;
		}
	}

	private RadioButton radioButton(SendModeBean bean, int i) {
		RadioButton radioButton = new RadioButton(this);
		// The id equals the list index, so onCheckedChanged can pass it straight to modeBeans.get.
		radioButton.setId(i);
		int padding = DisplayUtil.px2dp(this, 10);
		radioButton.setPadding(radioButton.getPaddingLeft(), padding, padding, padding);
		radioButton.setButtonDrawable(R.drawable.store_s);
		radioButton.setText(bean.name);
		radioButton.setTextColor(Color.BLACK);
		radioButton.setTextSize(DisplayUtil.sp2px(this, 14));
		RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		group.addView(radioButton, param);
		// A divider follows each button except the last, so 3 modes give 3 buttons and 2 lines.
		if (i < modeBeans.size() - 1) {
			ImageView line = new ImageView(this);
			line.setBackgroundResource(R.drawable.nearby_map_line);
			line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			group.addView(line);
		}
		return radioButton;
	}

	/**
	 * 获取配送方式数据
	 */
	private void getSendMode(String JSONDataUrl) {
		dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, JSONDataUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d("==>" + response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if (msgBean.verification) {
						modeBeans = FastJsonUtils.getBeanList(msgBean.data, SendModeBean.class);
						// Defaults to the first mode when nothing was passed in or no shippid
						// matches. With 3 modes and an incoming shippid equal to the second, id
						// becomes 1 and check(1) selects it. That also fires onCheckedChanged,
						// which sets bean to modeBeans.get(1).
						int id = 0;
						for (int i = 0; i < modeBeans.size(); i++) {
							radioButton(modeBeans.get(i), i);
							if (bean != null && modeBeans.get(i).shippid.equals(bean.shippid)) {
								id = i;
							}
						}
						group.check(id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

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
				// As on the search page, the first matching check picks the toast: timeout, then
				// server, then network. Anything else is logged.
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
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is an index into modeBeans because radioButton set each button's id to its
		// position.
		bean = modeBeans.get(checkedId);
	}
}
