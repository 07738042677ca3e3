/*
 * Builds the "more" page: its rows open other screens, a switch stores the sound-prompt flag in
 * shared preferences, and two rows clear the cache and check the server for a newer version. Cache
 * work runs on plain threads that post UI steps back through one Handler. clearThread posts a step
 * that shows a progress dialog, clears the cache, then posts a step that hides the dialog and
 * starts CalculateCacheThread to show the new size. The version check sends a request through the
 * app's Volley queue and compares the first returned version with the installed one. The cache
 * steps and the version check both assign the same dialog field, so each assignment replaces the
 * previous reference.
 */
package com.fenvatro.page5;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.ActivityCity;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.VersionBean;
import com.fenvatro.details.ActivityActicleClass;
import com.fenvatro.details.ActivityHelp;
import com.fenvatro.details.ActivityIntegralRules;
import com.fenvatro.details.ActivityLogin;
import com.fenvatro.details.ApplicationIntroductionActivity;
import com.fenvatro.details.ArticleListsFragment;
import com.fenvatro.details.FeedbackActivity;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.util.List;

public class FragmentMore extends Fragment implements View.OnClickListener {
	private View view;
	private UpdateDialog updateDialog;
	private ProgressDialog dialog;
	/**
	 * Bound to the looper of the thread that constructs the fragment; worker threads post their UI
	 * steps through it.
	 */
	private Handler handler = new Handler();
	private TextView cacheNum = null;
	private TextView versionNum = null;
	private TextView arctile;
	private List<VersionBean> listBeans;
	private Switch sw;
	private SharedPreferences sp;
	/**
	 * Preference key for the sound-prompt switch in the private "sp" file.
	 */
	private static final String STATE = "ISCHECK";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_more, container, false);
		sw = (Switch) view.findViewById(R.id.voice);
		sp = getActivity().getSharedPreferences("sp", getActivity().MODE_PRIVATE);
		
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the switch itself, which already holds the new state when this runs; each
				// change is written synchronously with commit().
				if(sw.isChecked()) {
					// true 开启声音提示
					sp.edit().putBoolean(STATE, true).commit();
				}else {
					// false 关闭声音提示
					sp.edit().putBoolean(STATE, false).commit();
				}
				
			}
		});
		
		// Defaults to true, so on a first run with no stored key the switch shows on. The listener
		// is already registered, so restoring the state can fire it and store the same value back.
		sw.setChecked(sp.getBoolean(STATE, true));
		
		// initView must run before the next line, which needs versionNum.
		initView();
		versionNum.setText("当前版本：" + App.getInstance().getVersionName());
		// Every creation of the view clears the cache, with the progress dialog shown until the
		// clear ends.
		new clearThread().start();
		return view;
	}

	private void initView() {
		((TextView) view.findViewById(R.id.title)).setText(R.string.page_more);
		view.findViewById(R.id.relativelayout_item_feedback).setOnClickListener(this);
		view.findViewById(R.id.relativelayout_app_introduct).setOnClickListener(this);
		view.findViewById(R.id.relativelayout_site_news).setOnClickListener(
				this);
		cacheNum = (TextView) view.findViewById(R.id.relativelayout_num_cache);
		
		versionNum = (TextView) view.findViewById(R.id.version_number);
		view.findViewById(R.id.relativelayout_clear_cache).setOnClickListener(
				this);
		view.findViewById(R.id.relativelayout_shop_fav).setOnClickListener(this);
		view.findViewById(R.id.relativelayout_cherry_help).setOnClickListener(this);
		view.findViewById(R.id.relativelayout_share)
				.setOnClickListener(this);
		view.findViewById(R.id.relativelayout_online_upgrade)
				.setOnClickListener(this);
		view.findViewById(R.id.relativelayout_integral_rules)
		.setOnClickListener(this);
		view.findViewById(R.id.choice_city).setOnClickListener(this);
		view.findViewById(R.id.relativelayout_online_upgrade).setOnClickListener(this);
		
		// This row's text is later sent on as the article extra.
		arctile = (TextView) view.findViewById(R.id.relativelayout_item_learncar);		
		arctile.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row id picks its target; ids not listed are ignored.
		switch (v.getId()) {
		case R.id.relativelayout_cherry_help:
			startActivity(new Intent(getActivity(), ActivityHelp.class));
			break;
		case R.id.relativelayout_item_learncar:
			Intent intents = new Intent(getActivity(), ActivityActicleClass.class);
			intents.putExtra("article", arctile.getText());
			startActivity(intents);
			break;
		case R.id.relativelayout_item_feedback:
			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;
		case R.id.relativelayout_integral_rules:
			startActivity(new Intent(getActivity(), ActivityIntegralRules.class));
			break;
		case R.id.choice_city:
			startActivity(new Intent(getActivity(), ActivityCity.class));
			break;
		case R.id.relativelayout_shop_fav:
			startActivity(new Intent(getActivity(), ActivityQrCode.class));
			break;
		case R.id.relativelayout_share:
			// The share screen gets the app type plus name, description and phone line as extras.
			Intent intent = new Intent(getActivity(), ActivityShare.class)
			.putExtra("type", ActivityShare.TYPE_APP)
			.putExtra("name", getString(R.string.app_name))
			.putExtra("more",getString(R.string.app_info)).putExtra("mobile", "400-00000000");
			startActivity(intent);
			break;
		case R.id.relativelayout_clear_cache:
			new clearThread().start();		
			break;
		case R.id.relativelayout_site_news:// 网站介绍
			// The article list needs a logged-in user; without a login bean the login screen opens
			// instead.
			if (App.getInstance().getLoginBean()==null){
				startActivity(new Intent(getActivity(), ActivityLogin.class));
			}else{
				startActivity(new Intent(getActivity(), ArticleListsFragment.class));
			}
			break;
		case R.id.relativelayout_app_introduct:// app信息介绍
			startActivity(new Intent(getActivity(), ApplicationIntroductionActivity.class));
			break;
		case R.id.relativelayout_online_upgrade:// 在线升级
			getOnlineUpgrade(GetData.OnlineUpgrade(0));
			break;
		}
	}

	// 获取更新信息
	private void getOnlineUpgrade(String url) {
		// The dialog stays up until one of the two listeners below cancels it.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getResources().getString(R.string.loading));
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
		dialog.show();
		RequestQueue queue = App.getInstance().getRequestQueue();

		StringRequest request = new StringRequest(
				Request.Method.GET,
				url,
				new Response.Listener<String>() {// 注册响应监听器，处理响应结果

					@Override
					public void onResponse(String response) {	
						Log.d("chreey", response);
						try {
							// Any exception while parsing is caught below, so a malformed response
							// just closes the dialog without a message.
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							// If verification is false, or the list is null or empty, nothing is
							// shown beyond closing the dialog.
							if (msgBean.verification) {
								listBeans = FastJsonUtils.getBeanList(
										msgBean.data, VersionBean.class);
								if (listBeans != null && listBeans.size() > 0) {
									// Only the first entry is compared: with 12 from the server
									// and 11 installed, the update dialog opens; with 11 and 11, a
									// "no update" toast appears.
									if (listBeans.get(0).version > App
											.getInstance().getVersion()) {
										// isupdate arrives as a string; Boolean.parseBoolean gives
										// true only for "true" in any letter case, and anything
										// else, null included, gives false.
										updateDialog = new UpdateDialog(
												getActivity(),
												Boolean.parseBoolean(listBeans.get(0).isupdate),
												"升级到车厘子v"
														+ listBeans.get(0).version,
												listBeans.get(0).url);

										updateDialog.getWindow().setType(
												WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
										updateDialog.show();

									} else {
										App.getInstance().Toast("暂无更新！");
									}

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after success and after a caught exception alike.
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
					}
				}, new Response.ErrorListener() {// 注册错误监听器，处理错误结果

					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						// The first matching branch wins, so a timeout is reported as a timeout
						// before the server and network checks run; an error matching none of them
						// is only logged.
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

		// 将该请求加入请求队列中
		queue.add(request);
	}

	@Override
	public void onResume() {
		super.onResume();
		new CalculateCacheThread().start();
	}

	/**
	 * Measures the cache off the main thread and hands the text to the main thread through
	 * handler; a null result leaves the label unchanged.
	 */
	private class CalculateCacheThread extends Thread {
		@Override
		public void run() {
			// A new thread is started on each resume and after each clear; it ends once the size is
			// measured.
			final String cache = App.getInstance().getCacheFileSize(getActivity());
			if (cache != null) {
				// The size this thread measured is shown on the main thread.
				handler.post(new Runnable() { public void run() { cacheNum.setText(cache); } });
			}
		}
	}

	/**
	 * One step of the cache-clear sequence, posted through the Handler field; what selects the
	 * step: 0 shows the progress dialog, 1 closes it and measures the cache again.
	 */
	private class handler implements Runnable {
		private int what;

		private handler(int what) {
			this.what = what;
		}

		@Override
		public void run() {
			switch (what) {
			case 0:
				// 清理缓存前调用
				dialog = ProgressDialog
						.show(getActivity(), null, getResources().getString(
								R.string.loading));
				break;
			case 1:
				// 清理缓存完成后调用
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				// The thread started here measures and shows the size left after the clear.
				new CalculateCacheThread().start();
				break;
			// Nothing in this class posts 2.
			case 2:// 检查更新失败时执行
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				Toast.makeText(getActivity(), "检查更新失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	/**
	 * The clear runs on this worker thread while both dialog steps run on the handler's thread;
	 * posting 0 before the clear and 1 after it keeps the dialog up for the whole clear.
	 */
	private class clearThread extends Thread {
		@Override
		public void run() {
			handler.post(new handler(0));
			App.getInstance().clearCache(getActivity());
			handler.post(new handler(1));
		}
	}

	/**
	 * Shows the help fragment in the fragmentcontent container that FragmentMoreItem uses for this
	 * fragment, hides this one and records the change on the back stack so Back returns here; if
	 * help is already added, nothing happens.
	 */
	private void AddArticleFragment() {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		if (!getHelpFragment().isAdded()) {
			transaction.add(R.id.fragmentcontent, getHelpFragment(),
					FragmentHelp.class.getName());
			transaction.hide(this);
			transaction.addToBackStack(null);
			// The commit goes through even after state has been saved, but that change can be lost
			// on restore.
			transaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Looks the fragment up by its class-name tag and builds a new, not yet added instance when
	 * none is found; the integral-rules lookup below works the same way.
	 */
	Fragment getHelpFragment() {
		Fragment ft = getFragmentManager().findFragmentByTag(
				FragmentHelp.class.getName());
		if (ft == null) {
			ft = new FragmentHelp();
		}
		return ft;
	}

	Fragment getIntegralRulesFragment() {
		Fragment ft = getFragmentManager().findFragmentByTag(
				FragmentIntegralRules.class.getName());
		if (ft == null) {
			ft = new FragmentIntegralRules();
		}
		return ft;
	}
	
}
