/*
 * Backs a shopping-cart list in which each row shows an item's image, name, price, quantity and an
 * optional deduction price. It tracks which rows are selected and which use deduction. Taps on a
 * row's controls reach its ViewHolder, which toggles selection or deduction, opens the goods
 * details screen, or asks the server to change the quantity. Each toggle, confirmed quantity
 * change or data replacement ends in the overridden notifyDataSetChanged, which redraws the rows
 * and then sums the selected rows into totals for the OnChangeCountListener. Selection is keyed by
 * list position, so replacing the data clears it.
 */
package com.fenvatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.ShopCar2Bean;
import com.fenvatro.details.GoodsDetailsActivity;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopCar2Adapter extends BaseAdapter{

	/**
	 * Reassigned on every getView call; clicks are handled by the per-row instance set as
	 * listener, not by this field.
	 */
	private ViewHolder holder;// 声明ViewHolder

	private ArrayList<ShopCar2Bean> list;

	private Context context;
	private boolean isEdit;
	/**
	 * Positions the user has selected, keyed by list index, where a missing key counts as
	 * unselected; the totals, getSelect and getSign read only this.
	 */
	private SparseBooleanArray Select;
	/**
	 * Positions whose item is priced with deduction; it changes the totals only for rows also set
	 * in Select.
	 */
	private SparseBooleanArray dikouSelect;
	/**
	 * Holds true for each position whose checkbox turned checked through the change listener, and
	 * drops it when the box unchecks.
	 */
	HashMap<Integer , Boolean > state=new HashMap<Integer, Boolean>();
	private OnChangeCountListener onChangeCountListener;
	private ImageLoader imageLoader = App.imageloader;

	/**
	 * Receives the totals over the selected rows: item count, money to pay, integral spent on
	 * deductions, money deducted, returned integral and maximum integral.
	 */
	public interface OnChangeCountListener {
		void onChangeCount(int count, double money, int coins, double dikouMoney,
						   double returnIntegral, int maxIntegral);
	}

	public ShopCar2Adapter(Context context,
						   OnChangeCountListener onChangeCountListener) {
		this.context = context;
		isEdit = false;
		list = new ArrayList<ShopCar2Bean>();
		Select = new SparseBooleanArray();
		dikouSelect = new SparseBooleanArray();
		this.onChangeCountListener = onChangeCountListener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShopCar2Bean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Maps a position to its item's pid while that row is checked; the checkbox listener and SCAll
	 * fill it, and getIds reads it.
	 */
	HashMap<Integer , Integer> idlists = new HashMap<Integer, Integer>();
	private int goodsid;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext()).inflate(
					R.layout.shopcar_item2, null);
			holder = new ViewHolder();
			holder.dikou_check = (CheckBox) convertView.findViewById(R.id.check_dikou);
			holder.text_dikou = (TextView) convertView.findViewById(R.id.text_dikou);
			holder.layout_dikou = (LinearLayout) convertView.findViewById(R.id.dikou);
			holder.select = (CheckBox) convertView.findViewById(R.id.select);
			holder.edit_view = convertView.findViewById(R.id.edit_view);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.plus = (ImageView) convertView.findViewById(R.id.plus);
			holder.minus = (ImageView) convertView.findViewById(R.id.minus);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.coin = (TextView) convertView.findViewById(R.id.coin);
			holder.num_text = (TextView) convertView.findViewById(R.id.num_text);
			holder.num = (EditText) convertView.findViewById(R.id.num);
			holder.layout_content = (LinearLayout) convertView.findViewById(R.id.layout_content) ;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stored on the holder so its click handler acts on the item this recycled view now shows.
		holder.position = position;
		holder.dikou_check.setOnClickListener(holder);
		holder.dikou_check.setChecked(dikouSelect.get(position, false));
		holder.select.setOnClickListener(holder);
		// Attached before setChecked below, so restoring the state from Select also runs this
		// listener when the recycled box changes state, which keeps state and idlists in step for
		// this position.
		holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					state.put(position, isChecked);
					goodsid = list.get(position).pid;
					idlists.put(position , list.get(position).pid);
					getIds();
				}else{
					state.remove(position);
					idlists.remove(position);
				}
			}
		});
		holder.select.setChecked(Select.get(position, false));
		// Edit mode swaps the "X" count text for the quantity editor with its plus and minus
		// buttons.
		if (isEdit) {
			holder.edit_view.setVisibility(View.VISIBLE);
			holder.num_text.setVisibility(View.GONE);
		} else {
			holder.edit_view.setVisibility(View.GONE);
			holder.num_text.setVisibility(View.VISIBLE);
		}

		//抵扣信息
		if (getItem(position).dikoufeiyong != 0 && getItem(position).dikoufeiyong != 0.0) {
			holder.layout_dikou.setVisibility(View.VISIBLE);
			double pric = Double.parseDouble(getItem(position).buyprice) - getItem(position).dikoufeiyong;
			holder.text_dikou.setText("￥"+String.format("%.2f", pric)+"+"+getItem(position).integral+"积分");
		}else{
			holder.layout_dikou.setVisibility(View.GONE );
		}

		//商品图片
		if (getItem(position).imgurl .equals("")) {
			getItem(position).imgs = new String[1];
		} else {
			getItem(position).imgs = getItem(position).imgurl.split(",");
		}
		imageLoader.displayImage(getItem(position).imgs[0], holder.img, App.options);

		holder.plus.setOnClickListener(holder);
		holder.minus.setOnClickListener(holder);
		holder.title.setText(getItem(position).name);

		holder.layout_content.setOnClickListener(holder) ;

		//商品价格
		DecimalFormat format = new DecimalFormat("0.00");
		String buyprice =  getItem(position).buyprice;
		String price = format.format(new BigDecimal(buyprice));
		holder.price.setText("￥" + price);

		// The cast drops the fraction, so 3.9 is shown as "3".
		holder.coin.setText((int) getItem(position).returnIntegral + "");
		holder.num_text.setText("X" + getItem(position).quetity);
		holder.num.setText(getItem(position).quetity + "");
		return convertView;
	}

	/**
	 * Rebinds every visible row so they all switch between the view and edit layouts.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	/**
	 * Toggles one row and recomputes the totals through notifyDataSetChanged.
	 */
	public void select(int position) {
		Select.put(position, !Select.get(position, false));
		notifyDataSetChanged();
	}

	public void dikouSelect(int position) {
		dikouSelect.put(position, !dikouSelect.get(position, false));
		notifyDataSetChanged();
	}

	/**
	 * Deselects every row when all are already selected, and otherwise selects all. It updates
	 * idlists for each position, including rows that are off the screen and whose listeners have
	 * not run. On an empty list isSelectAll is true, so nothing changes.
	 */
	public void SCAll() {
		boolean selected = true;
		if (isSelectAll()) {
			selected = false;
		}
		for (int i = 0; i < list.size(); i++) {
			Select.put(i, selected);
			if (selected) {
				idlists.put(i, list.get(i).pid);
			} else {
				idlists.remove(i);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true for an empty list, since no position is unselected.
	 */
	public boolean isSelectAll() {
		boolean all = true;
		for (int i = 0; i < list.size(); i++) {
			all &= Select.get(i, false);
		}
		return all;
	}

	/**
	 * Returns the selected items in list order.
	 */
	public ArrayList<ShopCar2Bean> getSelect() {
		ArrayList<ShopCar2Bean> _list = new ArrayList<ShopCar2Bean>();
		for (int i = 0; i < list.size(); i++) {
			if (Select.get(i, false)) {
				_list.add(list.get(i));
			}
		}
		return _list;
	}
	private String[] ids;
	/**
	 * Ids come from idlists, filled by the checkbox listener and by SCAll for rows off the screen,
	 * so their order follows the HashMap and not the list order.
	 */
	public String[] getIds(){
		// The array is rebuilt on each call and also kept in the ids field; with nothing checked
		// it is empty.
		ids = new String[idlists.size()];
		int i = 0 ;
		for (Integer id : idlists.values()) {
			ids[i] = id+"";
			i++;
		}
		return ids;
	}

	/**
	 * Joins the sign of each selected item with commas in list order and drops the trailing comma,
	 * so "a" and "b" give "a,b"; no selection gives "".
	 */
	public String getSign() {
		String sign = "";
		for (int i = 0; i < list.size(); i++) {
			if (Select.get(i, false)) {
				sign += list.get(i).sign + ",";
			}
		}
		if (sign.isEmpty()) {
			return sign;
		}
		return sign.substring(0, sign.length() - 1);
	}

	/**
	 * Replacing the data clears the selection, its ids and the deduction choices, since positions
	 * no longer refer to the same items.
	 */
	public void notifyDataSetChanged(List<ShopCar2Bean> list) {
		this.list.clear();
		this.list.addAll(list);
		Select.clear();
		dikouSelect.clear();
		idlists.clear();
		// With Select now empty, this reports all-zero totals to the listener.
		notifyDataSetChanged();
	}

	/**
	 * Refreshes the rows first, then recomputes the totals from scratch over the selected
	 * positions.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		int count = 0;
		double money = 0;
		int coins = 0;
		int maxIntegral = 0;
		double returnIntegral = 0 ;
		double dikouMoney  = 0 ;
		for (int i = 0; i < list.size(); i++) {
			if (Select.get(i, false)) {
				ShopCar2Bean bean = getItem(i);
				count += bean.quetity;
				// Example with buyprice "10", dikoufeiyong 2, integral "50" and quetity 3: with
				// deduction, money grows by 24, coins by 150 and dikouMoney by 6; without it,
				// money grows by 30 and coins and dikouMoney stay the same. Returned and maximum
				// integral are added either way. integral and maxIntegral must parse as whole
				// numbers.
				if (dikouSelect.get(i, false)) {
					money += (Double.parseDouble(bean.buyprice) - bean.dikoufeiyong)
							* bean.quetity;
					coins += Integer.parseInt(bean.integral) * bean.quetity;
					dikouMoney += bean.dikoufeiyong * bean.quetity;
					returnIntegral += bean.returnIntegral* bean.quetity;
					maxIntegral += Integer.parseInt(bean.maxIntegral)* bean.quetity;
				} else {
					money += Double.parseDouble(bean.buyprice) * bean.quetity;
					maxIntegral += Integer.parseInt(bean.maxIntegral)* bean.quetity;
					returnIntegral +=  bean.returnIntegral * bean.quetity;
				}

			}
		}
		// The listener may be null from the constructor; the totals are then computed but not
		// reported.
		if (onChangeCountListener != null) {
			onChangeCountListener.onChangeCount(count, money, coins,dikouMoney,
					returnIntegral,  maxIntegral);
		}
	}

	/**
	 * There is one per row view. It is the click listener for the row's checkboxes, plus, minus
	 * and content area, and it acts on the position last bound.
	 */
	private class ViewHolder implements View.OnClickListener {
		private LinearLayout layout_dikou;
		private TextView text_dikou;
		private CheckBox dikou_check;
		private CheckBox select;
		private View edit_view;
		private ImageView img;
		private ImageView plus;
		private ImageView minus;
		private TextView title;
		private TextView price;
		private TextView coin;
		private TextView num_text;
		private EditText num;
		private int position;
		private LinearLayout layout_content;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.select:
					select(position);
					break;
				case R.id.plus:
					// The server is asked for quetity+1, and the local count changes only once the
					// response confirms it.
					updatecarlist(position,"+",GetData.updatecarlist(list.get(position).pid, list.get(position).quetity+1, list.get(position).sign, list.get(position).pvids));
					break;
				case R.id.minus:
					// Minus sends nothing at quantity 1, so this path never requests a count below
					// one.
					if(list.get(position).quetity>1){
						updatecarlist(position,"-",GetData.updatecarlist(list.get(position).pid, list.get(position).quetity-1, list.get(position).sign, list.get(position).pvids));
					}
					break;
				case R.id.layout_content:
					// Opens the details screen with the item's pid under "goodsId".
					Intent intent = new Intent(context,GoodsDetailsActivity.class);
					intent.putExtra("goodsId", list.get(position).pid);
					context.startActivity(intent);
					break;
				case R.id.check_dikou:
					dikouSelect(position);
					break;
			}
		}
	}

	/**
	 * Sends the update URL as a GET through the app's shared Volley queue. On success the row's
	 * quantity moves by one in the direction of mark, and the totals are recomputed.
	 */
	private void updatecarlist(final int position, final String mark, String url) {
		RequestQueue mQueue = App.getInstance().getRequestQueue();
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						// Parse failures are caught and printed, and the raw response is logged in
						// every case.
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
							// Only a response with verification true and total equal to 1 counts
							// as success; any other response changes nothing.
							if(msgBean.verification && msgBean.total==1){
								if(mark.equals("+")){
									list.get(position).quetity++;

									notifyDataSetChanged();
								}else{
									list.get(position).quetity--;
									// Floors the count at zero after the decrement.
									if (list.get(position).quetity-1 <0) {
										list.get(position).quetity = 0 ;
									}
									notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						App.getInstance().Log.e(response);
					}
				}, null, true);
		mQueue.add(stringRequest);
	}
}
