/*
 * Order confirmation screen for a cart passed in through the launching Intent. onCreate reads the
 * cart, ids and point/deduction figures, builds the layout, starts Volley loads of the default
 * address and the account balances, and computes totals in orderInfo. Pay mode, send mode, send
 * time, coupon and address come back from child screens under request codes 100, 200, 500, 600 and
 * 700, all handled in onActivityResult. Each edit of the points field is clamped by the
 * TextWatcher and reruns orderInfo. Submit checks the four required choices, then posts the
 * GetData.OrdersSubmit URL, either directly or after a payment-password dialog.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.AccountBean;
import com.fenvatro.bean.AddressListBean;
import com.fenvatro.bean.FreightBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.OrderCouponBean;
import com.fenvatro.bean.PayModeBean;
import com.fenvatro.bean.SendModeBean;
import com.fenvatro.bean.ServiceAddressBean;
import com.fenvatro.bean.ShopCar2Bean;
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

@SuppressWarnings("deprecation")
public class ActivityOrderSubmit2 extends Activity implements View.OnClickListener,
		TextWatcher {
	/**
	 * Only onCreate assigns it, to 1; it is passed to the pay-mode and address pickers and sent as
	 * the order's goods type.
	 */
	private int goodsType;
	private ArrayList<ShopCar2Bean> carts;
	/**
	 * One JSON object per cart item with quetity, skuid and productid; orderInfo rebuilds it, and
	 * it is sent as a string with both the order and the freight query.
	 */
	private JSONArray array;
	private TextView send_mode, send_time, order_goods_freight,
			order_goods_cash;
	private RadioGroup billcontent;
	private CheckBox cash_s, need_bill;
	private EditText mark, billhead, coinuse, pay_password;
	private String paypwd = "";// 随订单提交的支付密码
	private LinearLayout mode, billview, address_item;
	private TextView count_integral, max_integtal;
	/**
	 * Deduction amount from the Intent; when nonzero, payable totals subtract it instead of the
	 * points typed into coinuse, and goodsid is built in onCreate.
	 */
	private double dikou;
	/**
	 * integrals seeds the points field (-1 when the extra is absent); score is shown as the goods'
	 * point count; integral is the summed minimum points that initView computes.
	 */
	private int integrals, integral, score;
	/**
	 * pids is the comma-joined product ids sent to the coupon screen; goodsid is the
	 * underscore-joined ids sent with a password-confirmed order.
	 */
	private String pids, goodsid;

	/**
	 * Sum of quetity times the item's maxIntegral over items whose buytype is not 3; onTextChanged
	 * uses it as the upper bound for points.
	 */
	private int maxIntegral;
	/**
	 * Read from the Intent with -1 as default; getIntegral shows it as the points figure when
	 * dikou is nonzero.
	 */
	private int maxInter;
	private int minInter;

	private String mobliemodel, brand, appversion, osversion;
	/**
	 * Id of the chosen coupon; null until a coupon result arrives, and passed as-is to
	 * OrdersSubmit.
	 */
	private Object prcodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pids = "";
		goodsType = 1;
		integrals = getIntent().getIntExtra("integrals", -1);
		// The score extra arrives as a double and is truncated toward zero.
		score = (int) getIntent().getDoubleExtra("score", 0);
		dikou = getIntent().getDoubleExtra("dikou", 0);
		maxInter = getIntent().getIntExtra("maxInter", -1);
		minInter = getIntent().getIntExtra("minInter", -1);
		shopCar = getIntent().getIntExtra("cart", -1);
		carts = (ArrayList<ShopCar2Bean>) getIntent().getSerializableExtra(
				"shopcar");
		// The "ids" extra must be present, because its length is read just below.
		listId = (String[]) getIntent().getSerializableExtra("ids");
		StringBuffer sbuffer = new StringBuffer();
		// With ids {"12", "34"} the loop gives "12_34_" and the substring drops the last
		// underscore, giving "12_34"; when dikou is 0, goodsid is not set here.
		if (listId.length > 1 && dikou != 0) {
			for (int i = 0; i < listId.length; i++) {
				sbuffer.append(listId[i] + "_");
			}
			goodsid = sbuffer.substring(0, sbuffer.length() - 1);
		} else if (listId.length == 1 && dikou != 0) {
			goodsid = listId[0];
		}
		// The layout must be set before initView, which looks up every view by id.
		setContentView(R.layout.activity_order_submit);
		initView();
		brand = Build.BRAND;// 设备厂商
		mobliemodel = android.os.Build.MODEL; // 设备型号
		osversion = "Android " + Build.VERSION.RELEASE;// 系统版本
		appversion = App.getInstance().getVersionName(); // 软件版本
		// Fetches the user's address list; getDefaultAddress keeps its first entry as the delivery
		// address.
		if (addr == null) {
			getDefaultAddress(GetData.GetUserAddress(App.getInstance()
					.getLoginBean().uid, 0, 0));
		}
		if (accountBean == null) {
			getUserMsg();
		}
		// Runs after initView because it reads the points field text and writes into views
		// initView looked up.
		orderInfo();
	}

	private TextView address;
	private Serializable addr;
	private TextView pay_mode;
	private PayModeBean payModeBean;
	private SendModeBean sendModebean;
	private int sendTimeId = -1;
	private TextView goods_count_pay, goods_count_integral;
	private OrderCouponBean bean;

	@Override
	protected void onResume() {
		super.onResume();
		// coinuse is disabled in every branch; plus and minus stay clickable unless the item's
		// buytype is 1 or 3, and because each item overwrites the settings, the last item decides.
		for (int i = 0; i < carts.size(); i++) {
			if (carts.get(i).buytype == 3 || carts.get(i).buytype == 1) {
				coinuse.setEnabled(false);
				plus.setClickable(false);
				minus.setClickable(false);
			} else if (carts.get(i).buytype == 4) {
				coinuse.setEnabled(false);
				plus.setClickable(true);
				minus.setClickable(true);
			} else {
				coinuse.setEnabled(false);
				plus.setClickable(true);
				minus.setClickable(true);
			}
		}
	}

	private int shopCar;

	private void initView() {
		((TextView) findViewById(R.id.title))
				.setText(R.string.order_submit);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		findViewById(R.id.referrer_loyout).setVisibility(View.GONE);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.paymode).setOnClickListener(this);
		findViewById(R.id.sendmode).setOnClickListener(this);
		findViewById(R.id.sendtime).setOnClickListener(this);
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
		coinuse = (EditText) findViewById(R.id.coinuse);
		// The initial value is set before the watcher is attached, so filling the field here does
		// not trigger the clamp or orderInfo.
		coinuse.setText(integrals + "");
		coinuse.addTextChangedListener(this);
		goods_count_integral = (TextView) findViewById(R.id.goods_count_integral);
		goods_count_integral.setText(score + "");
		plus = findViewById(R.id.plus);
		plus.setOnClickListener(this);
		minus = findViewById(R.id.minus);
		minus.setOnClickListener(this);
		order_goods_cash = (TextView) findViewById(R.id.order_goods_cash);
		cash_s = (CheckBox) findViewById(R.id.cash_s);
		cash_s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		});
		mode = (LinearLayout) findViewById(R.id.mode);
		// For goods types 2 and 3 the send-mode row is hidden, and code "0" with time 0 is preset
		// so submit's send-mode and send-time checks pass without a choice.
		if (goodsType == 2 || goodsType == 3) {
			mode.setVisibility(View.GONE);
			sendModebean = new SendModeBean();
			sendModebean.code = "0";
			sendTimeId = 0;
		}
		max_integtal = (TextView) findViewById(R.id.max_integtal);
		int temp;
		// Point bounds accumulate item by item: items with quetity 2 and maxIntegral "50" plus
		// quetity 1 and maxIntegral "30" give 130. Both strings go through parseInt, so a
		// non-integer value throws.
		for (int i = 0; i < carts.size(); i++) {
			if (carts.get(i).buytype == 3) {
				max_integtal.setVisibility(View.GONE);
			} else {
				temp = maxIntegral;
				int itemMaxIntegral = Integer.parseInt(carts.get(i).maxIntegral);
				maxIntegral = carts.get(i).quetity * itemMaxIntegral + temp;
				temp = integral;
				int itemIntegral = Integer.parseInt(carts.get(i).integral);
				integral = carts.get(i).quetity * itemIntegral + temp;

				// The label is rewritten after each counted item, so it ends up showing the
				// running totals after the last one.
				max_integtal.setText("最少使用积分" + integral + ",最多可使用积分"
						+ maxIntegral);
			}
		}

		boolean cash_b = false;
		boolean inter_b = false;

		// 根据购物车商品的购买方式判断可用的支付方式

		for (int i = 0; i < carts.size(); i++) {
			if (carts.get(i).buytype == 1) {
				cash_b = cash_b | true;
				inter_b = inter_b | false;
			} else if (carts.get(i).buytype == 2) {
				cash_b = cash_b | false;
				inter_b = inter_b | true;
			} else if (carts.get(i).buytype == 3 || carts.get(i).buytype == 4) {
				cash_b = cash_b | true;
				inter_b = inter_b | true;
			}
		}

		// Cash only locks the points controls, points only disables the cash box, and when both
		// flags are set the cash box is made clickable.
		if (cash_b == true && inter_b == false) {
			buyType1();
		}
		if (inter_b == true && cash_b == false) {
			buyType2();
		}
		if (cash_b == true && inter_b == true) {
			findViewById(R.id.cash_s).setClickable(true);
		}

	}

	/**
	 * Recomputes item count, subtotal, ids and the product array from carts; it is called from
	 * onCreate and after every change to the points field.
	 */
	private void orderInfo() {
		int goodsNum = 0;
		goodsIntegral = 0;
		goodsPrice = 0;
		pids = "";
		goodsintegral = 0;
		array = new JSONArray();
		for (int i = 0; i < carts.size(); i++) {
			JSONObject product = new JSONObject();
			ShopCar2Bean car2Bean = carts.get(i);
			goodsNum = goodsNum + car2Bean.quetity;
			// Subtotal is buyprice times quantity, so "9.90" × 2 adds 19.80; goodsintegral below
			// adds each item's integral once, without quantity.
			goodsPrice = goodsPrice
					+ Double.parseDouble(car2Bean.buyprice)
					* car2Bean.quetity;
			goodsintegral = goodsintegral
					+ Integer.parseInt(car2Bean.integral);
			pids = pids + carts.get(i).pid + ",";

			try {
				product.accumulate("quetity",  car2Bean.quetity);
				product.accumulate("skuid",  car2Bean.pvids);
				product.accumulate("productid",  car2Bean.pid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(product);
		}

		// Drops the trailing comma; carts must hold at least one item, otherwise substring(0, -1)
		// throws.
		pids = pids.substring(0, pids.length() - 1);

		((TextView) findViewById(R.id.order_goods_num)).setText(String
				.valueOf(goodsNum) + "件");
		((TextView) findViewById(R.id.goods_price)).setText("￥"
				+ String.format("%.2f", goodsPrice));
		order_goods_freight = (TextView) findViewById(R.id.order_goods_freight);
		order_goods_freight.setText("￥0.00");
		((TextView) findViewById(R.id.order_goods_integral)).setText("￥"
				+ getIntegral());
		((TextView) findViewById(R.id.order_goods_coupon)).setText("-￥0");

		// DecimalFormat rounds half-even and pads to two decimals, so the login bean's funds
		// always show with two fraction digits.
		DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
		String fund = df.format(new BigDecimal(App.getInstance().getLoginBean().funds));//返回的是String类型的

		((TextView) findViewById(R.id.order_goods_cash)).setText(fund + "");

		goods_count_pay = (TextView) findViewById(R.id.goods_count_pay);
		// totalprice keeps the subtotal without freight or points; the percentage coupon
		// multiplies it.
		totalprice = goodsPrice;
		// Without a deduction, points count as whole currency units: subtotal 19.80, freight 5 and
		// "10" points show 14.80; otherwise dikou is subtracted instead.
		if (dikou == 0 && dikou == 0) {
			goods_count_pay.setText(String.format("%.2f", goodsPrice
					+ shippingprice - Integer.parseInt(coinuse.getText().toString())));
		} else {
			goods_count_pay.setText(String.format("%.2f", goodsPrice
					+ shippingprice - dikou));
		}
		// Reapplies a previously chosen coupon by replaying its result, so the recomputed payable
		// keeps the discount.
		if (bean != null) {// 已选的优惠券照样抵扣
			onActivityResult(600, RESULT_OK, new Intent().putExtra("bean", bean));
		}

	}

	/**
	 * Returns maxInter as text when dikou is nonzero, otherwise the current text of the points
	 * field.
	 */
	private String getIntegral() {
		String intStr;
		if (dikou != 0 && dikou != 0) {
			if (dikou == 0 && dikou == 0) {
				intStr = coinuse.getText().toString();
			} else {
				intStr = maxInter + "";
			}
		} else {
			intStr = coinuse.getText().toString();
		}
		return intStr;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:// 提交
			// Checks run in order address, pay mode, send mode, send time; the first missing
			// choice is toasted and nothing is sent.
			if (addr == null) {
				App.getInstance().Toast("请选择收货人或接送地点");
			} else if (payModeBean == null) {
				App.getInstance().Toast("请选择支付方式");
			} else if (sendModebean == null) {
				App.getInstance().Toast("请选择配送方式");
			} else if (sendTimeId == -1) {
				App.getInstance().Toast("请选择配送时间");
			} else {
				// With zero points and the cash box unchecked, the order goes out without a
				// password: the URL is logged, then posted with cash flag, points flag and points
				// count all 0 and goods id "0".
				if (coinuse.getText().toString()
						.equals("0")&& !cash_s.isChecked()) {
						 App.getInstance().Log.d(
						 GetData.OrdersSubmit(App.getInstance()
						 .getLoginBean().uid, App.getInstance()
						 .getCity().cityid,
						 addr instanceof AddressListBean ? ((AddressListBean)
						 addr).uaid
						 : ((ServiceAddressBean) addr).aid,
						 sendModebean.code, sendTimeId,
						 payModeBean.pay_code, mark.getText()
						 .toString(), shippingprice, prcodes,
						 goods_count_pay.getText()
						 .toString(), need_bill.isChecked() ? 1
						 : 0, billhead.getText().toString(),
						 invoicecontent,
						 addr instanceof AddressListBean ? ((AddressListBean)
						 addr).phone
						 : ((ServiceAddressBean) addr).phone,
						 goodsType, 0, 0, 0, array.toString(), "",
						 address.getText().toString(), "", brand,
						 mobliemodel, osversion, appversion));

						postOrderSubmit(GetData.OrdersSubmit(App.getInstance()
								.getLoginBean().uid, App.getInstance().getCity().cityid,
								addr instanceof AddressListBean ? ((AddressListBean) addr).uaid
										: ((ServiceAddressBean) addr).aid,
										sendModebean.code, sendTimeId,
										payModeBean.pay_code, mark.getText().toString(),
										shippingprice, prcodes,
										goods_count_pay.getText().toString(), need_bill
										.isChecked() ? 1 : 0, billhead
										.getText().toString(), invoicecontent,
										addr instanceof AddressListBean ? ((AddressListBean) addr).phone
												: ((ServiceAddressBean) addr).phone, goodsType, 0, 0, 0,
										array.toString(), "", address.getText().toString(), "0", brand,
										mobliemodel, osversion, appversion));
				} else {
					// Any other combination asks for the payment password in a dialog whose
					// EditText is inflated fresh each time.
					LayoutInflater factory = LayoutInflater.from(this);
					pay_password = (EditText) factory.inflate(R.layout.edittext,
							null);
					AlertDialog alertDialog = new AlertDialog.Builder(this)
							.setTitle("请输入支付密码")
							.setIcon(R.drawable.ic_launcher)
							.setView(pay_password)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String password = pay_password
													.getText().toString();
											if (!TextUtils.isEmpty(password)) {
												// Kept in the field because postOrderSubmit's
												// getParams reads paypwd into the POST form when the
												// request is built.
												paypwd = password;// 支付密码随订单提交，由服务器验证

												// Unlike the direct path, this sends the cash box
												// state, a points flag of 1 whenever the field is
												// not 0, the point count itself, and goodsid.
												postOrderSubmit(GetData.OrdersSubmit(App.getInstance()
																.getLoginBean().uid,

														App.getInstance()
																.getCity().cityid,

														addr instanceof AddressListBean ? ((AddressListBean) addr).uaid
																: ((ServiceAddressBean) addr).aid,

														sendModebean.code,
														sendTimeId,
														payModeBean.pay_code,
														mark.getText()
																.toString(),
														shippingprice,
														prcodes,
														goods_count_pay
																.getText()
																.toString(),
														need_bill
																.isChecked() ? 1
																: 0,
														billhead.getText()
																.toString(),
														invoicecontent,
														addr instanceof AddressListBean ? ((AddressListBean) addr).phone
																: ((ServiceAddressBean) addr).phone,
														goodsType,
														cash_s.isChecked() ? 1
																: 0,
														Integer.parseInt(coinuse
																.getText()
																.toString()) == 0 ? 0
																: 1,
														Integer.parseInt(coinuse
																.getText()
																.toString()),
														array.toString(),
														"",
														address.getText()
																.toString(),
														goodsid + "",brand, mobliemodel, osversion, appversion));
											} else {
												// An empty password only shows a toast; no request
												// is made, and the dialog is cancelled in both
												// cases.
												App.getInstance().Toast(
														"请输入支付密码");
											}
											dialog.cancel();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).create();
					alertDialog.show();
				}

			}
			break;
		case R.id.paymode:// 支付方式
			intent = new Intent(this, ActivityPayMode.class);
			intent.putExtra("payMode", payModeBean);
			intent.putExtra("goodsType", goodsType);
			// Request codes pair each picker with its branch in onActivityResult: 100 pay mode,
			// 200 send mode, 500 send time, 700 address, 600 coupon.
			startActivityForResult(intent, 100);
			break;
		case R.id.sendmode:// 配送方式
			intent = new Intent(this, ActivitySendMode.class);
			intent.putExtra("sendMode", sendModebean);
			startActivityForResult(intent, 200);
			break;
		case R.id.sendtime:// 配送时间
			intent = new Intent(this, ActivitySendTime.class);
			intent.putExtra("sendTimeId", sendTimeId);
			startActivityForResult(intent, 500);
			break;
		case R.id.address:
		case R.id.address_item:
			intent = new Intent(this, ActivityGoodsAddress.class);
			intent.putExtra("type", 100);
			intent.putExtra("goodstype", goodsType);
			startActivityForResult(intent, 700);
			break;
		case R.id.plus:
			// Changing the text fires the TextWatcher, which clamps the new value to the point
			// bounds and reruns orderInfo.
			coinuse.setText(String.format("%d",
					Integer.parseInt(coinuse.getText().toString()) + 1) + "");
			break;
		case R.id.minus:
			coinuse.setText(String.format("%d",
					Integer.parseInt(coinuse.getText().toString()) - 1) + "");
			break;
		case R.id.coupon:// 优惠券
			intent = new Intent(this, OrderCouponActivity.class);
			intent.putExtra("pids", pids);
			// The coupon screen receives the payable amount parsed back from the total label's
			// text.
			intent.putExtra("orderprices",
					Double.parseDouble(goods_count_pay.getText().toString()));
			intent.putExtra("orderSubmit", 1);
			startActivityForResult(intent, 600);
			break;
		}

	}

	/**
	 * tempprice holds the coupon-adjusted payable; shippingprice stays 0 until a freight response
	 * arrives.
	 */
	private double tempprice;
	private double totalprice;
	private double shippingprice = 0;

	/**
	 * resultCode is not checked; each branch acts only on whether data is present, which also lets
	 * orderInfo replay code 600 directly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			if (data != null) {
				// A cancelled picker returns no data, so the previous pay mode and its label are
				// kept.
				payModeBean = (PayModeBean) data.getSerializableExtra("payMode");
			}
			if (payModeBean != null) {
				pay_mode.setText(payModeBean.pay_name);
			}
			break;
		case 200:
			if (data != null) {
				sendModebean = (SendModeBean) data.getSerializableExtra("sendMode");
				if (sendModebean != null) {
					send_mode.setText(sendModebean.name);
				}
				// Freight is requested only here, so it reflects the address held when the send
				// mode was chosen.
				if (addr != null) {
					getFreight(GetData.orderFreight(
							addr instanceof AddressListBean ? ((AddressListBean) addr).uaid
									: ((ServiceAddressBean) addr).aid,
							sendModebean.code,
							array.toString()));
				}
			}
			break;
		case 500:
			if (data != null) {
				// A missing extra means time 1; ids 1 to 4 set the matching label, and any other
				// id is stored without changing the label.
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
				}
			}
			break;
		case 600:
			if (data != null) {
				bean = (OrderCouponBean) data.getSerializableExtra("bean");
				prcodes = bean.id;
				switch (bean.type) {
				case 1:
					((TextView) findViewById(R.id.coupon_info)).setText(String
							.format(getString(R.string.coupons_m), bean.money));

					// Money-off coupon: a price of 50 with money "20" gives 30; when money equals
					// or exceeds the price the payable becomes 0.
					double price = goodsPrice + shippingprice - (dikou == 0 ? Integer.parseInt(coinuse.getText().toString()) : dikou);
					if (price > Double.parseDouble(bean.money)) {
						tempprice = price - Double.parseDouble(bean.money);
					} else {
						tempprice = 0;
					}
					goods_count_pay
							.setText(String.format("%.2f", tempprice) + "");
					((TextView) findViewById(R.id.order_goods_coupon))
							.setText("-￥"
									+ String.format("%.2f",
											Double.parseDouble(bean.money)));

					break;
				case 2:
					((TextView) findViewById(R.id.coupon_info)).setText(String
							.format(getString(R.string.coupons_d), bean.money));
					// Percentage coupon: the goods subtotal alone is multiplied, so 100 with money
					// "0.8" gives 80.0, shown without formatting.
					tempprice = totalprice * Double.valueOf(bean.money);
					goods_count_pay.setText(tempprice + "");
					break;
				}
			}
			break;
		case 700:
			if (data != null) {
				// The result is cast to AddressListBean; the chosen receiver's name, phone and
				// combined province, city, county and street are shown and the empty prompt is
				// hidden.
				addr = (AddressListBean) data.getSerializableExtra("bean");
				address_item.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.name))
						.setText(addr instanceof AddressListBean ? ((AddressListBean) addr).receivename
								: ((ServiceAddressBean) addr).realname);
				((TextView) findViewById(R.id.tel)).setText(
						String.format(getString(R.string.mobile),
								addr instanceof AddressListBean ? ((AddressListBean) addr).phone
										: ((ServiceAddressBean) addr).phone));
				((TextView) findViewById(R.id.address2))
						.setText(String
								.format(getString(R.string.business_address), (
										(addr instanceof AddressListBean ? ((AddressListBean) addr).province
												: ((ServiceAddressBean) addr).province)
												+ (addr instanceof AddressListBean ? ((AddressListBean) addr).city
														: ((ServiceAddressBean) addr).city)
												+ (addr instanceof AddressListBean ? ((AddressListBean) addr).county
														: ((ServiceAddressBean) addr).county) + (addr instanceof AddressListBean ? ((AddressListBean) addr).address
										: ((ServiceAddressBean) addr).address))));
				address.setVisibility(View.GONE);
			} else {
				// Cancelling with no address yet keeps the prompt visible.
				if (data==null&&addr==null) {
					address.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	/**
	 * Shown by postOrderSubmit and cancelled by its success and error callbacks.
	 */
	private ProgressDialog dialog;

	private View plus;

	private View minus;

	private AccountBean accountBean;// 钱包

	private FreightBean freightBean;

	/**
	 * @param url 提交订单
	 */
	private void postOrderSubmit(String url) {
		dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading));
		RequestQueue mRequestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@SuppressWarnings("static-access")
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils
									.getSingleBean(response, MsgBean.class);
							if (msgBean.verification) {
								if (msgBean.total == 1) {
									// The part after '|' lists order ids separated by commas; more
									// than one opens the order list, exactly one opens that
									// order's details.
									String[] orderids = msgBean.error.split("\\|");
									String ddid = orderids[1];
									String[] ids = ddid.split(",");
									if (ids.length > 1) {
										Intent intent = new Intent(ActivityOrderSubmit2.this,
												ActivityMyOrder.class);
										startActivity(intent);
									} else {
										Intent intent = new Intent(ActivityOrderSubmit2.this,
												ActivityOrderDetails.class);
										intent.putExtra("orderid", ids[0]);
										startActivity(intent);
									}
									// Closing after a successful order keeps back navigation from
									// returning to the submitted form.
									finish();
								} else {
									// A verified response with a total other than 1 shows the
									// server's message and leaves the form open.
									App.getInstance().Toast(msgBean.error);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Cancelling after the try block means the dialog also closes when parsing
						// throws.
						if (dialog.isShowing() && dialog != null) {
							dialog.cancel();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing() && dialog != null) {
							dialog.cancel();
						}
						// Errors map to toasts: timeout, server fault, no network, otherwise
						// logged.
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
				}, false) {
			@Override
			protected Map<String, String> getParams() {
				// Sends the payment password as a form field; it is the empty string when the
				// order skips the password dialog.
				return GetData.form("paypwd", paypwd);
			}
		};
		mRequestQueue.add(request);
	}

	/**
	 * 收货人信息
	 */
	public void getDefaultAddress(String url) {
		RequestQueue mRequestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							MsgBean msgBean = FastJsonUtils
									.getSingleBean(response, MsgBean.class);
							if (msgBean.verification) {
								List<AddressListBean> beans = FastJsonUtils
										.getBeanList(msgBean.data,
												AddressListBean.class);
								addr = beans.get(0);
								address.setVisibility(View.GONE);
								address_item.setVisibility(View.VISIBLE);

								((TextView) findViewById(R.id.name))
										.setText(addr instanceof AddressListBean ? ((AddressListBean) addr).receivename
												: ((ServiceAddressBean) addr).realname);
								((TextView) findViewById(R.id.tel))
										.setText(String
												.format(getString(R.string.mobile),
														addr instanceof AddressListBean ? ((AddressListBean) addr).mobilephone
																: ((ServiceAddressBean) addr).phone));
								((TextView) findViewById(R.id.address2)).setText(String
										.format(getString(R.string.business_address), (addr instanceof AddressListBean ? ((AddressListBean) addr).province
												: ((ServiceAddressBean) addr).province)
												+ (addr instanceof AddressListBean ? ((AddressListBean) addr).city
														: ((ServiceAddressBean) addr).city)
												+ (addr instanceof AddressListBean ? ((AddressListBean) addr).county
														: ((ServiceAddressBean) addr).county)
												+ (addr instanceof AddressListBean ? ((AddressListBean) addr).address
														: ((ServiceAddressBean) addr).address)));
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
							App.getInstance().Toast(
									App.getInstance().handleServerError(error));
						} else {
							App.getInstance().Log.e(error);
						}
					}
				}, true);
		mRequestQueue.add(request);
	}

	/**
	 * @category 查询用户积分余额和现金余额
	 * 
	 */

	private void getUserMsg() {
		RequestQueue mRequestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET,
				GetData.userAccount(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							MsgBean msgBean = FastJsonUtils
									.getSingleBean(response, MsgBean.class);
							if (msgBean.verification) {
								JSONArray jsonArray = new JSONArray(msgBean.data);
								JSONObject obj = jsonArray.getJSONObject(0);
								accountBean = FastJsonUtils.getSingleBean(obj.toString(), AccountBean.class);

								count_integral.setText(String.format(
										getResources().getString(
												R.string.integral),
										accountBean.integral));
								cash_s.setText(accountBean.funds + "");
								// Replaces the funds text that orderInfo wrote from the login
								// bean; each later orderInfo call writes the login bean value
								// again.
								order_goods_cash.setText(accountBean.funds + "");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof TimeoutError) {
							App.getInstance().Toast(
									getString(R.string.linkTimeOut));
						} else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(
									getString(R.string.linkServerDown));
						} else if (App.getInstance().isNetworkProblem(error)) {
							App.getInstance().Toast(
									getString(R.string.linkNoNetWork));
						} else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(
									App.getInstance().handleServerError(error));
						} else {
							App.getInstance().Log.e(error);
						}
					}
				}, true);
		mRequestQueue.add(request);
	}

	/**
	 * Invoice content sent with the order; empty until a content option is picked.
	 */
	private String invoicecontent = "";

	/**
	 * Copies the label of the selected option into invoicecontent, which is sent as the invoice
	 * content.
	 */
	private class billcontentOnChange implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			switch (checkId) {
			case R.id.rb1:
				invoicecontent = ((RadioButton) findViewById(R.id.rb1))
						.getText().toString();
				break;
			case R.id.rb2:
				invoicecontent = ((RadioButton) findViewById(R.id.rb2))
						.getText().toString();
				break;
			case R.id.rb3:
				invoicecontent = ((RadioButton) findViewById(R.id.rb3))
						.getText().toString();
				break;
			case R.id.rb4:
				invoicecontent = ((RadioButton) findViewById(R.id.rb4))
						.getText().toString();
				break;
			}

		}
	}

	/**
	 * Shows the invoice title and content fields only while the invoice box is checked.
	 */
	private class needBillChecked implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			billview.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Goods subtotal, written by orderInfo and read by the freight and coupon totals.
	 */
	double goodsPrice = 0;
	double goodsIntegral = 0;
	private int goodsintegral;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Clamps the typed points. An empty field counts as 0. The lower check uses the first item
	 * only, casting its integral to int before multiplying: "2.5" × 3 gives 6.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String num = s.toString().trim();
		if (num.length() == 0) {
			num = "0";
		}
		int mine = 0;
		mine = (int) Double.valueOf(carts.get(0).integral).doubleValue()
				* carts.get(0).quetity;
		int max = maxIntegral;

		int number = Integer.parseInt(num);
		// With maxIntegral 130, a lower check value of 6 and integral 20: typing 200 becomes 130,
		// typing 5 becomes 20, and typing 50 stays 50.
		if (number >= max) {
			App.getInstance().Toast("最多可使用积分为" + maxIntegral);
			number = maxIntegral;
		} else if (number <= mine) {
			App.getInstance().Toast("最少使用积分为" + integral);
			number = integral;
		} else {
			if (number <= 0) {
				number = 0;
			}
		}

		// The watcher is detached while the clamped value is written, so setText does not call
		// this method again.
		coinuse.removeTextChangedListener(this);

		coinuse.setText(String.format("%d", number) + "");
		coinuse.requestFocus();
		// Only warns when the points exceed the account balance; the value is not changed.
		if (accountBean != null && number > accountBean.integral) {
			App.getInstance().Toast("你的积分为" + accountBean.integral + ",不够支付");

		}
		// Puts the cursor after the inserted text, limited to the new text's length, e.g. start 1
		// plus count 1 in "130" gives position 2.
		int selIndex = start;
		int newLen = coinuse.getText().toString().length();
		selIndex += count;
		if (selIndex > newLen) {
			selIndex = newLen;
		} else if (selIndex < 0) {
			selIndex = 0;
		}
		coinuse.setSelection(selIndex);

		coinuse.addTextChangedListener(this);

	}

	/**
	 * Enables plus and minus against the smaller of the point balance and the truncated order
	 * total: balance 50 and 19.80 + 5 give a limit of 24. orderInfo then runs even before the
	 * account has loaded.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String num = s.toString().trim();
		if (num.length() > 0 && accountBean != null) {
			int mine = accountBean.integral;
			int max = 0;
			if ((int) (goodsPrice + shippingprice) > mine) {
				max = mine;
			} else {
				max = (int) (goodsPrice + shippingprice);
			}
			int number = Integer.parseInt(num);
			if (number >= max) {
				plus.setEnabled(false);
				minus.setEnabled(true);
			} else if (number <= 0) {
				plus.setEnabled(true);
				minus.setEnabled(false);
			} else {
				plus.setEnabled(true);
				minus.setEnabled(true);
			}
		}
		orderInfo();

	}

	/**
	 * Reads the first object of the response data, takes its free field as freight, and updates
	 * the freight label and payable; request errors are ignored.
	 */
	private void getFreight(String url) {

		RequestQueue mRequestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								JSONArray jsonArray = new JSONArray(msgBean.data);

								freightBean = FastJsonUtils.getSingleBean(jsonArray
										.getJSONObject(0).toString(),
										FreightBean.class);

								shippingprice = Double
										.parseDouble(freightBean.free);
								order_goods_freight.setText(String.format("%.2f",shippingprice));
								// Recomputes the payable as orderInfo does, without the coupon
								// step.
								if (dikou == 0 && dikou == 0) {

									goods_count_pay.setText(String.format(
											"%.2f",
											(goodsPrice + shippingprice - Integer.parseInt(coinuse
													.getText().toString()))));
								} else {
									goods_count_pay
											.setText(String.format("%.2f",
													(goodsPrice + shippingprice - dikou)));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, true);
		mRequestQueue.add(request);
	}

	/**
	 * Cash-only cart: the points controls are disabled and tapping their row explains that points
	 * cannot be used.
	 */
	private void buyType1() {
		plus.setEnabled(false);
		coinuse.setEnabled(false);
		minus.setEnabled(false);
		findViewById(R.id.layout_coinuse).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						App.getInstance().Toast("该商品不能使用积分支付");
					}
				});
	}

	/**
	 * Points-only cart: the cash box is disabled and tapping its row explains that the cash
	 * account cannot be used.
	 */
	private void buyType2() {
		cash_s.setEnabled(false);
		findViewById(R.id.layout_cash).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				App.getInstance().Toast("该商品不能使用现金帐户支付");
			}
		});

	}

	/**
	 * Item ids from the "ids" extra; onCreate joins them into goodsid.
	 */
	private String[] listId;
}
