/*
 * Builds the nearby page: a title with the current location, a search button, a map toggle, and
 * three filter radio buttons whose panels open inside a shared overlay above a child content
 * fragment. Each panel's change listener sets its button label, closes the panel by clearing the
 * radio group, and passes the current selections of all three panels to the content fragment's
 * refreshListData. The field ft is set by getFragment, which initView calls before any listener is
 * attached, so the filter listeners and the map toggle need initView to have run first.
 */
package com.fenvatro.page2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.AreaBean;
import com.fenvatro.bean.ClassifyBean;
import com.fenvatro.details.ActivitySearch;

public class FragmentNearby extends Fragment implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private View view;

	/**
	 * Overlay that holds the three filter panels; it is visible while any filter button is
	 * checked, and tapping it clears the check.
	 */
	private RelativeLayout filter_view;

	private RadioGroup group;
	private RadioButton classify;
	private RadioButton area;
	private RadioButton sort;
	private CheckBox map;

	private FilterClassify view_classify;
	private FilterNearby view_nearby;
	private FilterSort view_sort;

	/**
	 * Set as a side effect of each getFragment call, not only when the child fragment is added.
	 */
	private FragmentNearbyContent ft;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_nearby, container, false);
		initView();
		return view;
	}

	private void initView() {
		((TextView) view.findViewById(R.id.title))
				.setText(R.string.page_nearby);
		((TextView) view.findViewById(R.id.location)).setText(String.format(
				getString(R.string.location), App.getInstance().location));

		map = (CheckBox) view.findViewById(R.id.map);
		map.setOnCheckedChangeListener(this);
		view.findViewById(R.id.search).setOnClickListener(this);

		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// Each getFragment call reassigns ft, so after the add below ft refers to the instance
		// that was actually handed to the transaction.
		if (!getFragment().isAdded()) {
			transaction.add(R.id.fragmentcontent, getFragment(),
					FragmentNearbyContent.class.getName());
		}
		// Lets the commit go ahead even after the parent's state has been saved instead of
		// throwing; the addition is then not kept in saved state.
		transaction.commitAllowingStateLoss();

		group = (RadioGroup) view.findViewById(R.id.filter_group);
		classify = (RadioButton) view.findViewById(R.id.classify);
		area = (RadioButton) view.findViewById(R.id.area);
		sort = (RadioButton) view.findViewById(R.id.sort);
		group.setOnCheckedChangeListener(new groupCheckedChangeListener());

		filter_view = (RelativeLayout) view.findViewById(R.id.filter_view);
		filter_view.setOnClickListener(this);

		// Must run after the radio buttons are looked up, because it writes their initial labels.
		initNearbyClass();
	}

	private void initNearbyClass() {
		view_classify = (FilterClassify) view.findViewById(R.id.view_classify);
		view_classify
				.setOnClassifyChangeListener(new ClassifyChangeListener());

		view_nearby = (FilterNearby) view.findViewById(R.id.view_nearby);
		view_nearby.setOnNearbyChangeListener(new NearbyChangeListener());

		view_sort = (FilterSort) view.findViewById(R.id.view_sort);
		view_sort.setOnSortChangeListener(new SortChangeListener());

		// Initial labels come from each panel's current selection, so the buttons match the
		// filters the first load will use.
		classify.setText(view_classify.getCurrentItem().catename);
		area.setText(view_nearby.getCurrentCity().name);
		sort.setText(view_sort.getCurrentItemName());
	}

	private class ClassifyChangeListener implements
			FilterClassify.OnClassifyChangeListener {

		@Override
		public void onClassifyChanged(ClassifyBean item) {
			classify.setText(item.catename);
			// Clearing the check makes groupCheckedChangeListener receive -1, which hides every
			// panel and the overlay.
			group.clearCheck();

			// All three panels' current values are sent, not just the one that changed, so the
			// content fragment always gets a complete filter set.
			ft.refreshListData(view_classify.getCurrentItem(),
					view_nearby.getCurrentCity(), view_nearby.getCurrentArea(),
					view_sort.getCurrentItemId(),
					view_nearby.getCurrentDistance());

		}
	}

	private class NearbyChangeListener implements
			FilterNearby.OnNearbyChangeListener {

		@Override
		public void onNearbyChanged(AreaBean city, AreaBean area, int distance) {
			// No city and no area shows a generic label; a city alone shows the city name; any
			// non-null area shows the area name.
			if (city == null && area == null) {
				FragmentNearby.this.area
						.setText(getString(R.string.group_area02));
			} else {
				if (city != null && area == null) {
					FragmentNearby.this.area.setText(city.name);
				} else {
					FragmentNearby.this.area.setText(area.name);
				}
			}
			group.clearCheck();

			ft.refreshListData(view_classify.getCurrentItem(),
					view_nearby.getCurrentCity(), view_nearby.getCurrentArea(),
					view_sort.getCurrentItemId(),
					view_nearby.getCurrentDistance());
		}
	}

	private class SortChangeListener implements FilterSort.OnSortChangeListener {

		@Override
		public void onSortChanged(int sortid, String sortname) {
			sort.setText(sortname);
			group.clearCheck();

			ft.refreshListData(view_classify.getCurrentItem(),
					view_nearby.getCurrentCity(), view_nearby.getCurrentArea(),
					view_sort.getCurrentItemId(),
					view_nearby.getCurrentDistance());
		}
	}

	private class groupCheckedChangeListener implements
			RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// RadioGroup reports -1 when nothing is checked, which is what clearCheck produces.
			switch (checkedId) {
			case -1:
				view_classify.setVisibility(View.GONE);
				view_nearby.setVisibility(View.GONE);
				view_sort.setVisibility(View.GONE);
				break;
			case R.id.classify:
				view_classify.setVisibility(View.VISIBLE);
				view_nearby.setVisibility(View.GONE);
				view_sort.setVisibility(View.GONE);
				break;
			case R.id.area:
				view_classify.setVisibility(View.GONE);
				view_nearby.setVisibility(View.VISIBLE);
				view_sort.setVisibility(View.GONE);
				break;
			case R.id.sort:
				view_classify.setVisibility(View.GONE);
				view_nearby.setVisibility(View.GONE);
				view_sort.setVisibility(View.VISIBLE);
				break;
			}
			// The overlay follows the group: shown for any checked button, hidden for -1.
			filter_view.setVisibility(checkedId == -1 ? View.GONE
					: View.VISIBLE);
		}
	}

	/**
	 * Looks up the child by its class-name tag and creates a new, unattached instance only when
	 * none is registered yet.
	 */
	Fragment getFragment() {
		ft = (FragmentNearbyContent) getChildFragmentManager()
				.findFragmentByTag(FragmentNearbyContent.class.getName());
		if (ft == null)
			ft = new FragmentNearbyContent();
		return ft;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter_view:
			// A tap on the overlay outside a panel closes whatever panel is open.
			group.clearCheck();
			break;
		case R.id.search:
			startActivity(new Intent(getActivity(), ActivitySearch.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.map:
			// Flips between list and map on every change; isChecked is not consulted, so the box
			// state and the shown face stay in step only by toggling.
			ft.flipTransition();
			break;
		}
	}
}
