/*
 * Hosts FragmentMore inside its own layout as a child fragment, added once to the fragmentcontent
 * container.
 */
package com.fenvatro.page5;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbelia.mm.R;

public class FragmentMoreItem extends Fragment {
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_vip, container, false);

		initView();
		return view;
	}

	private void initView() {
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// The class-name tag lets a FragmentMore restored with this fragment be found again, so
		// recreating the view does not add a second copy.
		if (!getFragment().isAdded()) {
			transaction.add(R.id.fragmentcontent, getFragment(),
					FragmentMore.class.getName());
			transaction.commitAllowingStateLoss();
		}
	}

	Fragment getFragment() {
		Fragment ft = getChildFragmentManager().findFragmentByTag(
				FragmentMore.class.getName());
		if (ft == null) {
			ft = new FragmentMore();
		}
		return ft;
	}
	
}
