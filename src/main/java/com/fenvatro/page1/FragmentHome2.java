/*
 * Builds a home screen with a city label, a search entry, an auto-scrolling ad pager with dots in
 * a list header, and two goods lists. On creation, readObject loads list data cached in the app's
 * files directory, so the lists can show content before the network answers. Volley requests then
 * fetch fresh data, save it with saveObject and pass it to the adapters or the pager. At startup
 * only the ad request is sent; the refresh listener classes reissue all four requests. A Timer
 * posts a message to mHandler every 3 seconds, and the handler moves the pager on the main thread,
 * while onPageSelected keeps the shared counter mTimerNum in step with manual swipes.
 */
package com.fenvatro.page1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.galbelia.mm.ActivityCity;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.AdvAdapter;
import com.fenvatro.adapter.HomeAdapter;
import com.fenvatro.adapter.HomeAdapter2;
import com.fenvatro.bean.AdBean;
import com.fenvatro.bean.CityBean;
import com.fenvatro.bean.GoodsListBean;
import com.fenvatro.bean.GoodsOrServerBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.RecommendBean;
import com.fenvatro.details.ActivitySearch;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the city label and as the touch listener that stops the ad pager
 * from being dragged when it has fewer than two pages.
 */
public class FragmentHome2 extends Fragment implements View.OnClickListener,
        View.OnTouchListener {

    private View view;
    private TextView city;
    /**
     * City read from App in onCreateView; its name fills the label and its cityid is used by one
     * refresh request, while the other requests read App's city again.
     */
    private CityBean _city;
    private DisplayImageOptions options;
    private HomeAdapter2 adapter2;
    private ListView listview1;// 推荐
    private HomeAdapter adapter;
    private ListView listview;// 前10条
    private ViewPager viewPager;// 广告
    /**
     * Pager pages built by initAdView. It stays null until the first ad response, and both
     * setmyPagerIndex and onTouch depend on it.
     */
    private ArrayList<View> views;
    private RadioGroup ad_dot;
    /**
     * Latest ad list from the server, in pager order; page click handlers index it by the pager's
     * current item, so it must line up with views.
     */
    private List<AdBean> adBeans;
    /**
     * The three lists below are each cached in a file named after the field: advBeans0 feeds
     * HomeAdapter, advBeans1 feeds the two image slots and advBeans2 feeds HomeAdapter2.
     */
    private List<GoodsListBean> advBeans0;
    private List<RecommendBean> advBeans1;
    private List<GoodsOrServerBean> advBeans2;
    private LinearLayout ad_lay1, ad_lay2;
    private ImageView img1, img2;
    private AdvAdapter advAdapter;
    private List<CityBean> cities;
    public Timer mTimer;
    public TimerTask mTimerTask;
    /**
     * Index of the next page to show. The timer thread increments it, and the main thread resets
     * it or sets it from swipes.
     */
    public int mTimerNum = 0;
    /**
     * Message code the timer posts to ask mHandler for the next page.
     */
    public final int PICTURE = 1;
    /**
     * Page size passed only by the pullToRefresh1 goods request.
     */
    private int pagesize = 10;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so a
     * message posted from the timer thread is handled there and the ViewPager is touched on that
     * thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PICTURE:
                    setmyPagerIndex();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Creates the view on the first call and reuses it on later calls. Before that, it checks the
     * chosen city against the located one and opens the city picker when no city is chosen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            _city = App.getInstance().getCity();
            // The dialog appears only if the activity has no city_type extra (getIntExtra returns
            // the default -1), a location fix with a city name exists, a city is chosen, and its
            // name differs from the located city.
            if (getActivity().getIntent().getIntExtra("city_type", -1) == -1
                    && App.getInstance().aMapLocation != null && App.getInstance().aMapLocation.getCity() != null
                    && _city != null
                    && !_city.name
                    .equals(App.getInstance().aMapLocation.getCity())) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setMessage("您所选择的城市不在当前城市是否去选择当前城市")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {
                                        // Yes opens ActivityCity without finishing this activity,
                                        // so the user comes back here after choosing. No only
                                        // closes the dialog.
                                        startActivity(new Intent(getActivity(),
                                                ActivityCity.class));
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }

            // With no chosen city, the picker is opened with CLEAR_TOP and the host activity is
            // asked to finish. finish() only requests the end of the activity, so the code below
            // still runs.
            if (_city == null) {
                Intent intent = new Intent(getActivity(), ActivityCity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
            // The inflated view is kept across calls, so a second call reuses it and does not run
            // initView again, which avoids a second set of list headers and footers; only the
            // timer, cancelled in onDestroyView, is started again.
            if (view == null) {
                // attachToRoot is false because the framework attaches the returned view to the
                // container itself.
                view = inflater.inflate(R.layout.fragment_home2, container,
                        false);
                initView();
            } else {
                startTimer();
                // A view can have only one parent, so the reused view is detached from its old
                // parent before it is returned; adding it elsewhere while still attached would
                // throw IllegalStateException.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }

        } catch (Exception e) {
            // Any exception from the dialog, the picker launch or initView is only printed, and
            // the current view, which may be null, is returned.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Wires the label and search, fills both adapters from the file cache, and then calls initAd
     * before setAdapter, because older ListView versions accept header and footer views only
     * before an adapter is set.
     */
    private void initView() {
        city = (TextView) view.findViewById(R.id.city2);
        city.setText(_city.name);
        city.setOnClickListener(this);
        // The options are shared by the ad pages and the two image slots. pic2 is shown while
        // loading, for an empty URI and on failure. ARGB_4444 uses 2 bytes per pixel,
        // IN_SAMPLE_POWER_OF_2 downsamples by powers of two, and a radius of 0 gives square
        // corners.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.pic2)
                .showImageForEmptyUri(R.drawable.pic2)
                .showImageOnFail(R.drawable.pic2).bitmapConfig(Bitmap.Config.ARGB_4444)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).displayer(new RoundedBitmapDisplayer(0))
                .build();
        TextView tv_search = (TextView) view.findViewById(R.id.search);
        // onClickListen handles the search id; the city label uses the fragment's own onClick.
        tv_search.setOnClickListener(new onClickListen());
        adapter = new HomeAdapter(getActivity());
        // readObject returns null when the file is missing or unreadable, and the adapter then
        // keeps whatever it starts with.
        advBeans0 = (List<GoodsListBean>) readObject(getActivity().getFilesDir() + "/advBeans0");
        if (advBeans0 != null) {
            adapter.notifyDataSetChanged(advBeans0);
        }
        adapter2 = new HomeAdapter2(getActivity());
        advBeans2 = (List<GoodsOrServerBean>) readObject(getActivity()
                .getFilesDir() + "/advBeans2");
        if (advBeans2 != null) {
            adapter2.notifyDataSetChanged(advBeans2);
        }

        listview1 = (ListView) view.findViewById(R.id.pull_refresh_list2);
        listview = (ListView) view.findViewById(R.id.pull_refresh_list3);
        // A transparent selector means pressed rows show no highlight.
        listview.setSelector(android.R.color.transparent);
        initAd();
        listview.setAdapter(adapter);
        listview1.setAdapter(adapter2);
    }

    /**
     * Builds the header (two image slots, the pager and its dots) and the footer for listview,
     * then sends the ad request and starts the auto-scroll timer.
     */
    private void initAd() {
        View adView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_home_ad, null);
        advBeans1 = (List<RecommendBean>) readObject(getActivity()
                .getFilesDir() + "/advBeans1");
        ad_lay1 = (LinearLayout) adView.findViewById(R.id.ad_lay1);
        img1 = (ImageView) adView.findViewById(R.id.img1);
        ad_lay1.setOnClickListener(this);
        // Both slots start as GONE. getAdGoods only loads their images and does not change their
        // visibility.
        ad_lay1.setVisibility(View.GONE);
        ad_lay2 = (LinearLayout) adView.findViewById(R.id.ad_lay2);
        img2 = (ImageView) adView.findViewById(R.id.img2);
        ad_lay2.setOnClickListener(this);
        ad_lay2.setVisibility(View.GONE);
        if (advBeans1 != null) {
            getAdGoods(advBeans1);
        }
        View bottom = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_home_ad_footer, null);
        // The header and footer go on listview, so the ad pager scrolls together with that list.
        listview.addHeaderView(adView);
        listview.addFooterView(bottom);
        viewPager = (ViewPager) adView.findViewById(R.id.ad_pager);
        viewPager.setOnPageChangeListener(new viewPagerChange());
        // 初始化 Dot
        ad_dot = (RadioGroup) adView.findViewById(R.id.ad_dot);
        advAdapter = new AdvAdapter(getActivity());
        viewPager.setAdapter(advAdapter);
        viewPager.setOnTouchListener(this);
        // The first ad request. Its response builds the pager pages through initAdView.
        getAdData(GetData.AdList(App.getInstance().getCity().cityid, 720, 300));
        // The timer runs before the ads arrive. Until then views is null, and setmyPagerIndex
        // catches the resulting exception on every tick.
        startTimer();

    }

    public void startAutoScroll() {

    }

    /**
     * Pull-down refresh that reissues the recommend, goods, ad and goods-or-services requests. It
     * passes 14 where pullToRefresh1 passes pagesize and uses _city for the ad request.
     */
    private class pullToRefresh implements
            PullToRefreshBase.OnRefreshListener2<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getGoodsAdData(GetData.goodsRecommend(2, 240, 120));// 推荐产品
            getGoodsData(GetData.goodsList(App.getInstance().getCity().cityid,
                    1, "", 0, 0, 0, 0, "", "", "", 14, 1, 0));
            getAdData(GetData.AdList(_city.cityid, 720, 300));
            getGoodsOrServicesData(GetData.goodsorServerList(App.getInstance()
                    .getCity().cityid, 2, 4, 2));
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    }

    /**
     * Same four requests as pullToRefresh, with different arguments for the goods and
     * goods-or-services lists and App's city for every request.
     */
    private class pullToRefresh1 implements
            PullToRefreshBase.OnRefreshListener2<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            getGoodsAdData(GetData.goodsRecommend(2, 240, 120));// 推荐产品
            getGoodsData(GetData.goodsList(App.getInstance().getCity().cityid,
                    1, "", 0, 0, 0, 1, "", "", "", pagesize, 1, 0));
            getAdData(GetData.AdList(App.getInstance().getCity().cityid, 720,
                    300));
            getGoodsOrServicesData(GetData.goodsorServerList(App.getInstance()
                    .getCity().cityid, 1, 5, 0));
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    }

    /**
     * 获得广告的方法
     */
    private void getAdData(String JSONData2Url) {
        // Uses the shared queue from App. add() returns at once, and the listeners below run later
        // on Volley's delivery thread, which is the main thread by default.
        RequestQueue requestQueue2 = App.getInstance().getRequestQueue();

        StringRequest stringRequest2 = new StringRequest(Request.Method.GET,
                JSONData2Url, new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    MsgBean msgBean = FastJsonUtils.getSingleBean(response,
                            MsgBean.class);
                    // Data is read only when verification is true; otherwise the response is
                    // ignored and the pager keeps its pages.
                    if (msgBean.verification) {
                        adBeans = FastJsonUtils.getBeanList(msgBean.data,
                                AdBean.class);
                        if (adBeans != null) {
                            // If the fragment has been detached, getActivity() returns null and
                            // this line throws. The catch below absorbs it, and initAdView is then
                            // skipped.
                            saveObject(
                                    adBeans,
                                    getActivity().getFilesDir()
                                            + "/adBeans");
                            initAdView();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Errors are checked in order: timeout, server, network; anything else is logged.
                // Each case shows a toast except the logged one.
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
        requestQueue2.add(stringRequest2);
    }

    /**
     * 获得推荐的门店和商品的方法
     */

    private void getGoodsOrServicesData(String JSONDataUrl) {
        // Same flow as getAdData for the store and goods recommendations, except that errors are
        // ignored without any message.
        RequestQueue requestQueue2 = App.getInstance().getRequestQueue();
        StringRequest stringRequest2 = new StringRequest(Request.Method.GET,
                JSONDataUrl, new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    MsgBean msgBean = FastJsonUtils.getSingleBean(response,
                            MsgBean.class);
                    if (msgBean.verification) {
                        advBeans2 = FastJsonUtils.getBeanList(msgBean.data,
                                GoodsOrServerBean.class);
                        if (advBeans2 != null) {
                            saveObject(
                                    advBeans2,
                                    getActivity().getFilesDir()
                                            + "/advBeans2");
                            // Both branches hand advBeans2 to the adapter, so a null list from the
                            // parser reaches HomeAdapter2 as well; only a non-null list is cached.
                            adapter2.notifyDataSetChanged(advBeans2);
                        } else {
                            adapter2.notifyDataSetChanged(advBeans2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
            }
        }, true);
        requestQueue2.add(stringRequest2);
    }

    /**
     * 获得商品列表的方法
     */

    private void getGoodsData(String JSONDataUrl) {
        RequestQueue requestQueue2 = App.getInstance().getRequestQueue();
        StringRequest stringRequest2 = new StringRequest(Request.Method.GET,
                JSONDataUrl, new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    MsgBean msgBean = FastJsonUtils.getSingleBean(response,
                            MsgBean.class);
                    if (msgBean.verification) {
                        advBeans0 = FastJsonUtils.getBeanList(msgBean.data,
                                GoodsListBean.class);
                        if (advBeans0 != null) {
                            saveObject(
                                    advBeans0,
                                    getActivity().getFilesDir()
                                            + "/advBeans0");
                            adapter.notifyDataSetChanged(advBeans0);
                        } else {
                            adapter.notifyDataSetChanged(advBeans0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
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
        requestQueue2.add(stringRequest2);
    }

    /**
     * 获得广告商品的方法
     */
    private void getGoodsAdData(String JSONDataUrl) {
        RequestQueue requestQueue2 = App.getInstance().getRequestQueue();
        StringRequest stringRequest2 = new StringRequest(Request.Method.GET,
                JSONDataUrl, new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    MsgBean msgBean = FastJsonUtils.getSingleBean(response,
                            MsgBean.class);
                    if (msgBean.verification) {
                        advBeans1 = FastJsonUtils.getBeanList(msgBean.data,
                                RecommendBean.class);
                        if (advBeans1 != null) {
                            // The images are loaded before the list is cached, so a failed save
                            // does not stop the display.
                            getAdGoods(advBeans1);
                            saveObject(
                                    advBeans1,
                                    getActivity().getFilesDir()
                                            + "/advBeans1");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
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
        requestQueue2.add(stringRequest2);
    }

    /**
     * The first item's appicon goes to img1 and the second's to img2; extra items are ignored. For
     * example, 3 items show items 0 and 1, 1 item fills only img1, and an empty list loads
     * nothing.
     */
    private void getAdGoods(List<RecommendBean> advBeans) {
        if (advBeans.size() >= 1) {
            App.imageloader.displayImage(advBeans.get(0).appicon,
                    img1, options, new SimpleImageLoadingListener());
        }
        if (advBeans.size() >= 2) {
            App.imageloader.displayImage(advBeans.get(1).appicon,
                    img2, options, new SimpleImageLoadingListener());

        }

    }

    /**
     * Serializes the whole list as one object, overwriting the file at location. Returns true only
     * if the write and flush succeed; a NotSerializableException or an IO error gives false.
     */
    public boolean saveObject(List<? extends Serializable> ser,
                              final String location) {
        boolean isSucess = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(new File(location));
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            isSucess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSucess = false;
        } finally {
            // Each close has its own try, so a stream that is null (because its constructor
            // failed) or a close error does not stop the other close or change the result.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSucess;
    }

    /**
     * Returns the list stored by saveObject, or null when the file is missing or reading fails.
     * The file is deleted only on InvalidClassException, for example when the stored class no
     * longer matches.
     */
    public List<? extends Serializable> readObject(final String locationPath) {
        List<? extends Serializable> list = null;
        if (!isExistDataCache(locationPath))
            return list;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {

            fis = new FileInputStream(new File(locationPath));
            ois = new ObjectInputStream(fis);
            // The cast is unchecked: only the list type is checked at runtime, not the element
            // type the caller casts to.
            list = (List<? extends Serializable>) ois.readObject();

        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof InvalidClassException) {
                File data = new File(locationPath);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * 判断缓存是否存在
     */
    private boolean isExistDataCache(String cachefile) {
        boolean exist = false;
        File data = new File(cachefile);
        if (data.exists())
            exist = true;
        return exist;
    }

    /**
     * Rebuilds all pager pages from adBeans on each ad response: one ImageView per ad, in server
     * order. For example, 3 ads give 3 pages and 3 dots; 0 ads give one placeholder page and no
     * dots, so the pager is never empty.
     */
    private void initAdView() {
        // 将图片装载到数组中
        views = new ArrayList<View>();

        for (int i = 0; i < adBeans.size(); i++) {
            final ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            App.imageloader.displayImage(adBeans.get(i).adpic, imageView, options, new SimpleImageLoadingListener());
            views.add(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The handler reads the pager's current item rather than capturing i; since
                    // only the visible page can be clicked, the two agree. A null or empty adrul
                    // shows a toast instead of opening the link.
                    if (adBeans.get(viewPager.getCurrentItem()).adrul != null && !adBeans.get(viewPager.getCurrentItem()).adrul.equals("") ) {
                        Uri uri = Uri.parse(adBeans.get(viewPager.getCurrentItem()).adrul);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "无商品详情!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        if (views.size() == 0) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setBackgroundResource(R.drawable.pic2);
            views.add(imageView);
        }
        // The new page list replaces the old one in advAdapter.
        advAdapter.notifyDataSetChanged(views);
        // Dots are drawn only when there is more than one page, with the current item marked.
        if (views.size() > 1) {
            App.getInstance().adDots(ad_dot, views.size(),
                    viewPager.getCurrentItem());
        }
    }

    @Override
    public void onClick(View v) {
        // Only city2 is handled. ad_lay1 and ad_lay2 are registered with this listener too, but no
        // case matches them, so their clicks do nothing.
        switch (v.getId()) {
            case R.id.city2:
                Intent intent = new Intent(getActivity(), ActivityCity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Creates a new Timer on each call: the first tick comes after 3000 ms and then one every 3000
     * ms. Each tick increments mTimerNum on the timer thread and posts PICTURE. It is called from
     * initAd and again when onCreateView reuses the view.
     */
    public void startTimer() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mTimerNum++;
                mHandler.sendEmptyMessage(PICTURE);
            }
        };
        mTimer.schedule(mTimerTask, 3000, 3000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops further ticks of the latest timer; messages already posted still reach
        // mHandler.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * 此处为每3秒定时播放
     */
    public void setmyPagerIndex() {
        try {
            if (mTimerNum >= views.size()) {
                mTimerNum = 0;
            }
            viewPager.setCurrentItem(mTimerNum, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * viewpage 滑动事件监听
     */

    public class viewPagerChange implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Syncing the counter with manual swipes lets the next tick move on from the page the
            // user chose.
            mTimerNum = position;
            // RadioGroup.check takes a view id, so the position is matched against the dots' ids.
            ad_dot.check(position);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch, so a pager with zero or one page cannot be dragged;
        // with two or more pages the pager handles the swipe itself. Before the ads answer, views
        // is still null and the touch is consumed too.
        if (views == null || views.size() == 0 || views.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Attached only to the search view. Its city2 case repeats the fragment's own onClick.
     */
    public class onClickListen implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 搜索
                case R.id.search:
                    startActivity(new Intent(getActivity(), ActivitySearch.class));
                    break;
                case R.id.city2:
                    startActivity(new Intent(getActivity(), ActivityCity.class));
                    break;
            }
        }

    }
}
