/*
 * Builds the order-confirmation screen. It reads the cart items, prices and buy type from the
 * launching Intent, fills the layout, and fetches the default address and the member's points and
 * balance with Volley GET requests. Child screens started for a result return the pay mode,
 * delivery mode, delivery time, coupon and address; onActivityResult stores each one in a field
 * and redraws the totals. The points field coinuse drives the totals: each text change is clamped
 * in onTextChanged, then afterTextChanged calls orderInfo, which rebuilds the product JSON array,
 * the pids list and the payable total. Submit checks the required choices, may ask for a payment
 * password, and POSTs the order through postOrderSubmit.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.AccountBean;
import com.fenvatro.bean.AddressListBean;
import com.fenvatro.bean.CityBean;
import com.fenvatro.bean.FreightBean;
import com.fenvatro.bean.GoodsDetailsBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.OrderCouponBean;
import com.fenvatro.bean.PayModeBean;
import com.fenvatro.bean.ResourcePool;
import com.fenvatro.bean.SendModeBean;
import com.fenvatro.bean.ServiceAddressBean;
import com.fenvatro.bean.ShopcarBean;
import com.fenvatro.data.DBManager;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class ActivityOrderSubmit extends Activity implements OnClickListener, TextWatcher, OnFocusChangeListener {
    /**
     * cash_s marks paying from the account balance and integral_chk marks the fixed points
     * deduction; both are read at submit time to pick the request flags.
     */
    private CheckBox need_bill, cash_s, integral_chk;// 是否有发票
    private View plus, minus;// 加号,减号
    private LinearLayout mode, chack_layout, address_item, billview;// 配送方式的父控件
    private TextView send_time, pay_mode, send_mode, address, coupon_info, order_goods_freight;// 配送时间/支付方式/配送方式/收获地址
    private TextView good_name, order_goods_cash, good_pric, integral_text, goods_count_pay, goods_count_integral, count_integral;
    private EditText mark, billhead, coinuse, referrer_edit;// 备注/发票抬头
    private ImageView good_img;// 商品图片
    private RadioGroup billcontent;// 发票内容
    private SendModeBean sendModebean;// 配送方式
    private AccountBean accountBean;// 会员帐户信息
    private PayModeBean payModeBean;// 支付方式
    private FreightBean freightBean;// 运费
    private EditText pay_password;// 支付密码
    /**
     * Stays empty until the password dialog sets it, then keeps that value for any later submit;
     * getParams in postOrderSubmit reads it when Volley builds the POST body.
     */
    private String paypwd = "";// 随订单提交的支付密码
    /**
     * Last coupon returned by the coupon screen. It is set in the same step that gives coupon_info
     * its text, so orderInfo reads bean.money only when coupon_info is non-empty.
     */
    private OrderCouponBean bean;
    private String name, score, street, fprice, currentTime, areaname;// 返回的数据
    /**
     * sendTimeId is -1 until a time is chosen, and submit refuses -1; service and voucher goods
     * preset it to 0 in initView. A shopCar value of 100 makes a successful submit delete the
     * ordered items from the local cart store.
     */
    private int sendTimeId = -1, shopCar, goodsid, goodsType, buyType, areaid, provinceid, cityid;// 配送时间/配送方式,商品id,判断是否是立即购买,
    private String priceStr;// 商品的价格
    /**
     * totalprice is the goodsPrice snapshot taken by the last orderInfo call, so coupons are
     * computed from it rather than from a price that was already discounted; tempprice holds the
     * coupon-adjusted payable amount.
     */
    private double totalprice, tempprice;// 优惠券或打折后的总价格
    /**
     * Stays 0 until getFreight receives a freight quote for a chosen address and delivery mode.
     */
    private double shippingprice = 0.00;// 运费
    private String invoicehead = "", link, cityname, provincename, area_text;
    /**
     * Both are reset and summed again by each orderInfo call; a fixed-amount coupon overwrites
     * goodsPrice with the discounted value until the next orderInfo call.
     */
    double goodsPrice = 0.00, goodsIntegral = 0.00;
    /**
     * Id of the chosen coupon, null until one is picked, and passed unchanged to
     * GetData.OrdersSubmit.
     */
    private Object prcodes;
    private String brand;//设备品牌
    private String mobliemodel;//手机型号
    private String osversion;//操作系统
    private String appversion;//版本

    private ProgressDialog dialog;
    private String invoicecontent = "";
    /**
     * Holds an AddressListBean for physical goods or a ServiceAddressBean otherwise. Every reader
     * branches with instanceof to get the id, phone and address parts; while it is null, submit is
     * refused.
     */
    private Serializable addr;
    private ArrayList<ShopcarBean> carts;
    /**
     * Product list built by orderInfo, one object per cart line with productid, skuid and
     * quantity; it is sent with both the order and the freight request.
     */
    private JSONArray array;
    /**
     * Goods ids joined with a trailing comma, such as "12,15,"; the coupon click strips the last
     * character before passing it on.
     */
    private String pids = "";
    /**
     * City cached at creation; service addresses are matched against its cityid.
     */
    private CityBean _city;
    /**
     * Area list of the first goods-detail record, filled by getserviceAddress and shared through
     * ResourcePool with the add-address screen.
     */
    public ArrayList<GoodsDetailsBean.areaInfo> areainfos;
    private ServiceAddressBean serviceAddressBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cart must be read from the Intent before initView, because initView reads carts
        // right away to fill the name, price and image.
        super.onCreate(savedInstanceState);
        _city = App.getInstance().getCity();
        goodsid = getIntent().getIntExtra("goodsid", 0);
        // Goods type 1 is a physical item, 2 a service and 3 a voucher; later branches choose the
        // address kind and hide the delivery section based on this value.
        goodsType = getIntent().getIntExtra("goodsType", -1);//商品类型，1实物，2服务，3虚拟兑换卷
        shopCar = getIntent().getIntExtra("cart", -1);
        priceStr = getIntent().getStringExtra("price");
        fprice = getIntent().getStringExtra("fprice");
        score = getIntent().getStringExtra("score");
        // Buy type 1 is points only, 2 is cash only and 3 is points plus cash; here it only
        // decides whether initView shows the min/max points hint.
        buyType = getIntent().getIntExtra("buyType", -1);//购买方式，1积分购买 2现金购买 3积分+现金购买
        currentTime = getIntent().getStringExtra("currentTime");
        carts = (ArrayList<ShopcarBean>) getIntent().getSerializableExtra("goodsjson");
        // The layout has to be set before initView, since initView looks up every view by id.
        setContentView(R.layout.activity_order_submit);
        initView();
        brand = Build.BRAND;//设备品牌
        mobliemodel = Build.MODEL;// 手机型号
        osversion = "Android " + Build.VERSION.RELEASE;//操作系统
        appversion = App.getInstance().getVersionName();//版本
        // Physical goods load the user's address list; other types load the service addresses for
        // this goods id, the current city and the user.
        if (addr == null) {
            if (goodsType == 1) {
                getDefaultAddress(GetData.GetUserAddress(App.getInstance().getLoginBean().uid, 0, 0));
            } else {
                getDefaultAddress(GetData.goodserviceaddress(goodsid, App.getInstance().getCity().cityid, App.getInstance().getLoginBean().uid));
            }
        }
        /**积分和帐户余额*/
        if (accountBean == null) {
            // Loads the member's points and balance asynchronously; until the reply arrives,
            // accountBean stays null and the points checks that need it are skipped or fail.
            getUserMsg();
        }
        // First totals pass; coinuse already holds "0" from initView, so the points deduction
        // starts at zero.
        orderInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the first item's dikoufeiyong text equals "0.0", or the goods are vouchers, the
        // user types or steps the points freely and the checkbox row is hidden. Otherwise the
        // points field is locked and the only choice is the fixed deduction through the checkbox.
        if (carts.get(0).goods.get(0).dikoufeiyong.equals("0.0") || goodsType == 3) {
            plus.setClickable(true);
            minus.setClickable(true);
            coinuse.setEnabled(true);
            chack_layout.setVisibility(View.GONE);
        } else {
            chack_layout.setVisibility(View.VISIBLE);
            coinuse.setEnabled(false);
            plus.setClickable(false);
            minus.setClickable(false);
            // A new listener is set on each resume and replaces the previous one.
            integral_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            // accountBean is null until getUserMsg returns; the exception that
                            // follows in that case is caught below and leaves the box checked.
                            if (accountBean.integral > (int) Double.parseDouble(carts.get(0).goods.get(0).integrl)) {
                                int integral = (int) Double.parseDouble(carts.get(0).goods.get(0).integrl);
                                // Fills in the fixed per-unit points for every unit: integrl
                                // "50.0" with goodsnum 2 gives "100". Setting the text runs the
                                // watcher, so the value is clamped and orderInfo recomputes the
                                // totals.
                                coinuse.setText(carts.get(0).goods.get(0).goodsnum * integral + "");
                            } else {
                                // When the balance does not exceed the per-unit points, the
                                // deduction is cleared and the box is unchecked again.
                                coinuse.setText("0");
                                App.getInstance().Toast("你的积分不够了");
                                integral_chk.setChecked(false);
                            }
                        } else {
                            coinuse.setText("0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    private void initView() {
        integral_text = (TextView) findViewById(R.id.integral_text);
        chack_layout = (LinearLayout) findViewById(R.id.chack_layout);
        ((TextView) findViewById(R.id.title)).setText(R.string.order_submit);
        TextView back = (TextView) findViewById(R.id.back);
        chack_layout = (LinearLayout) this.findViewById(R.id.chack_layout);
        good_name = (TextView) findViewById(R.id.good_name);
        good_pric = (TextView) findViewById(R.id.good_price);
        good_img = (ImageView) findViewById(R.id.good_img);
        // Appends the first item's name to the label text already in the layout.
        good_name.setText(good_name.getText().toString() + carts.get(0).goods.get(0).goodsname);
        integral_text.setText(Html.fromHtml("<font color=red>" + fprice + "</font>"));
        // Html.fromHtml renders the font tag, so the price part after the existing label shows in
        // red.
        good_pric.setText(Html.fromHtml(good_pric.getText().toString() + "<font color=red>" + "￥" + priceStr + "</font>"));
        App.imageloader.displayImage(carts.get(0).goods.get(0).imgurl, good_img, App.options);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        // For buy types other than 3 the hint shows min = integrl × goodsnum and max = maxintegral
        // × goodsnum. The cast truncates before the multiply: integrl "10.5" with 2 units gives a
        // minimum of 20.
        if (buyType == 3) {
            ((TextView) findViewById(R.id.max_integtal)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.max_integtal)).setText("最少可使用积分" + (int) Double.valueOf(carts.get(0).goods.get(0).integrl).doubleValue() * carts.get(0).goods.get(0).goodsnum + ",最多可使用积分" + (int) Double.valueOf(carts.get(0).goods.get(0).maxintegral).doubleValue() * carts.get(0).goods.get(0).goodsnum);
        }
        this.findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.paymode).setOnClickListener(this);
        findViewById(R.id.sendmode).setOnClickListener(this);
        findViewById(R.id.sendtime).setOnClickListener(this);
        referrer_edit = (EditText) findViewById(R.id.referrer_edit);
        integral_chk = (CheckBox) findViewById(R.id.integral_chk);
        coinuse = (EditText) findViewById(R.id.coinuse);
        // Set before the text watcher is attached, so this first value runs no clamp and no
        // orderInfo call.
        coinuse.setText("0");
        coinuse.addTextChangedListener(this);
        pay_mode = (TextView) findViewById(R.id.pay_mode);
        send_mode = (TextView) findViewById(R.id.send_mode);
        send_time = (TextView) findViewById(R.id.send_time);
        need_bill = (CheckBox) findViewById(R.id.need_bill);
        address = (TextView) findViewById(R.id.address);
        address.setOnClickListener(this);
        address_item = (LinearLayout) findViewById(R.id.address_item);
        address_item.setOnClickListener(this);
        billview = (LinearLayout) findViewById(R.id.billview);
        findViewById(R.id.coupon).setOnClickListener(this);
        need_bill.setOnCheckedChangeListener(new needBillChecked());
        mark = (EditText) findViewById(R.id.mark);
        billhead = (EditText) findViewById(R.id.billhead);
        billcontent = (RadioGroup) findViewById(R.id.billcontent);
        billcontent.setOnCheckedChangeListener(new billcontentOnChange());
        count_integral = (TextView) findViewById(R.id.count_integral);

        // 积分相关的
        plus = findViewById(R.id.plus);
        plus.setOnClickListener(this);
        minus = findViewById(R.id.minus);
        minus.setOnClickListener(this);
        cash_s = (CheckBox) findViewById(R.id.cash_s);
        // The balance checkbox needs no reaction here; its state is only read when submitting.
        cash_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        /** 如果是服务项目就没有配送方式，配送时间，发票信息了 */
        mode = (LinearLayout) findViewById(R.id.mode);
        // Service and voucher goods have no delivery step, so the section is hidden and a delivery
        // mode with code "0" and time id 0 are preset; this lets the submit checks pass without
        // those pickers.
        if (goodsType == 2 || goodsType == 3) {
            mode.setVisibility(View.GONE);
            sendModebean = new SendModeBean();
            sendModebean.code = 0 + "";
            sendTimeId = 0;
        }
        /** 是否仅限积分兑换,是就没法使用积分 */
        switch (carts.get(0).goods.get(0).buytype) {
            case 1:
                // 仅限积分兑换
                buyType1();
                break;
            case 2:
                // 现金支付
                buyType2();
                break;

            default:
                break;
        }
    }

    // 订单信息
    private void orderInfo() {
        // Totals, pids and the JSON array are reset at the start, so this method can run on every
        // points keystroke without adding to earlier results.
        int goodsNum = 0;
        goodsIntegral = 0.00;
        goodsPrice = 0.00;
        pids = "";
        array = new JSONArray();
        for (int i = 0; i < carts.size(); i++) {
            ShopcarBean bean = new ShopcarBean();
            bean = carts.get(i);
            for (int j = 0; j < bean.goods.size(); j++) {
                JSONObject js = new JSONObject();
                ShopcarBean.GoodsBean gb = bean.goods.get(j);
                goodsNum = goodsNum + gb.goodsnum;
                // Each line adds (groupprice + price) × goodsnum: groupprice "5" and price "20"
                // with 3 units add 75.
                goodsPrice = goodsPrice + (Double.parseDouble(gb.groupprice) + Double.parseDouble(gb.price)) * gb.goodsnum;
                // Sums the points returned per line, returnintegral × goodsnum.
                goodsIntegral = goodsIntegral + Double.parseDouble(gb.returnintegral) * gb.goodsnum;
                pids = pids + gb.goodsid + ",";
                try {
                    js.accumulate("productid", gb.goodsid);
                    // A null sgaids sends an empty skuid; otherwise dashes become commas, so "3-7"
                    // is sent as "3,7".
                    if (gb.sgaids == null) {
                        js.accumulate("skuid", "");
                    } else {
                        js.accumulate("skuid", gb.sgaids.replaceAll("-", ","));
                    }
                    js.accumulate("quetity", gb.goodsnum);
                    array.put(js);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ((TextView) findViewById(R.id.order_goods_num)).setText(goodsNum + "" + "件");
        ((TextView) findViewById(R.id.goods_price)).setText("￥" + String.format("%.2f", goodsPrice));
        order_goods_freight = (TextView) findViewById(R.id.order_goods_freight);
        // Shows zero freight until getFreight returns a quote; it is reset on each call even
        // though shippingprice may already hold a quote.
        order_goods_freight.setText("￥0.00");// 运费-1 设置一个默认值进去

        ((TextView) findViewById(R.id.order_goods_integral)).setText("￥" + getIntegral());// 积分-1
        ((TextView) findViewById(R.id.order_goods_coupon)).setText("-￥0");// 优惠券-1
        order_goods_cash = (TextView) findViewById(R.id.order_goods_cash);// 现金-1
        goods_count_pay = (TextView) findViewById(R.id.goods_count_pay);// 合计-1
        goods_count_integral = (TextView) findViewById(R.id.goods_count_integral);
        coupon_info = (TextView) findViewById(R.id.coupon_info);
        goods_count_integral.setText(score);
        // Stored before any coupon is applied, so onActivityResult can apply a coupon to the
        // undiscounted sum.
        totalprice = goodsPrice;
        if (carts.get(0).goods.get(0).dikoufeiyong.equals("0.0")) {
            // Each point counts as one unit of currency: goods 75 + freight 10 − 20 points gives
            // "65.00". coinuse always holds an integer string here, because onTextChanged rewrites
            // it with %d.
            goods_count_pay.setText(String.format("%.2f", goodsPrice + shippingprice - Integer.parseInt(coinuse.getText().toString())));
        } else {
            // 如果商品有抵扣费用根据商品数量算抵扣费用
            int jifen = (int) Double.parseDouble(carts.get(0).goods.get(0).dikoufeiyong);
            if (!integral_chk.isChecked()) {
                // With the box unchecked, no points are deducted on this path, whatever coinuse
                // holds.
                goods_count_pay.setText(String.format("%.2f", (goodsPrice + shippingprice)));
            } else {
                // With the box checked, goodsnum × jifen is deducted: goods 75, freight 10, 3
                // units at 5 gives 85 − 15 = "70.00".
                goods_count_pay.setText(String.format("%.2f", goodsPrice + shippingprice - carts.get(0).goods.get(0).goodsnum * jifen));
                if (coupon_info.getText().toString().length() > 0) {
                    // A coupon chosen earlier is subtracted again here, but only on the checked
                    // path: money "10" turns 70 into "60.00", and the coupon row shows "-￥10.00".
                    goods_count_pay.setText(String.format("%.2f", (goodsPrice + shippingprice - (carts.get(0).goods.get(0).goodsnum * jifen) - Double.parseDouble(bean.money))));
                    ((TextView) findViewById(R.id.order_goods_coupon)).setText("-￥" + String.format("%.2f", Double.valueOf(bean.money)));
                }
            }
        }
    }

    // 积分
    private String getIntegral() {
        String integral;
        // A null, empty or "0.00" dikoufeiyong shows the typed coinuse text. Otherwise, with the
        // box checked it shows dikoufeiyong × goodsnum as a double string: "5.0" with 3 units
        // gives "15.0".
        if (carts.get(0).goods.get(0).dikoufeiyong == null || carts.get(0).goods.get(0).dikoufeiyong.equals("") || carts.get(0).goods.get(0).dikoufeiyong.equals("0.00")) {
            integral = coinuse.getText().toString();
        } else {
            if (integral_chk.isChecked()) {
                integral = Double.parseDouble(carts.get(0).goods.get(0).dikoufeiyong) * carts.get(0).goods.get(0).goodsnum + "";
            } else {
                integral = coinuse.getText().toString();
            }
        }
        return integral;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Checks run in a fixed order and each failure shows one toast: address, pay mode,
                // delivery mode, then delivery time.
                if (addr == null) {
                    App.getInstance().Toast("请选择收货人或接送地点");
                } else if (payModeBean == null) {
                    App.getInstance().Toast("请选择支付方式");
                } else if (sendModebean == null) {
                    App.getInstance().Toast("请选择配送方式");
                } else if (sendTimeId == -1) {
                    App.getInstance().Toast("请选择配送时间");
                } else {
                    // With zero points and no balance payment, the order goes straight out with
                    // the balance flag, points flag and points count all 0. Any other combination
                    // first asks for the payment password.
                    if (coinuse.getText().toString().equals("0") && !cash_s.isChecked()) {
                        if (integral_chk.isChecked()) {
                            // The payable amount sent is the text shown in goods_count_pay, so
                            // whatever the last recomputation displayed is what gets submitted;
                            // the checked path passes goodsid as a string.
                            postOrderSubmit(GetData.OrdersSubmit(
                                    App.getInstance().getLoginBean().uid,
                                    App.getInstance().getCity().cityid,
                                    addr instanceof AddressListBean ? ((AddressListBean) addr).uaid : ((ServiceAddressBean) addr).aid,
                                    sendModebean.code, sendTimeId,
                                    payModeBean.pay_code, mark.getText()
                                            .toString(), shippingprice,
                                    prcodes,
                                    goods_count_pay.getText().toString(),
                                    need_bill.isChecked() ? 1 : 0, billhead
                                            .getText().toString(),
                                    invoicecontent, addr instanceof AddressListBean ? ((AddressListBean) addr).phone : ((ServiceAddressBean) addr).phone, goodsType, 0, 0, 0, array.toString()
                                    , referrer_edit.getText().toString(), address.getText().toString(), goodsid + "", brand, mobliemodel, osversion, appversion
                            ));
                        } else {
                            // Same request as above, except that "0" is passed where the checked
                            // path passes goodsid.
                            postOrderSubmit(GetData.OrdersSubmit(
                                    App.getInstance().getLoginBean().uid,
                                    App.getInstance().getCity().cityid,
                                    addr instanceof AddressListBean ? ((AddressListBean) addr).uaid : ((ServiceAddressBean) addr).aid,
                                    sendModebean.code, sendTimeId,
                                    payModeBean.pay_code, mark.getText()
                                            .toString(), shippingprice,
                                    prcodes,
                                    goods_count_pay.getText().toString(),
                                    need_bill.isChecked() ? 1 : 0, billhead
                                            .getText().toString(),
                                    invoicecontent, addr instanceof AddressListBean ? ((AddressListBean) addr).phone : ((ServiceAddressBean) addr).phone, goodsType, 0, 0, 0, array.toString()
                                    , referrer_edit.getText().toString(), address.getText().toString(), "0", brand, mobliemodel, osversion, appversion
                            ));
                        }
                    } else {
                        // 输入密码对话框
                        pay_password = (EditText) LayoutInflater.from(this).inflate(R.layout.edittext, null);
                        new AlertDialog.Builder(this)
                                .setTitle("请输入支付密码")
                                .setIcon(R.drawable.ic_launcher)
                                .setView(pay_password)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                String password = pay_password.getText().toString();
                                                if (!TextUtils.isEmpty(password)) {
                                                    // Stored before posting so that getParams in
                                                    // postOrderSubmit sends it in the POST body.
                                                    paypwd = password;// 支付密码随订单提交，由服务器验证
                                                    if (integral_chk.isChecked()) {
                                                        postOrderSubmit(GetData.OrdersSubmit(
                                                        App.getInstance().getLoginBean().uid,
                                                        App.getInstance().getCity().cityid,
                                                        addr instanceof AddressListBean ? ((AddressListBean) addr).uaid : ((ServiceAddressBean) addr).aid,
                                                        sendModebean.code, sendTimeId,
                                                        payModeBean.pay_code, mark.getText().toString(), shippingprice,
                                                        prcodes, goods_count_pay.getText().toString(),
                                                        need_bill.isChecked() ? 1 : 0, billhead.getText().toString(),invoicecontent,
                                                        addr instanceof AddressListBean ? ((AddressListBean) addr).phone : ((ServiceAddressBean) addr).phone, goodsType,
                                                                cash_s.isChecked() ? 1 : 0, Integer.parseInt(coinuse.getText().toString()) == 0 ? 0 : 1,
                                                        Integer.parseInt(coinuse.getText().toString()), array.toString(),referrer_edit.getText().toString(), address.getText().toString(), goodsid + "", brand, mobliemodel, osversion, appversion
                                                        ));
                                                    } else {
                                                        postOrderSubmit(GetData.OrdersSubmit(
                                                                App.getInstance().getLoginBean().uid,
                                                                App.getInstance().getCity().cityid,
                                                                addr instanceof AddressListBean ? ((AddressListBean) addr).uaid : ((ServiceAddressBean) addr).aid,
                                                                sendModebean.code, sendTimeId,
                                                                payModeBean.pay_code, mark.getText().toString(), shippingprice,
                                                                prcodes, goods_count_pay.getText().toString(),
                                                                need_bill.isChecked() ? 1 : 0, billhead.getText().toString(), invoicecontent,
                                                                addr instanceof AddressListBean ? ((AddressListBean) addr).phone : ((ServiceAddressBean) addr).phone, goodsType,
                                                                cash_s.isChecked() ? 1 : 0, Integer.parseInt(coinuse.getText().toString()) == 0 ? 0 : 1,
                                                                Integer.parseInt(coinuse.getText().toString()), array.toString(), referrer_edit.getText().toString(), address.getText().toString(), 0 + "", brand, mobliemodel, osversion, appversion
                                                        ));
                                                    }
                                                } else {
                                                    // An empty password only shows a toast and the
                                                    // dialog closes, so the user has to tap submit
                                                    // again.
                                                    App.getInstance().Toast("请输入支付密码");
                                                }
                                                dialog.cancel();
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.cancel();
                                            }
                                        }).create().show();
                    }

                }
                break;
            case R.id.address:
            case R.id.address_item:
                // Type 100 opens the address screen in pick mode; the chosen bean comes back
                // through request code 700.
                Intent intentAddress = new Intent(this, ActivityGoodsAddress.class).putExtra("type", 100).putExtra("goodstype", goodsType);
                startActivityForResult(intentAddress, 700);
                break;
            case R.id.paymode:
                Intent intentMode = new Intent(this, ActivityPayMode.class);
                // The current choice is passed along, so the picker can show what is already
                // selected.
                intentMode.putExtra("payMode", payModeBean);
                intentMode.putExtra("goodsType", goodsType);
                startActivityForResult(intentMode, 100);
                break;
            case R.id.sendmode:// 配送方式
                startActivityForResult(new Intent(this, ActivitySendMode.class).putExtra("sendMode", sendModebean), 200);
                break;
            case R.id.sendtime:// 配送时间
                startActivityForResult(new Intent(this, ActivitySendTime.class).putExtra("sendTimeId", sendTimeId), 500);
                break;
            case R.id.coupon:
                Intent intentCoupon = new Intent(this, OrderCouponActivity.class);
                intentCoupon.putExtra("currentTime", currentTime);
                // Removes the trailing comma that orderInfo leaves: "12,15," becomes "12,15".
                intentCoupon.putExtra("pids", pids.substring(0, pids.length() - 1));
                // goods_count_pay holds either "%.2f" text or a raw double string after a
                // percentage coupon, and both parse as a double.
                intentCoupon.putExtra("orderprices", Double.parseDouble(goods_count_pay.getText().toString()));// 传值要注意传递的类型，否则报空指针异常
                intentCoupon.putExtra("orderSubmit", 1);
                startActivityForResult(intentCoupon, 600);
                break;
            case R.id.plus:
                // Plus and minus only rewrite the text; the watcher then clamps the value, so with
                // a maximum of 60, pressing plus at 60 gives 61, which is set back to 60 with a
                // toast.
                int plus = Integer.parseInt(coinuse.getText().toString());
                plus += 1;
                coinuse.setText(new StringBuilder(String.format("%d", plus)).toString());
                break;
            case R.id.minus:
                int minus = Integer.parseInt(coinuse.getText().toString());
                minus -= 1;
                coinuse.setText(new StringBuilder(String.format("%d", minus)).toString());
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:// 支付方式
                // A result with no data keeps the earlier pay mode and only shows its name again.
                if (data != null) {
                    payModeBean = (PayModeBean) data.getSerializableExtra("payMode");
                }
                if (payModeBean != null) {
                    pay_mode.setText(payModeBean.pay_name);
                }
                break;
            case 200:// 配送方式
                if (data != null) {
                    sendModebean = (SendModeBean) data.getSerializableExtra("sendMode");
                    if (sendModebean != null) {
                        send_mode.setText(sendModebean.name);
                    }
                    if (addr != null) {
                        // Freight depends on both the address and the delivery mode, so it is only
                        // requested once an address exists; the quote arrives asynchronously in
                        // getFreight.
                        getFreight(GetData.orderFreight(
                                addr instanceof AddressListBean ? ((AddressListBean) addr).uaid : ((ServiceAddressBean) addr).aid,
                                sendModebean.code, array.toString()));
                    }
                }
                break;
            case 500:// 配送时间
                if (data != null) {
                    // A missing extra counts as time id 1; only ids 1 to 4 change the label, so
                    // other ids are stored without changing the text.
                    sendTimeId = data.getIntExtra("sendTimeId", 1);
                    switch (sendTimeId) {
                        case 1:
                            send_time.setText(getResources().getString(R.string.send_mode1));
                            break;
                        case 2:
                            send_time.setText(getResources().getString(R.string.send_mode2));
                            break;
                        case 3:
                            send_time.setText(getResources().getString(R.string.send_mode3));
                            break;
                        case 4:
                            send_time.setText(getResources().getString(R.string.send_mode4));
                            break;

                        default:
                            break;
                    }
                }
                break;
            case 600:// 优惠券
                if (data != null) {
                    bean = (OrderCouponBean) data.getSerializableExtra("bean");
                    // The coupon id travels with the order as prcodes.
                    prcodes = bean.id;
                    // Type 1 subtracts a fixed amount from totalprice: 75 − 10 = 65, plus freight
                    // 10 = 75, and with the box checked minus 3 × 5 = 60. When the discounted
                    // goods price is not positive, the payable amount becomes 0.
                    switch (bean.type) {
                        case 1:
                            coupon_info.setText(String.format(getString(R.string.coupons_m), bean.money));
                            goodsPrice = totalprice - Double.valueOf(bean.money);
                            int jifen = (int) Double.parseDouble(carts.get(0).goods.get(0).dikoufeiyong);
                            if (goodsPrice > 0 && !integral_chk.isChecked()) {
                                tempprice = goodsPrice + shippingprice;
                            } else if (goodsPrice > 0 && integral_chk.isChecked()) {
                                tempprice = (goodsPrice + shippingprice - carts.get(0).goods.get(0).goodsnum * jifen);
                            } else {
                                tempprice = 0;
                            }
                            goods_count_pay.setText(String.format("%.2f", tempprice));
                            ((TextView) findViewById(R.id.order_goods_coupon)).setText("-￥" + String.format("%.2f", Double.valueOf(bean.money)));
                            break;
                        case 2:
                            coupon_info.setText(String.format(getString(R.string.coupons_d), bean.money));
                            // Type 2 multiplies totalprice by money as a factor: 75 × "0.8" =
                            // 60.0. The result is shown without %.2f formatting and without
                            // freight or points.
                            tempprice = totalprice * Double.valueOf(bean.money);
                            goods_count_pay.setText(tempprice + "");
                            break;
                    }

                }
                break;
            case 700: // 收货人信息
                if (data != null) {
                    // The picked bean replaces addr whatever its type, and the name, phone and
                    // full address lines are filled from whichever type it is.
                    addr = data.getSerializableExtra("bean");
                    address_item.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.name)).setText(addr instanceof AddressListBean ? ((AddressListBean) addr).receivename : ((ServiceAddressBean) addr).realname);
                    ((TextView) findViewById(R.id.tel)).setText(String.format(getString(R.string.mobile), addr instanceof AddressListBean ? ((AddressListBean) addr).mobilephone : ((ServiceAddressBean) addr).phone));
                    ((TextView) findViewById(R.id.address2)).setText(String.format(getString(R.string.business_address), (addr instanceof AddressListBean ? ((AddressListBean) addr).province : ((ServiceAddressBean) addr).province) + (addr instanceof AddressListBean ? ((AddressListBean) addr).city : ((ServiceAddressBean) addr).city) + (addr instanceof AddressListBean ? ((AddressListBean) addr).county : ((ServiceAddressBean) addr).county) + (addr instanceof AddressListBean ? ((AddressListBean) addr).address : ((ServiceAddressBean) addr).address)));
                    findViewById(R.id.address).setVisibility(View.GONE);
                } else if (data == null) {
                    // When the picker returns nothing, the prompt row is only shown again if no
                    // address has been chosen yet.
                    if (addr == null)
                        findViewById(R.id.address).setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    // 提交订单
    private void postOrderSubmit(String url) {
        // The progress dialog stays up until one of the two listeners cancels it.
        dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        App.getInstance().Log.d(response);
                        try {
                            MsgBean bean = FastJsonUtils.getSingleBean(response, MsgBean.class);
                            // Success means verification is true and total equals 1; any other
                            // total shows the server's error text as a toast.
                            if (bean.verification) {
                                if (bean.total == 1) {
                                    // Orders that came from the cart remove each ordered goods_id
                                    // from the local cart database.
                                    if (shopCar == 100) {
                                        for (ShopcarBean car : carts) {
                                            for (ShopcarBean.GoodsBean goods : car.goods) {
                                                DBManager.deleteGoods(goods.goods_id);
                                            }
                                        }
                                    }
                                    // On success the error field carries the order ids after a "|"
                                    // as a comma list: "x|12,13" gives two ids and opens the order
                                    // list, while a single id opens that order's details.
                                    String[] orderids = bean.error.split("\\|")[1].split(",");
                                    if (orderids.length > 1) {
                                        startActivity(new Intent(ActivityOrderSubmit.this, ActivityMyOrder.class));
                                    } else {
                                        Intent intent = new Intent(ActivityOrderSubmit.this, ActivityOrderDetails.class);
                                        intent.putExtra("orderid", orderids[0]);
                                        startActivity(intent);
                                    }
                                    finish();
                                } else {
                                    App.getInstance().Toast(bean.error);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after success, failure or a parse exception, so the dialog is
                        // closed in each case.
                        if (dialog.isShowing() && dialog != null)
                            dialog.cancel();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, server problems and network problems each get their own toast;
                // anything else is only logged.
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
                } else {
                    App.getInstance().Log.e(error);
                }
            }
        }, false) {
            @Override
            protected Map<String, String> getParams() {
                // The POST body carries only the payment password; every other order field is
                // already in the URL string built by GetData.OrdersSubmit.
                return GetData.form("paypwd", paypwd);
            }
        };
        queue.add(request);
    }

    /** 获取默认地址 */
    public void getDefaultAddress(String url) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        App.getInstance().Log.d("获取默认地址返回的数据为》》" + response);
                        try {
                            MsgBean bean = FastJsonUtils.getSingleBean(response, MsgBean.class);
                            // For physical goods, the first address in the list becomes the
                            // default; an empty list throws, the exception is caught, and addr
                            // stays null.
                            if (bean.verification) {
                                if (goodsType == 1) {
                                    List<AddressListBean> addresses = FastJsonUtils.getBeanList(bean.data, AddressListBean.class);
                                    addr = addresses.get(0);
                                    address.setVisibility(View.GONE);
                                    address_item.setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.name)).setText(addresses.get(0).receivename);
                                    ((TextView) findViewById(R.id.tel)).setText(String.format(getString(R.string.mobile), addresses.get(0).mobilephone));
                                    ((TextView) findViewById(R.id.address2)).setText(String.format(getString(R.string.business_address), addresses.get(0).province + " " + addresses.get(0).city + addresses.get(0).county + " " + addresses.get(0).address));
                                } else {
                                    try {
                                        List<ServiceAddressBean> bean_service = FastJsonUtils.getBeanList(bean.data, ServiceAddressBean.class);
                                        // Keeps a service address whose cityid matches the city
                                        // cached at creation; the loop does not stop at a match,
                                        // so when several match, the last one wins.
                                        for (int i = 0; i < bean_service.size(); i++) {
                                            if (bean_service.size() != 0 && bean_service.get(i).cityid == _city.cityid) {
                                                addr = bean_service.get(i);
                                                address.setVisibility(View.GONE);
                                                address_item.setVisibility(View.VISIBLE);
                                                ((TextView) findViewById(R.id.name)).setText(bean_service.get(i).realname);
                                                ((TextView) findViewById(R.id.tel)).setText(String.format(getString(R.string.mobile), bean_service.get(i).phone));
                                                ((TextView) findViewById(R.id.address2)).setText(String.format(getString(R.string.business_address), bean_service.get(i).province + " " + bean_service.get(i).city + bean_service.get(i).county + " " + bean_service.get(i).address));
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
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

    // 获取服务地址
    public void getserviceAddress(String url) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            MsgBean bean = FastJsonUtils.getSingleBean(response, MsgBean.class);
                            // Only runs for non-physical goods: it takes the first goods-detail
                            // record, keeps its province, city and area data, and opens the
                            // add-address screen with request code 700, so the new address returns
                            // through the same branch as the picker.
                            if (bean.verification && goodsType != 1) {
                                List<GoodsDetailsBean> goodsbean = FastJsonUtils.getBeanList(bean.data, GoodsDetailsBean.class);
                                areainfos = goodsbean.get(0).areainfo;
                                provincename = goodsbean.get(0).provincename;
                                provinceid = goodsbean.get(0).provinceid;
                                cityname = goodsbean.get(0).cityname;
                                cityid = goodsbean.get(0).cityid;
                                // The area list is handed over through the ResourcePool singleton
                                // rather than the Intent.
                                ResourcePool.getInstance().setAreainfos(areainfos);
                                Intent intent = new Intent(ActivityOrderSubmit.this, ActivityAddAddress.class);
                                intent.putExtra("goodstype", goodsType);
                                intent.putExtra("goodsid", goodsid);
                                intent.putExtra("provinceid", provinceid);
                                intent.putExtra("provincename", provincename);
                                intent.putExtra("cityname", cityname);
                                intent.putExtra("cityid", cityid);
                                startActivityForResult(intent, 700);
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

    /** 获取会员积分和帐户帐户余额 */
    private void getUserMsg() {
        RequestQueue queue = App.getInstance().getRequestQueue();
        StringRequest request = new StringRequest(Request.Method.GET, GetData.userAccount(),
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            MsgBean bean = FastJsonUtils.getSingleBean(response, MsgBean.class);
                            if (bean.verification) {
                                // data is a JSON array string, and its first object is mapped to
                                // AccountBean.
                                JSONArray ja = new JSONArray(bean.data);
                                JSONObject jo = ja.getJSONObject(0);
                                accountBean = FastJsonUtils.getSingleBean(jo.toString(), AccountBean.class);
                                count_integral.setText(String.format(getResources().getString(R.string.integral), accountBean.integral));
                                DecimalFormat df = new DecimalFormat("0.00");
                                // The balance is formatted through BigDecimal with the pattern
                                // "0.00", so 12.5 is shown as "12.50" in both the checkbox label
                                // and the cash row.
                                String fund = df.format(new BigDecimal(accountBean.funds));
                                cash_s.setText("￥" + fund);
                                order_goods_cash.setText("￥" + fund);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError) {
                    App.getInstance().Toast(getString(R.string.linkTimeOut));
                } else if (App.getInstance().isServerProblem(error)) {
                    App.getInstance().Toast(getString(R.string.linkServerDown));
                } else if (App.getInstance().isNetworkProblem(error)) {
                    App.getInstance().Toast(getString(R.string.linkNoNetWork));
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String _num = s.toString().trim();
        // Empty input counts as 0, so clearing the field still goes through the clamp and is
        // raised to the minimum.
        if (_num.length() == 0) {
            _num = "0";
        }
        // 最少最多的积分
        int mine = (int) Double.valueOf(carts.get(0).goods.get(0).integrl).doubleValue() * carts.get(0).goods.get(0).goodsnum;
        int max = (int) (carts.get(0).goods.get(0).maxintegral) * carts.get(0).goods.get(0).goodsnum;
        int num = Integer.parseInt(_num);
        // Values above the maximum become the maximum and values below the minimum become the
        // minimum: with 20 and 60, typing 75 gives 60 and typing 5 gives 20.
        if (num > max) {
            App.getInstance().Toast("最多可使用积分为" + (int) carts.get(0).goods.get(0).maxintegral * carts.get(0).goods.get(0).goodsnum);
            num = max;
        } else if (num < mine) {
            App.getInstance().Toast("最少使用积分为" + mine);
            num = mine;
        } else if (num <= 0) {
            num = 0;
        }
        // The watcher is removed before the text is rewritten, so that setText does not re-enter
        // this method; it is added back once the cursor is placed.
        coinuse.removeTextChangedListener(this);
        // Going over the member's points only shows a warning, and the clamped value is kept.
        if (accountBean != null && num > accountBean.integral) {
            App.getInstance().Toast("你的积分为" + accountBean.integral + ",不够支付");
        }
        coinuse.setText(new StringBuilder(String.format("%d", num)).toString());
        coinuse.requestFocus();
        // Puts the cursor after the inserted characters, limited to the new length: if the text
        // shrinks from "600" to "60", position 3 becomes 2.
        start+=count;
        if(start>coinuse.getText().toString().length()){
            start=coinuse.getText().toString().length();
        }else if(start<0){
            start=0;
        }
        coinuse.setSelection(start);
        coinuse.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String _num = s.toString().trim();
        if (_num.length() > 0 && accountBean != null) {
            int userintegral = accountBean.integral;// 用户拥有的积分数量
            int max;
            // The stepper's cap is the smaller of the member's points and the truncated goods
            // price plus freight: 500 points against 75 + 10 gives a cap of 85, and at 85 plus is
            // disabled.
            if ((int) (goodsPrice + shippingprice) > userintegral) {
                max = userintegral;
            } else {
                max = (int) (goodsPrice + shippingprice);
            }
            int num = Integer.parseInt(_num);
            if (num >= max) {
                plus.setEnabled(false);
                minus.setEnabled(true);

            } else if (num <= 0) {
                plus.setEnabled(true);
                minus.setEnabled(false);
            } else {
                plus.setEnabled(true);
                minus.setEnabled(true);
            }
        }

        // Runs on every change, even before the account has loaded, so the totals always follow
        // the current points value.
        orderInfo();
    }

    private void getFreight(String url) {
        RequestQueue queue = App.getInstance().getRequestQueue();
        // Fetched whenever the delivery mode changes while an address is set.
        StringRequest request = new StringRequest(url, new Listener<String>() {

            @Override
            public void onResponse(String response) {
                App.getInstance().Log.d(response);
                try {
                    MsgBean bean = FastJsonUtils.getSingleBean(response, MsgBean.class);
                    if (bean.verification) {
                        JSONArray ja = new JSONArray(bean.data);
                        JSONObject jo = ja.getJSONObject(0);
                        freightBean = FastJsonUtils.getSingleBean(jo.toString(), FreightBean.class);
                        // The quote's free field becomes the freight used by every later total.
                        shippingprice = Double.parseDouble(freightBean.free);
                        order_goods_freight.setText(String.format("%.2f", shippingprice));
                        // Recomputes the payable amount with the new freight: with the box checked
                        // it subtracts goodsnum × dikoufeiyong, otherwise the typed points, as in
                        // 75 + 12 − 20 = "67.00". A chosen coupon is not re-applied on this path.
                        goods_count_pay
                                .setText(String.format(
                                        "%.2f",
                                        goodsPrice
                                                + shippingprice
                                                - (integral_chk.isChecked() ? carts.get(0).goods.get(0).goodsnum
                                                * (int) Double.parseDouble(carts.get(0).goods.get(0).dikoufeiyong)
                                                : Integer.parseInt(coinuse.getText().toString()))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // Failures are ignored, leaving shippingprice and the freight row unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, true);
        queue.add(request);
    }

    private class needBillChecked implements
            android.widget.CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Shows the invoice title and content fields only while an invoice is requested; they
            // are sent whether shown or not.
            billview.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        }

    }

    private class billcontentOnChange implements
            android.widget.RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The invoice content becomes the label text of the selected option, and stays ""
            // until one is picked.
            switch (checkedId) {
                case R.id.rb1:
                    invoicecontent = ((RadioButton) findViewById(R.id.rb1)).getText().toString();
                    break;
                case R.id.rb2:
                    invoicecontent = ((RadioButton) findViewById(R.id.rb2)).getText().toString();
                    break;
                case R.id.rb3:
                    invoicecontent = ((RadioButton) findViewById(R.id.rb3)).getText().toString();
                    break;
                case R.id.rb4:
                    invoicecontent = ((RadioButton) findViewById(R.id.rb4)).getText().toString();
                    break;
                default:
                    break;
            }

        }

    }

    /** 仅限积分兑换商品逻辑 */
    private void buyType1() {
        // Points-only items lock the points stepper and field; tapping the row only explains why
        // with a toast.
        plus.setEnabled(false);
        coinuse.setEnabled(false);
        minus.setEnabled(false);
        findViewById(R.id.layout_coinuse).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                App.getInstance().Toast("该商品不能使用积分支付");

            }
        });
    }

    /**
     * 只限金额支付的商品逻辑
     */
    private void buyType2() {
        // Cash-only items lock the balance checkbox, and tapping its row shows a toast instead.
        cash_s.setEnabled(false);
        findViewById(R.id.layout_cash).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                App.getInstance().Toast("该商品不能使用现金帐户支付");

            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On losing focus, coinuse is capped at maxintegral for a single unit, without multiplying
        // by the quantity, and exceeding the member's points only shows a warning.
        switch (v.getId()) {
            case R.id.coinuse:
                if (!hasFocus) {
                    int cont = Integer.parseInt(coinuse.getText().toString());
                    if (cont > carts.get(0).goods.get(0).maxintegral) {
                        App.getInstance().Toast("最多可使用积分为" + carts.get(0).goods.get(0).maxintegral);
                    } else if (cont > accountBean.integral) {
                        App.getInstance().Toast("你的积分为" + accountBean.integral + ",不够支付");
                    }
                    // Values at or above the cap are replaced by the string form of maxintegral;
                    // smaller values are written back unchanged.
                    coinuse.setText(cont >= carts.get(0).goods.get(0).maxintegral ? carts.get(0).goods.get(0).maxintegral + "" : cont + "");
                }
                break;
            default:
                break;
        }
    }
}
