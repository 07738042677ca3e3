/*
 * Binds a list of nearby goods to reusable list rows, each showing a picture, name, two-colour
 * price, returned points, comment count, a countdown clock and a points-exchange note. getView
 * fills a new or recycled row from the bean at the given position, reusing views through a holder
 * stored as the row's tag. Callers replace or extend the list through notifyDataSetChanged(list,
 * isReset), which then asks the list to redraw.
 */
package com.fenvatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.NearbyGoodsBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 附近商品列表适配器
 */
public class NearbyGoodsAdapter extends BaseAdapter {
	
	/**
	 * Owned by the adapter and never replaced; only notifyDataSetChanged changes its contents, so
	 * getCount and getItem always read the same list.
	 */
	private List<NearbyGoodsBean> goodsBeans;
	private Context context;
	private Timer timer = null;
    private TimerTask task = null;
    /**
     * Shared by all getView calls: each call overwrites it with the holder of the row being bound,
     * so it only holds the most recently bound row's holder.
     */
    private ViewHolder holder = null;
    private  String text;
    private int i;
    private int m;

	/**
	 * Starts with an empty list, so getCount returns 0 until notifyDataSetChanged is called.
	 */
	public NearbyGoodsAdapter(Activity context) {
		this.context = context;
		this.goodsBeans = new ArrayList<NearbyGoodsBean>();
	}

	@Override
	public int getCount() {
		return goodsBeans.size();
	}

	@Override
	public NearbyGoodsBean getItem(int position) {
		return goodsBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflating only when no recycled row is given lets the list reuse rows, and the tagged
		// holder avoids repeating the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.goodslist_item, null);
			holder = new ViewHolder();

			holder.imageView = (ImageView) convertView.findViewById(R.id.pic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.times = (TextView) convertView.findViewById(R.id.times);
			holder.integral = (TextView) convertView.findViewById(R.id.integral);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.integral_intro = (TextView) convertView.findViewById(R.id.integral_intro);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//注意倒计时的逻辑
 		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
 		// This is the same view as holder.times, cast to the clock type so that its three times
 		// can be set.
 		CustomDigitalClock Time = (CustomDigitalClock)convertView.findViewById(R.id.times);
 		// All three strings must match the yyyy-MM-dd HH:mm:ss pattern; if one fails to parse, the
 		// times set before it stay set, the listener is not attached, and binding continues after
 		// the stack trace is printed.
 		try {
 			Time.setEndTime(df.parse(getItem(position).endtime).getTime());	//设置结束时间 得到结束时间转化的毫秒数
 			Time.setBeginTime(df.parse(getItem(position).begintime).getTime());
 			Time.setCurrentTime(df.parse(getItem(position).servertime).getTime());
 			Time.setClockListener(new CustomDigitalClock.ClockListener() {
 				 // 监听事件回调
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
 		} catch (ParseException e1) {
 			e1.printStackTrace();

 		}
 		
		// A pics value of exactly one space yields a 20-slot array of nulls, so pic[0] exists and
		// is null rather than the split giving a one-element array holding " ".
		// Writes the split result back onto the bean, so every getView call for this row replaces
		// the bean's pic array.
		getItem(position).pic=getItem(position).pics.equals(" ")?new String[20]:getItem(position).pics.split(",");//图片为" "时new String[]长度必须>=1.
		// Only the first entry of the comma-separated picture list is shown in the row.
		App.imageloader.displayImage(getItem(position).pic[0], holder.imageView,
				App.options);
		holder.name.setText(getItem(position).name);
		//价格
		if(getItem(position).dikoufeiyong==null||getItem(position).dikoufeiyong.equals("")||getItem(position).dikoufeiyong.equals("0.00")){
			text=String.format(context.getString(R.string.goods_price),
					getItem(position).salePirce);
			
		}else{
			text=String.format(context.getString(R.string.goods_price),(new StringBuilder().append(getItem(position).needmoney).append("+").append(getItem(position).needintegral).append("积分")).toString());
		}
		// The first five characters are drawn grey and the rest red, so the formatted text must be
		// at least five characters long or setSpan throws.
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new ForegroundColorSpan(0xff828282), 0, 5,
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(0xffe00303), 5, text.length(),
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.price.setText(ss);
		//返积分
		String intergral=getItem(position).returnintegral;
		// Keeps only the text before the first dot, e.g. "120.00" becomes "120"; a value without a
		// dot, e.g. "120", is kept whole.
		if(intergral.indexOf(".")>=0){
			intergral=intergral.substring(0, intergral.indexOf("."));
		}
		// Reuses the text field; the returned points get the same grey five-character prefix and
		// red remainder as the price.
		text = String.format(context.getString(R.string.goods_integral),
				intergral);
		SpannableString ss1 = new SpannableString(text);
		ss1.setSpan(new ForegroundColorSpan(0xff828282), 0, 5,
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(new ForegroundColorSpan(0xffe00303), 5, text.length(),
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.integral.setText(ss1);

		holder.comment.setText(String.format(
				context.getString(R.string.goods_comment),
				getItem(position).commentcount));
		
		// Buy types 2 and 3 show the points-exchange note, but the maxintegral check below can
		// hide it again.
		if(getItem(position).buytype==2 || getItem(position).buytype==3){
			holder.integral_intro.setVisibility(View.VISIBLE);
		}else{
			holder.integral_intro.setVisibility(View.GONE);
		}
		// isdownactivity must be a decimal integer string; 0 hides the countdown and any other
		// number shows it.
		if(Integer.parseInt(getItem(position).isdownactivity)==0){//0是不显示时间
			holder.times.setVisibility(View.GONE);
		}else{//1是显示
			holder.times.setVisibility(View.VISIBLE);
		}
		// The cast truncates toward zero, so "0.00" or "0.5" hides the note, while "1.00" keeps
		// the visibility chosen above.
		if((int)Float.parseFloat(getItem(position).maxintegral)==0){
			holder.integral_intro.setVisibility(View.GONE);
		}
		
		// The text is set even when the note is hidden.
		holder.integral_intro.setText("积分兑换，"+getItem(position).maxintegral+"上限");
		
		return convertView;
	}
	

	/**
	 * With isReset the new items replace the old ones; without it they are appended, as for a next
	 * page.
	 */
	public void notifyDataSetChanged(List<NearbyGoodsBean> goodsBeans, boolean isReset) {
		if (isReset) {
			this.goodsBeans.clear();
		}
		this.goodsBeans.addAll(goodsBeans);
		super.notifyDataSetChanged();
	}
	
	

	private class ViewHolder {
		private ImageView imageView;
		private TextView name, comment, price, integral,times,integral_intro;
	}
}
