/*
 * Binds share posts into rows with a user name, time, text, a star rating from fen and up to three
 * pictures taken from a comma-separated imgurl. Recycled rows are reused through a holder in the
 * view tag, so when pictures are present each of the three slots is either loaded or cleared on
 * every bind. notifyDataSetChanged with pageIndex 1 replaces the rows and other pages append.
 */
package com.fenvatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.GoodsShareBean;

import java.util.ArrayList;
import java.util.List;

public class ShareOrderAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsShareBean> goodsShareBeans;
	
	public ShareOrderAdapter(Activity context) {
		this.context = context;
		goodsShareBeans = new ArrayList<GoodsShareBean>();
	}

	@Override
	public int getCount()
	{
		return goodsShareBeans.size();
	}

	@Override
	public Object getItem(int position)
	{
		return goodsShareBeans.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.share_order, null);
			
			holder = new ViewHolder(); 
			holder.userName = (TextView) convertView.findViewById(R.id.uerName); 
			holder.showImg = (LinearLayout) convertView.findViewById(R.id.showImg); 
			holder.timer = (TextView) convertView.findViewById(R.id.timer); 
			holder.goods_comment = (TextView) convertView.findViewById(R.id.goods_comment); 
			holder.score = (RatingBar) convertView.findViewById(R.id.score); 
			holder.oneImg = (ImageView) convertView.findViewById(R.id.oneImg); 
			holder.twoImg = (ImageView) convertView.findViewById(R.id.twoImg); 
			holder.threeImg = (ImageView) convertView.findViewById(R.id.threeImg); 

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();  
		}
		// imgUrl stays null when imgurl is null, which hides the picture area; an empty imgurl
		// still splits into one empty entry, so the area is shown.
		String[] imgUrl=null;
		if(goodsShareBeans.get(position).imgurl!=null){
			imgUrl=goodsShareBeans.get(position).imgurl.split(",");
		}
		
		// Example: "a,b" gives two entries, so oneImg and twoImg load them and threeImg is
		// cleared.
		if(imgUrl!=null&&imgUrl.length>0){
			holder.showImg.setVisibility(View.VISIBLE);
			App.imageloader.displayImage(imgUrl[0], holder.oneImg, App.options);
			// The frame background is set only on slots that get a picture.
			holder.oneImg.setBackgroundResource(R.drawable.img_bg);
			// When a row has fewer than three images, twoImg and threeImg are cleared, so a
			// recycled row does not keep the previous row's pictures.
			if(imgUrl.length>1){
				App.imageloader.displayImage(imgUrl[1], holder.twoImg,App.options);
				holder.twoImg.setBackgroundResource(R.drawable.img_bg);
			}else{
				App.imageloader.displayImage(null, holder.twoImg,App.options);
				holder.twoImg.setBackgroundResource(0);
			}
			if(imgUrl.length>2){
				App.imageloader.displayImage(imgUrl[2], holder.threeImg,App.options);
				holder.threeImg.setBackgroundResource(R.drawable.img_bg);
			}else{
				App.imageloader.displayImage(null, holder.threeImg,App.options);
				holder.threeImg.setBackgroundResource(0);
			}
		}else{
			// Only the container is hidden; the three image views keep what they showed until a
			// later bind fills them.
			holder.showImg.setVisibility(View.GONE);
		}
		// fen must be numeric text; a null or non-numeric value makes parsing throw and stops the
		// bind.
		holder.score.setRating(Float.parseFloat(goodsShareBeans.get(position).fen));
		holder.userName.setText(goodsShareBeans.get(position).username);
		holder.timer.setText(goodsShareBeans.get(position).sharetime);
		holder.goods_comment.setText(goodsShareBeans.get(position).title);//设置显示评论内容
		
		
		return convertView;
	}

	/**
	 * pageIndex 1 clears before adding; any other value appends to the pages already loaded.
	 */
	public void notifyDataSetChanged(List<GoodsShareBean> goodsCommentBeans,int pageIndex) {
		if(pageIndex==1){
			goodsShareBeans.clear();
		}
		goodsShareBeans.addAll(goodsCommentBeans);
		super.notifyDataSetChanged();
	}
	private class ViewHolder {
		private LinearLayout showImg;
		private TextView userName;
		private TextView timer;
		private TextView goods_comment;
		private RatingBar score;
		private ImageView oneImg;
		private ImageView twoImg;
		private ImageView threeImg;
	}
}
