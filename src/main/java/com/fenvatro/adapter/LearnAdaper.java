/*
 * Shows trainer records in the collect_item row layout, one per row, with name, phone and work id
 * each prefixed by a string resource, plus a picture loaded from the record's URL. The adapter
 * holds the caller's list itself, so the caller must call notifyDataSetChanged after changing it.
 */
package com.fenvatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.LearnBean;

import java.util.List;

public class LearnAdaper extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<LearnBean> learnBeans;
	
	public LearnAdaper(Context context,List<LearnBean> learnBeans){
		this.context = context;
		// Keeps a reference to the caller's list, not a copy; a null list makes getCount throw.
		this.learnBeans = learnBeans;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return learnBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return learnBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contView, ViewGroup parent) {
		// No holder is stored in the view's tag, so every bind looks up all child views again,
		// recycled or not.
		MyView view = new MyView();
		if(contView == null){
			contView = inflater.inflate(R.layout.collect_item, null);
		}
		view.learnImage = (ImageView)contView.findViewById(R.id.pic);
		view.learnName = (TextView)contView.findViewById(R.id.name);
		view.learnPhone = (TextView)contView.findViewById(R.id.tel);
		view.learnWorkers = (TextView)contView.findViewById(R.id.address);
		view.check = (CheckBox)contView.findViewById(R.id.select);
		// The shared collect_item layout carries a checkbox that this list always hides.
		view.check.setVisibility(View.GONE);
		// The pic2 drawable replaces any picture left from a recycled row before the image loader
		// is asked for the new one.
		view.learnImage.setImageResource(R.drawable.pic2);
		
		LearnBean learn = learnBeans.get(position);
		view.learnName.setText(learn.TrainerName);
		// Prefix and value are joined directly, with no separator added between them.
		view.learnPhone.setText(context.getResources().getString(R.string.lean_phone)+learn.Mobile);
		view.learnWorkers.setText(context.getResources().getString(R.string.lean_workers)+learn.WorkID);
		App.imageloader.displayImage(learn.Picture, view.learnImage, App.options);
		return contView;
	}
	
class MyView{
	private ImageView learnImage;
	private TextView learnName;
	private TextView learnPhone;
	private TextView learnWorkers;
	private CheckBox check;
}

}
