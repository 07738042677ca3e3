/*
 * Shows a cart stored locally, grouped by shop in an expandable list. DBManager reads the cart on
 * a background AsyncTask each time the screen resumes. Tapping a group opens that shop and tapping
 * a goods row opens its detail page. The adapter's change listener keeps the total, the checkout
 * label and the button states in step with the selection. Select all toggles through isClick, and
 * delete asks for confirmation before the adapter removes the selected items. Checkout passes the
 * selected goods to the order screen, or sends a user who is not logged in to the login screen.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.ShopcarAdapter;
import com.fenvatro.bean.ShopcarBean;
import com.fenvatro.data.DBManager;
import com.fenvatro.page3.BusinessDetailsActivity;

import java.util.ArrayList;

public class ActivityShoppingCar extends Activity implements View.OnClickListener {
	private ExpandableListView list;
	private ShopcarAdapter adapter;
	private TextView count;
	private Button edit, account, select, delete, submit;
	/**
	 * Non-null while a load is running; onResume starts a task only when this is null, and
	 * onPostExecute clears it, so each resume reloads once.
	 */
	private DataTask task;
	private double totalPay;
	/**
	 * True after the button last selected everything, so the next tap clears the selection
	 * instead.
	 */
	private boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopingcar);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Prevents a second database read while one is still in flight.
		if (task == null) {
			task = new DataTask();
			task.execute();
		}
	}

	private void initView() {
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		edit = (Button) findViewById(R.id.btnEdit);
		submit = (Button) findViewById(R.id.submit);
		edit.setOnClickListener(this);
		submit.setOnClickListener(this);
		list = (ExpandableListView) findViewById(R.id.list);
		// Returning true consumes the group click, so groups never collapse or expand by tapping;
		// they only open the shop page.
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				ShopcarBean bean = (ShopcarBean) parent
						.getExpandableListAdapter().getGroup(groupPosition);
				Intent intent = new Intent(ActivityShoppingCar.this,
						BusinessDetailsActivity.class);
				intent.putExtra("shopid", Integer.parseInt(bean.mshopid));
				startActivity(intent);
				return true;
			}
		});
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A child position equal to the goods count has no goods entry and is ignored.
				// Every child click is consumed either way.
				if (((ShopcarBean) parent.getExpandableListAdapter().getGroup(groupPosition)).goods
						.size() != childPosition) {
					ShopcarBean.GoodsBean bean = ((ShopcarBean) parent
							.getExpandableListAdapter().getGroup(groupPosition)).goods
							.get(childPosition);
					Intent intent = new Intent(ActivityShoppingCar.this,
							GoodsDetailsActivity.class);
					intent.putExtra("goodsId", bean.goodsid);
					startActivity(intent);
				}
				return true;
			}
		});

		adapter = new ShopcarAdapter(this,
				new ShopcarAdapter.OnChangeCountListener() {

					@Override
					public void onChangeCount(int count, double price) {
						// A zero count disables checkout and delete. The listener also stores the
						// price in totalPay and rewrites the total and checkout label.
						if (count != 0) {
							account.setEnabled(true);
							account.setBackgroundResource(R.drawable.shoping_btn_on_s);
							account.setTextColor(getResources().getColor(
									R.color.cFFFFFF));
							delete.setEnabled(true);
						} else {
							account.setEnabled(false);
							account.setBackgroundResource(R.drawable.shoping_btn_off_s);
							account.setTextColor(getResources().getColor(
									R.color.shopping));
							delete.setEnabled(false);
						}
						ActivityShoppingCar.this.count.setText("合计："
								+ String.format("%.2f", price) + "元");
						ActivityShoppingCar.this.totalPay = price;
						account.setText("去结算(" + count + ")");
					}
				});
		list.setAdapter(adapter);
		count = (TextView) findViewById(R.id.count);
		select = (Button) findViewById(R.id.select);
		select.setOnClickListener(this);
		account = (Button) findViewById(R.id.account);
		account.setOnClickListener(this);
		delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// finish edit
		case R.id.submit:
			adapter.setEdit(false);
			edit.setVisibility(View.VISIBLE);
			submit.setVisibility(View.GONE);
			account.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
			break;
		// edit
		case R.id.btnEdit:
			adapter.setEdit(true);
			edit.setVisibility(View.GONE);
			submit.setVisibility(View.VISIBLE);
			account.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			break;
		// select all
		case R.id.select:
			// Alternates between selecting all and clearing all on each tap.
			if (isClick) {
				adapter.selectAllNo();
				isClick = false;
			} else {
				adapter.selectAll();
				isClick = true;
			}
			break;
		// commit
		case R.id.account:
			if (App.getInstance().getLoginBean() == null) {
				startActivity(new Intent(this, ActivityLogin.class));
			} else {
				Intent intent = new Intent(this, ActivityOrderSubmit.class);
				// The selected goods go as the goodsjson extra, marked with goodsType 1 and cart
				// 100.
				intent.putExtra("goodsjson", adapter.getSelect());
				intent.putExtra("goodsType", 1);
				intent.putExtra("cart", 100);
				startActivity(intent);
			}
			break;
		// delete
		case R.id.delete:
			// Deletion happens only on the positive button; cancelling just closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setMessage("确定删除这些商品吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									adapter.deleteSelect();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create().show();
			break;
		}
	}

	private class DataTask extends AsyncTask<Object, Integer, ArrayList<ShopcarBean>> {

		@Override
		protected void onPreExecute() {
			// Until data arrives, the list is hidden and the footer shows a zero total with
			// checkout and delete disabled.
			list.setVisibility(View.GONE);
			account.setEnabled(false);
			account.setBackgroundResource(R.drawable.shoping_btn_off_s);
			account.setTextColor(getResources().getColor(R.color.shopping));
			delete.setEnabled(false);
			count.setText("合计：0.00元");
			account.setText("去结算(0)");
		}

		@Override
		protected ArrayList<ShopcarBean> doInBackground(Object... params) {
			// The database read runs off the UI thread; the result is handed to onPostExecute.
			return DBManager.getShopCars(ActivityShoppingCar.this);
		}

		@Override
		protected void onPostExecute(ArrayList<ShopcarBean> result) {
			// An empty cart keeps the list hidden.
			if (result.size() == 0) {
				list.setVisibility(View.GONE);
			} else {
				list.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged(result);
			// Every group is expanded here because group taps are consumed and cannot expand them.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				list.expandGroup(i);
			}
			// Cleared so the next onResume starts a fresh load.
			task = null;
		}
	}
}
