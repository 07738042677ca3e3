/*
 * Builds a two-tab nearby filter in code: one tab holds two side-by-side lists, the city's areas
 * on the left and the sub-areas of a chosen area on the right, and the other holds a five-step
 * distance slider. Area and sub-area lists are fetched through the app's Volley queue, with
 * sub-area lists cached per left row. Clicking rows first only moves a browsing cursor
 * (current_ls1/current_ls2). A choice is committed into before_ls1/before_ls2 and reported to
 * OnNearbyChangeListener when the whole-city row or a right row is clicked, or when a slider drag
 * ends.
 */
package com.fenvatro.page2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.AreaBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.tools.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterNearby extends LinearLayout implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener {

	private RadioGroup group;

	private LinearLayout content1;
	private LinearLayout content2;
	private ListView list1;
	private ListView list2;
	private DistanceView distance;

	private ArrayList<AreaBean> data1;
	/**
	 * Sub-area lists keyed by the left-list row they belong to, filled by getNearbyData and reused
	 * on later clicks of that row.
	 */
	private SparseArray<ArrayList<AreaBean>> data2;
	/**
	 * Per left-list row, true while a sub-area request is in flight, so repeated clicks on a row
	 * that is still loading send no second request.
	 */
	private SparseBooleanArray data2_loading;
	private AdapterNearby adapter1;
	private AdapterNearby adapter2;

	private OnNearbyChangeListener changeListener;

	/**
	 * current_* is the row highlighted while browsing; before_* is the last committed row that
	 * getCurrentCity and getCurrentArea report. -1 means no row; left row 0 is the whole-city
	 * entry and right row 0 is the area's own entry.
	 */
	private int current_ls1 = -1;
	private int current_ls2 = -1;
	private int before_ls1 = -1;
	private int before_ls2 = -1;

	public FilterNearby(Context context) {
		super(context);
		// initView runs first because initData attaches adapters to list1 and list2 and its
		// listeners read distance.
		initView();
		initData();
	}

	public FilterNearby(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initData();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Hiding after browsing to another left row without picking a right row restores the
		// committed rows; e.g. committed 2/3, browsed to left row 5, then hidden: left row 2 is
		// highlighted again and its cached sub-areas are shown with row 3 marked. A committed left
		// row 0 has no sub-areas, so the right list is emptied.
		if (visibility == GONE) {
			if (current_ls1 != before_ls1) {
				current_ls1 = before_ls1;
				adapter1.notifyDataSetChanged();
				current_ls2 = before_ls2;
				if (before_ls1 != 0) {
					adapter2.setParent(adapter1.getItem(before_ls1));
					adapter2.notifyDataSetChanged(data2.get(before_ls1));
				} else {
					adapter2.setParent(null);
				}
			}
		}
	}

	private void initView() {
		this.setOrientation(VERTICAL);

		// Tab strip: the two radio buttons sit between spacers weighted 0.5, 1 and 0.5, which
		// centres them with twice as much gap between them as at the edges.
		group = new RadioGroup(getContext());
		group.setBackgroundResource(R.color.fujin_bg2);
		group.setClickable(true);
		group.setFocusable(true);
		group.setOrientation(HORIZONTAL);
		group.setPadding(0, DisplayUtil.dp2px(getContext(), 5), 0, DisplayUtil.dp2px(getContext(), 5));

		LinearLayout center01 = new LinearLayout(getContext());
		group.addView(center01, new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f));

		RadioButton rb1 = new RadioButton(getContext());
		// Ids 0x01 and 0x02 are the cases onCheckedChanged switches on.
		rb1.setId(0x01);
		rb1.setBackgroundResource(R.drawable.filter_rb_selector);
		// An empty ColorDrawable hides the radio circle, so only the selector background shows the
		// checked state.
		rb1.setButtonDrawable(new ColorDrawable());
		rb1.setPadding(DisplayUtil.dp2px(getContext(), 5), DisplayUtil.dp2px(getContext(), 5),
				DisplayUtil.dp2px(getContext(), 5), DisplayUtil.dp2px(getContext(), 5));
		rb1.setText(R.string.group_area01);
		rb1.setTextSize(DisplayUtil.sp2px(getContext(), 14));
		rb1.setTextColor(getResources().getColor(android.R.color.black));
		group.addView(rb1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		LinearLayout center02 = new LinearLayout(getContext());
		group.addView(center02, new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		RadioButton rb2 = new RadioButton(getContext());
		rb2.setId(0x02);
		rb2.setBackgroundResource(R.drawable.filter_rb_selector);
		rb2.setButtonDrawable(new ColorDrawable());
		rb2.setPadding(DisplayUtil.dp2px(getContext(), 5), DisplayUtil.dp2px(getContext(), 5),
				DisplayUtil.dp2px(getContext(), 5), DisplayUtil.dp2px(getContext(), 5));
		rb2.setText(R.string.group_area02);
		rb2.setTextSize(DisplayUtil.sp2px(getContext(), 14));
		rb2.setTextColor(getResources().getColor(android.R.color.black));
		group.addView(rb2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		LinearLayout center03 = new LinearLayout(getContext());
		group.addView(center03, new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f));

		this.addView(group, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// content stacks both tab panels and the shadow image in one RelativeLayout;
		// onCheckedChanged keeps only one panel visible.
		RelativeLayout content = new RelativeLayout(getContext());
		content1 = new LinearLayout(getContext());
		content1.setOrientation(HORIZONTAL);
		list1 = new ListView(getContext());
		list1.setCacheColorHint(android.R.color.transparent);
		list1.setClickable(true);
		list1.setDivider(new ColorDrawable(android.R.color.transparent));
		list1.setDividerHeight(0);
		list1.setFadingEdgeLength(0);
		list1.setHorizontalFadingEdgeEnabled(false);
		list1.setVerticalFadingEdgeEnabled(false);
		list1.setFocusable(true);
		list1.setSelector(android.R.color.transparent);
		list1.setHorizontalScrollBarEnabled(false);
		list1.setVerticalScrollBarEnabled(false);
		// Equal weights split the row so each list takes half the width.
		content1.addView(list1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		list2 = new ListView(getContext());
		list2.setCacheColorHint(android.R.color.transparent);
		list2.setClickable(true);
		list2.setDivider(new ColorDrawable(android.R.color.transparent));
		list2.setDividerHeight(0);
		list2.setFadingEdgeLength(0);
		list2.setHorizontalFadingEdgeEnabled(false);
		list2.setVerticalFadingEdgeEnabled(false);
		list2.setFocusable(true);
		list2.setSelector(android.R.color.transparent);
		list2.setHorizontalScrollBarEnabled(false);
		list2.setVerticalScrollBarEnabled(false);
		content1.addView(list2, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		content.addView(content1, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		content2 = new LinearLayout(getContext());
		content2.setBackgroundResource(R.color.fujin_bg3);
		content2.setClickable(true);
		content2.setFocusable(true);
		content2.setOrientation(VERTICAL);
		content2.setPadding(DisplayUtil.dp2px(getContext(), 10), DisplayUtil.dp2px(getContext(), 20),
				DisplayUtil.dp2px(getContext(), 10), DisplayUtil.dp2px(getContext(), 20));

		distance = new DistanceView(getContext());
		content2.addView(distance, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Five equal-width labels that match, by order, the five marks of DistanceView, indexes 0
		// to 4.
		LinearLayout dt = new LinearLayout(getContext());
		TextView d1 = new TextView(getContext());
		d1.setGravity(Gravity.CENTER);
		d1.setText("100m");
		d1.setTextColor(Color.parseColor("#FF676767"));
		d1.setTextSize(DisplayUtil.sp2px(getContext(), 12));
		dt.addView(d1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		TextView d2 = new TextView(getContext());
		d2.setGravity(Gravity.CENTER);
		d2.setText("500m");
		d2.setTextColor(Color.parseColor("#FF676767"));
		d2.setTextSize(DisplayUtil.sp2px(getContext(), 12));
		dt.addView(d2, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		TextView d3 = new TextView(getContext());
		d3.setGravity(Gravity.CENTER);
		d3.setText("1km");
		d3.setTextColor(Color.parseColor("#FF676767"));
		d3.setTextSize(DisplayUtil.sp2px(getContext(), 12));
		dt.addView(d3, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		TextView d4 = new TextView(getContext());
		d4.setGravity(Gravity.CENTER);
		d4.setText("2km");
		d4.setTextColor(Color.parseColor("#FF676767"));
		d4.setTextSize(DisplayUtil.sp2px(getContext(), 12));
		dt.addView(d4, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		TextView d5 = new TextView(getContext());
		d5.setGravity(Gravity.CENTER);
		d5.setText("3km");
		d5.setTextColor(Color.parseColor("#FF676767"));
		d5.setTextSize(DisplayUtil.sp2px(getContext(), 12));
		dt.addView(d5, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		LayoutParams params_dt = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params_dt.topMargin = DisplayUtil.dp2px(getContext(), 10);
		content2.addView(dt, params_dt);

		content.addView(content2, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		ImageView line = new ImageView(getContext());
		line.setBackgroundResource(R.drawable.item_touying);
		RelativeLayout.LayoutParams params_line = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Added after both panels, so the shadow is drawn over the top edge of whichever panel is
		// showing.
		params_line.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		content.addView(line, params_line);
		this.addView(content, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Touches anywhere on the distance panel are forwarded to the slider through onTouch.
		content2.setOnTouchListener(this);
		group.setOnCheckedChangeListener(this);
		// Checked after the listener is set, so onCheckedChanged runs now and the view starts with
		// the lists shown and the distance panel hidden.
		group.check(0x01);
	}

	private void initData() {
		// The left adapter starts with only a whole-city row built from the app's current city id;
		// areas are appended when the request at the end of this method answers.
		adapter1 = new AdapterNearby(false);
		AreaBean parent = new AreaBean();
		parent.abc = "shenzhen";
		parent.areaid = App.getInstance().getCity().cityid;
		parent.goodsnum = 0;
		parent.headid = 0;
		parent.name = "全城";
		adapter1.setParent(parent);
		before_ls1 = 0;
		current_ls1 = 0;
		list1.setAdapter(adapter1);

		data2 = new SparseArray<ArrayList<AreaBean>>();
		data2_loading = new SparseBooleanArray();
		adapter2 = new AdapterNearby(true);
		list2.setAdapter(adapter2);

		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				AreaBean bean = adapter1.getItem(position);
				// Row 0 commits at once: the whole city, with no area, is reported and the right
				// list is emptied.
				if (position == 0) {
					before_ls1 = position;
					current_ls1 = position;
					adapter1.notifyDataSetChanged();
					before_ls2 = -1;
					current_ls2 = -1;
					adapter2.setParent(null);
					if (changeListener != null)
						changeListener.onNearbyChanged(bean, null, distance.select);
				} else if (position != 0 && position != current_ls1) {
					// Any other area row only browses: it is highlighted and the right list shows
					// that area's own row, followed by its cached sub-areas, or by the result of a
					// fetch keyed by this row if none are cached and no request is running.
					// Clicking the row that is already highlighted does nothing.
					current_ls1 = position;
					adapter1.notifyDataSetChanged();
					current_ls2 = -1;
					adapter2.setParent(bean);
					ArrayList<AreaBean> data = data2.get(position, null);
					if (data != null) {
						adapter2.notifyDataSetChanged(data);
					} else {
						if (!data2_loading.get(position, false)) {
							getNearbyData(GetData.BscircleList(bean.areaid), position);
						}
					}
				}
			}
		});
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Clicking a right row commits both lists; e.g. left row 4 and right row 2 give
				// before_ls1 4 and before_ls2 2, and getCurrentArea then returns the second cached
				// sub-area of row 4. A click on the current right row is ignored.
				if (current_ls2 != position) {
					before_ls1 = current_ls1;
					before_ls2 = current_ls2 = position;
					adapter2.notifyDataSetChanged();
					if (changeListener != null)
						changeListener.onNearbyChanged(getCurrentCity(), getCurrentArea(), distance.select);
				}
			}
		});

		// Position -1 fetches the city's areas for the left list instead of sub-areas.
		getNearbyData(GetData.AreaList(parent.areaid), -1);
	}

	/**
	 * Returns the committed left row, which is the whole-city bean for row 0, or null if the index
	 * is outside the left list.
	 */
	public AreaBean getCurrentCity() {
		if (before_ls1 >= 0 && before_ls1 <= adapter1.getCount() - 1)
			return adapter1.getItem(before_ls1);
		return null;
	}

	public AreaBean getCurrentArea() {
		// Returns null when the committed right row is 0, the area itself, or -1, when nothing has
		// been picked.
		if (before_ls1 >= 0 && before_ls1 <= adapter1.getCount() - 1) {
			// row 0 of the second list is the parent entry, so areas start at row 1
			if (before_ls2 - 1 >= 0 && before_ls2 - 1 <= data2.get(before_ls1).size())
				return data2.get(before_ls1).get(before_ls2 - 1);
		}
		return null;
	}

	/**
	 * Index of the last checked slider mark, or -1 when none is checked.
	 */
	public int getCurrentDistance() {
		return distance.select;
	}

	public void setOnNearbyChangeListener(OnNearbyChangeListener listener) {
		changeListener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case 0x01:
			content1.setVisibility(VISIBLE);
			content2.setVisibility(GONE);
			break;
		case 0x02:
			content1.setVisibility(GONE);
			content2.setVisibility(VISIBLE);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The slider always returns true, so this panel keeps receiving the move and up events of
		// a gesture.
		return distance.onTouchEvent(event);
	}

	// position -1 loads the area list, otherwise the business circles of the area at that position
	private void getNearbyData(String url, final int position) {
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d("===>" + response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					// A response whose verification flag is false changes nothing except clearing
					// the loading flag.
					if (msgBean.verification) {
						List<AreaBean> data = FastJsonUtils.getBeanList(msgBean.data, AreaBean.class);
						if (data != null) {
							if (position == -1) {
								data1 = new ArrayList<AreaBean>();
								data1.addAll(data);
								// The whole-city row shows the sum of all area counts; e.g. areas
								// with 3 and 5 goods give it 8.
								int num = 0;
								for (AreaBean bean : data1)
									num += bean.goodsnum;
								adapter1.getParent().goodsnum = num;
								adapter1.notifyDataSetChanged(data1);
							} else {
								data2.append(position, (ArrayList<AreaBean>) data);
								// The list is shown only if the user is still browsing the row
								// that asked for it; otherwise it waits in the cache.
								if (current_ls1 == position) {
									adapter2.notifyDataSetChanged(data2.get(position));
								}
							}
						}
					}
				} catch (Exception e) {
					App.getInstance().Log.e(e);
				}
				// Runs after parsing even if parsing fails, so the position can be fetched again;
				// the error listener clears it too.
				data2_loading.append(position, false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				App.getInstance().Log.e(error);
				data2_loading.append(position, false);
			}
		}, true);
		RequestQueue queue = App.getInstance().getRequestQueue();

		queue.add(request);
		// Marked as loading right after queuing. Position -1 is not tracked because its only
		// caller is initData, which runs once per view.
		if (position != -1)
			data2_loading.append(position, true);
	}

	/**
	 * A horizontal row of five check boxes joined by line views; a touch checks a prefix of the
	 * boxes and sets select to the last checked index.
	 */
	private class DistanceView extends LinearLayout {

		private static final int NUM = 5;

		private CheckBox[] items;

		private int select = -1;

		public DistanceView(Context context) {
			super(context);
			init();
		}

		public DistanceView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// DOWN and MOVE only move the selection; UP also reports city, area and distance to
			// the listener.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				change(event.getX());
				break;
			case MotionEvent.ACTION_MOVE:
				change(event.getX());
				break;
			case MotionEvent.ACTION_UP:
				change(event.getX());
				if (changeListener != null)
					changeListener.onNearbyChanged(getCurrentCity(), getCurrentArea(), select);
				break;
			}
			return true;
		}

		private void init() {
			this.setOrientation(HORIZONTAL);
			items = new CheckBox[NUM];

			int height = DisplayUtil.dp2px(getContext(), 2);

			LayoutParams params1 = new LayoutParams(0, height);
			params1.gravity = Gravity.CENTER_VERTICAL;
			params1.weight = 1f;
			LayoutParams params2 = new LayoutParams(0, height);
			params2.weight = 0.5f;

			// The order is a half-weight spacer, box 0, line, box 1 and so on up to box 4, then a
			// half-weight spacer, so the boxes spread evenly across the width.
			for (int i = 0; i < NUM; i++) {
				if (i == 0) {
					View view = new View(getContext());
					this.addView(view, params2);
				}

				items[i] = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.filter_distance_item, null);
				// select is still -1 here, so every box starts unchecked.
				items[i].setChecked(i <= select);
				this.addView(items[i]);

				if (i == NUM - 1) {
					View view = new View(getContext());
					this.addView(view, params2);
				} else {
					View view = new View(getContext());
					view.setBackgroundResource(R.drawable.nearby_map_line);
					this.addView(view, params1);
				}
			}
		}

		// checks every item left of the touch point; select becomes the last checked index
		private void change(float x) {
			select = -1;
			for (int i = 0; i < items.length; i++) {
				// x is compared with each box's left edge; e.g. x between the left edges of box 2
				// and box 3 checks boxes 0 to 2 and sets select to 2, and x left of box 0 leaves
				// select at -1.
				boolean checked = x >= items[i].getLeft();
				if (checked)
					select = i;
				items[i].setChecked(checked);
			}
		}
	}

	/**
	 * Backs both lists: its rows are the parent bean, if one is set, followed by its children, so
	 * child i sits at row i + 1.
	 */
	private class AdapterNearby extends BaseAdapter {

		private ArrayList<AreaBean> list;
		private AreaBean parent;

		private boolean isChild;

		private AdapterNearby(boolean isChild) {
			this.isChild = isChild;
			list = new ArrayList<AreaBean>();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public AreaBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			if (convertView == null) {
				if (!isChild) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.filter_item01, null);
				} else {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.filter_item02, null);
				}
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// In the right list, row 0 is the area itself and is labelled with the generic all
			// string instead of its name.
			if (isChild) {
				if (position == 0) {
					holder.name.setText(getResources().getString(R.string.all));
				} else {
					holder.name.setText(getItem(position).name);
				}
			} else {
				holder.name.setText(getItem(position).name);
			}
			holder.num.setText(String.valueOf(getItem(position).goodsnum));

			// The current row is drawn disabled, which is how the highlighted choice is marked;
			// the left list compares with current_ls1, the right list with current_ls2.
			if (!isChild) {
				convertView.setEnabled(current_ls1 != position);
			} else {
				convertView.setEnabled(current_ls2 == position ? false : true);
			}

			return convertView;
		}

		public AreaBean getParent() {
			return parent;
		}

		/**
		 * Replaces the whole list with just the parent and drops any children; null leaves the
		 * list empty.
		 */
		public void setParent(AreaBean parent) {
			list.clear();
			this.parent = parent;
			if (this.parent != null)
				list.add(this.parent);
			notifyDataSetChanged();
		}

		/**
		 * Rebuilds the list as the parent plus the given children; null children leave only the
		 * parent row.
		 */
		public void notifyDataSetChanged(ArrayList<AreaBean> child) {
			list.clear();
			if (parent != null)
				list.add(parent);
			if (child != null)
				list.addAll(child);
			notifyDataSetChanged();
		}

		private class ViewHolder {
			private TextView name;
			private TextView num;
		}
	}

	/**
	 * Receives the committed city and area beans, with area null for the whole city or for the
	 * area's own row, and the slider index, which is -1 when no mark is checked.
	 */
	public interface OnNearbyChangeListener {
		public void onNearbyChanged(AreaBean city, AreaBean area, int distance);
	}
}
