/*
 * Lists the stores of one shop whose id comes from the intent extra "shopid", loading pages by
 * pulling up only. onCreate starts a refresh, the listener builds a store list URL, and
 * getStoresList fetches it and hands the parsed rows to the adapter. After each response the pull
 * mode is set from the row count: pull-up stays while the count is a multiple of pagesize,
 * otherwise pulling is disabled. Tapping a store opens StoresActivity with that store's id.
 */
package com.fenvatro.page3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.StoresListAdapter;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.StoresListBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * Description :商家门店Activity
 */

public class BusinessShopListActivity extends Activity implements
        View.OnClickListener {

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private StoresListAdapter adapter;
    /**
     * Set from each verified response; every response replaces it, later pages included.
     */
    private List<StoresListBean> listBeans;
    /**
     * Rows requested per page; also decides the next page number and whether pull-up stays
     * enabled.
     */
    private int pagesize = 10;
    /**
     * Shop whose stores are listed; 0 when the extra is missing.
     */
    private int shopid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopid = getIntent().getIntExtra("shopid", 0);
        setContentView(R.layout.activity_business_shop_list);
        initView();
        // The list starts empty, so the next-page formula gives 0 / 10 + 1 = 1 and the first
        // refresh loads page 1.
        if (listBeans == null)
            pullToRefreshListView.setRefreshing();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.storeslist);
        // The back control is made visible here.
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Only pull-up is allowed on this screen.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(new pullToRefresh());
        listView = pullToRefreshListView.getRefreshableView();
        adapter = new StoresListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new listItemClickListener());

    }


    private void getStoresList(String url) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response is logged before it is parsed.
                App.getInstance().Log.d(response);
                try {
                    MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
                    if (msgBean.verification) {
                        // The parsed rows replace the list and are handed straight to the adapter.
                        listBeans = FastJsonUtils.getBeanList(msgBean.data, StoresListBean.class);
                        adapter.notifyDataSetChanged(listBeans);
                        // An empty verified result gives a "no data" toast, and the list is
                        // cleared.
                        if (listBeans.size() == 0)//判断listBeans是否为空
                            App.getInstance().Toast(R.string.nodatas);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The spinner closes on every success response. With 10 rows, 10 % 10 == 0 keeps
                // pull-up; with 7 rows the mode becomes DISABLED; with 0 rows, 0 % 10 == 0, so
                // pull-up stays.
                pullToRefreshListView.onRefreshComplete();
                pullToRefreshListView.setMode(adapter.getCount() % pagesize == 0 ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);//判断取的数据不能加载更多时候显示
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the spinner, then chooses a message by checking timeout, server and
                // network errors in that order; anything else is only logged.
                pullToRefreshListView.onRefreshComplete();
                if (error instanceof TimeoutError) {
                    App.getInstance().Toast(R.string.linkTimeOut);
                } else if (App.getInstance().isServerProblem(error)) {
                    App.getInstance().Toast(R.string.linkServerDown);
                } else if (App.getInstance().isNetworkProblem(error)) {
                    App.getInstance().Toast(R.string.linkNoNetWork);
                } else if (App.getInstance().isServerProblem(error)) {
                    App.getInstance().Toast(App.getInstance().handleServerError(error));
                } else
                    App.getInstance().Log.e(error);
            }
        }, true);
        queue.add(request);
    }

    /**
     * Only the back button is handled; it closes this screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
        }

    }

    private class listItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row comes from the parent adapter at the clicked position, and its storeid is
            // passed to StoresActivity.
            StoresListBean bean = (StoresListBean) parent.getItemAtPosition(position);
            Intent intent = new Intent(BusinessShopListActivity.this, StoresActivity.class);
            intent.putExtra("storeid", bean.storeid);
            startActivity(intent);
        }
    }

    private class pullToRefresh implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Requests page 1 of the shop's stores with pagesize rows.
            getStoresList(GetData.StoresList(
                    shopid,
                    pagesize,
                    1
            ));
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Requests page count / pagesize + 1; for example, with 10 rows shown it asks for page
            // 2.
            getStoresList(GetData.StoresList(
                    shopid,
                    pagesize,
                    adapter.getCount() / pagesize + 1
            ));
        }
    }

}
