/*
 * Shows one site message: its title, time and HTML body, fetched by message id. onCreate reads the
 * "mid" extra, shows a progress dialog and requests the detail. The success callback takes the
 * first MessageDetailBean from the response and fills the title, the time and the WebView. Every
 * outcome, including an empty list, a parse failure or a network error, cancels the dialog.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.MessageDetailBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageDetailActivity extends Activity implements View.OnClickListener {

	private ImageLoader imageLoader = App.imageloader;

	private TextView message_titles;
	private WebView mWebView;
	private ImageView pic;
	private TextView time;

	private List<MessageDetailBean> listBeans;
	private MessageDetailBean bean;

	private ProgressDialog dialog;

	/**
	 * Message id from the launching intent; -1 when the extra is absent, and that value is still
	 * sent in the request.
	 */
	private int mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail);
		mid = getIntent().getIntExtra("mid", -1);
		initView();
		dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
		getMessageDetail(GetData.messageDetail(App.getInstance().getLoginBean()
				.uid, mid));
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		// Back is made visible here because the shared title bar layout can hide it.
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title)).setText("站内信息详情");

		message_titles = (TextView) findViewById(R.id.message_titles);
		message_titles.setVisibility(View.VISIBLE);
		time = (TextView) findViewById(R.id.timer);
		time.setVisibility(View.VISIBLE);
		
		mWebView = (WebView) findViewById(R.id.web);
		// A transparent colour lets the layout background show behind the HTML.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// SINGLE_COLUMN reflows the message content to the screen width, so it needs no horizontal
		// scrolling.
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// links inside the message open in an external viewer
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				// Returning true stops the WebView from navigating itself, so the message stays on
				// screen after a link is tapped.
				return true;
			}
		});

		pic = (ImageView) findViewById(R.id.pic);
	}

	private void getMessageDetail(String url) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						App.getInstance().Log.d(result);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									result, MsgBean.class);
							if (msgBean.verification) {
								listBeans = FastJsonUtils.getBeanList(
										msgBean.data, MessageDetailBean.class);
								// Handles a null or empty list: the early return would skip the
								// shared cleanup at the end, so the dialog is cancelled here as
								// well.
								if (listBeans == null || listBeans.size() == 0) {
									if (dialog != null && dialog.isShowing()) {
										dialog.cancel();
									}
									return;
								}
								// Only the first bean is displayed, and any further entries are
								// ignored.
								bean = listBeans.get(0);
								// The body is rendered as UTF-8 HTML with a null base URL, so
								// relative links or images inside it have no host to resolve
								// against.
								mWebView.loadDataWithBaseURL(null, bean.message,
										"text/html", "utf-8", null);
								message_titles.setText(bean.title);
								time.setText(bean.addtime);
							}
						} catch (Exception e) {
							// A parse failure leaves the views blank but still falls through to
							// cancel the dialog.
							e.printStackTrace();
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Cancels the dialog first so the error toast is not hidden behind it.
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						// Same error mapping as the list screens: timeout, then the App server and
						// network checks; anything else is only logged.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}
