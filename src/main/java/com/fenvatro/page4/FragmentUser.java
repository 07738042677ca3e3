/*
 * Shows the account page: a header with name, points, balance and avatar when a user is logged in,
 * or a login prompt layout otherwise, plus a set of entry rows that open other screens. Login
 * state is read from the login bean held by App; most rows check it and, when it is null, show a
 * prompt whose button pushes a FragmentLogin over this fragment. A local broadcast receiver
 * registered on first view creation redraws the header after a login (state 1) or reloads the
 * avatar (state 2), and is removed in onDestroy. All network calls go through App's shared Volley
 * queue, parse a MsgBean envelope, read the first element of its data array, and share one
 * progress dialog field that every callback cancels when it is showing.
 */
package com.fenvatro.page4;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.LoginBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.ServiceBean;
import com.fenvatro.bean.SignBean;
import com.fenvatro.bean.UserInfoBean;
import com.fenvatro.details.ActivityAddressManager;
import com.fenvatro.details.ActivityIntegral;
import com.fenvatro.details.ActivityMyOrder;
import com.fenvatro.details.ActivityRecharge;
import com.fenvatro.details.ActivityUserMsg;
import com.fenvatro.details.CouponActivity;
import com.fenvatro.details.FeedbackListActivity;
import com.fenvatro.details.IntegralRecordActivity;
import com.fenvatro.details.MFavoritesActivity;
import com.fenvatro.details.UserRecordActivity;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.view.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentUser extends Fragment implements View.OnClickListener {
	/**
	 * Inflated once and kept, so a fragment that is re-shown after a back-stack pop returns the
	 * same tree with its listeners and texts intact.
	 */
	private View view;
	private TextView my_collect,sign;
	private TextView item_01, item_02, item_03, item_04,item_08,my_order;
	// 客服
	private TextView kefu;
	// 反馈意见
	private TextView opinion;
	// 注销
	private TextView logout;
	private CircularImage cover_user_photo;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver broadcastReceiver;
	private LinearLayout layoutNologin;
	private RelativeLayout layoutLogin;
	/**
	 * Filled from App.getUserInfo in layoutLogin and read back by UserLogin's getParams when
	 * Volley builds the POST body.
	 */
	private String username, password;
	/**
	 * Latest server copy of the user from getUserInfo; it is only written to the header views, not
	 * to App's login bean.
	 */
	private UserInfoBean infoBean;
	private DisplayImageOptions options;
	/**
	 * Created only by getSignin, but any callback that finds it showing cancels it, so a
	 * getUserInfo error can also close a sign-in dialog.
	 */
	private ProgressDialog dialog;
	/**
	 * Stays null until getServiceInfo succeeds; onResume keeps requesting it on each resume until
	 * then, and the service row does nothing while it is null.
	 */
	private ServiceBean serviceBean;
	/**
	 * Setup and receiver registration happen only on the first call, so one receiver is registered
	 * per instance, matching the single unregister in onDestroy.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_user, container, false);
			initView();
			initBroadcastListener();
		} else {
			// A View can have only one parent, so the kept view is detached from its old container
			// before being returned; adding it again while attached throws IllegalStateException.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(serviceBean==null){
			getServiceInfo();
		}
		// Logged out: layoutLogout also clears App's user and broadcasts state 0. Logged in: user
		// info is fetched again on every resume so points and balance stay current.
		if (App.getInstance().getLoginBean() == null) {
			layoutLogout();
		} else {
			// 如果登录则去获取用户信息和状态
			getUserInfo(GetData.UserInfo());
		}
	}

	/**
	 * GETs the user info URL and, when verification is true, parses the first element of the data
	 * array into infoBean and writes name, points, balance and avatar into the header; when
	 * verification is false the screen is left unchanged, and any parse failure is printed and
	 * swallowed.
	 */
	private void getUserInfo(String JSONDataUrl) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								// Views are filled in order, so if Integer.parseInt fails on a
								// non-numeric integral string, the catch below skips the balance
								// and avatar, leaving their old values.
								infoBean = FastJsonUtils.getSingleBean(
										new JSONArray(msgBean.data)
												.getString(0).toString(),
										UserInfoBean.class);
								((TextView) view.findViewById(R.id.realname))
										.setText(infoBean.username);
								((TextView) view.findViewById(R.id.integral))
										.setText(String.format(
												getString(R.string.integral),
												Integer.parseInt(infoBean.integral)));
								// Balance is shown with exactly two decimals through BigDecimal,
								// e.g. funds "12.5" becomes "12.50" and "3" becomes "3.00"; a
								// non-numeric string throws and is caught below.
								DecimalFormat format = new DecimalFormat(
										"0.00");
								BigDecimal bd = new BigDecimal(infoBean.funds);
								String fundsText = format.format(bd);
								((TextView) view.findViewById(R.id.funds))
										.setText(String.format(
												getString(R.string.funds),
												fundsText));
								cover_user_photo = (CircularImage) view
										.findViewById(R.id.photo);
								options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
										.showStubImage(R.drawable.info_photo_img)
										// 设置图片下载期间显示的图片
										.showImageForEmptyUri(R.drawable.info_photo_img)
										// 设置图片Uri为空或是错误的时候显示的图片
										.showImageOnFail(R.drawable.info_photo_img)
										// 设置图片加载或解码过程中发生错误显示的图片
										.cacheInMemory(true)
										// 设置下载的图片是否缓存在内存中
										.cacheOnDisc(true)
										// 设置下载的图片是否缓存在SD卡中
										.imageScaleType(
												ImageScaleType.IN_SAMPLE_POWER_OF_2)
										// 设置图片以如何的编码方式显示
										.bitmapConfig(Bitmap.Config.ALPHA_8)
										// 设置图片的解码类型
										.displayer(
												new RoundedBitmapDisplayer(0))
										// 是否设置为圆角，弧度为多少
										.build();
								// 开始下载头像
								App.imageloader.displayImage(infoBean.icon,
										cover_user_photo, App.options);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Cancels the shared dialog, then checks timeout, server problem and
						// network problem in that order; the first match picks the toast, and
						// anything unmatched is only logged.
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						if (error instanceof TimeoutError) {
							App.getInstance().Toast(R.string.linkTimeOut);
						} else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(R.string.linkServerDown);
						} else if (App.getInstance().isNetworkProblem(error)) {
							App.getInstance().Toast(R.string.linkNoNetWork);
						}else if(App.getInstance().isServerProblem(error)){
							App.getInstance().Toast(App.getInstance().handleServerError(error));
						}else {
							App.getInstance().Log.e(error);
						}
					}
				}, true);
		queue.add(request);
	}

	/**
	 * Sends the login request built from the stored username and password (in a form POST's body);
	 * when the server reports status 1, it keeps the user in App and broadcasts state 1 so the login
	 * layout is refreshed.
	 */
	private void UserLogin(String JSONDataUrl) {
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.POST, JSONDataUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							// Only a verified response is handled; the msg toast at the end shows
							// for every verified response, successful login or not.
							if (msgBean.verification) {
								JSONObject jsonObject = new JSONArray(
										msgBean.data).getJSONObject(0);
								// An empty username in the first element means no account came
								// back, so nothing is stored and only the message is shown.
								if (!jsonObject.getString("username").equals("")) {
									LoginBean loginBean = FastJsonUtils
											.getSingleBean(
													jsonObject.toString(),
													LoginBean.class);
									// Only status 1 counts as logged in; any other status leaves
									// App's user null.
									if (loginBean.status == 1) {
										App.getInstance().setUser(loginBean);
										// This fragment's own receiver gets this and calls
										// layoutLogin again; with the bean now set, that call
										// fills the header and does not send another login.
										Intent intent = new Intent(
												"com.fenvatro.vip.receive");
										intent.putExtra("state", 1);
										LocalBroadcastManager
												.getInstance(getActivity())
												.sendBroadcast(intent);
									}
								}
								App.getInstance().Toast(
										jsonObject.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after success and failure parsing alike, so the dialog never stays
						// open after a response arrives.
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
						}else if(App.getInstance().isServerProblem(error)){
							App.getInstance().Toast(App.getInstance().handleServerError(error));
						}else {
							App.getInstance().Log.e(error);
						}
					}
				}, false) {
			// Volley calls this when it builds the request body, so it reads the username and
			// password fields as they are at send time.
			@Override
			protected Map<String, String> getParams() {
				return GetData.form("username", username, "password", password);
			}
		};
		requestQueue.add(request);
	}

	/**
	 * broadcastManager is only set in onCreateView, so this relies on the view having been created
	 * at least once.
	 */
	public void onDestroy() {
		super.onDestroy();
		// 注销广播接收器
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Looks up the header views and every entry row and sets this fragment as their click handler.
	 */
	private void initView() {
		layoutNologin = (LinearLayout) view.findViewById(R.id.layout_noLogin);
		layoutLogin = (RelativeLayout) view.findViewById(R.id.layout_login);
		logout = (TextView) view.findViewById(R.id.logout);
		logout.setOnClickListener(this);
		// Must come after the three lookups above, because layoutLogin toggles the visibility of
		// layoutNologin, layoutLogin and logout.
		layoutLogin();

		((TextView) view.findViewById(R.id.title)).setText(R.string.page_vip);
		my_collect = (TextView) view.findViewById(R.id.my_collect);
		my_collect.setOnClickListener(this);
		sign=(TextView) view.findViewById(R.id.sign);
		sign.setOnClickListener(this);
		sign.setVisibility(View.VISIBLE);
		view.findViewById(R.id.loginBtn).setOnClickListener(this);
		//地址
		view.findViewById(R.id.address_manager).setOnClickListener(this);
		
		my_order = (TextView) view.findViewById(R.id.my_order);
		my_order.setOnClickListener(this);
		item_01 = (TextView) view.findViewById(R.id.item_01);
		item_01.setOnClickListener(this);

		item_02 = (TextView) view.findViewById(R.id.item_02);
		item_02.setOnClickListener(this);

		item_03 = (TextView) view.findViewById(R.id.item_03);
		item_03.setOnClickListener(this);

		item_04 = (TextView) view.findViewById(R.id.item_04);
		item_04.setOnClickListener(this);

		item_08 = (TextView) view.findViewById(R.id.item_08);
		item_08.setOnClickListener(this);

		// 反馈意见
		opinion = (TextView) view.findViewById(R.id.opinion);
		opinion.setOnClickListener(this);
		// 客服
		kefu = (TextView) view.findViewById(R.id.kefu);
		kefu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every row except the service row, logout, the login button, the header and the sign row
		// checks for a login bean first; without one it shows the login prompt and returns before
		// starting any activity.
		switch (v.getId()) {
		// 全部订单
		case R.id.my_order:
			if (App.getInstance().getLoginBean() == null) {
				shwoDialog();
				return;
			}
			startActivity(new Intent(getActivity(), ActivityMyOrder.class));
			break;
		// 我的收藏
		case R.id.my_collect:
			if (App.getInstance().getLoginBean() == null) {
				shwoDialog();
				return;
			}
			startActivity(new Intent(getActivity(), MFavoritesActivity.class));
			break;
		// 资金记录
		case R.id.item_01:
			if (App.getInstance().getLoginBean() == null) {
				shwoDialog();
				return;
			}
			startActivity(new Intent(getActivity(), UserRecordActivity.class));
			break;
		case R.id.item_02:
			if (App.getInstance().getLoginBean() == null) {
				shwoDialog();
				return;
			}
			startActivity(new Intent(getActivity(), ActivityRecharge.class));
			break;
			// 积分赠送
		case R.id.item_08:
			if (App.getInstance().getLoginBean() == null) {
				shwoDialog();
				return;
			}
			startActivity(new Intent(getActivity(), ActivityIntegral.class));
			break;
		case R.id.item_03:
			if (App.getInstance().getLoginBean() == null) {
				shwoDialog();
				return;
			}
			startActivity(new Intent(getActivity(), IntegralRecordActivity.class));
			break;
		case R.id.item_04:
			if (App.getInstance().getLoginBean() == null) {
				shwoDialog();
				return;
			}
			startActivity(new Intent(getActivity(), CouponActivity.class));
			break;
		// 地址管理
		case R.id.address_manager:
			if (App.getInstance().getLoginBean() == null) {
				shwoDialog();
				return;
			}
			startActivity(new Intent(getActivity(), ActivityAddressManager.class));
			break;
		// ACTION_CALL places the call directly instead of opening the dialer, which Android allows
		// only with the call-phone permission; before service info loads, the tap is ignored.
		case R.id.kefu:
			if (serviceBean != null) {
				startActivity(new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + serviceBean.servicetel)));
				
			}
			break;
		case R.id.opinion:
			if (App.getInstance().getLoginBean() == null) {
				shwoDialog();
				return;
			}
			startActivity(new Intent(getActivity(), FeedbackListActivity.class));
			break;
		case R.id.logout:
			layoutLogout();
			break;
		case R.id.loginBtn:
			AddLoginFragment();
			break;
		// Reached only after layoutLogin has set this fragment as the header's click listener,
		// which it does only while logged in.
		case R.id.layout_login:
			startActivity(new Intent(getActivity(), ActivityUserMsg.class));
			break;
		// Unlike the other rows, a logged-out tap opens the login fragment directly without the
		// prompt dialog; a logged-in tap starts the two-step sign-in.
		case R.id.sign:
			if(App.getInstance().getLoginBean()==null){
				AddLoginFragment();
			}else{
				getSignin(GetData.getUserSignin());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示登录界面
	 */
	private void AddLoginFragment() {
		// 创建切换
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// Adding only when the login fragment is not already added keeps repeated taps from
		// stacking copies.
		if (!(getFragment().isAdded())) { // 先判断是否被add过
			transaction.add(R.id.fragmentcontent, getFragment(),
					FragmentLogin.class.getName()); // 隐藏当前的fragment，add下一个到Activity中

			// Hiding this fragment and adding the change to the back stack means pressing back
			// removes the login fragment and shows this one again.
			transaction.hide(this);
			transaction.addToBackStack(null);
			// Allows committing after the activity has saved its state instead of throwing; the
			// change can then be lost if the activity is restored.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Looks up the login fragment by its class-name tag, the same tag used when adding it, so an
	 * existing one is reused; otherwise returns a new, unattached instance.
	 */
	Fragment getFragment() {
		// 查找已有的登录Fragment，没有则新建
		FragmentLogin ft = (FragmentLogin) getFragmentManager()
				.findFragmentByTag(FragmentLogin.class.getName());
		if (ft == null) {
			ft = new FragmentLogin();
		}
		return ft;
	}

	/**
	 * Listens on the local broadcast manager for the action sent by UserLogin; the action is
	 * compared again in onReceive before acting.
	 */
	private void initBroadcastListener() {
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fenvatro.vip.receive");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.fenvatro.vip.receive")) {
					// A missing state extra gives -1, which falls to default and is ignored.
					int state = intent.getIntExtra("state", -1);
					switch (state) {
					// 登录刷新
					case 1:
						layoutLogin();
						break;
					// 修改头像
					case 2:
						// Reads the avatar URL from App's login bean, so it needs a logged-in user
						// and a cover_user_photo already set by layoutLogin or getUserInfo.
						App.imageloader.displayImage(App.getInstance()
								.getLoginBean().icon, cover_user_photo,
								App.options);
						break;
					default:
						break;
					}
				}
			}
		};
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * Clears the stored user, swaps to the logged-out layout and broadcasts "com.fenvatro.float" with
	 * state 0 so other listeners can react.
	 */
	private void layoutLogout() {
		App.getInstance().setUser(null);
		layoutNologin.setVisibility(View.VISIBLE);
		layoutLogin.setVisibility(View.GONE);
		logout.setVisibility(View.GONE);
		// Uses a different action from the one this fragment's receiver registers for, so only
		// other listeners react to it.
		Intent  intent = new Intent("com.fenvatro.float");
		intent.putExtra("state", 0);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * While no user is logged in, sends the login request with the saved username and password
	 * first; then fills the header from the user already stored in App. The request result arrives
	 * later through the broadcast.
	 */
	private void layoutLogin() {
		// 登录中心
		String[] user_info = App.getInstance().getUserInfo();
		// Index 0 is the saved username and index 1 the saved password; an empty username means
		// there is nothing to log in with, so no request is sent.
		username = user_info[0];
		password = user_info[1];
		// Example: with no login bean and a saved username, the request is sent and the check
		// below fails, so the header stays as it was until the state-1 broadcast calls this method
		// again.
		if (App.getInstance().getLoginBean() == null && !username.equals("")) {
			UserLogin(GetData.UserLogin());
		}
		if (App.getInstance().getLoginBean() != null) {
			layoutNologin.setVisibility(View.GONE);
			layoutLogin.setVisibility(View.VISIBLE);
			layoutLogin.setOnClickListener(this);
			logout.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.realname))
					.setText(App.getInstance().getLoginBean().username);
			((TextView) view.findViewById(R.id.integral))
					.setText(String.format(getString(R.string.integral),
							App.getInstance().getLoginBean().Integral));
			// Same two-decimal balance formatting as in getUserInfo.
			DecimalFormat format = new DecimalFormat("0.00");
			BigDecimal bd = new BigDecimal(App.getInstance().getLoginBean().funds);
			String fundsText = format.format(bd);
			((TextView) view.findViewById(R.id.funds)).setText(String.format(
					getString(R.string.funds), fundsText));
			cover_user_photo = (CircularImage) view.findViewById(R.id.photo);
			cover_user_photo = (CircularImage) view.findViewById(R.id.photo);
			options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
					.showStubImage(R.drawable.info_photo_img)
					// 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.info_photo_img)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.info_photo_img)
					// 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)
					// 设置下载的图片是否缓存在SD卡中
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					// 设置图片以如何的编码方式显示
					.bitmapConfig(Bitmap.Config.ALPHA_8)
					// 设置图片的解码类型
					.displayer(new RoundedBitmapDisplayer(0))
					// 是否设置为圆角，弧度为多少
					.build();
			// 开始下载头像
			App.imageloader.displayImage(App.getInstance().getLoginBean().icon,
					cover_user_photo, App.options);
		}
	}

	/**签到
	 * @param JSONDataUrl
	 */
	private void getSignin(final String JSONDataUrl) {
			// The progress dialog is stored in the shared field so the response and error
			// callbacks here and in setSignin can cancel it.
			dialog = new ProgressDialog(getActivity());
			// 设置提示信息
			dialog.setMessage(getResources().getString(R.string.loading));
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
			// 让ProgressDialog显示
			dialog.show();
			
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								SignBean signBean = FastJsonUtils.getSingleBean(
										new JSONArray(msgBean.data)
												.getJSONObject(0).toString(),
										SignBean.class);
								// issignin 0 means not signed in yet: it sends the sync request
								// and shows a toast with signnum; 1 only shows a fixed toast; any
								// other value shows nothing.
								switch (signBean.issignin) {
								case 0:
									setSignin();
									App.getInstance().Toast(String.format(getString(R.string.signin),signBean.signnum));
									break;
								case 1:
									
									App.getInstance().Toast("今天已签到");
									break;
								default:
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This runs right after setSignin is queued, so the dialog closes before
						// that second request returns.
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
						}else if(App.getInstance().isServerProblem(error)){
							App.getInstance().Toast(App.getInstance().handleServerError(error));
						}else {
							App.getInstance().Log.e(error);
						}
					}
				}, true);
		requestQueue.add(request);
	}

	/**同步签到
	 */
	private void setSignin() {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET,GetData.setUserSignin(),
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								
								switch (msgBean.total) {
								case 0:
									App.getInstance().Toast(msgBean.error);
									break;

								case 1:
									App.getInstance().Toast(msgBean.error);
									getUserInfo(GetData.UserInfo());
									break;
								default:
									break;
								}
								
							}
						} catch (Exception e1) {
							e1.printStackTrace();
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
						if (error instanceof TimeoutError) {
							App.getInstance().Toast(R.string.linkTimeOut);
						} else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(R.string.linkServerDown);
						} else if (App.getInstance().isNetworkProblem(error)) {
							App.getInstance().Toast(R.string.linkNoNetWork);
						}else if(App.getInstance().isServerProblem(error)){
							App.getInstance().Toast(App.getInstance().handleServerError(error));
						}else {
							App.getInstance().Log.e(error);
						}
					}
				}, true);
		queue.add(request);
	}
	
	/**
	 * Fetches the service record, keeps the first element of the data array as serviceBean, and
	 * puts its phone number into the service row label; there is no dialog to cancel on error, so
	 * failures only toast or log.
	 */
	private void getServiceInfo() {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET,
				GetData.serviceInfo(), new Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								serviceBean = FastJsonUtils.getSingleBean(new JSONArray(msgBean.data)
										.getJSONObject(0).toString(), ServiceBean.class);
								kefu.setText(String.format(getString(R.string.vip_item06), serviceBean.servicetel));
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
						}else if(App.getInstance().isServerProblem(error)){
							App.getInstance().Toast(App.getInstance().handleServerError(error));
						}else {
							App.getInstance().Log.e(error);
						}
					}
				}, true);

		queue.add(request);
	}
	/**
	 * The button given to setNegativeButton pushes the login fragment; the one given to
	 * setPositiveButton only closes the dialog.
	 */
	private void shwoDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage("您还没有登录，请先登录");
		dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AddLoginFragment();
			}
		});
		dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.create().show();
		
	}
}
