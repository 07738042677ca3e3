/*
 * Shows a paged list of help articles fetched over HTTP with Volley, loading the next page when
 * the user pulls up at the bottom. onCreateView inflates the layout, wires the views, opens a
 * progress dialog and requests page 1. Later pages are requested from the pull-up handler, with
 * the page number worked out from how many rows the adapter already holds. The success callback
 * parses the reply, passes the page to the adapter, closes the dialog and keeps pulling enabled
 * only while the row count is a multiple of the page size. Tapping a row opens the article detail
 * screen for that row's aid.
 */
package com.fenvatro.page5;

import android.app.ProgressDialog;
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
import com.fenvatro.adapter.ArticleAdapter;
import com.fenvatro.bean.ArticleBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.details.ArticleDetailActivity;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class FragmentHelp extends Fragment implements View.OnClickListener {
    /**
     * Root view set in onCreateView. initView looks up every child through it, so it must be
     * assigned first.
     */
    private View view;
    /**
     * Shown once in onCreateView and cancelled by either callback if it is still showing. Later
     * page loads find it already closed, so they only show the pull spinner.
     */
    private ProgressDialog dialog;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private ArticleAdapter adapter;

    /**
     * Holds only the page parsed by the latest successful response and is replaced each time, so
     * it never holds the whole list.
     */
    private List<ArticleBean> listBeans;
    /**
     * Page size used both to pick the next page number and to decide whether more pages may exist.
     * With 10, a count of 20 rows asks for page 3.
     */
    private int pagesize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_help, container, false);
        // Views must be wired before the request goes out, because both callbacks use adapter and
        // pullToRefreshListView.
        initView();
        dialog = ProgressDialog
                .show(getActivity(), null, getResources().getString(
                        R.string.loading));
        // The first load asks for page 1 with the same fixed leading argument that the pull-up
        // handler uses.
        getArticleList(GetData.articleList(2, pagesize, 1));
        return view;
    }

    private void initView() {
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(R.string.cherry_help);
        TextView btnBackView = (TextView) view.findViewById(R.id.back);
        btnBackView.setOnClickListener(this);
        btnBackView.setVisibility(View.VISIBLE);

        pullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_list);
        // Only pulling from the end is allowed, so the list only loads forward. The success
        // callback later turns this off once a short page arrives.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(new pullToRefresh());
        listView = pullToRefreshListView.getRefreshableView();
        adapter = new ArticleAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new listItemClickListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back pops the fragment back stack instead of finishing the activity. If the
                // stack is empty, nothing happens.
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    private void getArticleList(String url) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The raw reply is logged before parsing, so a body that fails to parse
                        // can still be inspected.
                        App.getInstance().Log.d(response);
                        try {
                            MsgBean msgBean = FastJsonUtils.getSingleBean(
                                    response, MsgBean.class);
                            // If verification is false the list is left as it is, but the dialog
                            // and refresh state are still cleared after the try block.
                            if (msgBean.verification) {
                                listBeans = FastJsonUtils.getBeanList(msgBean.data, ArticleBean.class);
                                // The page argument is worked out from the row count before this
                                // call. For example, 10 rows already shown gives 10 / 10 + 1 = 2.
                                adapter.notifyDataSetChanged(listBeans, adapter.getCount() / pagesize + 1);
                                // The no-data toast appears for any empty page, including a later
                                // pull that returns nothing, not only the first load.
                                if (listBeans.size() == 0)
                                    App.getInstance().Toast(R.string.nodatas);
                            }
                        } catch (Exception e) {
                            // Any failure here, including a null msgBean or malformed data, is
                            // only printed. Execution continues, so the dialog and spinner are
                            // still cleared below.
                            e.printStackTrace();
                        }

                        if (dialog != null && dialog.isShowing())
                            dialog.cancel();
                        pullToRefreshListView.onRefreshComplete();
                        // Worked example: 20 rows gives 20 % 10 = 0, so pulling stays enabled; 23
                        // rows gives 3, so pulling is disabled. An exact multiple, including zero
                        // rows, keeps pulling enabled even if the server has no more pages.
                        pullToRefreshListView.setMode(adapter.getCount()
                                % pagesize == 0 ? PullToRefreshBase.Mode.PULL_FROM_END
                                : PullToRefreshBase.Mode.DISABLED);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path closes the dialog and stops the spinner but leaves the pull mode
                // unchanged, so the user can pull again to retry the same page.
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
                pullToRefreshListView.onRefreshComplete();
                // Checks run in order: timeout first, then server problem, then network problem.
                // Anything else is only logged, with no toast shown.
                if (error instanceof TimeoutError) {
                    App.getInstance().Toast(R.string.linkTimeOut);
                } else if (App.getInstance().isServerProblem(error)) {
                    App.getInstance().Toast(R.string.linkServerDown);
                } else if (App.getInstance().isNetworkProblem(error)) {
                    App.getInstance().Toast(R.string.linkNoNetWork);
                } else if (App.getInstance().isServerProblem(error)) {
                    App.getInstance().Toast(
                            App.getInstance().handleServerError(error));
                } else {
                    App.getInstance().Log.e(error);
                }
            }
        }, true);
        // The request runs asynchronously. Volley delivers both callbacks on the main thread,
        // which is why they can update views directly.
        queue.add(request);
    }

    private class pullToRefresh implements
            PullToRefreshBase.OnRefreshListener2<ListView> {

        /**
         * Never triggered, because the mode is only ever set to PULL_FROM_END or DISABLED.
         */
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Same formula as the success callback. With 30 rows loaded, this requests page 30 /
            // 10 + 1 = 4.
            getArticleList(GetData.articleList(2, pagesize, adapter.getCount()
                    / pagesize + 1));
        }
    }

    /**
     * listItem点击事件
     */
    private class listItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The row is read through parent.getItemAtPosition instead of listBeans, because
            // listBeans holds only the last page fetched. Its aid goes into the intent under the
            // key "aid".
            Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
            intent.putExtra("aid", ((ArticleBean) parent.getItemAtPosition(position)).aid);
            startActivity(intent);
        }

    }
}
