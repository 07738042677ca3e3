/*
 * Binds one GoodsOrServerBean per list row in a two-part layout. A bean whose name is the marker
 * text advBeans3 shows only the load-more section, whose tap opens the search results screen for
 * class 7; every other bean shows the goods section with picture, name, intro, price and an
 * optional countdown clock. Tapping the goods section opens the details screen with that bean's
 * id, and notifyDataSetChanged(List) swaps in a new list and redraws.
 */
package com.fenvatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.CustomDigitalClock.ClockListener;
import com.fenvatro.bean.GoodsOrServerBean;
import com.fenvatro.details.GoodsDetailsActivity;
import com.fenvatro.details.SearchResultActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/*
 * 类说明：首页适配器
 */

public class HomeAdapter2 extends BaseAdapter {

	private Context mcontext;
	private List<GoodsOrServerBean> madvBeans;
	
	private DisplayImageOptions options;
	
	public HomeAdapter2(Context context) {
		this.mcontext = context;
		madvBeans = new ArrayList<GoodsOrServerBean>();
	}

	
	@Override
	public int getCount() {
		return madvBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return madvBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call but is replaced by the one stored in the tag when
		// a view is recycled, so only the first-inflation path fills it.
		ViewHolder viewHolder = new ViewHolder();
		if(convertView == null){
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.homeadapter2, null);

			viewHolder.ll1 = (LinearLayout) convertView.findViewById(R.id.home2_ll1);
			viewHolder.ll2 = (LinearLayout) convertView.findViewById(R.id.home2_ll2);
			viewHolder.pics = (ImageView) convertView.findViewById(R.id.homeadapter2_img);
			viewHolder.name = (TextView) convertView.findViewById(R.id.homeadapter2_name_tv);
			viewHolder.needmoney = (TextView) convertView.findViewById(R.id.homeadapter2_needmoney);
			viewHolder.intros = (TextView) convertView.findViewById(R.id.homeadapter2_intro_tv);
			viewHolder.img_rl = (RelativeLayout) convertView.findViewById(R.id.home2_img_rl);
			viewHolder.loadmore = (TextView) convertView.findViewById(R.id.homeadapter_loadmore);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final GoodsOrServerBean gsb = madvBeans.get(position);
		// The load-more row is recognised only by this exact name; putting the constant first lets
		// a null name fall through to the goods branch.
		if("advBeans3".equals(gsb.name)){
			viewHolder.ll1.setVisibility(View.GONE);
			viewHolder.ll2.setVisibility(View.VISIBLE);
			// Set on every bind of a marker row: shows a toast, then starts the search screen with
			// classId 7 and the home_goods_texts title.
			viewHolder.loadmore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(mcontext, "点击加载更多精选商品", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mcontext, SearchResultActivity.class);
					intent.putExtra("classId", 7);
					intent.putExtra("title", mcontext.getString(R.string.home_goods_texts));
					mcontext.startActivity(intent);
					
				}
			});
		}else{
			viewHolder.pics.setScaleType(ScaleType.FIT_XY);
			viewHolder.pics.setVisibility(View.VISIBLE);
			// A fixed 240 by 158 pixel image box, not scaled by screen density, which FIT_XY
			// stretches the picture to fill.
			viewHolder.img_rl.getLayoutParams().width = 240;
			viewHolder.img_rl.getLayoutParams().height = 158;
			
			ImageLoader.getInstance().displayImage(gsb.pics, viewHolder.pics, App.options);
			viewHolder.ll1.setVisibility(View.VISIBLE);
			viewHolder.ll2.setVisibility(View.GONE);
			final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The timetip view must be a CustomDigitalClock in the layout for this cast to
			// succeed.
			CustomDigitalClock Time= (CustomDigitalClock) convertView.findViewById(R.id.timetip);
			if (Integer.parseInt(gsb.isdownactivity) == 0) { //不是限时购
				Time.setVisibility(View.GONE);
			} else {//限时购
				try {
					Time.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) Time.getLayoutParams();
					// Pins the visible clock to the bottom of its RelativeLayout parent; the rule
					// stays in the view's layout params after the clock is hidden again.
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					// Times use the yyyy-MM-dd HH:mm:ss pattern; on a parse failure the exception
					// is printed and the remaining setters are skipped.
					Time.setEndTime(df.parse(gsb.endtime).getTime()); //设置结束时间
					Time.setBeginTime(df.parse(gsb.begintime).getTime()); //设置开始时间
					Time.setCurrentTime(df.parse(gsb.servertime).getTime()); //设置当前时间（服务器时间）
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
			
			// Copied into a final local for the anonymous listener; the listener is set again on
			// each bind, so a recycled row opens the goods it now shows.
			final int gsbid = gsb.id;
			viewHolder.ll1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mcontext,GoodsDetailsActivity.class);
					intent.putExtra("goodsId", gsbid);
					mcontext.startActivity(intent);
				}
			});
			
			viewHolder.name.setText(gsb.name);
			viewHolder.intros.setText(gsb.intro);
		
			// needintegral is rounded to whole points with DecimalFormat's default HALF_EVEN mode,
			// e.g. 12.5 gives 12 and 13.5 gives 14; a result of 0 shows only the sale price, and
			// non-numeric text throws NumberFormatException.
			DecimalFormat format = new DecimalFormat("0");
			String fund = format.format(new BigDecimal(gsb.needintegral)); // 积分取整
			if(fund == null||fund.equals("")||fund.equals("0")){
				viewHolder.needmoney.setText("￥" + gsb.salePirce);
			}else{
				viewHolder.needmoney.setText("￥" + gsb.needmoney + "+" + fund + "积分");
			}
		}
		
		return convertView;
	}
	
	/**
	 * Clears the adapter's own list and copies the given beans into it before redrawing.
	 */
	public void notifyDataSetChanged(List<GoodsOrServerBean> advBean) {
		this.madvBeans.clear();
		this.madvBeans.addAll(advBean);
		super.notifyDataSetChanged();
	}

	/**
	 * ll1 and ll2 are toggled in getView so exactly one of them is visible per row.
	 */
	private class ViewHolder{
		 RelativeLayout img_rl;//图片容器
		 LinearLayout ll1;//商品内容
		 LinearLayout ll2;//加载更多
		 ImageView pics;// 图片
		 TextView intros;// 简介文本
		 TextView name;// 名称文本
		 TextView loadmore;//加载更多文本
		 TextView needmoney;//价格文本
	}
	
}
