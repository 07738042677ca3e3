/*
 * Shows the welcome screen for one second, then opens the guide, the city picker or the main
 * screen and finishes itself. initView picks the target once and posts it as a delayed handler
 * message. The handler starts the chosen activity and calls finish for any message it receives.
 */
package com.galbelia.mm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

/**
 * 引导页 欢迎页
 */
public class WelcomeActivity extends Activity {

	private final int GO_HOME = 100;
	private final int GO_GUIDE = 200;
	private final int GO_City = 300;
	private ImageView imageView;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				break;
			case GO_GUIDE:
				startActivity(new Intent(WelcomeActivity.this, ActivityGuide.class));
				break;
			case GO_City:
				startActivity(new Intent(WelcomeActivity.this, ActivityCity.class));
				break;
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.activity_welcome);
		initView();
		Debug.startNativeTracing();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed message, so leaving within the second does not launch the next
		// screen.
		mHandler.removeCallbacksAndMessages(null);
		imageView = null;
		Debug.stopNativeTracing();
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.imageView1);
		/**
		 * 版本号和城市判断逻辑
		 */
		SharedPreferences shared = getSharedPreferences("version", Context.MODE_PRIVATE);
		// The flag is keyed by app version and defaults to true, so the guide appears once after
		// each install or version change. After that, a null city leads to the picker and any
		// other city leads to the main screen.
		if (shared.getBoolean("version" + App.getInstance().getVersion(), true)) {
			shared.edit().putBoolean("version" + App.getInstance().getVersion(), false).commit();
			mHandler.sendEmptyMessageDelayed(GO_GUIDE, 1000);
		} else if (App.getInstance().getCity() == null) {
			mHandler.sendEmptyMessageDelayed(GO_City, 1000);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_HOME, 1000);// 延时发送

		}
	}
}
