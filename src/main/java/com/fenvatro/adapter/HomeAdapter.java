/*
 * Lays out a flat list of goods beans as list rows of three cells each, so row r shows the beans
 * at indices 3r, 3r+1 and 3r+2. The constructor sizes every image as a square a third of 90% of
 * the screen width. getView binds each present cell with image, price, name and, for limited-time
 * goods, a countdown clock fed with begin, end and server times, and hides cells past the end of
 * the list. notifyDataSetChanged(List) replaces the whole list before the list redraws, and each
 * row's holder doubles as its click listener, opening the details screen for the tapped cell's
 * goods id.
 */
package com.fenvatro.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.CustomDigitalClock.ClockListener;
import com.fenvatro.bean.GoodsListBean;
import com.fenvatro.details.GoodsDetailsActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 类说明：首页适配器
 */
@SuppressLint("UseValueOf") 
public class HomeAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsListBean> advBeans;
	private int imageWidth;
	private Timer timer = null;
	private TimerTask task = null;
	private ViewHolder holder = null;
	private int m,i;

	public HomeAdapter(Activity context) {
		this.context = context;
		advBeans = new ArrayList<GoodsListBean>();
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Worked example: a 1080-pixel-wide screen gives 1080 * 0.9 / 3 = 324, so three cells take
		// 972 pixels and leave 10% of the width for margins; the cast drops any fraction.
		imageWidth = (int) (dm.widthPixels * 0.9 / 3);
	}

	@Override
	public int getCount() {
		// Number of rows, rounding up: 7 beans give 7 / 3 = 2 plus 1 for the remainder of 1, so 3
		// rows, the last showing one cell; an empty list gives 0 rows.
		return advBeans.size() / 3 + (advBeans.size() % 3 > 0 ? 1 : 0);
	}

	@Override
	public GoodsListBean getItem(int position) {
		// Indexes the flat bean list directly, so getView passes 3r, 3r+1 or 3r+2 here rather than
		// the row position.
		return advBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Sizing, scale type and click wiring happen only when a row view is first inflated;
			// recycled views keep them, so only the data below is rebound on each call.
			convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.layout_home_list_item, null);
			holder = new ViewHolder();
			holder.imageView01 = (ImageView) convertView.findViewById(R.id.image01);
			holder.imageView02 = (ImageView) convertView.findViewById(R.id.image02);
			holder.imageView03 = (ImageView) convertView.findViewById(R.id.image03);

			// Each image is a square of imageWidth; FIT_XY below stretches the picture to fill it
			// whatever its aspect ratio.
			holder.imageView01.getLayoutParams().width = imageWidth;
			holder.imageView01.getLayoutParams().height = imageWidth;
			holder.imageView02.getLayoutParams().width = imageWidth;
			holder.imageView02.getLayoutParams().height = imageWidth;
			holder.imageView03.getLayoutParams().width = imageWidth;
			holder.imageView03.getLayoutParams().height = imageWidth;

			holder.imageView01.setScaleType(ScaleType.FIT_XY);
			holder.imageView02.setScaleType(ScaleType.FIT_XY);
			holder.imageView03.setScaleType(ScaleType.FIT_XY);
			holder.title01 = (TextView) convertView.findViewById(R.id.title01);
			holder.title02 = (TextView) convertView.findViewById(R.id.title02);
			holder.title03 = (TextView) convertView.findViewById(R.id.title03);
			holder.price01 = (TextView) convertView.findViewById(R.id.price01);
			holder.price02 = (TextView) convertView.findViewById(R.id.price02);
			holder.price03 = (TextView) convertView.findViewById(R.id.price03);
			holder.time01 = (TextView) convertView.findViewById(R.id.time01);
			holder.time02 = (TextView) convertView.findViewById(R.id.time02);
			holder.time03 = (TextView) convertView.findViewById(R.id.time03);

			holder.rl01 = (RelativeLayout) convertView.findViewById(R.id.rl01);
			holder.rl02 = (RelativeLayout) convertView.findViewById(R.id.rl02);
			holder.rl03 = (RelativeLayout) convertView.findViewById(R.id.rl03);
			// The holder itself listens to all three cells and tells them apart by view id in
			// onClick.
			holder.rl01.setOnClickListener(holder);
			holder.rl02.setOnClickListener(holder);
			holder.rl03.setOnClickListener(holder);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stores the row so onClick can turn it back into bean indices; it must be reset on every
		// bind because a recycled view may have shown another row.
		holder.position = position;
		// The later checks can fail only on the last row, e.g. with 7 beans row 2 shows index 6
		// and hides its second and third cells.
		if (position * 3 < advBeans.size()) {
			holder.rl01.setVisibility(View.VISIBLE);
			App.imageloader.displayImage(getItem(position * 3).pics, holder.imageView01,App.options);
			// An empty sale price leaves the price blank; otherwise getPrice picks between a plain
			// price and a money-plus-points price.
			holder.price01.setText(TextUtils.isEmpty(getItem(position*3).salePirce) ? "":getPrice(getItem(position*3)));// 暂时没有价格
			// isdownactivity must be a numeric string: 0 hides the countdown, any other number
			// shows it, and non-numeric text throws NumberFormatException out of getView.
			if (Integer.parseInt(getItem(position * 3).isdownactivity) == 0) { //不是限时购
				holder.time01.setVisibility(View.GONE);
			} else {//限时购
				holder.time01.setVisibility(View.VISIBLE);
				// All three times are read in the yyyy-MM-dd HH:mm:ss pattern and passed as epoch
				// milliseconds; if one fails to parse, the exception is only printed and the
				// setters after it are skipped.
				final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The time01 view is cast to CustomDigitalClock here, so the layout must declare
				// it as that class.
				CustomDigitalClock Time= (CustomDigitalClock) convertView.findViewById(R.id.time01);
				try {
					Time.setEndTime(df.parse(getItem(position*3).endtime).getTime()); //设置结束时间
					Time.setBeginTime(df.parse(getItem(position*3).begintime).getTime()); //设置开始时间
					// The current time comes from the server's timestamp, not the device clock.
					Time.setCurrentTime(df.parse(getItem(position*3).servertime).getTime()); //设置当前时间（服务器时间）
					// The callbacks are empty, so the clock reaching its begin or end triggers
					// nothing in the adapter.
					Time.setClockListener(new ClockListener(){	
						@Override
						public void timeEnd() { 				
						}
						@Override
						public void timeBegin() {						
						}
						@Override
						public void timeCurrent() {							
						}
					});
				}
				catch (ParseException e) {
					e.printStackTrace();
				}	
			}		
			holder.title01.setText(getItem(position * 3).name);
		}else {
			// INVISIBLE rather than GONE keeps the empty cell's space, so the cells of a short
			// last row stay in the same columns as in full rows.
			holder.rl01.setVisibility(View.INVISIBLE);
		}
		// Same binding as the first cell, for bean index 3r+1.
		if (position * 3 + 1 < advBeans.size()) {
			holder.rl02.setVisibility(View.VISIBLE);
			App.imageloader.displayImage(getItem(position * 3 + 1).pics,holder.imageView02,App.options);
			holder.price02.setText(TextUtils.isEmpty(getItem(position*3+1).salePirce) ? "":getPrice(getItem(position*3+1)));// 暂时没有价格
			if (Integer.parseInt(getItem(position * 3+1).isdownactivity) == 0) { //不是限时购
				holder.time02.setVisibility(View.GONE);
			} else {//限时购
				holder.time02.setVisibility(View.VISIBLE);
				final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				CustomDigitalClock Time= (CustomDigitalClock) convertView.findViewById(R.id.time02);
				try {
					Time.setEndTime(df.parse(getItem(position*3+1).endtime).getTime()); //设置结束时间
					Time.setBeginTime(df.parse(getItem(position*3+1).begintime).getTime()); //设置开始时间
					Time.setCurrentTime(df.parse(getItem(position*3+1).servertime).getTime()); //设置当前时间（服务器时间）
					Time.setClockListener(new ClockListener(){	
						@Override
						public void timeEnd() { 				
						}
						@Override
						public void timeBegin() {						
						}
						@Override
						public void timeCurrent() {							
						}
					});
				}
				catch (ParseException e) {
					e.printStackTrace();
				}	
			}			
			holder.title02.setText(getItem(position * 3 + 1).name);
		}else {
			holder.rl02.setVisibility(View.INVISIBLE);
		}
		// Same binding for index 3r+2, the last cell of the row.
		if (position * 3 + 2 < advBeans.size()) {
			holder.rl03.setVisibility(View.VISIBLE);
			App.imageloader.displayImage(getItem(position * 3 + 2).pics,holder.imageView03,App.options);
			holder.price03.setText(TextUtils.isEmpty(getItem(position*3+2).salePirce) ? "":getPrice(getItem(position*3+2)));// 暂时没有价格
			if (Integer.parseInt(getItem(position * 3+2).isdownactivity) == 0) { //不是限时购
				holder.time03.setVisibility(View.GONE);
			} else {//限时购
				holder.time03.setVisibility(View.VISIBLE);
				final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				CustomDigitalClock Time= (CustomDigitalClock) convertView.findViewById(R.id.time03);
				try {
					Time.setEndTime(df.parse(getItem(position*3+2).endtime).getTime()); //设置结束时间
					Time.setBeginTime(df.parse(getItem(position*3+2).begintime).getTime()); //设置开始时间
					Time.setCurrentTime(df.parse(getItem(position*3+2).servertime).getTime()); //设置当前时间（服务器时间）
					Time.setClockListener(new ClockListener(){	
						@Override
						public void timeEnd() { 				
						}
						@Override
						public void timeBegin() {						
						}
						@Override
						public void timeCurrent() {							
						}
					});
				}
				catch (ParseException e) {
					e.printStackTrace();
				}	
			}
			holder.title03.setText(getItem(position * 3 + 2).name);
		}else {
			holder.rl03.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	   //获得价格
		private String getPrice(GoodsListBean goods){
			String price = "";
			if(goods.dikoufeiyong == null||goods.dikoufeiyong.equals("")||goods.dikoufeiyong.equals("0.00")){
				price = "￥" + goods.salePirce;
			}else{
				price = "￥" + goods.needmoney+"+"+goods.needintegral + "积分" ;
			}
			return price;
		}
	/**
	 * Copies the given beans into the adapter's own list, so later changes to the caller's list
	 * reach the adapter only through another call to this method.
	 */
	public void notifyDataSetChanged(List<GoodsListBean> advBeans) {
		this.advBeans.clear();
		this.advBeans.addAll(advBeans);
		super.notifyDataSetChanged();
	}

	private class ViewHolder implements OnClickListener {
		private ImageView imageView01;
		private ImageView imageView02;
		private ImageView imageView03;
		private TextView title01;
		private TextView title02;
		private TextView title03;
		private TextView price01;
		private TextView price02;
		private TextView price03;	
		private TextView time01;
		private TextView time02;
		private TextView time03;
		private RelativeLayout rl01;
		private RelativeLayout rl02;
		private RelativeLayout rl03;
		private int position;

		@Override
		public void onClick(View v) {
			// The bean index is rebuilt from the stored row and the tapped cell's id and read from
			// the current list at click time; hidden cells are INVISIBLE and take no clicks.
			Intent intent = new Intent(context,GoodsDetailsActivity.class);
			switch (v.getId()) {
			case R.id.rl01:
				intent.putExtra("goodsId", advBeans.get(position * 3).id);
				context.startActivity(intent);
				break;
			case R.id.rl02:
				intent.putExtra("goodsId",advBeans.get(position * 3 + 1).id);
				context.startActivity(intent);
				break;
			case R.id.rl03:
				intent.putExtra("goodsId", advBeans.get(position * 3 + 2).id);
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
