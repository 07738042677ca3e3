/*
 * Shows a paged list of shops for the current city in a fragment. The loaded rows stay in a field,
 * so when onCreateView runs again on the same fragment the cached rows are rebound without a
 * request. Otherwise a refresh starts, and the listener fetches pages through getBusinessData,
 * which replaces the list on page 1 and appends later pages. After each response the pull mode
 * allows pull-up only while the row count is a multiple of pagesize. Tapping a shop opens
 * BusinessDetailsActivity with that shop's id.
 */
package com.fenvatro.page3;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fenvatro.adapter.BusinessAdapter;
import com.fenvatro.bean.BusinessBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * Description :商家Fragment
 */

public class FragmentBusiness extends Fragment {
    /**
     * Root of the inflated layout; initView looks up every child view through it, so it must be
     * assigned first.
     */
    private View view;
    private ListView listView;
    private BusinessAdapter adapter;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Holds the loaded shops across view recreation of this fragment instance; it is null until
     * the first verified response.
     */
    private List<BusinessBean> businessBean;
    /**
     * Rows per request page; also decides the next page number and the pull mode.
     */
    private int pagesize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching to the container, as onCreateView requires; the caller
        // attaches the returned view.
        view = inflater.inflate(R.layout.fragment_business, container, false);
        initView();
        // If data is cached, it is rebound without a request, with the mode a response would set.
        // Otherwise the refresh listener fetches page 1.
        if (businessBean == null) {
            mPullRefreshListView.setRefreshing();
        } else {
            adapter.notifyDataSetChanged(businessBean);
            mPullRefreshListView.setMode(adapter.getCount() % pagesize == 0 ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
        }
        return view;
    }

    private void initView() {
        ((TextView) view.findViewById(R.id.title)).setText(R.string.page_business);
        ((TextView) view.findViewById(R.id.location)).setText(String.format(getString(R.string.location), App.getInstance().location));
        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // Both directions are allowed at first; after a response or a cached rebind the mode
        // becomes PULL_FROM_END or DISABLED, so pull-down is offered only before then.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new pullToRefresh());
        listView = mPullRefreshListView.getRefreshableView();
        adapter = new BusinessAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new listItemOnclick());
    }

    /**
     * page tells the response handler whether to replace or append; it must match the page number
     * in the URL.
     */
    private void getBusinessData(String url, final int page) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
                    if (msgBean.verification) {
                        // Page 1 replaces the list and a later page is appended to it. Verification
                        // failure or a parse error keeps the previous data.
                        List<BusinessBean> beans = FastJsonUtils.getBeanList(msgBean.data, BusinessBean.class);
                        if (page == 1) businessBean = beans; else businessBean.addAll(beans);
                        adapter.notifyDataSetChanged(businessBean);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The spinner closes on every success response. For example, 20 shops gives 20 %
                // 10 == 0 and keeps pull-up, while 14 shops disables pulling.
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.setMode(adapter.getCount() % pagesize == 0 ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the spinner, then chooses a message by checking timeout, server and
                // network errors in that order; anything unmatched is only logged.
                mPullRefreshListView.onRefreshComplete();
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

    private class listItemOnclick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is read from the parent adapter at the clicked position, and only its shopid
            // is passed to the detail screen.
            BusinessBean bean = (BusinessBean) parent.getItemAtPosition(position);
            Intent intent = new Intent(getActivity(), BusinessDetailsActivity.class);
            intent.putExtra("shopid", bean.shopid);
            startActivity(intent);
        }
    }

    /*刷新*/
    private class pullToRefresh implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Requests page 1 for the current city with an empty string argument and pagesize
            // rows, and marks it as page 1 so the list is replaced.
            getBusinessData(GetData.ShopList(
                    App.getInstance().getCity().cityid,
                    "",
                    pagesize,
                    1
            ), 1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The next page is count / pagesize + 1; with 20 shops shown that is page 3, passed to
            // both the URL and the handler so the rows are appended.
            getBusinessData(GetData.ShopList(
                    App.getInstance().getCity().cityid,
                    "",
                    pagesize,
                    adapter.getCount() / pagesize + 1
            ), adapter.getCount() / pagesize + 1);
        }
    }
}
