/*
 * Shows one order's details. The order id comes from the launching intent, a list gets a header
 * and a footer of order fields, and a GET request fills them from a JSON reply parsed into an
 * order bean. That first reply decides which buttons and sections show, then starts a second
 * request: the flow-step request for ordertype 2, or the status-history request for other types.
 * All requests share one progress-dialog field that their callbacks cancel. The confirm button
 * either fetches payment parameters and runs an Alipay payment on a worker thread, whose result
 * comes back through a Handler, or sends a receipt confirmation that reloads the details when it
 * succeeds.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.android.alipay.Result;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.OrderDeatilsAdapter;
import com.fenvatro.bean.AlipayBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.OrderDetailBean;
import com.fenvatro.bean.OrderFlowBean;
import com.fenvatro.bean.OrderStatusBean;
import com.fenvatro.bean.ServiceBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情
 * 
 */
public class ActivityOrderDetails extends Activity implements View.OnClickListener {

	private static String szOutText;
	private static String savePath = Environment.getExternalStorageDirectory() + "/Cherry/record/";
	private static final String saveFileName = savePath + "record.txt";

	/**
	 * Order id from the "orderid" intent extra. Every request URL is built from it, and it is
	 * passed on to the flow and apply screens.
	 */
	private String orderid;
	private TextView order_status, order_id, order_money, order_consignee,
			order_phone, order_address, cash_deliver, delivery_time,
			invoice_info, order_Invoice, order_time, order_infos, num, price,
			freight_price, integration_num, coupon_money, cash_money,
			all_amount, express_name, order_invoice_content,all_integration;

	private LinearLayout is_invoice, order_status_lay, order_statu, order_info,
			lay_delivery_time,lay_delivery;

	private View line;

	private TextView passcount, stepname, passscore, desctiption, havepasscount,
			classtime, passtime, btn_drive01, btn_drive02, btn_drive03,
			btn_drive04, btn_drive05, btn_drive06, confirm;

	private TableRow btn2;

	private PullToRefreshListView pullToRefreshListView;
	private ListView listview;

	private ProgressDialog dialog;

	/**
	 * Status history from the latest status reply. It stays null until that reply parses, and it
	 * is passed whole to the status screen.
	 */
	private ArrayList<OrderStatusBean> orderStatus;
	private OrderDeatilsAdapter adapter;
	private OrderDetailBean orderDetailsBean; // 订单详情实体
	/**
	 * Parsed detail rows. Only the first element is ever read.
	 */
	private List<OrderDetailBean> listBeans;
	private AlipayBean alipayBean; // 支付宝信息实体
	private ServiceBean serviceBean;
	
	private LinearLayout flow_info;
	/**
	 * Flow steps for ordertype 2 orders. setView reads this after getOrderFlow fills it.
	 */
	private List<OrderFlowBean> orderBeans;

	/**
	 * These four codes go to ActivityApply as the "applyId" extra and tell it which kind of
	 * request to open.
	 */
	private int RETURN_GOODS = 1;// 退货
	private int REPLACE_GOODS = 2;// 换货
	private int GOODS_SERVICE = 3;// 售后
	private int REFUND_GOODS = 4;// 退款 

	/**
	 * Message codes that mHandler accepts. Only RQF_PAY is sent in this class.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView, because initView builds the detail URL from it straight away. A
		// missing extra leaves it null.
		orderid = getIntent().getStringExtra("orderid");
		setContentView(R.layout.activity_order_details);
		initView();

		// On a new instance serviceBean is always null, so the service request always starts here
		// and runs alongside the detail request.
		if (serviceBean == null) {
			getServiceInfo();
		}
	}

	/**
	 * Binds every header and footer view and hooks the click listeners before it opens the dialog
	 * and starts the detail request. The request's callback writes into these fields, so they must
	 * all be assigned first.
	 */
	private void initView() {
		((TextView) findViewById(R.id.title))
				.setText(R.string.order_details);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);

		int uid = this.getIntent().getIntExtra("uid", -1);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-to-refresh is turned off, so the widget serves only as a holder for its inner
		// ListView.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listview = pullToRefreshListView.getRefreshableView();

		// 头部
		View header_view = LayoutInflater.from(this).inflate(
				R.layout.activity_details_header, null);
		order_status = (TextView) header_view.findViewById(R.id.order_status);
		order_id = (TextView) header_view.findViewById(R.id.order_id);
		order_money = (TextView) header_view.findViewById(R.id.order_money);
		num = (TextView) header_view.findViewById(R.id.num);
		price = (TextView) header_view.findViewById(R.id.price);
		freight_price = (TextView) header_view.findViewById(R.id.freight_price);
		integration_num = (TextView) header_view
				.findViewById(R.id.integration_num);
		coupon_money = (TextView) header_view.findViewById(R.id.coupon_money);
		cash_money = (TextView) header_view.findViewById(R.id.cash_money);
		all_amount = (TextView) header_view.findViewById(R.id.all_amount);
		all_integration= (TextView) header_view.findViewById(R.id.all_integration);
		// The header and footer are added before setAdapter further down, which older Android
		// versions require.
		listview.addHeaderView(header_view);

		// 脚部
		View footer_view = LayoutInflater.from(this).inflate(
				R.layout.activity_details_fooder, null);
		order_consignee = (TextView) footer_view
				.findViewById(R.id.order_consignee);
		order_phone = (TextView) footer_view.findViewById(R.id.order_phone);
		order_address = (TextView) footer_view.findViewById(R.id.order_address);
		cash_deliver = (TextView) footer_view.findViewById(R.id.cash_deliver);
		express_name = (TextView) footer_view.findViewById(R.id.express_name);
		delivery_time = (TextView) footer_view
				.findViewById(R.id.delivery_time);
		
		invoice_info = (TextView) footer_view.findViewById(R.id.invoice_info);
		is_invoice = (LinearLayout) footer_view.findViewById(R.id.is_invoice);
		order_Invoice = (TextView) footer_view.findViewById(R.id.order_Invoice);
		order_invoice_content = (TextView) footer_view
				.findViewById(R.id.order_invoice_content);
		order_time = (TextView) footer_view.findViewById(R.id.order_time);
		order_infos = (TextView) footer_view.findViewById(R.id.order_infos);
		order_status_lay = (LinearLayout) footer_view
				.findViewById(R.id.order_status_lay);
		// Tapping the status row opens the full status history.
		order_status_lay.setOnClickListener(this);
		
		order_statu = (LinearLayout) footer_view.findViewById(R.id.order_statu);
		order_info = (LinearLayout) footer_view.findViewById(R.id.order_info);
		flow_info = (LinearLayout) footer_view.findViewById(R.id.flow_info);
		flow_info.setOnClickListener(this);
		
		lay_delivery= (LinearLayout) footer_view.findViewById(R.id.lay_delivery);
		lay_delivery_time= (LinearLayout) footer_view.findViewById(R.id.lay_delivery_time);
		
		line=footer_view.findViewById(R.id.line);
		confirm = (TextView) footer_view.findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		btn2 = (TableRow) footer_view.findViewById(R.id.btn2);

		passcount = (TextView) footer_view.findViewById(R.id.passcount);
		stepname = (TextView) footer_view.findViewById(R.id.stepname);
		passscore = (TextView) footer_view.findViewById(R.id.passscore);
		desctiption = (TextView) footer_view.findViewById(R.id.desctiption);
		havepasscount = (TextView) footer_view
				.findViewById(R.id.havepasscount);
		classtime = (TextView) footer_view.findViewById(R.id.classtime);
		passtime = (TextView) footer_view.findViewById(R.id.passtime);

		btn_drive01 = (TextView) footer_view.findViewById(R.id.btn_drive01);
		btn_drive01.setOnClickListener(this);
		btn_drive02 = (TextView) footer_view.findViewById(R.id.btn_drive02);
		btn_drive02.setOnClickListener(this);
		btn_drive03 = (TextView) footer_view.findViewById(R.id.btn_drive03);
		btn_drive03.setOnClickListener(this);
		btn_drive04 = (TextView) footer_view.findViewById(R.id.btn_drive04);
		btn_drive04.setOnClickListener(this);
		btn_drive05 = (TextView) footer_view.findViewById(R.id.btn_drive05);
		btn_drive05.setOnClickListener(this);
		btn_drive06 = (TextView) footer_view.findViewById(R.id.btn_drive06);
		btn_drive06.setOnClickListener(this);

		listview.addFooterView(footer_view);

		// The adapter starts empty. The goods list reaches it later through notifyDataSetChanged
		// in the detail callback.
		adapter = new OrderDeatilsAdapter(this);
		listview.setAdapter(adapter);

		// Kept in a field so that whichever callback finishes the loading chain can cancel it.
		dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading));
		 getOrderDetails(GetData.OrderDetail(orderid));
		 // Needs a logged-in bean, because the uid is read here for the debug log.
		 App.getInstance().Log.d( App.getInstance().getLoginBean().uid+","+orderid);
	}

	/**
	 * 获取订单详情
	 * 
	 */
	private void getOrderDetails(String url) {
		// Uses the app-wide Volley queue. Volley delivers both listeners on the main thread, so
		// they can change views directly.
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						App.getInstance().Log
								.d("返回订单详情为：" + response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							// When verification is false, the only thing that happens is that the
							// dialog closes. No message is shown.
							if (msgBean.verification) {
								listBeans = FastJsonUtils.getBeanList(
										msgBean.data, OrderDetailBean.class);
								// A null or empty list closes the dialog and leaves every field
								// blank.
								if (listBeans == null || listBeans.size() == 0) {
									dialog.cancel();
									return;
								}
								
								// Must be assigned before state() is called, because state() reads
								// ispayment from this field.
								orderDetailsBean = listBeans.get(0);
								
								String statusText = state(orderDetailsBean.statusid);
								statusText = "订单状态：" + statusText;
								// Picks the confirm label. Status 0, or status 1 with ispayment 1,
								// gets the payment label. Status 1 with ispayment 2 gets the
								// receipt label. Status 2 hides the button. Status 3 gets the
								// receipt label, and is visible except for ordertype 3. Any other
								// case, including status 1 with ispayment 0, hides it. Only the
								// last branch group sets it back to VISIBLE.
								if (orderDetailsBean.statusid == 0) {
									confirm.setText("确认支付");
								} else if (orderDetailsBean.statusid == 1
										&& orderDetailsBean.ispayment == 2) {
									confirm.setText("确认收货");
								}else if (orderDetailsBean.statusid == 1
										&& orderDetailsBean.ispayment == 1) {
									confirm.setText("确认付款");
								} else if (orderDetailsBean.statusid == 2) {
									confirm.setVisibility(View.GONE);
								} else if (orderDetailsBean.statusid == 2
										|| orderDetailsBean.statusid == 3) {
									confirm.setText("确认收货");
									if (orderDetailsBean.ordertype == 3) {
										confirm.setVisibility(View.GONE);
									} else {
										confirm.setVisibility(View.VISIBLE);
									}
								} else {
									confirm.setVisibility(View.GONE);
								}
								// 按钮显示

								switch (orderDetailsBean.ordertype) {
								case 1:
									switch (orderDetailsBean.statusid) {
									case 1:
									case 2:
										// A null paycode throws here. The catch at the end then
										// only closes the dialog, and the views below stay
										// unfilled.
										if (orderDetailsBean.paycode
												.equals("cod")) {
											btn_drive03.setVisibility(View.INVISIBLE);
											btn2.setVisibility(View.GONE);
											confirm.setVisibility(View.GONE);
										} else {
											btn_drive03.setVisibility(View.VISIBLE);
											btn2.setVisibility(View.GONE);
										}
										break;
									case 3:
										if (orderDetailsBean.paycode
												.equals("cod")) {
											btn_drive03.setVisibility(View.INVISIBLE);
											btn2.setVisibility(View.GONE);
											confirm.setVisibility(View.GONE);
										}
										break;
									case 4:
										if (orderDetailsBean.paycode
												.equals("cod")) {
											btn2.setVisibility(View.VISIBLE);
										} else {
											btn2.setVisibility(View.VISIBLE);
											btn_drive03.setVisibility(View.INVISIBLE);
										}
										break;
									default:
										break;
									}
									break;
								case 2:
									switch (orderDetailsBean.statusid) {
									case 1:
									case 2:
									case 3:
									case 4:
									case 5:
										btn2.setVisibility(View.VISIBLE);
										break;
									default:
										break;
									}
									break;
								case 3:
									order_address.setVisibility(View.GONE);
									break;
								default:
									break;
								}
								// Types 2 and 3 hide the delivery rows and their divider. Every
								// other type shows them again, which matters when the order is
								// reloaded.
								if(orderDetailsBean.ordertype==3||orderDetailsBean.ordertype==2){
									lay_delivery.setVisibility(View.GONE);
									lay_delivery_time.setVisibility(View.GONE);
									line.setVisibility(View.GONE);
								}else{
									lay_delivery.setVisibility(View.VISIBLE);
									lay_delivery_time.setVisibility(View.VISIBLE);
									line.setVisibility(View.VISIBLE);
								}

								// The five-character "订单状态：" prefix is left uncolored, so the span
								// covers only the status word. For example, with "已发货" the text is
								// 8 characters long and characters 5 to 8 are colored.
								SpannableString style = new SpannableString(
										statusText);
								style.setSpan(
										new ForegroundColorSpan(0xFFE00303), 5,
										statusText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置指定位置文字的颜色
								order_status.setText(style);
								order_id.setText("订单号："
										+ orderDetailsBean.orderid);
								order_money.setText("￥" + orderDetailsBean.price);
								// If there is exactly one goods line, its goodsNum is shown. If
								// there are none or several, the order-level number is shown.
								if (orderDetailsBean.goodsinfo.size() != 1)
									num.setText(orderDetailsBean.number + "件");
								else
									num.setText(orderDetailsBean.goodsinfo.get(
											0).goodsNum + "件");

								price.setText("￥" + orderDetailsBean.originprice);
								freight_price.setText("+￥"
										+ orderDetailsBean.freightprice);
								// The points value is parsed as a double and truncated. For
								// example, "12.8" is shown as "-12".
								integration_num.setText("-"
										+ (int) Double
												.parseDouble(orderDetailsBean.integral));
								coupon_money.setText("-￥"
										+ orderDetailsBean.paymentcouponsprice);
								cash_money.setText("-￥"
										+ orderDetailsBean.paymentprice);
								// Always shown with two decimals, so "15.5" becomes "￥15.50". A
								// non-numeric value throws into the catch.
								all_amount.setText("￥"
										+ String.format("%.2f",Double.parseDouble(orderDetailsBean.payableprice)));

								// Total points returned is the sum of each line's truncated
								// returnIntegral times its goodsNum. For example, lines ("3.9",
								// "2") and ("5", "1") give 3×2 + 5×1 = 11.
								int integra=0;
								for(int i=0;i<orderDetailsBean.goodsinfo.size();i++){
									int returnIntegral=(int) Double.parseDouble(orderDetailsBean.goodsinfo.get(i).returnIntegral);
									int goodsNum=Integer.parseInt(orderDetailsBean.goodsinfo.get(i).goodsNum);
									integra+=returnIntegral*goodsNum;
								}
								
								all_integration.setText(integra+"");
								
								// The "".equals check runs first, so a null name does not throw.
								// If the name is empty or null, the consignee row shows the mobile
								// number instead, and the phone and address views keep whatever
								// they showed before.
								if(!"".equals(orderDetailsBean.receivename) && orderDetailsBean.receivename!=null){
									order_consignee.setText("收货人："
											+ orderDetailsBean.receivename);
									order_phone
										.setText(orderDetailsBean.receivemobile);
									order_address.setText("地址："
										+ orderDetailsBean.receiveaddress);
								}else{
									order_consignee.setText("收货人："
											+ orderDetailsBean.receivemobile);
								}
								
								cash_deliver
										.setText(orderDetailsBean.payname);
								express_name
										.setText(orderDetailsBean.logisticscompany);

								delivery_time
										.setText("配送时间："
												+ orderDetailsBean.shipping);

								// An isinvoice of 0 hides the whole invoice block. Any other value
								// shows it.
								if (orderDetailsBean.isinvoice == 0)// 是否要开发票
									is_invoice.setVisibility(View.GONE);
								else
									is_invoice.setVisibility(View.VISIBLE);
								
								if (orderDetailsBean.invoiceType == 0) // 普通发票 0，增值税发票 其他
									invoice_info.setText("普通发票");
								else
									invoice_info.setText("增值税发票");
								order_Invoice.setText("发票抬头："
										+ orderDetailsBean.invoicehead);
								order_invoice_content.setText("发票内容："
										+ orderDetailsBean.invoicecontent);

								// These checks come after the ordertype switch and override it.
								// Type 2 always hides btn2 and shows the refund button once the
								// status is above 1. Type 3 hides both.
								if (orderDetailsBean.ordertype == 2) {
									btn2.setVisibility(View.GONE);
									if (orderDetailsBean.statusid > 1)
										btn_drive03.setVisibility(View.VISIBLE);
								}
								if(orderDetailsBean.ordertype == 3){
									btn2.setVisibility(View.GONE);
									btn_drive03.setVisibility(View.INVISIBLE);
								}

								// Chooses the follow-up request. Type 2 loads flow steps, which
								// needs the logged-in uid. Every other type loads the status
								// history. That second request's callbacks are what close the
								// dialog.
								if(orderDetailsBean.ordertype==2){
									order_statu.setVisibility(View.GONE);
									order_info.setVisibility(View.GONE);
									flow_info.setVisibility(View.VISIBLE);
									getOrderFlow(GetData.OrderFlow(App.getInstance().getLoginBean().uid,orderid));
								}else{
									order_statu.setVisibility(View.VISIBLE);
									order_info.setVisibility(View.VISIBLE);
									flow_info.setVisibility(View.GONE);
									getOrderStatus(GetData.OrderStatus(orderid));
								}
								
								
								// Hands the goods, the status and the order id to the adapter so
								// each row can show per-item actions.
								adapter.notifyDataSetChanged(
										orderDetailsBean.goodsinfo,
										orderDetailsBean.statusid, orderid);

								// This return skips the dialog cancel on purpose. The dialog stays
								// open until the chained request finishes.
								return;
							} else if (null != dialog && dialog.isShowing()) {
								dialog.cancel();
							}
						} catch (Exception e) {
							e.printStackTrace();
							dialog.cancel();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Closes the dialog and then shows a toast matched to the error kind,
						// checked in this order: timeout, server, network. Any error none of these
						// match is only logged.
						if (null != dialog && dialog.isShowing())
							dialog.cancel();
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
		queue.add(request);
	}
     //物流信息
	private void getOrderStatus(String url){
		// Fills the footer's latest-status line from the history reply.
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d("===>" + response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(response,MsgBean.class);
							if (msgBean.verification) {
								orderStatus = (ArrayList<OrderStatusBean>) 
								FastJsonUtils.getBeanList(msgBean.data,
										OrderStatusBean.class);
								// The last element is treated as the newest. An empty list throws
								// here, and the catch swallows it.
								order_time.setText(orderStatus.get(
										orderStatus.size() - 1).time);
								order_infos.setText(orderStatus.get(
										orderStatus.size() - 1).content);
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Runs whether parsing worked or not. This ends the loading that
						// getOrderDetails left open.
						if (null != dialog && dialog.isShowing()) dialog.cancel();
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != dialog && dialog.isShowing()) 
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
				}, true);
		queue.add(request);
	}

	/**
	 * 订单状态对应的文字
	 */
	String state(int statusid) {
		String state = "";
		switch (statusid) {
		case 0:
			state = "未付款";
			break;
		case 1:
			switch (orderDetailsBean.ispayment){
			case 0:
				state = "等待付款";
				break;
			case 1:
				state = "部分付款";
				break;
			case 2:
				state = "已付款";
				break;
				default:
					state = "等待发货";
					break;
			}
			break;
		case 2:
			state = "等待发货";
			break;
		case 3:
			state = "已发货";
			break;
		case 4:
			state = "已确认收货";
			break;
		case 5:
			state = "已完成";
			break;
		case -1:
			state = "用户取消";
			break;
		case -2:
			state = "管理员取消";
			break;
		case -3:
			state = "申请退款";
			break;
		case -4:
			state = "已退款";
			break;
		case -5:
			state = "申请退货中";
			break;
		case -6:
			state = "已退货";
			break;
		case -7:
			state = "商家取消";
			break;
		case -8:
			state = "申请换货中";
			break;
		case -9:
			state = "已换货";
			break;
		case -10:
			state = "申请报修";
			break;
		case -11:
			state = "已完成报修";
			break;
		case -12:
			state = "同意退货";
			break;
		case -13:
			state = "同意换货";
			break;
		case -14:
			state = "买家已退货";
			break;
		default:
			break;
		}

		return state;
	}

	@Override
	public void onClick(View v) {
		// Handles every click by view id. The back button, the status row, the flow row, confirm
		// and the six footer buttons all route here.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.order_status_lay:
			Intent mintent=new Intent();
			mintent.setClass(this, OrderStatusActivity.class);
			// This is null if the status history has not arrived yet or failed to parse.
			mintent.putExtra("orderStatus", orderStatus);
			startActivity(mintent);
			break;
		case R.id.flow_info:
			Intent fintent=new Intent();
			fintent.setClass(this, OrderFlowActivity.class);
			// The flow screen receives the id under the "ordersid" key.
			fintent.putExtra("ordersid", orderid);
			startActivity(fintent);
			break;
		case R.id.confirm: // 确认付款
			if (orderDetailsBean == null) // 订单详情还没有返回
				break;
			// Follows the same status rules as the label. Status 0, or status 1 with ispayment 0
			// or 1, requests payment for the order price. Status 1 with ispayment 2 confirms
			// receipt. Any other ispayment on status 1 does nothing. Every other status confirms
			// receipt.
			if (orderDetailsBean.statusid == 0) {
				// 确认支付
				getPayAddress(GetData.PayAddress(1, orderid,
						orderDetailsBean.price));
			} else if (orderDetailsBean.statusid == 1) {
				switch (orderDetailsBean.ispayment){
				case 0:
				case 1:
					// 确认支付
					getPayAddress(GetData.PayAddress(1, orderid,
							orderDetailsBean.price));
					break;
				case 2:
					// 确认收货
					OrderConfrim(GetData.orderConfirm(orderid));
					break;
				}
			}else {
				// 确认收货
				OrderConfrim(GetData.orderConfirm(orderid));
			}
			break;
		case R.id.btn_drive01: // 客服热线

			// serviceBean stays null until getServiceInfo succeeds. ACTION_CALL dials directly,
			// which needs the CALL_PHONE permission.
			if (serviceBean != null)
				startActivity(new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + serviceBean.servicetel)));
			else
				App.getInstance().Toast("获取客服电话号码失败");

			break;
		case R.id.btn_drive02: // 在线反馈
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.btn_drive03: // 申请退款
			Intent intent1 = new Intent(this, ActivityApply.class);
			intent1.putExtra("applyId", REFUND_GOODS);
			intent1.putExtra("orderId", orderid);
			// All four apply buttons share request code 100, so onActivityResult treats them the
			// same way.
			startActivityForResult(intent1, 100);
			break;
		case R.id.btn_drive04: // 退货
			Intent intent = new Intent(this, ActivityApply.class);
			intent.putExtra("applyId", RETURN_GOODS);
			intent.putExtra("orderId", orderid);
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_drive05: // 换货
			Intent intents = new Intent(this, ActivityApply.class);
			intents.putExtra("applyId", REPLACE_GOODS);
			intents.putExtra("orderId", orderid);
			startActivityForResult(intents, 100);
			break;
		case R.id.btn_drive06: // 申请报修
			Intent bintent = new Intent(this, ActivityApply.class);
			bintent.putExtra("applyId", GOODS_SERVICE);
			bintent.putExtra("orderId", orderid);
			startActivityForResult(bintent, 100);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the apply screen returns a "data" extra that is true. resultCode is
		// not checked. The new dialog replaces the one held in the field.
		if (requestCode == 100) {
			if (null != data) {
				if (data.getBooleanExtra("data", false)) {
					dialog = ProgressDialog.show(this, null,
							getResources().getString(R.string.loading));
					getOrderDetails(GetData.OrderDetail(orderid));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取确定支付的地址
	 */
	private void getPayAddress(String url) {
		// The dialog is opened before the request. Both listeners close it.
		dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading));
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d("===>" + response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								// data is a JSON array whose first object holds the payment
								// parameters. An empty array throws a JSONException, which the
								// catch swallows.
								JSONArray jsonArray = new JSONArray(
										msgBean.data);
								JSONObject jsonObject = jsonArray.getJSONObject(0);

								alipayBean = FastJsonUtils.getSingleBean(
										jsonObject.toString(), AlipayBean.class);

								// 生成发送给支付宝的订单信息
								String orderInfo = getNewOrderInfo();

								// 订单的RSA 签名由服务器做(mysign)，仅需对sign 做URL编码
								String sign = URLEncoder.encode(alipayBean.mysign, "UTF-8");

								// 完整的符合支付宝参数规范的订单信息
								String orderInfos = orderInfo + "&sign=\""
										+ sign + "\"&" + getSignType();
								// A final copy so the anonymous thread can capture the assembled
								// string.
								final String orderInfo2 = orderInfos;
								
								// pay runs on a worker thread, not on the main thread. Its
								// returned string is posted to mHandler with what set to RQF_PAY.
								Thread thread=new Thread() {
									public void run() {
										AliPay alipay = new AliPay(
												ActivityOrderDetails.this,
												mHandler);

										String result = alipay.pay(orderInfo2);

										Message msg = new Message();
										msg.what = RQF_PAY;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								thread.start();
								
								

							} else {
								// When verification fails, the server's error text is shown.
								App.getInstance().Toast(msgBean.error);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						// Runs as soon as the payment thread starts, not when the payment
						// finishes.
						if (dialog.isShowing() && dialog != null)
							dialog.cancel();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (dialog.isShowing() && dialog != null)
							dialog.cancel();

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
		queue.add(request);
	}

	// 创建订单信息
	private String getNewOrderInfo() {

		// Builds key="value" pairs joined by &, for example
		// partner="P"&seller_id="S"&...&it_b_pay="1m". Only notify_url is URL-encoded. If encoding
		// it fails, its value is left empty but the quotes remain.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(alipayBean.partner);
		sb.append("\"&seller_id=\"");
		sb.append(alipayBean.seller);
		sb.append("\"&out_trade_no=\"");
		sb.append(alipayBean.out_trade_no);// 网站订单系统中唯一订单编号
		sb.append("\"&subject=\"");
		sb.append(alipayBean.subject);// 商品名称
		sb.append("\"&body=\"");
		sb.append(alipayBean.body);// 商品描述
		sb.append("\"&total_fee=\"");
		sb.append(alipayBean.total_fee);// 支付总金额
		sb.append("\"&notify_url=\"");
		// 网址需要做URL编码
		try {
			sb.append(URLEncoder.encode(alipayBean.notify_url, "UTF-8"));// 异步通知地址
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The last four values are fixed. Each append closes the previous quote and opens the next
		// one, and the final append closes the last quote.
		sb.append("\"&service=\"mobile.securitypay.pay");// 服务接口名称
		sb.append("\"&_input_charset=\"UTF-8");// 参数编码字符集
		sb.append("\"&payment_type=\"1");// 支付类型
		sb.append("\"&it_b_pay=\"1m");// 未付款交易关闭时间
		sb.append("\"");// 结束

		// Same result as sb.toString().
		return new String(sb);
	}

	// 获取加密方式
	private String getSignType() {
		// Appended after the sign pair and tells the SDK that the server's signature is RSA.
		return "sign_type=\"" + "RSA" + "\"";
	}

	/**
	 * 支付宝支付服务接口，服务器返回的支付结果
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN: {
				App.getInstance().Toast(result.getResult());
				App.getInstance().Log.d(result.getResult());
			}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 确认收货
	 */
	private void OrderConfrim(String url) {

		// Receipt confirmation shows its own dialog, which replaces the field.
		dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading));
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								// total holds the outcome code: 1 is success, -2 is failure, 0
								// means the order was not found, and -1 means it was already
								// confirmed. Any other value shows nothing.
								switch (msgBean.total) {
								case -2:
									App.getInstance().Toast("失败");
									break;
								case 0:
									App.getInstance().Toast("订单不存在");
									break;
								case -1:
									App.getInstance().Toast("已确认");
									break;
								case 1:
									// On success the details reload. The return keeps the dialog
									// open so the reload's chain can close it.
									getOrderDetails(GetData
											.OrderDetail(orderid));
									return;
								default:
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (null != dialog && dialog.isShowing())
							dialog.cancel();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != dialog && dialog.isShowing())
							dialog.cancel();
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
		queue.add(request);
	}

	// 客服信息
	private void getServiceInfo() {
		// No dialog is shown here. On failure serviceBean stays null, and the hotline button then
		// shows its failure toast.
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, GetData
				.serviceInfo(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				App.getInstance().Log.d(response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response,
							MsgBean.class);
					if (msgBean.verification) {
						JSONArray jsonArray = new JSONArray(msgBean.data);
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						serviceBean = FastJsonUtils.getSingleBean(
								jsonObject.toString(), ServiceBean.class);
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
		queue.add(request);
	}
	
	/**
	 * Loads the approval steps for ordertype 2 orders and fills the footer through setView.
	 */
	private void getOrderFlow(String url) {

		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
							if (msgBean.verification) {
								orderBeans = FastJsonUtils.getBeanList(
										msgBean.data, OrderFlowBean.class);

								// An empty list shows a no-data toast instead of calling setView.
								// A null list throws, and the catch swallows it.
								if (orderBeans.isEmpty()) {
									App.getInstance().Toast(R.string.nodatas);
								} else {
									setView();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Closes the dialog that the detail request left open, whatever the parse
						// outcome was.
						if (null != dialog && dialog.isShowing()) dialog.cancel();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != dialog && dialog.isShowing())
							dialog.cancel();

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
		queue.add(request);
	}
	
	private void setView(){
		OrderFlowBean flowBean=new OrderFlowBean();
		
		// 取第一个未通过的步骤，全部通过时取第一个
		int cont=0;
		// For example, ispass values [1, 1, 0, 0] give index 2. If every step has passed, cont
		// stays 0. The caller has already ruled out an empty list.
		for(int i=0;i<orderBeans.size();i++){
			if(orderBeans.get(i).ispass==0){
				cont=i;
				break;
			}
		}
		flowBean=orderBeans.get(cont);
		
		setViewDatas(flowBean);
	}
	private void setViewDatas(OrderFlowBean flowBean){
		// One fixed step name is swapped for another before display. A null stepname would throw
		// here.
		if(flowBean.stepname.equals("待审核订单")){
			flowBean.stepname="提交订单";
		}
		// Turns the description's light markup into HTML: "[" and "]" wrap text in a colored font
		// tag, and newlines become <br>. For example, "a[b]\nc" becomes "a<font
		// ...>b</font><br>c".
		String datas=flowBean.desctiption.replace("[", "<font color=\"#00a5a5a5\">").replace("]", "</font>").replace("\n", "<br>");
		stepname.setText(flowBean.stepname);
		desctiption.setText(Html.fromHtml(datas));
	}
}
