/*
 * Shows a pageable list of a user's recharge and spending records, one row per UserRecordBean.
 * Records arrive through notifyDataSetChanged(beans, pageIndex), which replaces or extends the
 * backing list before refreshing. getView renders each record as a single text line built from its
 * time, type and amount.
 */
package com.fenvatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbelia.mm.R;
import com.fenvatro.bean.UserRecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户充值/消费记录适配器
 */
public class UserRecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * Filled only through notifyDataSetChanged(beans, pageIndex).
     */
    private List<UserRecordBean> beans;

    public UserRecordAdapter(Activity context) {
        this.context = context;
        beans = new ArrayList<UserRecordBean>();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public UserRecordBean getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated with the application context, and only when there is no recycled row.
            convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.integral_item, null);
            holder = new ViewHolder();
            holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
            holder.source = (TextView) convertView.findViewById(R.id.source);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A flag of 1 marks a recharge and any other value a spend; the parts are joined without
        // separators, e.g. flag 1 with money 50 reads as the addtime followed by 充值50.
        String type = getItem(position).flag == 1 ? "充值" : "消费";
        holder.addtime.setText(getItem(position).addtime + type + getItem(position).money);

        return convertView;
    }

    /**
     * When pageIndex is 1 the list is cleared before appending, treating that call as the first
     * page. Any other value appends to the loaded records for paging.
     */
    public void notifyDataSetChanged(List<UserRecordBean> beans, int pageIndex) {
        if (pageIndex == 1) {
            this.beans.clear();
        }
        this.beans.addAll(beans);
        super.notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView addtime;
        private TextView source;
        private TextView score;
    }

}
