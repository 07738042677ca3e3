/*
 * Shows the user's orders in a pull-to-refresh list loaded from the server, with three filter
 * groups (state, return, check) in a panel opened from tabs. Picking a filter option sets the
 * shared fields orderstate and timetype, relabels its tab, clears the tab group (which hides the
 * panel) and calls setRefreshing. That triggers pullToRefresh, which builds the URL from the
 * current fields through GetData.OrderList and hands it to getOrderList. A successful response
 * replaces listBeans and the adapter contents. Tapping a row opens ActivityOrderDetails for that
 * order.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.OrderListAdapter;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.OrderListBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ActivityMyOrder extends Activity implements View.OnClickListener {

    private PullToRefreshListView pullToRefreshListView;
    private RadioButton group01, group02, group03, order_state01, order_state02, order_state03, order_state0, order_return01,
            order_return02, order_check01, order_check02, order_check03, order_check04;
    private ListView listView;
    private OrderListAdapter adapter;
    private List<OrderListBean> listBeans;
    private LinearLayout filter_view;
    private RadioGroup filter_group, order_state, order_return, order_check;
    /**
     * Order-state filter sent with every request: an empty string for the all option, otherwise an
     * integer set by one of the three groups; it keeps its value across groups until another
     * choice overwrites it.
     */
    private Object orderstate;
    /**
     * Set to 1 only by the first check option; every filter listener resets it to 0 before its
     * switch.
     */
    private int timetype = 0;
    /**
     * Neither is reassigned in this class, so every request carries these starting values.
     */
    private Object mshopid = "", orderid = "";
    /**
     * Never changed here; passed to every request as-is.
     */
    private int pagesize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        initView();
        // listBeans is filled only by a successful response, so it is null at creation, and
        // checking the all option fires order_stateOnCheckChange, which does the first load by the
        // same path as any later filter choice.
        if (listBeans == null) {
            order_state0.setChecked(true);
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.my_order);
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only the starting mode; each successful response resets it from the item count.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new pullToRefresh());
        listView = pullToRefreshListView.getRefreshableView();

        adapter = new OrderListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new listItemOnClick());

        filter_group = (RadioGroup) findViewById(R.id.filter_group);
        // Checking a tab shows its option group in the panel; clearing the tab group hides the
        // panel.
        filter_group.setOnCheckedChangeListener(new filter_groupOnCheckedChange());
        filter_view = (LinearLayout) findViewById(R.id.filter_view);
        // Tapping the panel outside the options clears the tabs, which hides the panel through
        // filter_groupOnCheckedChange.
        filter_view.setOnClickListener(this);

        order_state = (RadioGroup) findViewById(R.id.order_state);
        order_state.setOnCheckedChangeListener(new order_stateOnCheckChange());
        order_return = (RadioGroup) findViewById(R.id.order_return);
        order_return.setOnCheckedChangeListener(new order_returnOnCheckChange());
        order_check = (RadioGroup) findViewById(R.id.order_check);
        order_check.setOnCheckedChangeListener(new order_checkOnCheckChange());

        group01 = (RadioButton) findViewById(R.id.group01);
        group02 = (RadioButton) findViewById(R.id.group02);
        group03 = (RadioButton) findViewById(R.id.group03);

        order_state0 = (RadioButton) findViewById(R.id.order_state0);
        order_state01 = (RadioButton) findViewById(R.id.order_state01);
        order_state02 = (RadioButton) findViewById(R.id.order_state02);
        order_state03 = (RadioButton) findViewById(R.id.order_state03);

        order_return01 = (RadioButton) findViewById(R.id.order_return01);
        order_return02 = (RadioButton) findViewById(R.id.order_return02);

        order_check01 = (RadioButton) findViewById(R.id.order_check01);
        order_check02 = (RadioButton) findViewById(R.id.order_check02);
        order_check03 = (RadioButton) findViewById(R.id.order_check03);
        order_check04 = (RadioButton) findViewById(R.id.order_check04);


    }

    /**
     * A successful response replaces the whole list
     * rather than appending to it.
     */
    private void getOrderList(String Url) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, Url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String str) {
                        App.getInstance().Log.d("==>" + str);
                        // If parsing throws or verification is false, the previous list stays on
                        // screen unchanged.
                        try {
                            MsgBean bean = FastJsonUtils.getSingleBean(str, MsgBean.class);
                            if (bean.verification) {
                                listBeans = FastJsonUtils.getBeanList(bean.data, OrderListBean.class);
                                adapter.notifyDataSetChanged(listBeans);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed outside the try so the refresh indicator stops even when the body
                        // cannot be parsed.
                        pullToRefreshListView.onRefreshComplete();
                        // A count that is a multiple of 10 leaves pull-up enabled, any other count
                        // allows only pull-down; for example 20 rows keep both directions, 7 rows
                        // drop pull-up, and 0 rows keep both since 0 % 10 is 0.
                        pullToRefreshListView.setMode((adapter.getCount() % 10 == 0) ?
                                PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stopped before choosing a message so a failed load never leaves the list stuck
                // refreshing.
                pullToRefreshListView.onRefreshComplete();
                if (error instanceof TimeoutError) {
                    App.getInstance().Toast(R.string.linkTimeOut);
                } else if (App.getInstance().isServerProblem(error)) {
                    App.getInstance().Toast(R.string.linkServerDown);
                } else if (App.getInstance().isNetworkProblem(error)) {
                    App.getInstance().Toast(R.string.linkNoNetWork);
                } else if (App.getInstance().isServerProblem(error)) {
                    App.getInstance().Toast(App.getInstance().handleServerError(error));
                } else {
                    App.getInstance().Log.e(error);
                }
            }
        }, true);
        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.filter_view:
                // Clearing reports checkedId -1 to filter_groupOnCheckedChange, which collapses
                // the panel.
                filter_group.clearCheck();
                break;
        }
    }

    /**
     * Both directions build the identical URL from the current filter fields, and either response
     * replaces the list rather than adding to it.
     */
    private class pullToRefresh implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getOrderList(GetData.OrderList(orderstate, mshopid, orderid, timetype, pagesize, 1));
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            getOrderList(GetData.OrderList(orderstate, mshopid, orderid, timetype, pagesize, 1));
        }
    }

    private class listItemOnClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ActivityMyOrder.this, ActivityOrderDetails.class);
            OrderListBean bean = (OrderListBean) parent.getItemAtPosition(position);
            // The detail screen receives only the order id, under the key orderid.
            intent.putExtra("orderid", bean.orderid);
            startActivity(intent);
        }
    }

    private class filter_groupOnCheckedChange implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.group01:
                    order_state.setVisibility(View.VISIBLE);
                    order_return.setVisibility(View.INVISIBLE);
                    order_check.setVisibility(View.INVISIBLE);
                    break;
                case R.id.group02:
                    order_state.setVisibility(View.INVISIBLE);
                    order_return.setVisibility(View.VISIBLE);
                    order_check.setVisibility(View.INVISIBLE);
                    break;
                case R.id.group03:
                    order_state.setVisibility(View.INVISIBLE);
                    order_return.setVisibility(View.INVISIBLE);
                    order_check.setVisibility(View.VISIBLE);
                    break;
            }
            // checkedId is -1 whenever the group is cleared, which every filter choice and the
            // panel tap do, so the panel closes after each selection.
            filter_view.setVisibility((checkedId == -1) ? View.GONE : View.VISIBLE);
        }
    }

    private class order_stateOnCheckChange implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Resetting here keeps a time filter picked in the check group from carrying into this
            // choice.
            timetype = 0;
            switch (checkedId) {
                case R.id.order_state0:
                    // An empty string rather than a number marks the all option; the tab label is
                    // set from a literal here instead of a string resource.
                    orderstate = "";
                    // setRefreshing shows the header and starts pullToRefresh, which reads
                    // orderstate and timetype, so both must be set before this call.
                    pullToRefreshListView.setRefreshing();
                    group01.setText("全部");
                    filter_group.clearCheck();
                    break;
                case R.id.order_state01:
                    orderstate = 0;
                    pullToRefreshListView.setRefreshing();
                    group01.setText(getResources().getString(R.string.order_state01));
                    filter_group.clearCheck();
                    break;
                case R.id.order_state02:
                    orderstate = 2;
                    pullToRefreshListView.setRefreshing();
                    group01.setText(getResources().getString(R.string.order_state02));
                    filter_group.clearCheck();
                    break;
                case R.id.order_state03:
                    orderstate = 5;
                    pullToRefreshListView.setRefreshing();
                    group01.setText(getResources().getString(R.string.order_state03));
                    filter_group.clearCheck();
                    break;
            }
        }
    }

    private class order_returnOnCheckChange implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            timetype = 0;
            switch (checkedId) {
                case R.id.order_return01:
                    // For example, choosing order_return02 leaves timetype 0 and orderstate -8,
                    // then reloads and relabels the second tab.
                    orderstate = -5;
                    pullToRefreshListView.setRefreshing();
                    group02.setText(getResources().getString(R.string.order_state04));
                    filter_group.clearCheck();
                    break;
                case R.id.order_return02:
                    orderstate = -8;
                    pullToRefreshListView.setRefreshing();
                    group02.setText(getResources().getString(R.string.order_state05));
                    filter_group.clearCheck();
                    break;
            }
        }
    }

    /**
     * The first option sets timetype, while the others overwrite orderstate. Any later choice, in
     * any group, turns timetype back to 0.
     */
    private class order_checkOnCheckChange implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            timetype = 0;
            switch (checkedId) {
                case R.id.order_check01:
                    // orderstate is left as the last choice made; after order_state02, say, this
                    // option sends orderstate 2 together with timetype 1.
                    timetype = 1;
                    pullToRefreshListView.setRefreshing();
                    group03.setText(getResources().getString(R.string.order_check01));
                    filter_group.clearCheck();
                    break;
                case R.id.order_check02:
                    // These share the integer space of the state group, so order_check02 sends the
                    // same orderstate as order_state02.
                    orderstate = 2;
                    pullToRefreshListView.setRefreshing();
                    group03.setText(getResources().getString(R.string.order_check02));
                    filter_group.clearCheck();
                    break;
                case R.id.order_check03:
                    orderstate = 3;
                    pullToRefreshListView.setRefreshing();
                    group03.setText(getResources().getString(R.string.order_check03));
                    filter_group.clearCheck();
                    break;
                case R.id.order_check04:
                    orderstate = 4;
                    pullToRefreshListView.setRefreshing();
                    group03.setText(getResources().getString(R.string.order_check04));
                    filter_group.clearCheck();
                    break;
            }
        }
    }
}
