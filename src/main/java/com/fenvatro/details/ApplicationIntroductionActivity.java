/*
 * Shows a fixed introductory article in a WebView, along with the article's name and notes, by
 * chaining two HTTP GETs on the app-wide Volley queue. onCreate builds the views, opens a progress
 * dialog and requests an article list for id 17. The list callback takes the first entry's aid and
 * requests that article's detail, and the detail callback fills the WebView and the two text
 * fields. Both callbacks share the one dialog field, and it stays up across the hand-off between
 * requests. It is cancelled only when either step ends on empty data, a parse exception or a
 * network error, or when the detail reply has been handled.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

public class ApplicationIntroductionActivity extends Activity implements
        View.OnClickListener {
    /**
     * First entry of the list reply; only its aid is read, to build the detail URL.
     */
    private ArticleBean bean;
    private List<ArticleBean> listBeans;
    private ProgressDialog dialog;
    private WebView mWebView;
    private ImageLoader imageLoader = App.imageloader;
    private ImageView pic;
    private List<ArticleBean> articleBean;
    private TextView app_detail, app_info, message_titles, app_titles;
    /**
     * First argument of GetData.articleList in onCreate; the reply to that request decides which
     * article's detail is fetched next.
     */
    private int arcitleid=17;// 应用介绍articleid=17
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_detail);

        initView();

        dialog = ProgressDialog.show(ApplicationIntroductionActivity.this, null,
                getResources().getString(R.string.loading));
        // Must run after initView, because the reply callbacks write into mWebView, app_detail and
        // app_info.
        getMessageDetail(GetData.articleList(arcitleid, 1, 1));
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title)).setText("应用介绍");

        message_titles = (TextView) findViewById(R.id.message_titles);
        message_titles.setVisibility(View.VISIBLE);
        // R.string.version is used as a format string whose placeholder receives the version name
        // reported by App.
        message_titles.setText(String.format(getString(R.string.version), App.getInstance().getVersionName()));
        app_titles = (TextView) findViewById(R.id.app_titles);
        app_titles.setVisibility(View.VISIBLE);
        app_detail = (TextView) findViewById(R.id.app_detail);
        app_detail.setVisibility(View.VISIBLE);
        app_info = (TextView) findViewById(R.id.app_info);
        app_info.setVisibility(View.VISIBLE);
        // 使WebView透明
        mWebView = (WebView) this.findViewById(R.id.web);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // WebView中的超链接交给外部应用打开
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true below tells the WebView the load is handled, so a tapped link
                // never navigates inside it; each URL becomes an ACTION_VIEW intent for whichever
                // app handles that URI.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }
        });
        pic = (ImageView) findViewById(R.id.pic);
    }

    /**
     * First request of the chain. On a verified reply with at least one entry it leaves the dialog
     * open and starts getApplicationDetail. Any other outcome (unverified, null or empty list, or
     * an exception while parsing) cancels the dialog and ends the chain.
     */
    private void getMessageDetail(String url) {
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
                                // Null and empty are treated alike: there is nothing to show, so
                                // the dialog closes and no second request is sent.
                                if (listBeans == null || listBeans.size() == 0) {
                                    if (dialog != null && dialog.isShowing())
                                        dialog.cancel();
                                    return;
                                }
                                bean = listBeans.get(0);
                                // The dialog is not cancelled here; the detail request's callbacks
                                // close it.
                                getApplicationDetail(GetData.articleDetail(bean.aid));

                            } else {
                                if (dialog != null && dialog.isShowing())
                                    dialog.cancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (dialog != null && dialog.isShowing())
                                dialog.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();

                // Tests run in order and the first match wins, so a TimeoutError gets the timeout
                // message, then server and network checks follow; an error matching none is only
                // logged.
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

    /**
     * Second request, given the detail URL for the aid picked in getMessageDetail. Only the first
     * bean of the reply is used: its content is rendered as HTML, and its name and notes fill the
     * two text views.
     */
    private void getApplicationDetail(String url) {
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
                                articleBean = FastJsonUtils.getBeanList(
                                        msgBean.data, ArticleBean.class);
                                if (articleBean == null || articleBean.size() == 0) {
                                    if (dialog != null && dialog.isShowing())
                                        dialog.cancel();
                                    return;
                                }
                                // With a null base URL the page loads against about:blank, so
                                // relative links inside content have no server to resolve against;
                                // utf-8 is declared for the HTML text.
                                mWebView.loadDataWithBaseURL(null,
                                        articleBean.get(0).content, "text/html",
                                        "utf-8", null);
                                app_detail.setText(articleBean.get(0).name);
                                app_info.setText(articleBean.get(0).notes);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sits after the try/catch, so the dialog closes after an unverified reply
                        // or a parse exception as well as after success; only the empty-list
                        // branch closes it earlier and returns.
                        if (dialog != null && dialog.isShowing())
                            dialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error here also ends the chain, so the dialog is closed before the message is
                // chosen, as in getMessageDetail.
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

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener, in initView.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }

    }
}
