/*
 * Offers two choices and opens ActivityFindPwd with a "type" extra telling which one was picked,
 * then closes itself so it is not left on the back stack.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galbelia.mm.R;
import com.fenvatro.page4.ActivityFindPwd;

/**
 * 显示获取验证码方式
 */
public class FindPwdFunctionAltDloag extends Activity implements
		View.OnClickListener {
	private final int EMSfind = 1;
	private final int CMSfind = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_list);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		findViewById(R.id.ems_find).setOnClickListener(this);
		findViewById(R.id.cms_find).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ActivityFindPwd.class);
		// The cms_find view sends CMSfind (2); any other click, which can only come from ems_find,
		// sends EMSfind (1).
		intent.putExtra("type", v.getId() == R.id.cms_find ? CMSfind : EMSfind);
		startActivity(intent);
		finish();
	}
}
