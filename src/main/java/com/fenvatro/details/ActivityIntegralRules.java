/*
 * Shows the points rules screen by fetching them once and writing the first rule row into the
 * layout. On creation it opens a loading dialog and sends one GET to the rules URL through the
 * app-wide Volley queue. A successful reply is read as a MsgBean envelope whose data holds a list
 * of IntegralRulesBean. Seven reward values from the first entry are written into seven TextViews.
 * The dialog field links onCreate and the two callbacks, which cancel it when the request ends.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.IntegralRulesBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.util.List;

public class ActivityIntegralRules extends Activity implements View.OnClickListener {

	/**
	 * Shown in onCreate before the request is queued, so both response callbacks find it already
	 * set.
	 */
	private ProgressDialog dialog;

	private List<IntegralRulesBean> listBeans;
	private IntegralRulesBean integralRules;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_rules);
		initView();
		dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading));
		getIntegralRules(GetData.integralRules());
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.cherry_integral_rules);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
		
	}
	
	private void getIntegralRules(String url){
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);

							// When verification is false nothing is written, the layout keeps its
							// own texts, and only the finally block runs.
							if (msgBean.verification) {
								listBeans = FastJsonUtils.getBeanList(
										msgBean.data, IntegralRulesBean.class);
								// A null or empty rule list leaves every label as the layout
								// defined it.
								if(listBeans == null || listBeans.size()==0){
									return;
								}
								
								// Only the first row is used and any further rows are ignored.
								// Each label is a fixed prefix, then the field's value, then a
								// fixed suffix, so a commentrevert of 5 shows the prefix, then 5,
								// then the suffix.
								integralRules = listBeans.get(0);
								((TextView) findViewById(R.id.commentrevert))
										.setText("评论赠送"
												+ integralRules.commentrevert
												+ "积分");
								((TextView) findViewById(R.id.registerrevert))
										.setText("注册赠送"
												+ integralRules.registerrevert
												+ "积分");
								((TextView) findViewById(R.id.rechargeRevert))
										.setText("充值赠送"
												+ integralRules.rechargeRevert
												+ "积分");
								((TextView) findViewById(R.id.recommendRevert))
										.setText("推荐人赠送"
												+ integralRules.recommendRevert
												+ "积分");
								((TextView) findViewById(R.id.shareorderRevert))
										.setText("晒单赠送"
												+ integralRules.shareorderRevert
												+ "积分");
								((TextView) findViewById(R.id.fristloginRevert))
										.setText("每日首次登录赠送"
												+ integralRules.fristloginRevert
												+ "积分");
								((TextView) findViewById(R.id.surveyRevert))
										.setText("参与用户调查赠送"
												+ integralRules.surveyRevert
												+ "积分");
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// also on an empty list's return or a reply that fails to parse
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						// The checks run in order, so a timeout wins over a server check and a
						// server check wins over a network check. The first match picks the toast,
						// and anything unmatched is only logged.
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
