/*
 * Builds and sends an order for the cart items passed in through the intent. onCreate reads the
 * cart list, asks the server for the user's address, and totals the goods into a price and a JSON
 * product array. Pay mode, delivery mode, delivery time and coupon are each picked in another
 * activity started for a result; onActivityResult stores each choice in a field and updates the
 * summary text. Submit builds a request URL from those fields plus device details and sends it
 * with Volley, and a successful reply opens the order details screen. Submit reads
 * addressListBean, sendModebean and payModeBean, so the address reply and the pick screens must
 * have filled them first.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.fenvatro.bean.AddressListBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.OrderCouponBean;
import com.fenvatro.bean.PayModeBean;
import com.fenvatro.bean.SendModeBean;
import com.fenvatro.bean.ShopcarBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityServerOrderSubmit extends Activity implements View.OnClickListener{

	private CheckBox need_bill;
	private LinearLayout billview;
	private PayModeBean payModeBean;
	private EditText billhead, mark;
	private RadioGroup billcontent;
	private TextView pay_mode, goods_count_pay, send_mode, send_time, address;
	private LinearLayout address_item;
	private AddressListBean addressListBean;
	private SendModeBean sendModebean;
	private ProgressDialog dialog;
	private ArrayList<ShopcarBean> carts;
	/**
	 * ActivitySendTime returns a value from 1 to 4, and onActivityResult maps it to the labels
	 * send_mode1 to send_mode4.
	 */
	private int sendTimeId = 1;  //送货时间默认值，不限
	/**
	 * No method in this class assigns it, so totalprice is always just the goods total.
	 */
	private double shippingprice = 0.00; //默认资费
	private OrderCouponBean bean;
	/**
	 * Set once in orderInfo, and both coupon formulas in onActivityResult start from it.
	 */
	private double totalprice=0.0;
	private String mobliemodel,brand,osversion,appversion,invoicehead="";
	/**
	 * orderInfo adds to these and never resets them, so a second call would add the cart again;
	 * goodsPrice is also sent to the coupon screen as orderprices.
	 */
	double goodsPrice=0.0,goodsIntegral=0.0;
	/**
	 * Only displayed; the submit request does not include this discounted total.
	 */
	private double tempprice;  //优惠券计算
	private String invoicecontent = "";
	/**
	 * Each goods id followed by a comma, e.g. "12,15,". The coupon click cuts off the last
	 * character, so the string must hold at least one id by then.
	 */
	private String pids="";
	/**
	 * The chosen coupon's id; it stays null until a coupon is picked and is passed to OrdersSubmit
	 * either way.
	 */
	private Object prcodes;
	private int goodtype=2;
	/**
	 * The product list built in orderInfo and sent as a string on submit.
	 */
	private JSONArray array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before orderInfo runs because orderInfo walks this list; the extra must hold an
		// ArrayList of ShopcarBean.
		carts = (ArrayList<ShopcarBean>) getIntent().getSerializableExtra("goodsjson");
		setContentView(R.layout.activity_server_order_submit);
		initView();
		brand = Build.BRAND;
		mobliemodel = Build.MODEL;
		osversion = "Android "+Build.VERSION.RELEASE;
		appversion = App.getInstance().getVersionName();
		// On a new instance this field is still null, so the lookup always runs here; the reply
		// arrives later, after orderInfo has already filled the price views.
		if(addressListBean == null){
			getDefaultAddress(GetData.GetUserAddress(App.getInstance().getLoginBean().uid, 1, 1));
		}
		orderInfo();
	} 
	
	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.order_submit);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.paymode).setOnClickListener(this);
		need_bill = (CheckBox) findViewById(R.id.need_bill);
		need_bill.setOnCheckedChangeListener(new needBillChecked());
		pay_mode = (TextView) findViewById(R.id.pay_mode);
		address = (TextView) findViewById(R.id.address);
		address_item = (LinearLayout) findViewById(R.id.address_item);
		billview = (LinearLayout) findViewById(R.id.billview);
		findViewById(R.id.coupon).setOnClickListener(this);
		need_bill.setOnCheckedChangeListener(new needBillChecked());
		mark = (EditText) findViewById(R.id.mark);
		billhead = (EditText) findViewById(R.id.billhead);
		billcontent = (RadioGroup) findViewById(R.id.billcontent);
		billcontent.setOnCheckedChangeListener(new billcontentOnChange());
		findViewById(R.id.sendmode).setOnClickListener(this);
		findViewById(R.id.sendtime).setOnClickListener(this);
		send_mode = (TextView) findViewById(R.id.send_mode);
		send_time = (TextView) findViewById(R.id.send_time);
	}

	private class needBillChecked implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the invoice fields are hidden; the submit sends the checkbox as 1 or 0 together
			// with whatever head and content are set.
			billview.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Walks every goods entry of every cart to count items, sum prices, collect ids and fill the
	 * JSON array, then writes the summary rows.
	 */
	private void orderInfo(){
		int goodsNum = 0;
		array = new JSONArray();
		for (int i = 0; i < carts.size(); i++) {
			ShopcarBean cart = carts.get(i);
			for (int j = 0; j < cart.goods.size(); j++) {
				JSONObject product = new JSONObject();
				ShopcarBean.GoodsBean goods =cart.goods.get(j);
				goodsNum += goods.goodsnum; // 计算总件数
				// Unit price is groupprice plus price, times quantity: groupprice "10.5", price
				// "2" and goodsnum 3 add 37.5.
				goodsPrice += (Double.parseDouble(goods.groupprice)+Double.parseDouble(goods.price))*goods.goodsnum; // 计算商品总价
				goodsIntegral += Double.parseDouble(goods.returnintegral)*goods.goodsnum;// 计算产品折现金额
				pids = pids+goods.goodsid+",";
				try {
					product.accumulate("productid", goods.goodsid);
					// A null sgaids becomes an empty skuid; otherwise dashes become commas, so
					// "3-7" is sent as "3,7".
					if(goods.sgaids==null){
						product.accumulate("skuid", "");
					}else{
						product.accumulate("skuid", goods.sgaids.replaceAll("-", ","));
					}
					product.accumulate("quetity", goods.goodsnum);
					array.put(product);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		((TextView) findViewById(R.id.order_goods_num)).setText(String.valueOf(goodsNum)+"件");
		((TextView) findViewById(R.id.goods_price)).setText("￥"+String.valueOf(goodsPrice));
		((TextView) findViewById(R.id.order_goods_freight)).setText("￥"+0);
		((TextView) findViewById(R.id.order_goods_integral)).setText("￥"+0);
		((TextView) findViewById(R.id.order_goods_coupon)).setText("-￥"+0);
		((TextView) findViewById(R.id.order_goods_cash)).setText("0");
		goods_count_pay = (TextView) findViewById(R.id.goods_count_pay);
		// The freight, integral, coupon and cash rows above show fixed zeros, and the total here
		// is goods plus shipping.
		totalprice = goodsPrice+shippingprice;
		goods_count_pay.setText(getResources().getString(R.string.order_goods_count_pay)+totalprice);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// Along with the picked options, this sends the city from App, the address phone, the
			// text of the address view, the first goods id of the first cart and the device fields
			// set in onCreate.
			if (addressListBean == null) {
				App.getInstance().Toast("请选择收货人或接送地点");
			} else if (payModeBean == null) {
				App.getInstance().Toast("请选择支付方式");
			} else if (sendModebean == null) {
				App.getInstance().Toast("请选择配送方式");
			} else {
				postOrderSubmit(GetData.OrdersSubmit(App.getInstance().getLoginBean().uid, App.getInstance().getCity().cityid, 
						addressListBean.uaid, sendModebean.shippid, sendTimeId, payModeBean.pay_code, 
						mark.getText().toString(), shippingprice, prcodes, "100.00", need_bill.isChecked()?1:0, 
						billhead.getText().toString(), invoicecontent, addressListBean.phone, goodtype, 1, 
						0, 0, array.toString(),"", address.getText().toString(), 
						carts.get(0).goods.get(0).goodsid+"", brand, mobliemodel, osversion, appversion));
			}
			break;
		case R.id.paymode:
			// Each pick screen receives the current choice, and request codes 100, 200, 500 and
			// 600 match the cases in onActivityResult.
			startActivityForResult(new Intent(this, ActivityPayMode.class).putExtra("payMode", payModeBean), 100);
			break;
		case R.id.sendmode:
			startActivityForResult(new Intent(this, ActivitySendMode.class).putExtra("sendMode", sendModebean), 200);
			break;
			case R.id.sendtime:
				startActivityForResult(new Intent(this, ActivitySendTime.class).putExtra("sendTimeId",sendTimeId),500);
				break;
		case R.id.coupon:
			Intent intent = new Intent(this, OrderCouponActivity.class);
			intent.putExtra("orderSubmit", 1);
			// Drops the trailing comma, e.g. "12,15," becomes "12,15".
			intent.putExtra("pids", pids.substring(0, pids.length()-1));
			intent.putExtra("orderprices", goodsPrice+"");
			startActivityForResult(intent, 600);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			// When the user backs out, data is null and the earlier choice and label stay.
			if (data != null)
				payModeBean = (PayModeBean) data.getSerializableExtra("payMode");
			if(payModeBean != null)
				pay_mode.setText(payModeBean.pay_name);
			break;
		case 200:
			if (data != null){
				sendModebean = (SendModeBean) data.getSerializableExtra("sendMode");
				if(sendModebean != null)
					send_mode.setText(sendModebean.name);
			}
			break;
			case 500:
				if(data!=null){
					// Falls back to 1 when the extra is missing. A value outside 1 to 4 is stored
					// but leaves the label unchanged.
					sendTimeId = data.getIntExtra("sendTimeId",1);
					switch (sendTimeId){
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
			if(data != null){
				bean = (OrderCouponBean) data.getSerializableExtra("bean");
				// The coupon id is kept for the submit request even though the type may match
				// neither case below.
				prcodes = bean.id;
				switch (bean.type) {
				case 1:
					((TextView) findViewById(R.id.coupon_info))
					.setText(String.format(getString(R.string.coupons_m),
							bean.money));
					// Amount off: a total of 120 and money "20" show 100, while a money value of
					// zero or less leaves the total as it is.
					tempprice = Double.valueOf(bean.money)<=0?totalprice:totalprice-Double.valueOf(bean.money);
					goods_count_pay.setText(getResources().getString(R.string.order_goods_count_pay)+tempprice);
					break;
				case 2:
					((TextView) findViewById(R.id.coupon_info)).setText(String.format(getString(R.string.coupons_d),bean.money));
					// Multiplies by money as a rate: a total of 120 and money "0.9" show 108.
					tempprice = totalprice*Double.valueOf(bean.money);
					goods_count_pay.setText(getResources().getString(R.string.order_goods_count_pay)+tempprice);
					break;
				default:
					break;
				}
			}
			break;
		}
	}

	private class billcontentOnChange implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rb1:
				// The invoice content is the label of the checked button, and it stays empty until
				// one is picked.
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
			}
		}
	}
	
	private void postOrderSubmit(String url) {
		// Shown before the request, and both listeners close it.
		dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			public void onResponse(String response) {
				App.getInstance().Log.d(response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if(msgBean.verification){
						// A total of 1 means success, and the error field then carries
						// "text|orderId"; the pipe is escaped because split takes a regex, so
						// "ok|123" gives "123". Any other total is shown as a toast.
						if(msgBean.total==1){
							String[] myresult = msgBean.error.split("\\|");
							String orderIds = myresult[1];
							Intent intent = new Intent(ActivityServerOrderSubmit.this, ActivityOrderDetails.class);
							intent.putExtra("orderid", orderIds);
							startActivity(intent);
							finish();
						}else{
							App.getInstance().Toast(msgBean.error);
						}
					}
				} catch (Exception e) {
					// Parse failures are only printed, and the dialog below is still closed.
					e.printStackTrace();
				}
				if (dialog.isShowing() && dialog != null)
					dialog.cancel();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Checks timeout first, then server and network problems, and logs anything else.
				if (dialog.isShowing() && dialog != null) {
					dialog.cancel();
				}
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
	 * Fetches the user's addresses and shows the first one in the address card.
	 */
	public void getDefaultAddress(String url) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
					public void onResponse(String response) {
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
							if(msgBean.verification){
								List<AddressListBean> addressListBeans = FastJsonUtils.getBeanList(msgBean.data, AddressListBean.class);
								// The first entry is used. An empty list throws here, the catch
								// swallows it, and the placeholder stays visible.
								addressListBean = addressListBeans.get(0);
								// Hides the placeholder text and shows the filled address card.
								address.setVisibility(View.GONE);;
								address_item.setVisibility(View.VISIBLE);;
								((TextView) findViewById(R.id.name)).setText(addressListBean.receivename);
								((TextView) findViewById(R.id.tel)).setText(String.format(getString(R.string.mobile), addressListBean.phone));
								((TextView) findViewById(R.id.address2)).setText(String.format(getString(R.string.business_address),
										addressListBean.city + addressListBean.county + addressListBean.address));
								}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Reports failures the same way as the submit request, but there is no dialog to close
			// here.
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
