/*
 * Shows a two-column category picker: parent categories on the left and the children of the
 * highlighted parent on the right. The left list starts with a made-up "all" row, and the right
 * list starts with its parent item, which is labelled as "all". Clicking a left row only
 * highlights it and loads its children, which are cached per left position. Picking a child, or
 * the left "all" row, commits the choice and notifies the listener. Hiding the view with GONE
 * rolls the highlight back to the last committed choice, which getCurrentItem returns.
 */
package com.fenvatro.page2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.ClassifyBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.util.ArrayList;
import java.util.List;

public class FilterClassify extends LinearLayout {

	private ListView list1, list2;

	/**
	 * Indexes of the rows highlighted on screen; -1 means none on that side.
	 */
	private int current_ls1 = -1;
	private int current_ls2 = -1;

	/**
	 * Indexes of the last committed choice, the one reported to the listener.
	 */
	private int before_ls1 = -1;
	private int before_ls2 = -1;

	private ArrayList<ClassifyBean> data1;

	/**
	 * Child lists keyed by left-list position, filled once per position and reused afterwards.
	 */
	private SparseArray<ArrayList<ClassifyBean>> data2;
	/**
	 * True while a child request for that left position is still pending, so repeated clicks do
	 * not send duplicate requests.
	 */
	private SparseBooleanArray data2_loading;

	private AdapterClassify adapter1, adapter2;

	private OnClassifyChangeListener classifyChangeListener;

	public FilterClassify(Context context) {
		super(context);
		initView();
		initData();
	}

	public FilterClassify(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initData();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Only a left click that was never committed can make current_ls1 differ from before_ls1,
		// so this rebuilds both lists from the committed indexes; a committed "all" (0) leaves the
		// right list empty.
		if (visibility == GONE && current_ls1 != before_ls1) {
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

	private void initView() {
		setOrientation(HORIZONTAL);
		list1 = new ListView(getContext());
		list1.setCacheColorHint(android.R.color.transparent);
		list1.setClickable(true);
		list1.setDivider(new ColorDrawable(android.R.color.transparent)); // 去分隔线
		list1.setDividerHeight(0);
		list1.setFadingEdgeLength(0);
		list1.setHorizontalFadingEdgeEnabled(false);
		list1.setVerticalFadingEdgeEnabled(false);
		list1.setFocusable(true);
		list1.setSelector(android.R.color.transparent);
		list1.setHorizontalScrollBarEnabled(false);
		list1.setVerticalScrollBarEnabled(false);
		// Zero width with weight 1 on both lists splits the width equally.
		addView(list1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		list2 = new ListView(getContext());
		list2.setCacheColorHint(android.R.color.transparent);
		list2.setClickable(true);
		list2.setDivider(new ColorDrawable(android.R.color.transparent)); // 去分隔线
		list2.setDividerHeight(0);
		list2.setFadingEdgeLength(0);
		list2.setHorizontalFadingEdgeEnabled(false);
		list2.setVerticalFadingEdgeEnabled(false);
		list2.setFocusable(true);
		list2.setSelector(android.R.color.transparent);
		list2.setHorizontalScrollBarEnabled(false);
		list2.setVerticalScrollBarEnabled(false);
		addView(list2, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	private void initData() {
		adapter1 = new AdapterClassify(false);
		// Synthetic parent with classid 0 that stands for every category; it always sits at left
		// position 0, and its count is filled in once the top level loads.
		ClassifyBean parent = new ClassifyBean();
		// 显示全部分类的数据
		parent.catename = getResources().getString(R.string.all_classify);
		parent.classid = 0;
		parent.goodsnum = 0;
		parent.isnext = 0;
		adapter1.setParent(parent);
		before_ls1 = 0;
		current_ls1 = 0;
		list1.setAdapter(adapter1);
		data2 = new SparseArray<ArrayList<ClassifyBean>>();
		data2_loading = new SparseBooleanArray();
		adapter2 = new AdapterClassify(true);
		list2.setAdapter(adapter2);
		list1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassifyBean bean = adapter1.getItem(position);
				// Choosing "all" is committed at once: the right list is cleared and no child is
				// selected.
				if (position == 0) {
					before_ls1 = current_ls1 = position;
					adapter1.notifyDataSetChanged();
					before_ls2 = current_ls2 = -1;
					adapter2.setParent(null);
					if (classifyChangeListener != null) {
						classifyChangeListener.onClassifyChanged(bean);
					}
				} else if (position != 0 && position != current_ls1) {
					current_ls1 = position;
					adapter1.notifyDataSetChanged();
					current_ls2 = -1;
					adapter2.setParent(bean);
					ArrayList<ClassifyBean> data = data2.get(position, null);
					if (data != null) {
						adapter2.notifyDataSetChanged(data);
					} else {
						// With no cached list and no request pending, fetch the children; the
						// reply fills the right list if this parent is still highlighted.
						if (!data2_loading.get(position, false)) {
							getClassifyData(GetData.GoodsClass(bean.classid, App.getInstance().getCity().cityid), position);
						}
					}
				}
			}
		});
		list2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a child commits both indexes; position 0 is the parent itself and means
				// all of its children.
				if (current_ls2 != position) {
					before_ls1 = current_ls1;
					before_ls2 = current_ls2 = position;
					adapter2.notifyDataSetChanged();
					ClassifyBean bean = adapter2.getItem(position);
					if (classifyChangeListener != null) {
						classifyChangeListener.onClassifyChanged(bean);
					}
				}
			}
		});
		// Position -1 marks the request as the top-level list rather than a child list.
		getClassifyData(GetData.GoodsClass(0, App.getInstance().getCity().cityid), -1);
	}

	public ClassifyBean getCurrentItem() {
		// The right list has its parent prepended, so its index is one ahead of the cache:
		// before_ls2 = 3 gives cached child 2, and before_ls2 = 0 gives the parent from the left
		// list.
		return before_ls1 == -1 ? null : before_ls1 == 0 ? adapter1.getItem(0) : before_ls2 == 0 ? adapter1.getItem(before_ls1) : data2.get(before_ls1).get(before_ls2 - 1);
	}

	public void setOnClassifyChangeListener(OnClassifyChangeListener listener) {
		this.classifyChangeListener = listener;
	}

	public interface OnClassifyChangeListener {
		/**
		 * 分类改变
		 */
		public void onClassifyChanged(ClassifyBean bean);
	}

	/**
	 * position selects where the reply goes: -1 fills the left list, and any other value caches
	 * children for that left position.
	 */
	private void getClassifyData(String jsonUrl, final int position) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, jsonUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d("===>" + response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if (msgBean.verification) {
						List<ClassifyBean> data = FastJsonUtils.getBeanList(msgBean.data, ClassifyBean.class);
						if (data != null) {
							if (position == -1) {
								// 父分类数据
								data1 = new ArrayList<ClassifyBean>();
								data1.addAll(data);
								// The "all" row shows the sum of all parent counts; for example,
								// parents with 4 and 6 goods give it 10.
								int num = 0;
								for (ClassifyBean bean : data1) {
									num += bean.goodsnum;
								}
								adapter1.getParent().goodsnum = num;
								adapter1.notifyDataSetChanged(data1);
							} else {
								// 子分类数据
								data2.append(position, (ArrayList<ClassifyBean>) data);
								// The user may have moved to another parent while this reply was
								// in flight; the list is cached either way, but it is shown only
								// if this parent is still highlighted.
								if (current_ls1 == position) {
									adapter2.notifyDataSetChanged(data2.get(position));
								}
							}
						}
					}
				} catch (Exception e) {
					App.getInstance().Log.e(e);
				}
				// Clears the loading flag after any response, including a failed parse; the error
				// listener clears it too.
				data2_loading.append(position, false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				App.getInstance().Log.e(error);
				data2_loading.append(position, false);
			}
		}, true);
		queue.add(request);
		if (position != -1) {
			// Set after queuing; Volley delivers responses on the main thread, so the callbacks
			// that clear the flag run later.
			data2_loading.append(position, true);
		}
	}

	/**
	 * Backs both columns: an optional parent item first, then its children; isChild selects the
	 * row layout and which highlight index applies.
	 */
	private class AdapterClassify extends BaseAdapter {
		private boolean isChild = false;
		private ArrayList<ClassifyBean> list;
		private ClassifyBean parent;

		private AdapterClassify(boolean isCild) {
			this.isChild = isCild;
			list = new ArrayList<ClassifyBean>();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ClassifyBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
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
			// In the right column, row 0 is the parent item, so it is labelled "all" while still
			// showing the parent's count.
			if (isChild && position == 0) {
				holder.name.setText(getResources().getString(R.string.all));
			} else {
				holder.name.setText(getItem(position).catename);
			}
			holder.num.setText(String.valueOf(getItem(position).goodsnum));
			// The row at the highlighted index is set disabled and every other row enabled.
			if (!isChild) {
				convertView.setEnabled(current_ls1 != position);
			} else {
				convertView.setEnabled(current_ls2 != position);
			}
			return convertView;
		}

		public ClassifyBean getParent() {
			return parent;
		}

		/**
		 * Replacing the parent also drops the children, so a new child list must follow.
		 */
		public void setParent(ClassifyBean parent) {
			list.clear();
			this.parent = parent;
			if (this.parent != null) {
				list.add(this.parent);
			}
			notifyDataSetChanged();
		}

		/**
		 * Rebuilds the list as the parent followed by the given children; null children leave just
		 * the parent.
		 */
		public void notifyDataSetChanged(ArrayList<ClassifyBean> child) {
			list.clear();
			if (parent != null) {
				list.add(parent);
			}
			if (child != null) {
				list.addAll(child);
			}
			notifyDataSetChanged();
		}

		private class ViewHolder {
			private TextView name, num;
		}
	}
}
