/*
 * Draws the steps of an order's flow as a timeline, each row showing a pass icon, the step name, a
 * description with bracketed parts recoloured, remaining class time and pass counts, and optional
 * appointment and help buttons. notifyDataSetChanged replaces both the step list and a list of
 * help articles. getView compares each step's name with the article names to decide whether a help
 * button is shown and which article it opens. Each row is built from its own bean and, for the
 * step text's enabled state, from the bean of the row before it.
 */
package com.fenvatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbelia.mm.R;
import com.fenvatro.bean.ActicleBean;
import com.fenvatro.bean.OrderFlowBean;
import com.fenvatro.details.ActivityAppointment;
import com.fenvatro.details.ArticleTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单流程适配器
 */
public class OrderFlowAdapter extends BaseAdapter {

	private List<OrderFlowBean> listBeans;
	private List<ActicleBean> acticleBeans;
	private Context context;
	/**
	 * Order id fixed at construction and passed to the appointment screen.
	 */
	private String ordersid;

	public OrderFlowAdapter(Activity context, String ordersid) {
		this.context = context;
		listBeans = new ArrayList<OrderFlowBean>();
		acticleBeans = new ArrayList<ActicleBean>();
		this.ordersid = ordersid;
	}

	@Override
	public int getCount() {
		return listBeans.size();
	}

	@Override
	public OrderFlowBean getItem(int position) {
		return listBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
			convertView = inflater.inflate(R.layout.order_flow_item, null);
			holder = new ViewHolder();

			holder.passcount = (TextView) convertView
					.findViewById(R.id.passcount);
			holder.stepname = (TextView) convertView
					.findViewById(R.id.stepname);
			holder.desctiption = (TextView) convertView
					.findViewById(R.id.desctiption);
			holder.havepasscount = (TextView) convertView
					.findViewById(R.id.havepasscount);
			holder.classtime = (TextView) convertView
					.findViewById(R.id.classtime);
			holder.passtime = (TextView) convertView
					.findViewById(R.id.passtime);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.timeline_track_Top = (ImageView) convertView.findViewById(R.id.timeline_track_Top);
			holder.timeline_track = (ImageView) convertView.findViewById(R.id.timeline_track);
			holder.ordrHelp = (ImageView) convertView.findViewById(R.id.order_help);
			holder.order=(TextView)convertView.findViewById(R.id.order);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// ispass 1 shows the highlighted icon; any other value shows the plain one.
		if (getItem(position).ispass == 1) {
			holder.img.setImageResource(R.drawable.xueche_h);
		} else {
			holder.img.setImageResource(R.drawable.xueche);
		}
		
		// Only the first row uses the top track image, which marks the start of the timeline.
		if(position == 0){
			holder.timeline_track_Top.setVisibility(View.VISIBLE);
			holder.timeline_track.setVisibility(View.GONE);
		}else{
			holder.timeline_track_Top.setVisibility(View.GONE);
			holder.timeline_track.setVisibility(View.VISIBLE);
		}
		
		// This hides the appointment button on the first two rows, but the IsAppointment check
		// further down sets its visibility again for every row.
		if(position==0||position==1){
			holder.order.setVisibility(View.GONE);
		}
		// The appointment screen receives the step name as its title and this adapter's order id.
		holder.order.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,ActivityAppointment.class);
				intent.putExtra("title",getItem(position).stepname);
				intent.putExtra("ordersid", ordersid);
				context.startActivity(intent);
			}
		});
		// Hidden first so that a recycled row does not keep the help button from an earlier step;
		// the first article whose name equals the step name shows it and makes it open that
		// article's class id and name. On a row's first bind the match uses the step name before
		// the rename below, and on later binds the renamed value.
		holder.ordrHelp.setVisibility(View.GONE);
		if(acticleBeans==null || acticleBeans.isEmpty()) {
			holder.ordrHelp.setVisibility(View.GONE);
		}else {
			for(int i = 0;i < acticleBeans.size(); i++) {
				final ActicleBean acticleBean = acticleBeans.get(i);
				if(acticleBean.name.equals(getItem(position).stepname)){
					holder.ordrHelp.setVisibility(View.VISIBLE);
					holder.ordrHelp.setOnClickListener(new android.view.View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(v.getId() == R.id.order_help) {
								Intent intent = new Intent(context, ArticleTitle.class);
								intent.putExtra("classid", acticleBean.classid);
								intent.putExtra("title", acticleBean.name);
								context.startActivity(intent);
							}
						}
					});
					break;
				}
			}
		}
		
		
		// The rename is written into the bean itself, so it lasts for later binds and also becomes
		// the appointment screen's title.
		if(getItem(position).stepname.equals("待审核订单")) {
			getItem(position).stepname = "提交订单";
		}
		
		// The step name goes into the passcount view and the description into passtime.
		holder.passcount.setText(getItem(position).stepname);
		// Bracketed text becomes a font span and newlines become line breaks, e.g. "a[b]\nc"
		// becomes a<font ...>b</font><br>c before Html.fromHtml renders it.
		String desctiptions = getItem(position).desctiption.replace("[", "<font color=\"#00a5a5a5\">");
		String data = desctiptions.replace("]", "</font>");
		String datas = data.replace("\n", "<br>");
		holder.passtime.setText(Html.fromHtml(datas));

		/* 是否显示预约 */
		holder.order
				.setVisibility(getItem(position).IsAppointment == 1 ? View.VISIBLE
						: View.GONE);
		/* 当前分类是否通过 */
		if (isPass(getItem(position).ispass)) {
			// A passed step hides all three count views.
			holder.stepname.setVisibility(View.INVISIBLE);
			holder.havepasscount.setVisibility(View.INVISIBLE);
			holder.classtime.setVisibility(View.INVISIBLE);
		} else {
			// For a step not yet passed, the step text is disabled when the previous step has
			// passed and enabled otherwise; the first row has no previous step and keeps the
			// enabled state its view already had.
			if (position != 0) {
				/* 查看前一个的分类是否通过 */
				if (isPass(getItem(position - 1).ispass)) {
					holder.stepname.setEnabled(false);
				} else {
					holder.stepname.setEnabled(true);
				}
			}
			// isShow is true when classtime is 0, which hides the counts; classtime must be an
			// integer string.
			if (isShow(getItem(position).classtime)) {
				holder.stepname.setVisibility(View.INVISIBLE);
				holder.havepasscount.setVisibility(View.INVISIBLE);
				holder.classtime.setVisibility(View.INVISIBLE);
			} else {

				holder.stepname.setVisibility(View.VISIBLE);
				holder.havepasscount.setVisibility(View.VISIBLE);
				holder.classtime.setVisibility(View.VISIBLE);
				// Remaining values are totals minus the amounts already done, e.g. classtime "20"
				// and haveclasstime "8" give 12; all four fields must be integer strings.
				int classtime = Integer.parseInt(getItem(position).classtime)
						- Integer.parseInt(getItem(position).haveclasstime);
				int passcount = Integer.parseInt(getItem(position).passcount)
						- Integer.parseInt(getItem(position).havepasscount);
				String resultFormat = context.getResources().getString(
						R.string.result);
				String result = String.format(resultFormat, classtime,
						passcount, getItem(position).passscore);
				holder.stepname.setText(result);

				String havepass = context.getResources().getString(
						R.string.havepass);
				String havepa = String.format(havepass,
						getItem(position).havepasscount);
				holder.havepasscount.setText(havepa);

				String tatile = context.getResources().getString(
						R.string.tatleclass);
				String tatleclass = String.format(tatile,
						getItem(position).classtime);
				holder.classtime.setText(tatleclass);
			}
		}

		return convertView;
	}

	/**
	 * The article list is cleared and then filled with a copy of the caller's list, as the steps
	 * are; a null article list leaves it empty.
	 */
	public void notifyDataSetChanged(List<OrderFlowBean> listBeans, List<ActicleBean> acticleBeans) {
		this.acticleBeans.clear();
		if (acticleBeans != null) {
			this.acticleBeans.addAll(acticleBeans);
		}
		this.listBeans.clear();
		this.listBeans.addAll(listBeans);
		super.notifyDataSetChanged();
	}

	private boolean isPass(int isPass) {
		return isPass == 1;
	}

	/**
	 * Throws NumberFormatException when classtime is not an integer string, which getView does not
	 * catch.
	 */
	private boolean isShow(String classtime) {
		return Integer.parseInt(classtime) == 0;
	}

	private class ViewHolder {
		private ImageView img,timeline_track_Top,timeline_track,ordrHelp;
		private TextView stepname, passcount, desctiption, havepasscount,
				classtime, passtime, passscore,order;
	}
}
