/*
 * Shows a user's collected goods in a list with an edit mode in which each row has a checkbox, and
 * deletes the checked rows through a server request. Row data lives in beans and the checked state
 * in goods_select, a parallel list indexed the same way. DeleteSelect gathers the checked
 * positions and collect ids, shows a progress dialog and sends the request. The response callback
 * removes those rows from both lists only when the reply's verification flag is set.
 * notifyDataSetChanged(list, page) loads pages and resets every checkbox to unchecked.
 */
package com.fenvatro.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.CollectBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends BaseAdapter {
	private Context context;
	private List<CollectBean> beans;
	private boolean isEdit;
	/**
	 * Entry i is the checked state of beans entry i. getView reads it by position, so it must hold
	 * at least as many entries as beans, which notifyDataSetChanged(list, page) ensures by
	 * rebuilding it.
	 */
	private ArrayList<Boolean> goods_select;
	/**
	 * Filled by DeleteSelect and read by the delete response callback, which removes these
	 * positions once the request returns.
	 */
	private ArrayList<Integer> goods_position = new ArrayList<Integer>();
	private ProgressDialog loading;

	/**
	 * Comma-joined collect ids of the checked rows, built from the highest index down, so ids 12
	 * at index 1 and 30 at index 3 give "30,12".
	 */
	String shops_ids = "";

	public CollectAdapter(Activity activity) {
		context = activity;
		isEdit = false;
		beans = new ArrayList<CollectBean>();
		goods_select = new ArrayList<Boolean>();
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public CollectBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its child views are cached in a
		// ViewHolder stored as the row's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.collect_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.tel = (TextView) convertView.findViewById(R.id.tel);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.select = (CheckBox) convertView.findViewById(R.id.select);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (isEdit) {
			holder.layout.setVisibility(View.VISIBLE);
		} else {
			holder.layout.setVisibility(View.GONE);
		}
		// Set on every bind, because a recycled row would otherwise keep the previous row's
		// checked state.
		holder.select.setChecked(goods_select.get(position));
		App.imageloader.displayImage(getItem(position).pics, holder.pic,
				App.options);
		holder.name.setText(getItem(position).goodsname);
		// groupprice must parse as a number, or Double.parseDouble throws; "12.5" shows as
		// "12.50".
		String ms = "商品价格：￥"
				+ String.format("%.2f",
						Double.parseDouble(getItem(position).groupprice));
		SpannableString ss = new SpannableString(ms);
		// The prefix is six characters with the currency sign at index 5, so the red span covers
		// both the sign and the amount.
		ss.setSpan(new ForegroundColorSpan(0xffe00303), 5, ms.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tel.setText(ss);
		// Rounded to a whole number, so "7.6" shows as "8"; the five-character prefix leaves only
		// the number in red.
		String sm = "赠送积分："
				+ String.format("%.0f",
						Double.parseDouble(getItem(position).returnintegral));
		SpannableString sc = new SpannableString(sm);
		sc.setSpan(new ForegroundColorSpan(0xffe00303), 5, sm.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.address.setText(sc);
		return convertView;
	}

	private class ViewHolder {
		private ImageView pic;
		private TextView name;
		private TextView tel;
		private TextView address;
		private CheckBox select;
		private LinearLayout layout;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		// Entering edit mode starts with nothing checked; leaving it keeps the checked states but
		// hides the checkboxes.
		if (isEdit) {
			for (int i = 0; i < beans.size(); i++) {
					goods_select.set(i, false);
			}
		}
		this.notifyDataSetChanged();
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Flips one row's state; position must lie within goods_select.
	 */
	public void SelectChild(int position) {
		goods_select.set(position, !goods_select.get(position));
		this.notifyDataSetChanged();
	}

	public void SelectAll() {
		for (int i = 0; i < beans.size(); i++) {
				goods_select.set(i, true);
		}
		this.notifyDataSetChanged();
	}

	public void NoSelectAll() {
		for (int i = 0; i < beans.size(); i++) {
				goods_select.set(i, false);
		}
		this.notifyDataSetChanged();
	}

	public void DeleteSelect() {
		goods_position.clear();
		shops_ids = "";
		// Scanning from the last index down stores the positions in descending order, which the
		// removal loop in the response callback relies on.
		for (int i = goods_select.size() - 1; i > -1; i--) {
			if (goods_select.get(i)) {
				goods_position.add(i);
				if (!TextUtils.isEmpty(shops_ids)) {
					shops_ids += ",";
				}
				shops_ids += beans.get(i).collectid;
			}
		}
		// When nothing is checked, no dialog is shown and no request is sent.
		if (goods_position.size() > 0) {
			loading = ProgressDialog.show(context, null, context.getResources()
					.getString(R.string.loading));
			deleteCollect(GetData.deleteCollect(
					App.getInstance().getLoginBean().uid,
					shops_ids));
		}

	}

	/**
	 * Sends the delete request on the app's Volley queue and applies the result
	 * to the adapter on success.
	 */
	private void deleteCollect(String JSONDataUrl) {
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							MsgBean msgBean = FastJsonUtils
									.getSingleBean(response, MsgBean.class);
							// The dialog is closed as soon as a reply parses, whether or not the
							// delete was accepted.
							if (loading != null && loading.isShowing()) {
								loading.cancel();
							}
							if (msgBean.verification) {
								// Positions are in descending order, so each removal leaves the
								// later (lower) positions valid.
								for (int i = 0; i < goods_position.size(); i++) {
									beans.remove(beans.get(goods_position
											.get(i)));
									// The cast selects remove(int index) instead of
									// remove(Object), which would look for an Integer equal to the
									// position.
									goods_select.remove((int) goods_position.get(i));
								}
								notifyDataSetChanged();
							}

						} catch (Exception error) {
							error.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (loading != null && loading.isShowing()) {
							loading.cancel();
						}
						// A timeout is reported first, then server and network problems; any other
						// error is only logged.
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
		requestQueue.add(request);
	}

	public void notifyDataSetChanged(List<CollectBean> beans, int pageindex) {
		// Page 1 replaces the rows and later pages append. Checked states are reset to false for
		// all rows, including those from earlier pages.
		if (pageindex == 1) {
			this.beans.clear();
		}
		this.beans.addAll(beans);
		goods_select.clear();
		for (int i = 0; i < this.beans.size(); i++) {
			goods_select.add(false);
		}
		super.notifyDataSetChanged();
	}
}
