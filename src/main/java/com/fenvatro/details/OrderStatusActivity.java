/*
 * Turns the serialized list of logistics beans from the intent into simple maps and shows them
 * with a SimpleAdapter, with an empty view when there are none.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenvatro.bean.OrderStatusBean;
import com.galbelia.mm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物流信息: every logistics line of an order (extra "orderStatus", may be null), time and content.
 */
public class OrderStatusActivity extends Activity {

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_status_list);
		((TextView) findViewById(R.id.title)).setText(R.string.order_status);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(v -> finish());

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Unchecked cast of the extra. A missing extra is null, which leaves rows empty.
		ArrayList<OrderStatusBean> status = (ArrayList<OrderStatusBean>) getIntent()
				.getSerializableExtra("orderStatus");
		if (status != null) {
			for (OrderStatusBean bean : status) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("time", bean.time);
				// The "time" and "content" keys must match the from-array below, which maps them
				// to the two text views in that order.
				row.put("content", bean.content);
				rows.add(row);
			}
		}
		ListView list = (ListView) findViewById(R.id.status_list);
		// With no rows, the list hides itself and shows the no-status view.
		list.setEmptyView(findViewById(R.id.no_status));
		list.setAdapter(new SimpleAdapter(this, rows, R.layout.order_status_item,
				new String[] { "time", "content" }, new int[] { R.id.order_time, R.id.order_infos }));
	}
}
