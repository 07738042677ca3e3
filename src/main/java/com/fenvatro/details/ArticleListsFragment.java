/*
 * Shows a paged list of ArticleListBean rows for the logged-in uid in a SwipeListView, ten rows a
 * page, with a footer row holding loading and error views. A row can be opened by a tap or swiped
 * away to send a delete request. The next page number is derived from how many rows the adapter
 * already holds. Two flags gate paging: loading_flag blocks a new request while one is pending,
 * and finish_flag stops paging once a short page arrives.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.ArticleListAdapter;
import com.fenvatro.bean.ArticleListBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.swipeview.BaseSwipeListViewListener;
import com.fenvatro.swipeview.SwipeListView;

import java.util.List;

public class ArticleListsFragment extends Activity implements View.OnClickListener {

    private List<ArticleListBean> listBeans;
    private SwipeListView mListView;
    private ProgressDialog dialog;
    /**
     * Screen width in pixels, set in onCreate before initView because reload reads it; being
     * static, it keeps the last value any instance assigned.
     */
    public static int deviceWidth;
    private LinearLayout loading_layout, loading_item;
    private LinearLayout error_item;
    /**
     * Rows per page, and also the divisor that turns the adapter's row count into the next page
     * number.
     */
    private int pageSize = 10;
    /**
     * loading_flag is true from before a request until a verified reply arrives. finish_flag turns
     * true once a page shorter than pageSize is seen and is never reset here.
     */
    private boolean loading_flag = true, finish_flag = false;
    private ArticleListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_message_list);
        deviceWidth = getDeviceWidth();
        initView();
    }

    private int getDeviceWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private void initView() {
        ((TextView) findViewById(R.id.title))
                .setText(R.string.cherry_site_news);
        TextView back = ((TextView) findViewById(R.id.back));
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        mListView = (SwipeListView) findViewById(R.id.swipeView);
        adapter = new ArticleListAdapter(this, mListView);
        mListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
        // Set before the first request is sent, so onScroll calls made while the list first lays
        // out cannot start a second request.
        loading_flag = true;
        loading_layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.list_load_item, null);
        loading_item = (LinearLayout) loading_layout
                .findViewById(R.id.loading);
        error_item = (LinearLayout) loading_layout.findViewById(R.id.error);
        // The footer is added before setAdapter, which older ListView releases require; the count
        // check keeps it from being added twice.
        if (mListView.getFooterViewsCount() <= 0)
            mListView.addFooterView(loading_layout);
        mListView.setAdapter(adapter);
        // A tap on the error row asks again for the next page and sets loading_flag, so scrolling
        // cannot request another page at the same time.
        error_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loading_flag = true;
                // Next page number, for example 20 rows loaded gives 20 / 10 + 1 = 3.
                getArticleList(GetData.getArticleList(App.getInstance().getLoginBean().uid, pageSize, adapter.getCount() / pageSize + 1));
            }
        });

        dialog = ProgressDialog.show(ArticleListsFragment.this, null,
                getResources().getString(R.string.loading));
        getArticleList(GetData.getArticleList(App.getInstance().getLoginBean().uid, pageSize, 1));
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // totalItemCount includes the footer, so the test passes when the footer is on screen:
            // with 10 rows plus the footer, first visible 5 and 6 visible gives 5 + 6 = 11.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 滚动到底部时加载下一页
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && loading_flag == false && finish_flag == false) {
                    loading_flag = true;
                    getArticleList(GetData.getArticleList(App.getInstance()
                            .getLoginBean().uid, pageSize, adapter.getCount()
                            / pageSize + 1));
                }
            }
        });
        // Applies the swipe settings after the adapter and listeners are in place.
        reload();
    }

    /**
     * Only a verified reply clears loading_flag and appends rows. After an unverified reply or a
     * network error loading_flag stays true, so scrolling requests nothing more until the error
     * row is tapped.
     */
    private void getArticleList(String url) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        App.getInstance().Log.d(response);
                        try {
                            MsgBean msgBean = FastJsonUtils.getSingleBean(
                                    response, MsgBean.class);
                            if (msgBean.verification) {
                                loading_flag = false;
                                listBeans = FastJsonUtils.getBeanList(
                                        msgBean.data, ArticleListBean.class);
                                // The second argument uses the same formula as the request,
                                // computed from the count before these rows are added, so the
                                // first page passes 0 / 10 + 1 = 1.
                                adapter.notifyDataSetChanged(listBeans,
                                        adapter.getCount() / pageSize + 1);

                                // A short page marks the end: 7 rows returned for a page size of
                                // 10 removes the footer and stops further scroll loads.
                                if (listBeans.size() < pageSize) {
                                    if (mListView.getFooterViewsCount() > 0) {
                                        mListView.removeFooterView(loading_layout);
                                    }
                                    finish_flag = true;
                                }
                                // An empty page also counts as short, so the footer is already
                                // gone when the no-data toast appears.
                                if (listBeans.size() == 0) {
                                    App.getInstance().Toast(R.string.nodatas);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Outside the try/catch, so the dialog closes even if parsing throws.
                        if (dialog != null && dialog.isShowing())
                            dialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
                if (error instanceof TimeoutError)
                    App.getInstance().Toast(R.string.linkTimeOut);
                else if (App.getInstance().isServerProblem(error))
                    App.getInstance().Toast(R.string.linkServerDown);
                else if (App.getInstance().isNetworkProblem(error))
                    App.getInstance().Toast(R.string.linkNoNetWork);
                else if (App.getInstance().isServerProblem(error))
                    App.getInstance().Toast(
                            App.getInstance().handleServerError(error));
                else
                    App.getInstance().Log.e(error);
            }
        }, true);
        queue.add(jsObjRequest);
    }

    private void reload() {
        mListView
                .setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
        // Two thirds of the screen width in integer arithmetic, for example 1080 * 2 / 3 = 720
        // pixels.
        mListView.setOffsetLeft(deviceWidth * 2 / 3); // left side offset
        mListView.setAnimationTime(0);// Animation time
        mListView.setSwipeOpenOnLongPress(false);
    }

    /**
     * A tap on a row's front view opens MessageDetailActivity with that row's mid. A dismiss sends
     * one delete request for each dismissed position.
     */
    class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            Intent intent = new Intent(ArticleListsFragment.this,
                    MessageDetailActivity.class);
            intent.putExtra("mid", adapter.getItem(position).mid);
            startActivity(intent);
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            for (int position : reverseSortedPositions) {
                dialog = ProgressDialog.show(ArticleListsFragment.this, null,
                        getResources().getString(R.string.loading));
                // The position is passed by value, so the row removed on success is the index
                // captured now, when the request is built.
                deleteArticleList(GetData.deleteMessage(App.getInstance()
                        .getLoginBean().uid, adapter.getItem(position).mid), position);
            }
        }
    }

    /**
     * On a verified reply it shows the server's error text as a toast and removes the row at
     * position from the adapter, so the adapter drops a row only after the server confirms.
     */
    private void deleteArticleList(String url, final int position) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        App.getInstance().Log.d(response);
                        try {
                            MsgBean msgBean = FastJsonUtils.getSingleBean(
                                    response, MsgBean.class);
                            if (msgBean.verification) {
                                Toast.makeText(getApplication(), msgBean.error,
                                        Toast.LENGTH_SHORT).show();
                                adapter.deleteItem(position);
                            }
                            // Reached whether or not verification passed.
                            if (dialog != null && dialog.isShowing())
                                dialog.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
                // Same order as in getArticleList; deleteItem is not called on this path, so the
                // adapter keeps the row.
                if (error instanceof TimeoutError)
                    App.getInstance().Toast(R.string.linkTimeOut);
                else if (App.getInstance().isServerProblem(error))
                    App.getInstance().Toast(R.string.linkServerDown);
                else if (App.getInstance().isNetworkProblem(error))
                    App.getInstance().Toast(R.string.linkNoNetWork);
                else if (App.getInstance().isServerProblem(error))
                    App.getInstance().Toast(
                            App.getInstance().handleServerError(error));
                else
                    App.getInstance().Log.e(error);
            }
        }, true);
        queue.add(jsObjRequest);
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

}
