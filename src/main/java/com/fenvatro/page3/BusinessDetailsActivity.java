/*
 * Shows one shop's details and its goods for a shop id taken from the launching intent. onCreate
 * reads the id, fetches the shop detail once behind a progress dialog, and starts a list refresh
 * whose listener requests goods pages through getGoodsList. A radio group switches between the
 * goods list and a web view that renders the shop's HTML description. The parsed detail is kept in
 * bean, which the share and check buttons need before they open other screens. Tapping a goods row
 * opens a goods detail screen for that row's id.
 */
package com.fenvatro.page3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.fenvatro.adapter.BusinessDetailsListAdapter;
import com.fenvatro.bean.GoodsListBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.ShopDetailBean;
import com.fenvatro.details.GoodsDetailsActivity;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.page5.ActivityShare;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description :商家详细信息Activity
 */

public class BusinessDetailsActivity extends Activity implements
        View.OnClickListener {

    private TextView name, tel, address;
    private ImageView pic;
    private RadioGroup group;
    private WebView webView;
    /**
     * Read from the intent extra "shopid", 0 when the extra is absent; it is sent to the detail
     * request and as the shop filter of every goods page request.
     */
    private int shopid;
    /**
     * Set only by a verified detail response whose first array element parses; while it is null,
     * share does nothing and check shows a toast.
     */
    private ShopDetailBean bean;
    private DisplayImageOptions options;
    private ListView listView;
    private BusinessDetailsListAdapter adapter;
    /**
     * Goods rows currently shown: a page 1 response replaces the list and later pages are appended
     * to it.
     */
    private List<GoodsListBean> goodsListBeans;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Rows per goods page; also used to work out the next page number and whether another page may
     * exist.
     */
    private int pagesize = 10;
    /**
     * Kept in a field so that both callbacks of the detail request can cancel it.
     */
    private ProgressDialog dialog;

    /**
     * On a fresh instance both fields are null, so the detail request always starts here, and the
     * list refresh makes the listener load the first goods page.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is used when the caller passed no shop id.
        shopid = getIntent().getIntExtra("shopid", 0);
        setContentView(R.layout.activity_business_details);
        initView();
        if (bean == null)
            getShopDetail(GetData.ShopDetail(shopid));
        if (goodsListBeans == null)
            pullToRefreshListView.setRefreshing();
    }

    /**
     * Binds the views and listeners; it must run before any request, because both response
     * handlers write into these views.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.business_details);
        pic = (ImageView) findViewById(R.id.pic);
        // FIT_XY stretches the first shop picture to the view's bounds without keeping its aspect
        // ratio.
        pic.setScaleType(ImageView.ScaleType.FIT_XY);
        findViewById(R.id.back).setOnClickListener(this);


        findViewById(R.id.share).setOnClickListener(this);

        findViewById(R.id.check).setOnClickListener(this);

        name = (TextView) findViewById(R.id.name);
        tel = (TextView) findViewById(R.id.tel);
        address = (TextView) findViewById(R.id.address);

        group = (RadioGroup) findViewById(R.id.group);
        // The listener shows either the goods list or the description web view, never both.
        group.setOnCheckedChangeListener(new groupOnCheckChangeListener());
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull-down reloads page 1 and pull-up loads the next page, with the same page size.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new pullToRefresh());
        // The adapter is attached to the inner ListView of the pull-to-refresh widget, which
        // receives the item clicks.
        adapter = new BusinessDetailsListAdapter(this);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new listOnItemClickListener());

        webView = (WebView) findViewById(R.id.web);
        // A transparent background lets the layout behind show through the HTML, and the vertical
        // scrollbar is hidden.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);

    }

    /**
     * Page 1 replaces goodsListBeans and a later page is appended to it. If verification fails,
     * the adapter keeps what it already showed.
     */
    private void getGoodsList(String url, final int page) {
        // Requests go through the app-wide Volley queue; Volley delivers callbacks on the main
        // thread, so the views can be changed directly.
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The response is parsed into MsgBean; its verification flag gates the update
                    // and its data string holds the JSON goods array.
                    MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
                    if (msgBean.verification) {
                        List<GoodsListBean> beans = FastJsonUtils.getBeanList(msgBean.data, GoodsListBean.class);
                        if (page == 1) goodsListBeans = beans; else goodsListBeans.addAll(beans);
                        adapter.notifyDataSetChanged(goodsListBeans);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The refresh spinner closes even when parsing threw. For example, 20 rows gives
                // 20 % 10 == 0, so pull-up stays available, while 23 rows leaves only pull-down.
                pullToRefreshListView.onRefreshComplete();
                // As in the nearby list, a short page means no more, so only pull-down stays.
                pullToRefreshListView.setMode(adapter.getCount() % pagesize == 0 ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner closes before a message is chosen by checking the error kind in
                // order: timeout, server, then network; anything unmatched is only logged.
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

        // The request runs asynchronously, so the method returns before any callback.
        queue.add(request);
    }


    /**
     * Loads the shop detail while a progress dialog is shown; either callback closes the dialog.
     */
    private void getShopDetail(String url) {
        dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
        /** Create a Request queue */
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
                            if (msgBean.verification) {
                                // data is a JSON array string and only its first element is used;
                                // an empty array throws here, the catch below swallows it, and
                                // bean stays null.
                                JSONObject jsonObject = new JSONArray(msgBean.data).getJSONObject(0);

                                bean = FastJsonUtils.getSingleBean(jsonObject.toString(), ShopDetailBean.class);
                                // pics is a comma-separated list of picture URLs, for example
                                // "a,b" gives two entries; an empty string gives a zero-length
                                // array instead of split's one-element [""].
                                bean.pic = bean.pics.equals("") ? new String[0] : bean.pics.split(",");
                                options = new DisplayImageOptions.Builder()
                                        .showStubImage(R.drawable.pic2)
                                        .showImageForEmptyUri(R.drawable.pic2)
                                        .showImageOnFail(R.drawable.pic2)
                                        .cacheInMemory(true)
                                        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                                        .cacheOnDisc(true)
                                        .bitmapConfig(Bitmap.Config.ALPHA_8)
                                        .displayer(
                                                new RoundedBitmapDisplayer(0))
                                        .build();
                                // Only the first picture is displayed, using the app-wide image
                                // options.
                                if (bean.pic.length != 0)
                                    App.imageloader.displayImage(bean.pic[0], pic, App.options);//设置第一张图片给图片控件

                                name.setText(bean.shopname);
                                // The phone number and address are put into localized format
                                // strings, not shown raw.
                                tel.setText(String.format(getResources().getString(R.string.business_tel), bean.mobilephone));
                                address.setText(String.format(getResources().getString(R.string.business_address), bean.shopaddress));

                                // The description HTML is loaded with a null base URL; this web
                                // view is what the rb02 tab shows.
                                webView.loadDataWithBaseURL(null, bean.bewrite, "text/html", "utf-8", null);

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The dialog closes after the response is handled, including when parsing
                        // threw.
                        if (dialog.isShowing() && dialog != null)
                            dialog.cancel();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the dialog closes first, then the same error classification
                        // as the goods request picks the message.
                        if (dialog.isShowing() && dialog != null)
                            dialog.cancel();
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
        requestQueue.add(stringRequest);
    }

    /**
     * Dispatches the back, share and check buttons by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.share://分享
                // Sharing needs the loaded detail; before it arrives, a tap does nothing.
                if (bean != null) {
                    Intent intentShare = new Intent(this, ActivityShare.class);
                    // The share screen gets TYPE_SHOP with the shop name as the title and the
                    // address as the extra text.
                    intentShare.putExtra("type", ActivityShare.TYPE_SHOP);
                    // The first picture URL is sent as img only when pics is non-empty.
                    if (!TextUtils.isEmpty(bean.pics)) {
                        intentShare.putExtra("img", bean.pic[0]);
                    }
                    intentShare.putExtra("name", bean.shopname);
                    intentShare.putExtra("more", bean.shopaddress);
                    startActivity(intentShare);
                }

                break;
            case R.id.check://查看
                if (bean != null) {
                    // Opens the store list using the shop id from the server detail, not the id
                    // from the intent.
                    Intent intent = new Intent(this, BusinessShopListActivity.class);//跳转到BusinessShopListActivity
                    intent.putExtra("shopid", bean.shopid);
                    startActivity(intent);
                } else {
                    // Shown when the detail has not loaded yet or failed to parse.
                    Toast.makeText(getApplication(), "数据为空", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Checking rb01 shows the list again and starts another refresh each time, so the goods are
     * reloaded on every return to that tab; rb02 only swaps the visible view.
     */
    private class groupOnCheckChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb01:
                    pullToRefreshListView.setVisibility(View.VISIBLE);
                    pullToRefreshListView.setRefreshing();
                    webView.setVisibility(View.GONE);
                    break;
                case R.id.rb02:
                    pullToRefreshListView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * The tapped row is read from the parent adapter by position, not from goodsListBeans.
     */
    private class listOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(BusinessDetailsActivity.this, GoodsDetailsActivity.class);
            // Only the goods id is passed; the detail screen loads the rest itself.
            intent.putExtra("goodsId", ((GoodsListBean) parent.getItemAtPosition(position)).id);
            startActivity(intent);
        }
    }

    /**
     * Both callbacks build the same goods query for this shop, city and current coordinates, with
     * pagesize rows; they differ only in the page number.
     */
    private class pullToRefresh implements PullToRefreshBase.OnRefreshListener2<ListView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Page 1 is passed twice: once in the URL and once to getGoodsList, which uses it to
            // replace the list rather than append to it.
            getGoodsList(GetData.goodsList(
                    App.getInstance().getCity().cityid,//地区id
                    0,// 产品id
                    "",//产品关键字
                    0,//分类id
                    shopid,//商家id
                    0,// 品牌
                    0, //生产厂家
                    App.getInstance().geoLat,// 纬度
                    App.getInstance().geoLng,//经度
                    "", //排序sort
                    pagesize, //每面条数
                    1, //页数
                    0 //注册的用户id
            ), 1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The next page is count / pagesize + 1; with 20 rows shown that is 20 / 10 + 1 = 3,
            // and the same value is passed to getGoodsList so the result is appended.
            getGoodsList(GetData.goodsList(
                    App.getInstance().getCity().cityid,//地区id
                    0,// 产品id
                    "",//产品关键字
                    0,//分类id
                    shopid,//商家id
                    0,// 品牌
                    0, //生产厂家
                    App.getInstance().geoLat,// 纬度
                    App.getInstance().geoLng,//经度
                    "", //排序sort
                    pagesize, //每面条数
                    adapter.getCount() / pagesize + 1, //页数
                    0 //注册的用户id
            ), adapter.getCount() / pagesize + 1);
        }
    }

}
