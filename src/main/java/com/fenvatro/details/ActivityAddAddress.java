/*
 * Collects a new address from the user and submits it to the server, either as a delivery address
 * (goodstype 1) or as a service address that also needs a shop and an id card number. Province,
 * city and area are picked on three cascading wheels: a finished scroll on one wheel requests the
 * next level's list by the selected entry's areaid, and the list that comes back replaces that
 * wheel's adapter data. Confirming the wheels copies the chosen ids and names into fields, which
 * the submit step and the shop request then read. Requests go through the app's shared Volley
 * queue, and the results come back in callbacks that update fields, wheels and dialogs. A
 * service-address submit is chained to a second request that fetches the saved address and returns
 * it to the calling screen as the result.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.BusinessBean;
import com.fenvatro.bean.CityBean;
import com.fenvatro.bean.GoodsDetailsBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.RegionsBean;
import com.fenvatro.bean.ResourcePool;
import com.fenvatro.bean.ServiceAddressBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 增加服务地址或合同地址
 *
 */

public class ActivityAddAddress extends Activity implements View.OnClickListener {

    //联系人
    private EditText name;
    //街道
    private EditText street;
    //邮编
    private EditText postcode;
    //手机号码
    private EditText link;
    //区域
    private LinearLayout area;
    //区域地址
    private TextView area1;
    //店铺
    private LinearLayout store;
    // 地址选择框
    private LinearLayout choise_area;
    // 取消
    private TextView city_back;
    // 确定
    private TextView city_sure;
    //区域1
    private WheelView country;
    //区域2
    private WheelView city;
    //区域3
    private WheelView city_area;
    //区域4
    private EditText area_text;
    //店铺
    private EditText store_text;
    //身份证
    private EditText idcard;

    /**
     * One adapter per wheel. Each keeps its own list reference, which notifyDataChanged replaces
     * before it refreshes the wheel.
     */
    private CountryAdapter adapter;
    private CityAdapter cityadapter;
    private AreaAdapter areaadapter;
    //获取所有区域地址的容器
    private List<RegionsBean> regionsBeans;
    //获取各城市地址的容器
    private List<RegionsBean> citysBeans;
    //获取各区域位置的容器
    private List<RegionsBean> areasBeans;
    /**
     * The ids and names of the chosen region. Province and city start from the intent extras, or
     * -1 and null when those are absent, and city_sure overwrites all six. areaid stays 0 until
     * then.
     */
    private int areaid;
    private String areaname;
    private int cityid;
    private String cityname;
    private int provinceid;
    private String provincename;
    /**
     * Set true when either listener sees a scroll start and false when it finishes.
     */
    private boolean scrolling = false;
    /**
     * The last shop list from getBusinessData. The shop dialog's 'which' index reads into this
     * list, so it must not change while the dialog is open.
     */
    private List<BusinessBean> businessBean;

    /**
     * storeid -1 and an empty storeNmae mean no shop has been picked from the business dialog. The
     * service-address submit sends them as they stand.
     */
    int storeid = -1;
    String storeNmae = "";
    /**
     * The progress dialog shared by SetAddress and SetServiceAddress. Each submit replaces it with
     * a new one, and the callbacks cancel whichever dialog is current.
     */
    private ProgressDialog dialog;
    //商品信息数据源
    private ArrayList<GoodsDetailsBean.areaInfo> areainfos;
    //商品中所有区域地址名称
    private String[] areaNames;
    //商品中所有区域地址ID
    private int[] areaIds;
    //当前选中的商品区域地址的ID
    private int current_id;
    /**
     * A field used as the loop index in onCreate, not a local.
     */
    private int i;
    private LinearLayout area_btn;//选择区域按钮
    private Button area_services;//选择区域框
    /**
     * These two radio buttons are checked in onCreate to match goodstype.
     */
    private RadioButton default_consignee;
    private RadioButton default_coach;
    /**
     * Read from the "goodstype" extra, defaulting to -1. The value 1 selects the delivery-address
     * path, and any other value selects the service-address path with its shop row.
     */
    private int goodstype;
    private int goodsid;
    /**
     * Set from the first entry of the address list fetched after a service-address submit, and put
     * in the result intent under "bean".
     */
    private ServiceAddressBean serviceAddressBean;
    public List<CityBean> cityids;
    private int[] ctiyid;
    /**
     * Shop names kept parallel to storeinfos, so stores[n] is the name of storeinfos.get(n).
     * getserviceAddress1 fills both.
     */
    private String[] stores;
    public ArrayList<GoodsDetailsBean.storeInfo> storeinfos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because every findViewById there resolves
        // against it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // The area list comes from the shared ResourcePool and is copied into two parallel arrays,
        // so areaNames[k] is the name and areaIds[k] the id of the same entry. If the pool has no list,
        // both arrays stay null, and the area_services dialog checks for that before using them.
        areainfos = ResourcePool.getInstance()
                .getAreainfos();
        if (areainfos != null) {
            areaNames = new String[areainfos.size()];
            areaIds = new int[areainfos.size()];
            for (i = 0; i < areainfos.size(); i++) {
                areaNames[i] = areainfos.get(i).areaname;
                areaIds[i] = areainfos.get(i).areaid;

            }
        }

        // initView has to run before the goodstype check below. It is what reads goodstype from
        // the intent and binds store, area_btn and the radio buttons; before it runs, goodstype is
        // 0 and those views are null.
        initView();
        // With goodstype 1 the shop row is hidden and the consignee radio is checked. Any other
        // value shows the shop row and checks the coach radio. area_btn is hidden in both cases.
        if (goodstype == 1) {
            store.setVisibility(View.GONE);
            area_btn.setVisibility(View.GONE);
            default_consignee.setChecked(true);
            default_coach.setChecked(false);
        } else {
            store.setVisibility(View.VISIBLE);
            area_btn.setVisibility(View.GONE);
            default_consignee.setChecked(false);
            default_coach.setChecked(true);

        }

    }

    /**
     * Sets the title, reads the intent extras (ids default to -1, names to null), binds the form
     * views and registers this activity as the click listener for back, submit, store, area,
     * city_back and city_sure. It finishes by setting up the wheels.
     */
    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(R.string.vip_item05);
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.submit).setOnClickListener(this);
        goodstype = getIntent().getIntExtra("goodstype", -1);
        goodsid = getIntent().getIntExtra("goodsid", -1);
        provincename = getIntent().getStringExtra("provincename");
        provinceid = getIntent().getIntExtra("provinceid", -1);
        cityname = getIntent().getStringExtra("cityname");
        cityid = getIntent().getIntExtra("cityid", -1);
        area_btn = (LinearLayout) findViewById(R.id.area_btn);
        area_services = (Button) findViewById(R.id.area_services);
        default_consignee = (RadioButton) findViewById(R.id.default_consignee);
        default_coach = (RadioButton) findViewById(R.id.default_coach);
        name = (EditText) findViewById(R.id.name);
        street = (EditText) findViewById(R.id.street);
        postcode = (EditText) findViewById(R.id.postcode);
        link = (EditText) findViewById(R.id.link);
        area = (LinearLayout) findViewById(R.id.area);
        area1 = (TextView) findViewById(R.id.area1);
        store = (LinearLayout) findViewById(R.id.store);
        store.setOnClickListener(this);
        choise_area = (LinearLayout) findViewById(R.id.choise_area);
        area.setOnClickListener(this);
        city_back = (TextView) findViewById(R.id.city_back);
        city_back.setOnClickListener(this);
        city_sure = (TextView) findViewById(R.id.city_sure);
        city_sure.setOnClickListener(this);
        area_text = (EditText) findViewById(R.id.area_text);
        store_text = (EditText) findViewById(R.id.store_text);
        idcard = (EditText) findViewById(R.id.idcard);
        initiWheelView();

    }

    // 设置地址框内容
    private void initiWheelView() {
        // Queues the top-level region request first. Its callback fills the CountryAdapter that is
        // created just below and handed to the country wheel.
        RegionsList();
        country = (WheelView) findViewById(R.id.country);
        // Each wheel shows seven rows, and all three use the same row layout through their
        // adapters.
        country.setVisibleItems(7);
        adapter = new CountryAdapter(this);
        country.setViewAdapter(adapter);
        city = (WheelView) findViewById(R.id.city);
        city.setVisibleItems(7);
        cityadapter = new CityAdapter(this);
        city.setViewAdapter(cityadapter);
        city_area = (WheelView) findViewById(R.id.city_area);
        city_area.setVisibleItems(7);
        areaadapter = new AreaAdapter(this);
        city_area.setViewAdapter(areaadapter);
        // The changing listeners do nothing. The next level is reloaded only when a scroll
        // finishes, not on every step in between.
        country.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }

        });
        country.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            // When a province scroll ends, the area list is cleared in place, which also empties
            // the area adapter because both hold the same list. Then the cities of the selected
            // province are requested. Example: resting on index 2 requests RegionsList with
            // regionsBeans.get(2).areaid as text.
            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                if (citysBeans != null && areasBeans != null) {
                    areasBeans.clear();
                    areaadapter.notifyDataChanged(areasBeans);
                }
                // The size check skips the request when the provinces have not loaded yet, or when
                // the wheel index is past the end of the list.
                if (regionsBeans != null && regionsBeans.size() > country.getCurrentItem())
                    CitysList(GetData.RegionsList(regionsBeans.get(country.getCurrentItem()).areaid + ""));
            }
        });
        city.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
        city.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            // When a city scroll ends, the area wheel is refreshed with its current list, and then
            // the areas of the selected city are requested by that city's areaid. The new area
            // list arrives later through AreasList.
            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                if (areasBeans != null)
                    areaadapter.notifyDataChanged(areasBeans);
                if (citysBeans != null && citysBeans.size() > city.getCurrentItem())
                    AreasList(GetData.RegionsList(citysBeans.get(city.getCurrentItem()).areaid + ""));
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Handles every registered click. Submit validates the form and sends it by goodstype;
        // area toggles the wheel panel; area_services opens the area dialog; store loads shops;
        // city_back closes the panel; city_sure confirms the wheel choice.
        switch (v.getId()) {
            // 顶栏返回
            case R.id.back:
                finish();
                break;
            // 提交按钮
            case R.id.submit:
                //进行判断不能为空
                if (TextUtils.isEmpty(name.getText().toString())
                        || TextUtils.isEmpty(street.getText().toString())
                        || TextUtils.isEmpty(postcode.getText().toString())
                        || TextUtils.isEmpty(link.getText().toString())) {
                    App.getInstance().Toast(R.string.nodata);
                } else {
                    // area_text is filled by city_sure or by the area_services dialog, so a submit
                    // is blocked until one of them has run.
                    if (TextUtils.isEmpty(area_text.getText().toString())) {
                        App.getInstance().Toast("请选择区域");
                        return;
                    }
                    // A delivery address sends the three ids that city_sure kept, not the current
                    // wheel positions, which a later scroll changes (a province scroll empties
                    // the area list).
                    if (goodstype == 1) {
                        // The phone field's text is passed in two argument positions, untrimmed,
                        // followed by the literal 1 and goodstype. The street, name and postcode
                        // are trimmed first.
                        SetAddress(GetData.SetUserAddress(provinceid, cityid, areaid, street.getText().toString().trim(), App.getInstance().getLoginBean().uid, name.getText()
                                .toString().trim(), postcode.getText().toString()
                                .trim(), link.getText().toString(), link.getText()
                                .toString(), 1, goodstype));
                    } else {
                        // The service path additionally needs a shop name in store_text and a
                        // non-empty id card field. Each missing one stops the submit with its own
                        // toast.
                        if (TextUtils.isEmpty(store_text.getText().toString())) {
                            App.getInstance().Toast("请选择店铺");
                            return;
                        }
                        if (TextUtils.isEmpty(idcard.getText().toString())) {
                            App.getInstance().Toast("请输入身份证号");
                            return;
                        }
                        // The province, city and area ids and names are those confirmed on the
                        // wheels. storeid stays -1 and storeNmae empty until a shop is picked in
                        // the business dialog.
                        SetServiceAddress(GetData.addServiceAddress(provinceid, provincename, cityid, cityname, areaid, areaname, street.getText().toString().trim(), App.getInstance()
                                .getLoginBean().uid, name.getText().toString().trim(), idcard.getText().toString(), link.getText().toString(), link.getText()
                                .toString(), storeid, storeNmae));
                    }
                }
                break;
            case R.id.area:
                // Toggles the wheel panel by whether it is currently shown, then hides the soft
                // keyboard from the focused view (if any), so the keyboard does not cover the
                // wheels.
                choise_area.setVisibility(choise_area.isShown() ? View.GONE : View.VISIBLE);
                View focus = getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (focus != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                break;
            case R.id.area_services:
                if (areainfos != null) {
                    // The dialog starts with index 0 checked. Because areaNames and areaIds are parallel,
                    // 'which' picks both the shown name and the stored current_id.
                    new AlertDialog.Builder(ActivityAddAddress.this).setTitle("请选择区域")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setSingleChoiceItems(// 定义要显示的数据
                                    areaNames, // 默认点击的索引位置
                                    0, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            area_text.setText(areaNames[which]);

                                            current_id = areaIds[which];
                                            dialog.dismiss();
                                        }
                                    })
                            .show();
                }

                break;
            case R.id.store:
                // Shops can be listed only after an area is chosen. The request asks for page 1
                // with 10 entries for cityid. That is the intent's city until city_sure replaces
                // it.
                if (TextUtils.isEmpty(area_text.getText().toString())) {
                    App.getInstance().Toast("请先选择区域");
                } else {
                    getBusinessData(GetData.ShopList(cityid, "", 10, 1));
                }
                break;
            case R.id.city_back:
                // Closes the panel without touching the confirmed ids, names or area_text.
                choise_area.setVisibility(View.GONE);
                break;
            // The choice is confirmed only when all three levels have data. The text shown is the
            // province, city and area names joined with no separator; their ids and names are
            // kept for the submit and the shop list.
            case R.id.city_sure:
                if (regionsBeans != null && regionsBeans.size() > 0
                        && citysBeans != null && citysBeans.size() > 0
                        && areasBeans != null && areasBeans.size() > 0) {
                    choise_area.setVisibility(View.GONE);
                    // The wheel names are joined with nothing between them. Example: provinces
                    // "A", cities "B" and areas "C" at the current positions give "ABC" in
                    // area_text.
                    area_text.setText(regionsBeans.get(country.getCurrentItem()).name + citysBeans.get(city.getCurrentItem()).name + areasBeans.get(city_area.getCurrentItem()).name);
                    provinceid = regionsBeans.get(country.getCurrentItem()).areaid;
                    provincename = regionsBeans.get(country.getCurrentItem()).name;
                    cityid = citysBeans.get(city.getCurrentItem()).areaid;
                    cityname = citysBeans.get(city.getCurrentItem()).name;
                    areaid = areasBeans.get(city_area.getCurrentItem()).areaid;
                    areaname = areasBeans.get(city_area.getCurrentItem()).name;
                } else {
                    App.getInstance().Toast("请选择完整区域");
                }
                break;
            default:
                break;
        }
    }

    //获取城市ID
    public void getCityBean(String url) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String content) {
                App.getInstance().Log.d(content);
                try {
                    MsgBean msgBean = FastJsonUtils.getSingleBean(content, MsgBean.class);
                    App.getInstance().Log.d(msgBean.data);
                    if (msgBean.verification) {
                        if (goodstype == 1) {
                        } else {
                            List<CityBean> citybean = FastJsonUtils.getBeanList(msgBean.data, CityBean.class);
                            cityid = citybean.get(0).cityid;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error kinds are tested in this order, and the first one that matches picks
                // the toast. An error that matches none of them is only logged.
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

    //获取店铺
    public void getserviceAddress1(String url) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String content) {
                App.getInstance().Log.d(content);
                try {
                    MsgBean msgBean = FastJsonUtils.getSingleBean(content, MsgBean.class);
                    App.getInstance().Log.d(msgBean.data);
                    if (msgBean.verification) {
                        if (goodstype == 1) {
                        } else {
                            List<GoodsDetailsBean> goodsbean = FastJsonUtils.getBeanList(msgBean.data, GoodsDetailsBean.class);
                            // An empty goods list makes get(0) throw. The catch then prints the
                            // stack trace and no dialog appears.
                            storeinfos = goodsbean.get(0).storeinfo;
                            if (storeinfos != null) {
                                stores = new String[storeinfos.size()];
                                for (int n = 0; n < storeinfos.size(); n++) {
                                    stores[n] = storeinfos.get(n).name;
                                }
                            }

                            if (storeinfos != null) {
                                new AlertDialog.Builder(ActivityAddAddress.this).setTitle("请选择店铺")
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .setSingleChoiceItems(// 定义要显示的数据
                                                stores, // 默认点击的索引位置
                                                0, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        store_text.setText(stores[which]);
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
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


    //获取服务地址
    public void postserviceAddress1(String url) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String content) {
                App.getInstance().Log.d(content);
                try {
                    MsgBean msgBean = FastJsonUtils.getSingleBean(content, MsgBean.class);
                    App.getInstance().Log.d(msgBean.data);
                    if (msgBean.verification) {
                        List<ServiceAddressBean> beans = FastJsonUtils.getBeanList(msgBean.data, ServiceAddressBean.class);
                        if (beans.size() > 0) {
                            // The newest address, the one just added, is handed back to the
                            // caller.
                            serviceAddressBean = beans.get(0);
                            Intent intent = new Intent();
                            intent.putExtra("bean", serviceAddressBean);
                            setResult(RESULT_OK, intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // finish runs after the try, so the screen closes even when the response fails
                // verification or cannot be parsed. The error callback does not finish, so the
                // screen stays open after a network failure.
                finish();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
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

    /**
     * Sends the delivery-address request while a progress dialog is shown. On a verified response
     * it toasts the server's error field as the message and closes the screen. A response that
     * fails verification only dismisses the progress dialog, leaving the form open to edit.
     */
    private void SetAddress(String url) {
        dialog = ProgressDialog.show(this,
                null,
                getResources().getString(R.string.loading));

        // 新建一个请求队列
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, // 定义请求的方式，和服务器端保持一致
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 设定成功请求的回调
                // 对返回的数据进行解析
                try {
                    MsgBean bean = FastJsonUtils.getSingleBean(
                            response, MsgBean.class);
                    if (bean.verification) {
                        // The message comes from the error field even on success. The "" prefix
                        // turns a null into the text "null" instead of passing null.
                        App.getInstance().Toast("" + bean.error);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 如果已经在加载的话，隐藏ProgressBar
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 设定请求失败后的回调
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                if (error instanceof TimeoutError) {
                    App.getInstance().Toast(
                            R.string.linkTimeOut);
                } else if (App.getInstance().isServerProblem(
                        error)) {
                    App.getInstance().Toast(
                            R.string.linkServerDown);
                } else if (App.getInstance().isNetworkProblem(
                        error)) {
                    App.getInstance().Toast(
                            R.string.linkNoNetWork);
                } else if (App.getInstance().isServerProblem(
                        error)) {
                    App.getInstance().Toast(
                            App.getInstance().handleServerError(
                                    error));
                } else {
                    App.getInstance().Log.e(error);
                }
            }
        }, true);
        // 将请求加入请求队列
        requestQueue.add(stringRequest);
    }

    /**
     * This is the same flow as SetAddress, but for the service address; on success the saved
     * address is fetched and handed back before the screen closes. The URL and the raw
     * response are also written to the log under the tag HTML.
     */
    private void SetServiceAddress(String url) {
        dialog = ProgressDialog.show(this,
                null,
                getResources().getString(R.string.loading));

        // 新建一个请求队列
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        // The URL is logged before the request is queued, and it contains the submitted form
        // values, including the id card number.
        Log.i("HTML", "URL:" + url);
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, // 定义请求的方式，和服务器端保持一致
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 设定成功请求的回调
                // 对返回的数据进行解析
                Log.i("HTML", "response:" + response);
                try {
                    MsgBean bean = FastJsonUtils.getSingleBean(
                            response, MsgBean.class);
                    if (bean.verification) {
                        App.getInstance().Toast("" + bean.error);
                        // Chains the address-list request for the logged-in user. The progress
                        // dialog is cancelled right after this, so it closes before that second
                        // response arrives.
                        postserviceAddress1(GetData.serviceaddress(App.getInstance().getLoginBean().uid));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 如果已经在加载的话，隐藏ProgressBar
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 设定请求失败后的回调
                if (dialog.isShowing() && dialog != null) {
                    dialog.cancel();
                }
                if (error instanceof TimeoutError) {
                    App.getInstance().Toast(
                            R.string.linkTimeOut);
                } else if (App.getInstance().isServerProblem(
                        error)) {
                    App.getInstance().Toast(
                            R.string.linkServerDown);
                } else if (App.getInstance().isNetworkProblem(
                        error)) {
                    App.getInstance().Toast(
                            R.string.linkNoNetWork);
                } else if (App.getInstance().isServerProblem(
                        error)) {
                    App.getInstance().Toast(
                            App.getInstance().handleServerError(
                                    error));
                } else {
                    App.getInstance().Log.e(error);
                }
            }
        }, true);
        // 将请求加入请求队列
        requestQueue.add(stringRequest);
    }


    /******************************************************WheelViewAdapter**************************************************************************************************************************************/
    private void RegionsList() {
        RequestQueue queue = App.getInstance().getRequestQueue();
        // get list by server
        StringRequest request = new StringRequest(Request.Method.GET, GetData.RegionsList(""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String content) {
                        App.getInstance().Log.d(content);
                        try {
                            MsgBean msgBean = FastJsonUtils.getSingleBean(content, MsgBean.class);

                            // Only a verified response replaces regionsBeans and the adapter's
                            // list. The cities are not requested here; that waits for the first
                            // province scroll to finish.
                            if (msgBean.verification) {
                                regionsBeans = FastJsonUtils.getBeanList(msgBean.data, RegionsBean.class);
                                adapter.notifyDataChanged(regionsBeans);
                            }
                        } catch (Exception e) {

                        }

                    }
                },
                null, true);
        queue.add(request);
    }

    /**
     * Replaces the city list and the city adapter's data with the cities returned for the URL's
     * parent id. Failures are silent here too, and the old city list stays in place.
     */
    private void CitysList(String JSONDataUrl) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        // get list by server
        StringRequest request = new StringRequest(Request.Method.GET, JSONDataUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String content) {
                        App.getInstance().Log.d(content);
                        try {
                            MsgBean msgBean = FastJsonUtils.getSingleBean(content, MsgBean.class);
                            if (msgBean.verification) {
                                citysBeans = FastJsonUtils.getBeanList(msgBean.data, RegionsBean.class);
                                cityadapter.notifyDataChanged(citysBeans);
                            }
                        } catch (Exception e) {

                        }

                    }
                },
                null, true);
        queue.add(request);
    }

    /**
     * Replaces the area list and the area adapter's data. city_sure reads areasBeans, so this
     * callback decides which areas can be confirmed.
     */
    private void AreasList(String JSONDataUrl) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        // get list by server
        StringRequest request = new StringRequest(Request.Method.GET, JSONDataUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String content) {
                        App.getInstance().Log.d(content);
                        try {
                            MsgBean msgBean = FastJsonUtils.getSingleBean(content, MsgBean.class);
                            if (msgBean.verification) {
                                areasBeans = FastJsonUtils.getBeanList(msgBean.data, RegionsBean.class);
                                areaadapter.notifyDataChanged(areasBeans);
                            }
                        } catch (Exception e) {

                        }

                    }
                },
                null, true);
        queue.add(request);
    }

    /**
     * Wheel adapter for the provinces. It reuses a cached row when the wheel offers one, using a
     * holder kept in the view's tag; otherwise it inflates country_layout from the application
     * context. The list starts empty, so the wheel shows no rows until data arrives.
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {
        private List<RegionsBean> regionsBeans = new ArrayList<RegionsBean>();

        protected CountryAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (cachedView == null) {
                view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.country_layout, null);
                holder = new ViewHolder();
                holder.country_name = (TextView) view.findViewById(R.id.country_name);
                view.setTag(holder);
            } else {
                view = cachedView;
                holder = (ViewHolder) view.getTag();
            }
            holder.country_name.setText(regionsBeans.get(index).name);
            return view;
        }

        @Override
        public int getItemsCount() {
            // The wheel asks for this count to know how many rows exist. getItem and getItemText
            // index into the same list, so an index past its size would throw.
            return regionsBeans.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return regionsBeans.get(index).name;
        }

        /**
         * Keeps the caller's list reference without copying it, so later in-place changes to that
         * list (such as the clear on a province scroll) show up here. It then raises the adapter's
         * change event so the wheel redraws.
         */
        protected void notifyDataChanged(List<RegionsBean> list) {
            this.regionsBeans = list;
            super.notifyDataChangedEvent();
        }

        private class ViewHolder {
            private TextView country_name;
        }
    }

    /**
     * Same structure as CountryAdapter, over the city list, using the same row layout and text
     * view id.
     */
    private class CityAdapter extends AbstractWheelTextAdapter {
        private List<RegionsBean> citysBeans = new ArrayList<RegionsBean>();

        protected CityAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (cachedView == null) {
                view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.country_layout, null);
                holder = new ViewHolder();
                holder.country_name = (TextView) view.findViewById(R.id.country_name);
                view.setTag(holder);
            } else {
                view = cachedView;
                holder = (ViewHolder) view.getTag();
            }
            holder.country_name.setText(citysBeans.get(index).name);
            return view;
        }

        @Override
        public int getItemsCount() {
            return citysBeans.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return citysBeans.get(index).name;
        }

        /**
         * Stores the caller's citysBeans reference and fires the change event so the city wheel
         * rebuilds its rows.
         */
        protected void notifyDataChanged(List<RegionsBean> list) {
            this.citysBeans = list;
            super.notifyDataChangedEvent();
        }

        private class ViewHolder {
            private TextView country_name;
        }
    }

    /**
     * Same structure as CountryAdapter, over the area list that city_sure reads by the area
     * wheel's current index.
     */
    private class AreaAdapter extends AbstractWheelTextAdapter {
        private List<RegionsBean> areaBeans = new ArrayList<RegionsBean>();

        protected AreaAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            if (cachedView == null) {
                view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.country_layout, null);
                holder = new ViewHolder();
                holder.country_name = (TextView) view.findViewById(R.id.country_name);
                view.setTag(holder);
            } else {
                view = cachedView;
                holder = (ViewHolder) view.getTag();
            }
            holder.country_name.setText(areaBeans.get(index).name);
            return view;
        }

        @Override
        public int getItemsCount() {
            return areaBeans.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return areaBeans.get(index).name;
        }

        /**
         * Stores the caller's areasBeans reference and fires the change event so the area wheel
         * redraws.
         */
        protected void notifyDataChanged(List<RegionsBean> list) {
            this.areaBeans = list;
            super.notifyDataChangedEvent();
        }

        private class ViewHolder {
            private TextView country_name;
        }
    }


    //获取店铺列表并以dialog形式展示
    private void getBusinessData(String url) {
        // Loads shops from the given URL and shows their names in a list dialog. Picking one sets
        // storeid, storeNmae and store_text together, so the service-address submit sends a
        // matching id and name.
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String content) {
                try {
                    MsgBean msgBean = FastJsonUtils.getSingleBean(content, MsgBean.class);
                    if (msgBean.verification) {

                        businessBean = FastJsonUtils.getBeanList(msgBean.data, BusinessBean.class);
                        // An empty list shows a toast and returns before a dialog is built, so
                        // storeid keeps its previous value.
                        if (businessBean.size() == 0) {
                            App.getInstance().Toast(R.string.nodatas);
                            return;
                        }
                        // items is parallel to businessBean. Example: three shops give items of
                        // length 3, and tapping the second row (which = 1) takes
                        // businessBean.get(1)'s shopid and shopname.
                        String[] items = new String[businessBean.size()];
                        for (int i = 0; i < items.length; i++) {
                            items[i] = businessBean.get(i).shopname;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                ActivityAddAddress.this).
                                setTitle("选择店铺").
                                setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        storeid = businessBean.get(which).shopid;
                                        storeNmae = businessBean.get(which).shopname;
                                        store_text.setText(businessBean.get(which).shopname);

                                    }
                                });
                        builder.create().show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same order of error checks as the other requests. No shop dialog opens, and the
                // earlier shop choice stays in place.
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
}
