/*
 * Hosts the account tab: each time its view is created it puts a FragmentUser into the container
 * through the child fragment manager, reusing one found by its class-name tag and skipping the add
 * when it is already added, so re-creating the view never stacks a second copy.
 */
package com.fenvatro.page4;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbelia.mm.R;

public class FragmentVip extends Fragment {
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_vip, container, false);
		initView();
		
		return view;
	}
	
	/**初始化视图
	 * 
	 */
	private void initView() {
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		if (!(getFragment().isAdded())) { // 先判断是否被add过
			transaction.add(R.id.fragmentcontent, getFragment(), FragmentUser.class.getName());
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Returns the child fragment tagged with FragmentUser's class name, or a new one when none is
	 * found.
	 */
	Fragment getFragment() {
		// 查找已有的用户Fragment，没有则新建
		FragmentUser ft = (FragmentUser) getChildFragmentManager()
				.findFragmentByTag(FragmentUser.class.getName());
		if (ft == null) {
			ft = new FragmentUser();
		}
		return ft;
	}
}
