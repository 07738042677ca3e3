/*
 * Shows one article chosen by the caller: the "aid" int extra selects which article detail is
 * fetched, and the "title" string extra fills the header. onCreate builds the views, opens a
 * progress dialog and sends a single GET through the app's Volley queue. Its callbacks render the
 * first returned article's HTML into a transparent WebView and close the dialog on every outcome.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.ArticleBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ArticleDetailActivity extends Activity implements View.OnClickListener {
    private int aid;
    private ArticleBean bean;
    private List<ArticleBean> listBeans;
    private ProgressDialog dialog;
    private WebView mWebView;
    private ImageLoader imageLoader = App.imageloader;
    private ImageView pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_detail);

        // Holds -1 when the launching intent carries no "aid" extra, and that value is still
        // passed to GetData.articleDetail.
        aid = getIntent().getIntExtra("aid", -1);
        initView();

        // Shown before the request is queued; both callbacks close it once the request finishes.
        dialog = ProgressDialog.show(ArticleDetailActivity.this, null,
                getResources().getString(R.string.loading));
        getArticleDetail(GetData.articleDetail(aid));
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.back).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.title)).setText(getIntent()
                .getStringExtra("title"));

        // 使WebView透明
        mWebView = (WebView) this.findViewById(R.id.web);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        pic = (ImageView) findViewById(R.id.pic);
    }

    /**
     * Parses the reply as a MsgBean. Only when verification is true does it read data as a list of
     * ArticleBean and use the first entry.
     */
    private void getArticleDetail(String url) {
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
                                listBeans = FastJsonUtils.getBeanList(msgBean.data,
                                        ArticleBean.class);
                                // A null or empty list has nothing to render, so the dialog closes
                                // here and the method returns before reaching the shared cancel
                                // below.
                                if (listBeans == null || listBeans.size() == 0) {
                                    if (dialog != null && dialog.isShowing())
                                        dialog.cancel();
                                    return;
                                }

                                bean = listBeans.get(0);

                                // Only content is shown, and the null base URL makes it load
                                // against about:blank; the bean's other fields are not displayed.
                                mWebView.loadDataWithBaseURL(null, bean.content,
                                        "text/html", "utf-8", null);


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch, so an unverified reply or a parse exception
                        // still closes the dialog.
                        if (dialog != null && dialog.isShowing())
                            dialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
                // First matching test wins: timeout, then server, then network; an error matching
                // none is only logged.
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
        // Back is the only view wired to this listener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }
}
