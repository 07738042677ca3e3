/*
 * Loads and shows the details of one store, identified by the "storeid" intent extra, from the
 * server. onCreate inflates the layout, wires the views and sends the details request. The
 * response handler takes the first store in the returned list, fills the text, image and HTML
 * views from it, and keeps it in detailsBean for the phone tap. Tapping the address opens
 * StoresMapActivity for the same store id. A progress dialog covers the request and is cancelled
 * by whichever listener runs.
 */
package com.fenvatro.page3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.StoresDetailsBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class StoresActivity extends Activity implements OnClickListener {
	private ProgressDialog dialog;
	/**
	 * First store from the server response; stays null until a successful response, so a phone tap
	 * before then does nothing.
	 */
	private StoresDetailsBean detailsBean;
	private List<StoresDetailsBean> detailsBeans;
	private DisplayImageOptions options;
	private ImageView pic;
	private TextView mobilephone, address;
	/**
	 * Read once from the intent; 0 means the caller passed no id, and the address tap treats any
	 * value that is not positive as missing data.
	 */
	private int storeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storeid = getIntent().getIntExtra("storeid", 0);
		setContentView(R.layout.activity_stores);
		initView();
		// On a new instance this list is still null, so every creation sends the details request.
		if (detailsBeans == null) {
			getStoresMap(GetData.StoresDetails(storeid));
		}
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.storeslist);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pic2)
				.showImageForEmptyUri(R.drawable.pic2)
				.showImageOnFail(R.drawable.pic2)// 默认图片
				.cacheInMemory(true)//是否将图片缓存到内存当中
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//拉伸图片的方式
				.cacheOnDisc(true)//是否将图片存储在本地硬盘中
				.bitmapConfig(Bitmap.Config.ALPHA_8)//图片处理技术
				.displayer(new RoundedBitmapDisplayer(0))//显示
				.build();
		pic = (ImageView) findViewById(R.id.pic);
		// FIT_XY stretches the store picture to fill the view and ignores its aspect ratio.
		pic.setScaleType(ScaleType.FIT_XY);
		mobilephone = (TextView) findViewById(R.id.mobilephone);
		address = (TextView) findViewById(R.id.address);
		// The address and phone labels double as buttons and are handled in onClick.
		address.setOnClickListener(this);
		mobilephone.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.address:
			// A missing extra gives 0, which shows the "no data" toast instead of opening the map.
			if (storeid > 0) {
				Intent intent = new Intent(StoresActivity.this,
						StoresMapActivity.class);
				intent.putExtra("storeid", storeid);
				startActivity(intent);
			} else {
				Toast.makeText(StoresActivity.this, "没有数据",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.mobilephone:
			// 门店数据未加载时不拨号
			if (detailsBean != null) {
				// ACTION_CALL places the call directly rather than opening the dialer, and Android
				// requires the CALL_PHONE permission for it.
				startActivity(new Intent("android.intent.action.CALL", Uri
						.parse("tel:" + detailsBean.mobilephone)));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 向服务器获取门店详情
	 * 
	 */
	private void getStoresMap(String url) {
		// Shown before the request is queued; both the success and error listeners cancel it.
		dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading));
		RequestQueue mRequestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, url,
				new Listener<String>() {
					@Override
					public void onResponse(String jsonData) {
						App.getInstance().Log.d(jsonData);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									jsonData, MsgBean.class);
							// Data is parsed only when the server sets verification; otherwise the
							// views keep their layout defaults.
							if (msgBean.verification) {
								detailsBeans = FastJsonUtils.getBeanList(
										msgBean.data, StoresDetailsBean.class);
								if (detailsBeans != null
										&& detailsBeans.size() > 0) {
									// Only the first element is used, even when the server returns
									// several stores.
									detailsBean = detailsBeans.get(0);
									App.imageloader.displayImage(
											detailsBean.pics, pic,
											App.options);
									TextView name = (TextView) findViewById(R.id.name);
									name.setText(detailsBean.name);
									mobilephone.setText(detailsBean.mobilephone);
									// This local variable shadows the address field but refers to
									// the same view.
									TextView address = (TextView) findViewById(R.id.address);
									address.setText(detailsBean.address);
									TextView kefuqq = (TextView) findViewById(R.id.kefuqq);
									kefuqq.setText(detailsBean.kefuqq);
									TextView worktiem = (TextView) findViewById(R.id.worktiem);
									worktiem.setText("工作时间："
											+ detailsBean.worktime);
									TextView fjaddress = (TextView) findViewById(R.id.fjaddress);
									fjaddress
											.setText("附近地标："
													+ detailsBean.landmark);
									TextView xxaddress = (TextView) findViewById(R.id.xxaddress);
									xxaddress.setText("地图定位具体位置："
											+ detailsBean.mapaddress);
									WebView info = (WebView) findViewById(R.id.info);
									// The description is rendered as HTML with no base URL, so
									// relative links in it cannot resolve.
									info.loadDataWithBaseURL(null, detailsBean.bewrite, "text/html", "utf-8", null);
								}
							}
						} catch (Exception e) {
							// A parse failure is only printed; execution continues so the dialog
							// below is still cancelled.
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
						// The toast is chosen in order: timeout first, then the App server and
						// network checks; anything unmatched is only logged.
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
}
