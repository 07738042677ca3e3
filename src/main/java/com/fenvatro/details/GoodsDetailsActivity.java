/*
 * Shows one goods item loaded by id from the server and lets the user pick spec values, set a
 * quantity, collect it, share it, add it to the cart or buy it at once. onCreate builds the views
 * and requests the detail; the reply fills the shared fields, builds one radio row per spec group,
 * requests recommendations and, for an item in a timed activity, starts a one-second countdown.
 * The countdown runs on a Timer whose one-shot tasks post to two main-thread handlers, and those
 * handlers schedule the next tick. After the reply the first value of each spec group is clicked,
 * and every selection goes through DBManager into getSelectState, which finds the matching spec
 * combination and takes its stock and price. Each non-empty edit of the quantity box is clamped by
 * getGoodsInfo, and comments and share orders load in pages of ten on resume and on pull-up.
 * Recommendations fill a ViewPager whose later grid pages are built only when the user reaches
 * them.
 */
package com.fenvatro.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.CollectAdapter;
import com.fenvatro.adapter.FancyCoverFlowSampleAdapter;
import com.fenvatro.adapter.GoodsDetailAdapter;
import com.fenvatro.adapter.GridPagerAdapter;
import com.fenvatro.adapter.RecommendAdapter;
import com.fenvatro.adapter.ShareOrderAdapter;
import com.fenvatro.bean.CollectBean;
import com.fenvatro.bean.GoodsCommentBean;
import com.fenvatro.bean.GoodsDetailsBean;
import com.fenvatro.bean.GoodsDetailsBean.GoodsPropertyBean;
import com.fenvatro.bean.GoodsListBean;
import com.fenvatro.bean.GoodsShareBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.SelectBean;
import com.fenvatro.bean.ShopcarBean;
import com.fenvatro.data.DBManager;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.page5.ActivityShare;
import com.fenvatro.tools.DisplayUtil;
import com.fenvatro.view.FixRadioGroup;
import com.fenvatro.view.MGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GoodsDetailsActivity extends Activity implements OnClickListener {
	private CheckBox collect;
	private TextView share;
	/**
	 * goodsid comes from the launching intent and keys every request on this screen; buyType
	 * copies the loaded item's buytype so the order screen receives it.
	 */
	private int goodsid = 0, buyType;
	private WebView mWebView;
	private FancyCoverFlow fancyCoverFlow;
	/**
	 * screenWidth is 60% of the display width and is handed to the cover-flow adapter; collectid
	 * holds the collect record id found for this item just before a delete request.
	 */
	private int screenWidth, collectid;
	private EditText et_num;
	private ScrollView goods_details;
	private ListView comment, show;
	private LinearLayout goodsproperty;
	private ProgressDialog dialog;
	private RadioGroup group, ad_dot;
	private RadioButton rb2, rb3;
	/**
	 * The spec combination matched by getSelectState, or, for an item without spec groups, a fresh
	 * placeholder whose price is "0.0"; both buy paths read it.
	 */
	private GoodsPropertyBean goodsProperBean;
	/**
	 * pagesize sizes the collection-list request; pageSizes sizes the comment and share-order
	 * pages and also divides an adapter's item count to get the next page number.
	 */
	private int pagesize = 10;
	private int pageSizes = 10;
	private ImageView plus, minus;
	private ViewPager viewPager;
	/**
	 * Pager pages of recommendation grids; recommend rebuilds the list and the mHandler class
	 * appends later pages to it.
	 */
	private List<View> mListViews;
	/**
	 * Current spec selections as returned by DBManager.addLocation; in each SelectBean, _id is a
	 * spec group index and num the chosen value index within that group.
	 */
	private List<SelectBean> selectList = new ArrayList<SelectBean>();
	private List<GoodsCommentBean> goodsComments;
	private List<GoodsListBean> recommendGoods;
	private List<GoodsShareBean> goodsShares;
	private List<GoodsDetailsBean> goodsDetails;
	private GoodsDetailAdapter goodsAdapter;
	private ShareOrderAdapter shareOrderAdapter;
	private GridPagerAdapter vpAdapter;
	private List<CollectBean> listBeans;
	private CollectAdapter adapter;
	/**
	 * Strings recomputed on load, on selection and on quantity change: priceStr is the price label
	 * text, gprice the plain total with two decimals, fprice the cash-plus-points form, score the
	 * returned points for the quantity, pri the cash-plus-points part reused by fprice.
	 */
	private String priceStr, pri, score, prices, gprice, fprice, currentTime;
	private PullToRefreshListView mComentListView, mShowListView;
	/**
	 * These are static, so every instance of this activity shares them; pageSize is the number of
	 * recommendations per pager page, and recommend rewrites tolalnum and pageCount for the last
	 * list it loaded.
	 */
	public static int pageSize = 2;
	public static int pageCount = 0;
	public static int tolalnum = 0;
 

	private int width;
	// 声明GoodsDetailsBean对象
	private GoodsDetailsBean goodsDetail;
	/**
	 * Unit price parsed from groupprice when the detail loads; every total multiplies it by the
	 * quantity in the box.
	 */
	private double price = 0;
	/**
	 * One slot per spec group, holding as a string the sgaid of that group's chosen value;
	 * getSelectState compares it with each combination's sgaid list.
	 */
	private String[] pvsList;
	/**
	 * sgaids of every combination containing the value getSelectState is currently processing;
	 * values of other groups that are not in this list get greyed out.
	 */
	private List<Integer> sgaidList;
	// 记录收藏的商品id和收藏id
	private int[] goodid, collectids;
	/**
	 * A single Timer serves both countdown phases; beforeStart and onGoing create it when it is
	 * null and onDestroy cancels it.
	 */
	private Timer timer = null;
	private TimerTask task = null;
	/**
	 * Whole seconds until the activity starts and until it ends, taken from server time at load
	 * and lowered by one on each tick.
	 */
	private int secondsToStart = 0, secondsToEnd = 0;
	/**
	 * Available stock, never below 0: first the item's stock, then the matched combination's. The
	 * quantity clamp and both buy paths compare against it.
	 */
	private int stock = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_details);
		// The screen width sets the gallery width; for example a 1080 px wide display gives
		// screenWidth 648.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels / 3;
		screenWidth = (int) (dm.widthPixels * 0.6);
		// A missing goodsId extra gives -1, which is still sent in the detail request.
		goodsid = getIntent().getIntExtra("goodsId", -1);
		App.getInstance().Log.d("===>" + goodsid);
		// initView must run before the detail request, because the reply writes into the views it
		// looks up and into the adapters it creates.
		initView();
		getBussData(GetData.goodsDetail(goodsid));

	}

	@Override
	protected void onResume() {
		// Each resume returns to the first tab and reloads page 1 of comments and share orders;
		// checking rb1 fires the tab listener, which shows the detail scroll view and hides the
		// rest.
		super.onResume();
		group.check(R.id.rb1);
		getCommentList(GetData.commentList(goodsid, pageSizes, 1), 1);
		getOrderList(GetData.orderShare(goodsid, pageSizes, 1), 1);
	}

	/**
	 * Builds the recommendation grid for page arg1 + 1 on the looper it is given. viewPagerChange
	 * passes the main looper, so pages and adapter are only touched there. In expressions,
	 * mHandler names the countdown Handler field declared later; only new mHandler(...) reaches
	 * this class. Example: 5 items at 2 per page give pageCount 3, so arg1 1 builds page 2 and
	 * arg1 2 builds nothing.
	 */
	class mHandler extends Handler {
		public mHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int nextnum = msg.arg1;
			if (nextnum + 1 < pageCount) {
				MGridView gridView = new MGridView(GoodsDetailsActivity.this);
				RecommendAdapter grip = new RecommendAdapter(GoodsDetailsActivity.this, nextnum + 1, recommendGoods);
				gridView.setAdapter(grip);

				// 设置列数
				gridView.setNumColumns(2);

				// 设置间距
				gridView.setHorizontalSpacing(1);
				// 设置列宽和拉伸模式
				gridView.setColumnWidth(90);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				mListViews.add(gridView);
				// The page list is changed on the main thread; notifyDataSetChanged follows through
				// message 1.
				myHandler.sendEmptyMessage(1);
			}
		}

	}

	/**
	 * Main-thread handler whose only message, what 1, refreshes the pager adapter after a grid
	 * page was appended.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				vpAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	};
	/**
	 * 页面改变事件
	 */
	public class viewPagerChange implements OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * The dot whose id equals the page index is checked. When the user lands on the last page
		 * built so far and it is not the first, the next grid is built through mHandler on the
		 * main thread, where the adapter reads the pages; it then posts what 1 to myHandler for
		 * the adapter refresh.
		 */
		public void onPageSelected(int position) {
			ad_dot.check(position);
			if (mListViews.size() == position + 1) {
				if (position + 1 > 1) {
					mHandler mh = new mHandler(getMainLooper());
					Message ms = mh.obtainMessage();
					ms.arg1 = position;
					ms.sendToTarget();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DBManager.clear(GoodsDetailsActivity.this);
		// The activity countdown stops with the screen.
		if (timer != null) {
			timer.cancel();
		}
		// Dropping queued messages from both countdown handlers keeps a tick that was already
		// posted from calling beforeStart or onGoing again.
		mHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Handles back, share, the quantity buttons and the two buy buttons, all registered in
	 * initView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back:
			finish();
			break;
		// 分享
		case R.id.share:
			// Sends the item name and group price to the share screen; the share button only
			// becomes visible after a verified detail reply.
			Intent share = new Intent(GoodsDetailsActivity.this, ActivityShare.class);
			share.putExtra("type", ActivityShare.TYPE_GOODS);
			share.putExtra("name", goodsDetail.goodsname);
			share.putExtra("more", goodsDetail.groupprice);
			share.putExtra("mobile", "400-000-0000");
			startActivity(share);
			break;

		// 数量相加
		case R.id.plus:

			// Empty text reads as 0 through getScokNum. Below 1 the box resets to 1, otherwise it
			// grows by one (3 becomes 4); the text watcher then clamps the result to stock and
			// maxbought.
			if (Integer.parseInt(getScokNum(et_num.getText())) < 1) {
				et_num.setText("1");
			} else {
				et_num.setText(Integer.parseInt(getScokNum(et_num.getText())) + 1 + "");
			}
			break;
		// 数量相减
		case R.id.minus:
			// Minus lowers by one, so 1 becomes 0; the watcher's getGoodsInfo then raises anything
			// below 1 back to 1, or to minibuynum when that is set and stock covers it.
			if (Integer.parseInt(getScokNum(et_num.getText())) < 1) {
				et_num.setText("1");
			} else {
				et_num.setText(Integer.parseInt(getScokNum(et_num.getText())) - 1 + "");
			}
			break;
		// 加入购物车
		case R.id. add_shoppingCar:
			 
			// Cart path checks, in order: item loaded, user logged in, every spec group chosen,
			// then 1 ≤ quantity ≤ stock. Each failed check shows a toast (or opens login) and
			// stops.
			if (goodsDetail == null) {
				Toast.makeText(GoodsDetailsActivity.this.getApplication(), "暂无商户信息", Toast.LENGTH_SHORT).show();
				break;
			}
			if (App.getInstance().getLoginBean() == null) {
				startActivity(new Intent(GoodsDetailsActivity.this, ActivityLogin.class));
				break;
			} else {
				if (goodsDetail.goodspropertyitem != null && goodsDetail.goodspropertyitem.size() > 0) {
					if (selectList.size() == 0) {
						Toast.makeText(GoodsDetailsActivity.this.getApplication(), "请选择商品规格", Toast.LENGTH_SHORT).show();
						break;
					} else {
						// Each spec group index i must appear as some selection's _id; the first
						// group without one is named in the toast and the click returns.
						for (int i = 0; i < goodsDetail.goodspropertyitem.size(); i++) {
							boolean isExt = false;
							for (int j = 0; j < selectList.size(); j++) {
								if (selectList.get(j)._id == i) {
									isExt = true;
									break;
								}
							}
							if (isExt == false) {
								Toast.makeText(GoodsDetailsActivity.this.getApplication(),
										"请选择商品：" + goodsDetail.goodspropertyitem.get(i).name, Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
				} else {
					// An item without spec groups gets a placeholder bean, so the later reads of
					// goodsProperBean have an object.
					goodsProperBean = new GoodsPropertyBean();
					goodsProperBean.price = "0.0";
				}
				if (Integer.parseInt(getScokNum(et_num.getText())) < 1) {
					Toast.makeText(GoodsDetailsActivity.this.getApplication(), "请选择商品数量", Toast.LENGTH_SHORT).show();
					break;
				} else {
					if (Integer.parseInt(getScokNum(et_num.getText())) > stock) {
						Toast.makeText(GoodsDetailsActivity.this.getApplication(), "库存不足", Toast.LENGTH_SHORT).show();
						break;
					} else {
						// A combination's sgaids such as "12-15" becomes the cart key
						// goodsid_12_15 and the id list 12,15; with goodsid 7 that is "7_12_15"
						// and "12,15". Without sgaids the key is the bare goodsid and the list is
						// empty.
						if (!TextUtils.isEmpty(goodsProperBean.sgaids))
							addShopCar(GetData.setcartlist(goodsid, Integer.parseInt(getScokNum(et_num.getText())), goodsid + "_" + goodsProperBean.sgaids.replaceAll("-", "_"), goodsProperBean.sgaids.replaceAll("-", 
									",")));
						else
							addShopCar(GetData.setcartlist(goodsid, Integer.parseInt(getScokNum(et_num.getText())), goodsid + "", ""));
					}
				}
			}
			break;
		// 立即购买
		case R.id.bugNow:
			// Buy now runs the same checks as the cart path, except that login is checked last,
			// after the order bean is built.
			if (goodsDetail == null) {
				Toast.makeText(GoodsDetailsActivity.this.getApplication(), "暂无商户信息", Toast.LENGTH_SHORT).show();
				break;
			}

			if (goodsDetail.goodspropertyitem != null && goodsDetail.goodspropertyitem.size() > 0) {
				if (selectList.size() == 0) {
					Toast.makeText(GoodsDetailsActivity.this.getApplication(), "请选择商品规格", Toast.LENGTH_SHORT).show();
					break;
				} else {
					for (int i = 0; i < goodsDetail.goodspropertyitem.size(); i++) {
						boolean isExt = false;
						for (int j = 0; j < selectList.size(); j++) {
							if (selectList.get(j)._id == i) {
								isExt = true;
								break;
							}
						}
						if (isExt == false) {
							Toast.makeText(GoodsDetailsActivity.this.getApplication(), "请选择商品：" + goodsDetail.goodspropertyitem.get(i).name, Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
			} else {
				goodsProperBean = new GoodsPropertyBean();
				goodsProperBean.price = "0.0";
			}
			if (Integer.parseInt(getScokNum(et_num.getText())) < 1) {
				Toast.makeText(GoodsDetailsActivity.this.getApplication(), "请选择商品数量", Toast.LENGTH_SHORT).show();
				break;
			} else {
				if (Integer.parseInt(getScokNum(et_num.getText())) > stock) {
					Toast.makeText(GoodsDetailsActivity.this.getApplication(), "库存不足", Toast.LENGTH_SHORT).show();
					break;
				} else {

					// Wraps the item in a single ShopcarBean holding one GoodsBean; the order
					// screen receives the list as a Serializable extra under goodsjson.
					ShopcarBean shopCar = new ShopcarBean();

					shopCar.busName = "";

					shopCar.mshopid = goodsDetail.mshopid;

					List<ShopcarBean.GoodsBean> goodsBeans = new ArrayList<ShopcarBean.GoodsBean>();

					ShopcarBean.GoodsBean goodsBean = new ShopcarBean.GoodsBean();

					goodsBean.goodsItem = goodsDetail.goodsitem;

					goodsBean.goodsid = goodsid;

					goodsBean.goodsname = goodsDetail.goodsname;

					goodsBean.goodsnum = Integer.parseInt(getScokNum(et_num.getText()));

					goodsBean.groupprice = goodsDetail.groupprice;

					goodsBean.imgurl = goodsDetail.imgurl;

					goodsBean.isfreedelivery = goodsDetail.isfreedelivery;

					goodsBean.minibuynum = goodsDetail.minibuynum;

					goodsBean.returnintegral = goodsDetail.returnintegral;

					goodsBean.stocks = goodsDetail.stock;

					goodsBean.waxbought = goodsDetail.maxbought;

					goodsBean.weight = goodsDetail.weight;

					goodsBean.weightunit = goodsDetail.weightUnit;

					goodsBean.buytype = goodsDetail.buytype;

					goodsBean.maxintegral = Double.parseDouble(goodsDetail.maxintegral);

					// Spec-specific fields come from the matched combination, or from the no-spec
					// placeholder, whose price is "0.0".
					goodsBean.sgaids = goodsProperBean.sgaids;

					goodsBean.price = goodsProperBean.price;

					goodsBean.stock = goodsProperBean.stock;

					goodsBean.value = goodsProperBean.value;

					goodsBean.sku = goodsProperBean.sku;

					// A missing, empty or "0.0" deduction is stored as 0.0, so the order gets a
					// number string either way.
					Double dikou = Double.valueOf(0);

					if (goodsDetail.dikoufeiyong != null && !goodsDetail.dikoufeiyong.equals("") && !goodsDetail.dikoufeiyong.equals("0.0")) {

						dikou = Double.parseDouble(goodsDetail.dikoufeiyong);

					}

					goodsBean.dikoufeiyong = dikou + "";

					goodsBean.integrl = goodsDetail.integral;

					goodsBeans.add(goodsBean);

					shopCar.goods = goodsBeans;

					ArrayList<ShopcarBean> carts = new ArrayList<ShopcarBean>();

					carts.add(shopCar);

					if (App.getInstance().getLoginBean() == null) {
						startActivity(new Intent(GoodsDetailsActivity.this, ActivityLogin.class));
					} else {
						Intent intent = new Intent(GoodsDetailsActivity.this, ActivityOrderSubmit.class);
						// goodstype is parsed to int; score, gprice and fprice carry what
						// getGoodsInfo or getSelectState last computed for the current quantity.
						intent.putExtra("goodsType", Integer.parseInt(goodsDetail.goodstype));
						intent.putExtra("currentTime", goodsDetail.servertime);
						intent.putExtra("score", score);
						intent.putExtra("price", gprice);
						intent.putExtra("fprice", fprice);
						intent.putExtra("buyType", buyType);
						intent.putExtra("goodsjson", carts);
						intent.putExtra("goodsid", goodsid);
						startActivity(intent);
					}
				}
			}

			break;
		}

	}

	@SuppressWarnings("deprecation")
	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.goods_detail);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		// 商品评论、晒单
		rb3 = (RadioButton) findViewById(R.id.rb3);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		// Tab labels start with a count of 0 until the comment and share-order replies supply
		// msgBean.total.
		rb2.setText(getString(R.string.goods_rating) + "(" + 0 + ")");
		rb3.setText(getString(R.string.single_sun) + "(" + 0 + ")");
		// 分享
		share = (TextView) findViewById(R.id.share);
		share.setOnClickListener(this);
		// 收藏
		collect = (CheckBox) findViewById(R.id.collect);
		collect.setVisibility(View.VISIBLE);
		// Every state change of the box lands here, including setChecked from the detail reply.
		// When logged out, it opens the login screen and unchecks the box.
		collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (App.getInstance().getLoginBean() == null) {
					startActivity(new Intent(GoodsDetailsActivity.this, ActivityLogin.class));
					collect.setChecked(false);
					return;
				} else {
					// Unchecking an item collected on the server looks up its collect id through
					// the goodid/collectids arrays filled by getCollectList and deletes that
					// record; any other change, checking included, sends an add and then refreshes
					// those arrays.
					if (!isChecked && goodsDetail.iscollect != 0) {
						if (goodsDetail.iscollect == 1)
							for (int m = 0; m < goodid.length; m++) {
								if (goodsid == goodid[m]) {
									collectid = collectids[m];
									deleteCollectData(GetData.deleteCollect(App.getInstance().getLoginBean().uid, collectid + ""));
								}
							}
					} else {
						addCollectData(GetData.addCollect(App.getInstance().getLoginBean().uid, goodsid));
						getCollectList(GetData.CollectList(App.getInstance().getLoginBean().uid, pagesize, 1));
					}

				}

			}
		});

		findViewById(R.id.bugNow).setOnClickListener(this);
		// 商品详情
		mWebView = (WebView) findViewById(R.id.web);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setInitialScale(50);
		mWebView.getSettings().setUseWideViewPort(true);

		// 图片画廊
		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(0.0f);
		fancyCoverFlow.setUnselectedScale(0.5f);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(0.2f);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);

		// 数量
		et_num = (EditText) findViewById(R.id.num);
		goods_details = (ScrollView) findViewById(R.id.goods_details);

		goodsproperty = (LinearLayout) findViewById(R.id.goodsproperty);
		// 评论
		mComentListView = (PullToRefreshListView) findViewById(R.id.comment);
		// Both lists only page upward from the end; their pull-down callbacks are empty.
		mComentListView.setMode(Mode.PULL_FROM_END);
		mComentListView.setOnRefreshListener(new comentpullToRefresh());
		comment = mComentListView.getRefreshableView();
		goodsAdapter = new GoodsDetailAdapter(this);
		comment.setAdapter(goodsAdapter);

		// 晒单
		mShowListView = (PullToRefreshListView) findViewById(R.id.show);
		mShowListView.setMode(Mode.PULL_FROM_END);
		mShowListView.setOnRefreshListener(new showpullToRefresh());
		show = mShowListView.getRefreshableView();
		shareOrderAdapter = new ShareOrderAdapter(this);
		show.setAdapter(shareOrderAdapter);
		show.setOnItemClickListener(onItemClick);
		plus = (ImageView) findViewById(R.id.plus);
		plus.setOnClickListener(this);
		minus = (ImageView) findViewById(R.id.minus);
		minus.setOnClickListener(this);
		// 商品、评论、晒单
		group = (RadioGroup) findViewById(R.id.radiogroup);
		// Each tab shows exactly one of the detail scroll view, the comment list, the share list
		// and the web view.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					goods_details.setVisibility(View.VISIBLE);
					mComentListView.setVisibility(View.GONE);
					mShowListView.setVisibility(View.GONE);
					mWebView.setVisibility(View.GONE);
					break;
				case R.id.rb2:
					goods_details.setVisibility(View.GONE);
					mComentListView.setVisibility(View.VISIBLE);
					mShowListView.setVisibility(View.GONE);
					mWebView.setVisibility(View.GONE);
					// The loading dialog appears only while the list's first request has no answer
					// (a reply or an error, which both set the list); the answer cancels it.
					if (goodsComments == null) {
						dialog = ProgressDialog.show(GoodsDetailsActivity.this, null, getResources().getString(R.string.loading));
					}
					break;
				case R.id.rb3:
					goods_details.setVisibility(View.GONE);
					mComentListView.setVisibility(View.GONE);
					mShowListView.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
					if (goodsShares == null) {
						dialog = ProgressDialog.show(GoodsDetailsActivity.this, null, getResources().getString(R.string.loading));
					}
					break;
				case R.id.rb4:
					mWebView.setVisibility(View.VISIBLE);
					goods_details.setVisibility(View.GONE);
					mComentListView.setVisibility(View.GONE);
					mShowListView.setVisibility(View.GONE);
					break;

				}

			}
		});
		viewPager = (ViewPager) findViewById(R.id.ad_pager);
		ad_dot = (RadioGroup) findViewById(R.id.ad_dot);

		((Button) findViewById(R.id. add_shoppingCar)).setOnClickListener(this);
		((Button) findViewById(R.id.bugNow)).setOnClickListener(this);

	}

	/**
	 * 添加收藏
	 */
	private void addCollectData(String JSONDataUrl) {
		// On a verified reply, marks the item collected and toasts, but only if it was not already
		// marked; after setChecked from the detail load it is already 1, so no toast appears.
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d(response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if (msgBean.verification) {
						if (goodsDetail.iscollect == 0) {
							App.getInstance().Toast("收藏成功");
							goodsDetail.iscollect = 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The shared dialog field is cancelled here, so any loading dialog still showing,
				// whichever request opened it, closes when this reply arrives.
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				// Failures map to a toast by kind, tested in order: timeout, server, then network;
				// anything else is only logged. The other requests here follow the same chain.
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

		requestQueue.add(request);
	}

	/**
	 * 删除收藏
	 */
	private void deleteCollectData(String JSONDataUrl) {
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d(response);
				try {
					// A verified reply clears iscollect, so checking the box again sends an add.
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if (msgBean.verification) {
						App.getInstance().Toast("取消收藏成功");
						goodsDetail.iscollect = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null && dialog.isShowing()) {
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

		requestQueue.add(request);
	}

	/**
	 * 获取收藏列表
	 */
	private void getCollectList(String url) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d(response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if (msgBean.verification) {
						// Rebuilds goodid and collectids as parallel arrays: entry i of each comes
						// from the i-th CollectBean, so the uncheck path maps a goods id to its
						// collect id by shared index. Only page 1 of pagesize entries is
						// requested.
						listBeans = FastJsonUtils.getBeanList(msgBean.data, CollectBean.class);
						goodid = new int[listBeans.size()];
						collectids = new int[listBeans.size()];
						for (int i = 0; i < listBeans.size(); i++) {
							goodid[i] = listBeans.get(i).goodsid;
							collectids[i] = listBeans.get(i).collectid;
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

	/**
	 * 获取推荐列表列表
	 */
	private void getAdvData(String JSONDataUrl) {
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d(response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if (msgBean.verification) {
						// The list is kept in recommendGoods because the mHandler class builds
						// later pager pages from it.
						recommendGoods = FastJsonUtils.getBeanList(msgBean.data, GoodsListBean.class);
						recommend(recommendGoods);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null && dialog.isShowing()) {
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

		requestQueue.add(request);
	}

	/**
	 * 网络请求
	 */
	@SuppressLint("UseValueOf")
	private void getBussData(String JSONDataUrl) {
		// The dialog goes into the shared field, so a reply to another request that arrives first
		// may close it.
		dialog = ProgressDialog.show(GoodsDetailsActivity.this, null, getResources().getString(R.string.loading));
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d("车厘子" + response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if (msgBean.verification) {
						goodsDetails = FastJsonUtils.getBeanList(msgBean.data, GoodsDetailsBean.class);
						if (goodsDetails != null || goodsDetails.size() != 0) {
							// Only the first bean is used. The collect box set next fires its
							// change listener when the item is collected; that sends an add and
							// fetches the collection list, which fills the arrays the uncheck path
							// needs.
							goodsDetail = goodsDetails.get(0);
							// 收藏
							collect.setChecked(goodsDetail.iscollect == 1 );

							// Only goodstype 1 offers the add-to-cart button.
							if (Integer.parseInt(goodsDetail.goodstype) == 1) {
								((Button) findViewById(R.id. add_shoppingCar)).setVisibility(View.VISIBLE);
							} else {
								((Button) findViewById(R.id. add_shoppingCar)).setVisibility(View.GONE);
							}
							// 商品规格
							pvsList = new String[goodsDetail.goodspropertyitem.size()];
							for (int i = 0; i < goodsDetail.goodspropertyitem.size(); i++) {
								LinearLayout TempLL = new LinearLayout(GoodsDetailsActivity.this);
								TempLL.setGravity(Gravity.CENTER_VERTICAL);
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
								TempLL.setLayoutParams(layoutParams);
								TextView TempTV = new TextView(GoodsDetailsActivity.this);
								TempTV.setTextSize(DisplayUtil.sp2px(GoodsDetailsActivity.this, 14));
								TempTV.setTextColor(getResources().getColor(R.color.user_list_text));
								TempTV.setText(goodsDetail.goodspropertyitem.get(i).name + "：");
								TempTV.setGravity(Gravity.CENTER_VERTICAL);
								FixRadioGroup TempRG = new FixRadioGroup(GoodsDetailsActivity.this);
								TempRG.setTag("TempRG" + i);
								TempRG.setOrientation(RadioGroup.HORIZONTAL);
								for (int j = 0; j < goodsDetail.goodspropertyitem.get(i).pvs.size(); j++) {
									RadioButton TempRB = new RadioButton(GoodsDetailsActivity.this);
									TempRB.setGravity(Gravity.CENTER);
									TempRB.setTag(i + "-" + j);
									TempRB.setId(j);
									TempRB.setTextSize(DisplayUtil.sp2px(GoodsDetailsActivity.this, 14));
									TempRB.setTextColor(getResources().getColor(R.color.user_list_text));
									TempRB.setBackgroundResource(R.drawable.shangpin_btn);
									TempRB.setButtonDrawable(new ColorDrawable());
									TempRB.setText(goodsDetail.goodspropertyitem.get(i).pvs.get(j).name);
									TempRG.addView(TempRB);
								}

								// On a check, getSelectButton records the selection; then every
								// background is reset, the checked one highlighted, and its tag
								// and button passed to DBManager.isExistTag.
								TempRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(RadioGroup group, int checkedId) {
										getSelectButton(group.getChildAt(checkedId).getTag().toString());
										for (int i = 0; i < group.getChildCount(); i++) {
											group.getChildAt(i).setBackgroundResource(R.drawable.shangpin_btn);
										}
										group.getChildAt(checkedId).setBackgroundResource(R.drawable.shangpin_btn_h);
										DBManager.isExistTag(GoodsDetailsActivity.this, group.getChildAt(checkedId).getTag().toString(), (RadioButton) group.getChildAt(checkedId));
										
									}
								});

								TempLL.addView(TempTV);
								TempLL.addView(TempRG);

								goodsproperty.addView(TempLL);
								
							}

							// 执行获取推荐列表
							getAdvData(GetData.goodsList(App.getInstance().getCity().cityid, 0, "", Integer.parseInt(goodsDetail.classid1), 0, 0, 0, App.getInstance().geoLat, App.getInstance().geoLng, "", 10, 1, goodsid));

                            
							// isdownactivity 1 marks an item in a timed activity. servertime,
							// begintime and endtime must then parse as yyyy-MM-dd HH:mm:ss; a
							// parse failure jumps to the catch below and skips the rest of this
							// setup.
							if (Integer.parseInt(goodsDetail.isdownactivity) == 1) {
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date servetime = df.parse(goodsDetail.servertime);
								Date begintime = df.parse(goodsDetail.begintime);
								Date endtime = df.parse(goodsDetail.endtime);
								// Both differences are in milliseconds; dividing by 1000 truncates
								// toward zero, so a begin time 500 ms in the past gives
								// secondsToStart 0.
								long dif = endtime.getTime() - servetime.getTime();
								long diff = begintime.getTime() - servetime.getTime();
								// secondsToStart holds seconds until the activity begins and secondsToEnd holds seconds
								// until it ends, both measured from server time rather than device
								// time. Example: begin 10:00:00, server 09:59:00 gives secondsToStart = 60.
								secondsToStart = new Long(diff / 1000).intValue();
								secondsToEnd = new Long(dif / 1000).intValue();
								// A negative secondsToEnd means the end time has passed, so buying is
								// blocked. Otherwise a positive secondsToStart means the activity has not
								// started, and both secondsToStart < 0 with secondsToEnd > 0 means it is running. When secondsToStart
								// is exactly 0, neither countdown starts.
								if (secondsToEnd < 0) {
									((TextView) findViewById(R.id.time)).setText("活动已结束");
									Drawable drawable = getResources().getDrawable(R.drawable.buy_btn);
									((TextView) findViewById(R.id.bugNow)).setBackgroundDrawable(drawable);
									((TextView) findViewById(R.id.bugNow)).setText("已结束");
									findViewById(R.id.bugNow).setClickable(false);
									findViewById(R.id. add_shoppingCar).setVisibility(View.GONE);
								} else {
									// 表示活动尚未开始
									if (secondsToStart > 0) {
										Drawable drawable = getResources().getDrawable(R.drawable.buy_btn);
										((TextView) findViewById(R.id.bugNow)).setBackgroundDrawable(drawable);
										((TextView) findViewById(R.id.bugNow)).setText("未开始");
										findViewById(R.id.bugNow).setClickable(false);
										findViewById(R.id. add_shoppingCar).setVisibility(View.GONE);
										plus.setClickable(false);
										beforeStart();
									} else if (secondsToStart < 0 && secondsToEnd > 0) {
										((TextView) findViewById(R.id.bugNow)).setText("立即购买");
										onGoing();
									}
								}
								// activitytype 1 is a group buy and shows the group size
								// buyOnceAmout; 2 is a flash sale and 0 no activity type, and both
								// hide it.
								if (Integer.parseInt(goodsDetail.activitytype) == 1) {// 团购
																						// 显示成团量

									((TextView) findViewById(R.id.spike)).setText("团购");
									((TextView) findViewById(R.id.groupnum)).setText("成团量：" + goodsDetail.buyOnceAmout);
								} else if (Integer.parseInt(goodsDetail.activitytype) == 2) {// 秒杀
																								// 不显示成团量
									((TextView) findViewById(R.id.spike)).setText("秒杀");
									((TextView) findViewById(R.id.groupnum)).setVisibility(View.GONE);
								} else if (Integer.parseInt(goodsDetail.activitytype) == 0) {
									((TextView) findViewById(R.id.groupnum)).setVisibility(View.GONE);

								}

							} else {
								// 不显示秒杀、团购信息
								((TextView) findViewById(R.id.spike)).setVisibility(View.GONE);
								((TextView) findViewById(R.id.time)).setVisibility(View.GONE);
								((TextView) findViewById(R.id.groupnum)).setVisibility(View.GONE);
								((TextView) findViewById(R.id.bugNow)).setText("立即购买");
							}

							((TextView) findViewById(R.id.name)).setText("商品名称：" + goodsDetail.goodsname);
							((TextView) findViewById(R.id.intro)).setText("商品介绍：" + goodsDetail.intro);
							// The points-exchange note shows only for buytype 2 or 3, and it hides
							// again when maxintegral truncates to 0, for example "0.5".
							if (goodsDetail.buytype == 2 || goodsDetail.buytype == 3) {
								((TextView) findViewById(R.id.integral_intro)).setVisibility(View.VISIBLE);
							} else {
								((TextView) findViewById(R.id.integral_intro)).setVisibility(View.GONE);
							}
							if ((int) Float.parseFloat(goodsDetail.maxintegral) == 0) {
								((TextView) findViewById(R.id.integral_intro)).setVisibility(View.GONE);
							}
							((TextView) findViewById(R.id.integral_intro)).setText("积分兑换，" + goodsDetail.maxintegral + "上限");
							priceStr = "";
							// Negative stock is shown and used as 0; "-3" gives 0.
							stock = Integer.parseInt(goodsDetail.stock) < 0 ? 0 : Integer.parseInt(goodsDetail.stock);

							// The label is plain when there is no deduction, otherwise the full
							// price followed by the cash-plus-points split; price 99, dikoufeiyong
							// 10 and integral 50 give "99.00(￥89.00+50积分)".
							price = Double.parseDouble(goodsDetail.groupprice);
							// 积分兑换费用
							double dikou = 0;
							if (goodsDetail.dikoufeiyong != null && !goodsDetail.dikoufeiyong.equals("") && !goodsDetail.dikoufeiyong.equals("0.0")) {
								dikou = Double.parseDouble(goodsDetail.dikoufeiyong);
								// 金额+积分
								if (dikou == 0 || dikou == 0) {
									prices = String.format("%.2f", price);
								} else {
									prices = String.format("%.2f", price) + "(￥" + String.format("%.2f", price - dikou) + "+" + goodsDetail.integral + "积分)";
								}
							} else {
								prices = String.format("%.2f", price);
							}
							priceStr = "商品价格：￥" + prices;
							// gprice and fprice are what the order screen receives; with no
							// deduction fprice still reads as the full price plus the integral
							// points.
							gprice = String.format("%.2f", price);
							// 金额+积分
							fprice = "￥" + String.format("%.2f", price - dikou) + "+" + goodsDetail.integral + "积分";
							buyType = goodsDetail.buytype;
							// Zero stock shows the no-stock label; inside a timed activity it also
							// turns buy into a disabled sold-out button and hides add-to-cart.
							String goods_stock = stock == 0 ? "无库存" : stock + "";
							((TextView) findViewById(R.id.stock)).setText("剩余库存：" + goods_stock);
							if (goods_stock == "无库存" && Integer.parseInt(goodsDetail.isdownactivity) == 1) {
								Drawable drawable = getResources().getDrawable(R.drawable.buy_btn);
								((TextView) findViewById(R.id.bugNow)).setBackgroundDrawable(drawable);
								((TextView) findViewById(R.id.bugNow)).setText("卖光了");
								((TextView) findViewById(R.id. add_shoppingCar)).setVisibility(View.GONE);
								findViewById(R.id.bugNow).setClickable(false);
							} else if (goods_stock == "无库存" && Integer.parseInt(goodsDetail.isdownactivity) == 0) {
								((TextView) findViewById(R.id.bugNow)).setText("立即购买");
							}
							// The red span starts at index 5, just past the five-character label
							// prefix, so only the amount is coloured; the points label below uses
							// the same offset.
							SpannableString ss = new SpannableString(priceStr);
							ss.setSpan(new ForegroundColorSpan(0xffe00303), 5, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							((TextView) findViewById(R.id.price)).setText(ss);
							String scoreStr = "赠送积分：" + String.format("%.0f", Double.parseDouble(goodsDetail.returnintegral));
							score = String.format("%.0f", Double.parseDouble(goodsDetail.returnintegral));
							SpannableString sc = new SpannableString(scoreStr);
							sc.setSpan(new ForegroundColorSpan(0xffe00303), 5, scoreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							((TextView) findViewById(R.id.yi)).setText(sc);
							// 商品轮播图
							String[] imgUrl = null;
							// imgurl holds comma-separated image URLs for the cover flow.
							if (goodsDetail.imgurl != null) {
								imgUrl = goodsDetail.imgurl.split(",");
							}
							 
							if (imgUrl != null && imgUrl.length > 0)
								fancyCoverFlow.setAdapter(new FancyCoverFlowSampleAdapter(imgUrl, screenWidth));
							// 加载商品详情
							mWebView.loadDataWithBaseURL(null, goodsDetail.description, "text/html", "utf-8", null);
							// 当前默认商品购买数量
							et_num.setText("1");
							// The default quantity of 1 is set before the watcher below is
							// attached, so getGoodsInfo does not clamp it.
							et_num.setSelection(et_num.getText().length());
							// 监听购买数量文本框
							et_num.addTextChangedListener(new TextWatcher() {
								@Override
								public void onTextChanged(CharSequence s, int start, int before, int count) {

								}

								@Override
								public void beforeTextChanged(CharSequence s, int start, int count, int after) {
									// Keeps the cursor at the end while the text changes.
									et_num.setSelection(et_num.getText().length());
								}

								@Override
								public void afterTextChanged(Editable s) {
									// Empty text is ignored. Otherwise the watcher detaches itself
									// while getGoodsInfo may rewrite the box, so that rewrite does
									// not re-enter it, and then reattaches. The plus and minus
									// states follow the typed value: at or above stock plus turns
									// off, at or below 0 minus turns off.
									final String _num = s.toString().trim();
									if (_num.length() > 0) {
										et_num.removeTextChangedListener(this);
										getGoodsInfo(_num);
										et_num.requestFocus();
										et_num.addTextChangedListener(this);
										et_num.setSelection(et_num.getText().length());
										int num = Integer.parseInt(_num);
										if (num >= stock) {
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
								}
							});
						}

						// The share button appears only after a verified reply.
						share.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs even when parsing failed: clicks the first value of every spec group, so
				// the group listeners and getSelectState pick a default combination. Child 1 of
				// each row is the FixRadioGroup added after its label.
				for (int i = 0; i < goodsproperty.getChildCount(); i++) {
					LinearLayout layout = (LinearLayout) goodsproperty.getChildAt(i);
					FixRadioGroup group = (FixRadioGroup) layout.getChildAt(1);
					if (group.getChildCount() > 0)
						group.getChildAt(0).performClick();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null && dialog.isShowing()) {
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

		requestQueue.add(request);
	}

	/**
	 * 活动未开始时
	 */
	public void beforeStart() {
		// The task runs once, one second later, on the screen's one timer. The handler it posts
		// to calls beforeStart again, which yields a one-second tick that decrements secondsToStart (and secondsToEnd,
		// counted on once the activity runs) each time.
		if (timer == null) timer = new Timer();
		// The task runs on the Timer's own thread, so the text goes to the main-thread mHandler
		// field for display. Both counters drop each tick so secondsToEnd is right at the phase
		// switch: start in 60 s and end in 3660 s leave 0 and 3600 after 60 ticks.
		task = new TimerTask() {
			public void run() {
				secondsToStart--;
				secondsToEnd--;
				String show = timeDifToString(secondsToStart);
				mHandler.obtainMessage(0, show).sendToTarget();
			}

			// Splits whole seconds into days, hours, minutes and seconds; 90061 gives 1 day, 1
			// hour, 1 minute, 1 second.
			private String timeDifToString(long dif_s) {
				long time_day = 24 * 60 * 60;// 天
				long time_hour = 60 * 60;// 小时
				long time_minute = 60;// 分钟
				long day = dif_s / time_day;
				String time_day_s = day + "天";
				long hour = (dif_s - day * time_day) / time_hour;
				String time_hour_s = hour + "小时";
				long minute = ((dif_s - day * time_day) - hour * time_hour) / time_minute;
				String time_minute_s = minute + "分";
				long second = ((dif_s - day * time_day) - hour * time_hour) - minute * time_minute;
				String time_second_s = second + "秒开始";
				return "剩余" + time_day_s + time_hour_s + time_minute_s + time_second_s;
			}
		};
		timer.schedule(task, 1000);
	}

	/**
	 * 活动正在进行时
	 */
	public void onGoing() {
		// Same one-shot scheme as beforeStart, counting down secondsToEnd toward the end time through the
		// field handler.
		if (timer == null) timer = new Timer();
		task = new TimerTask() {
			public void run() {
				secondsToEnd--;
				String show = timeDifToString(secondsToEnd);
				handler.obtainMessage(0, show).sendToTarget();
			}

			// Same split as beforeStart's helper, ending with the end suffix; 3599 gives 0 days, 0
			// hours, 59 minutes, 59 seconds.
			private String timeDifToString(long dif_s) {
				long time_day = 24 * 60 * 60;// 天
				long time_hour = 60 * 60;// 小时
				long time_minute = 60;// 分钟
				long day = dif_s / time_day;
				String time_day_s = day + "天";
				long hour = (dif_s - day * time_day) / time_hour;
				String time_hour_s = hour + "小时";
				long minute = ((dif_s - day * time_day) - hour * time_hour) / time_minute;
				String time_minute_s = minute + "分";
				long second = ((dif_s - day * time_day) - hour * time_hour) - minute * time_minute;
				String time_second_s = second + "秒结束";
				return "剩余" + time_day_s + time_hour_s + time_minute_s + time_second_s;
			}
		};
		timer.schedule(task, 1000);

	}

	// 活动尚未开始之前
	@SuppressWarnings("deprecation")
	private Handler mHandler = new Handler() {
		// Created on the main thread with no looper given, so it writes the time view there for
		// ticks sent from the timer thread.
		public void handleMessage(android.os.Message msg) {
			String show = msg.obj + "";
			((TextView) findViewById(R.id.time)).setText(show);
			// Re-arming here is what keeps the countdown ticking; each message schedules exactly
			// one more tick. At the start time the activity runs: buying opens (unless sold out)
			// and the countdown to the end begins.
			if (secondsToStart > 0) {
				beforeStart();
			} else {
				// Buying reopens only when the item's own stock string is positive; the end
				// countdown starts either way.
				if (Integer.parseInt(goodsDetail.stock) > 0) {
					findViewById(R.id.bugNow).setBackgroundResource(R.drawable.btn_user);
					((TextView) findViewById(R.id.bugNow)).setText("立即购买");
					findViewById(R.id.bugNow).setClickable(true);
					findViewById(R.id. add_shoppingCar).setVisibility(View.VISIBLE);
					plus.setClickable(true);
				}
				onGoing();
			}
		}
	};

	// 活动正在进行中
	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {
		// Main-thread counterpart for the running phase; the onGoing task sends its text here.
		public void handleMessage(android.os.Message msg) {
			String show = msg.obj + "";
			((TextView) findViewById(R.id.time)).setText(show);
			// Re-arms the running-activity countdown for the next second; at the end time the
			// activity ends and buying closes, as for one ended before the screen opened.
			if (secondsToEnd > 0) {
				onGoing();
			} else {
				((TextView) findViewById(R.id.time)).setText("活动已结束");
				findViewById(R.id.bugNow).setBackgroundResource(R.drawable.buy_btn);
				((TextView) findViewById(R.id.bugNow)).setText("已结束");
				findViewById(R.id.bugNow).setClickable(false);
				findViewById(R.id. add_shoppingCar).setVisibility(View.GONE);
			}
		}
	};

	private class comentpullToRefresh implements OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The next page is item count / pageSizes + 1; with 20 comments loaded, page 3 is
			// requested.
			getCommentList(GetData.commentList(goodsid, pageSizes, goodsAdapter.getCount() / pageSizes + 1), goodsAdapter.getCount() / pageSizes + 1);
		}
	}

	/**
	 * Clamps the quantity box to the purchase limits, then recomputes the totals from the
	 * resulting box text. Its only caller is the watcher, which has detached itself, so these
	 * setText calls do not recurse.
	 */
	private void getGoodsInfo(String _num) {

		// 最大购买量及库存
		if (goodsDetail.maxbought == null || goodsDetail.maxbought.equals("") || Integer.parseInt(goodsDetail.maxbought) == 0) {
			if (Integer.parseInt(_num) == stock) {
				Toast.makeText(getApplication(), "已达最大库存", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (stock > Integer.parseInt(goodsDetail.maxbought)) {
				if (Integer.parseInt(_num) > Integer.parseInt(goodsDetail.maxbought)) {
					et_num.setText(goodsDetail.maxbought + "");
					Toast.makeText(getApplication(), "商品最大购买数量为" + goodsDetail.maxbought, Toast.LENGTH_SHORT).show();
				}
			} else {

				if (Integer.parseInt(_num) > stock) {
					et_num.setText(stock < 1 ? "1" : stock + "");
				}

			}
		}

		// 最小购买量
		if (goodsDetail.minibuynum == null || goodsDetail.minibuynum.equals("") || Integer.parseInt(goodsDetail.minibuynum) == 0) {
			if (Integer.parseInt(_num) < 1) {
				et_num.setText("1");
			}
		} else {
			//是否大于最小购买量
			if (stock >= Integer.parseInt(goodsDetail.minibuynum)) {
				if (Integer.parseInt(_num) < Integer.parseInt(goodsDetail.minibuynum)) {
					et_num.setText(goodsDetail.minibuynum);
					Toast.makeText(getApplication(), "商品最小购买数量为" + goodsDetail.minibuynum, Toast.LENGTH_SHORT).show();
				}
			} else {
				et_num.setText("1");
				Toast.makeText(getApplication(), "库存小于最小购买量", Toast.LENGTH_SHORT).show();
			}
		}

		// Totals read the box again after clamping. Without a deduction, price 12.5 and quantity 3
		// give 37.50 for priceStr and gprice and ￥37.50 for fprice; score is returnintegral times
		// quantity, rounded to a whole number.
		double dikou = 0;
		if (goodsDetail.dikoufeiyong != null && !goodsDetail.dikoufeiyong.equals("") && !goodsDetail.dikoufeiyong.equals("0.0")) {
			dikou = Double.parseDouble(goodsDetail.dikoufeiyong);
		}
		priceStr = "";
		if (dikou == 0 || dikou == 0) {
			priceStr = priceStr + String.format("%.2f", price * Integer.parseInt(getScokNum(et_num.getText())));
		} else {
			// With a deduction, price 10, dikoufeiyong 2, integral 20 and quantity 2 make pri
			// "￥16.00+40积分", which fprice then takes.
			pri = "￥" + String.format("%.2f", (price - dikou) * Integer.parseInt(getScokNum(et_num.getText()))) + "+" + Integer.parseInt(goodsDetail.integral) * Integer.parseInt(getScokNum(et_num.getText())) + "积分";
			String pric = price * Integer.parseInt(getScokNum(et_num.getText())) + "(" + pri + "积分)";
			priceStr = priceStr + pric;
		}
		gprice = String.format("%.2f", price * Integer.parseInt(getScokNum(et_num.getText())));
		fprice = dikou == 0 ? "￥" + gprice : pri;
		score = String.format("%.0f", Double.parseDouble(goodsDetail.returnintegral) * Integer.parseInt(getScokNum(et_num.getText())));

	}

	/**
	 * 获取可购买数量
	 */
	private void getBuyNumber(String JSONDataUrl) {
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("TAG", response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if (msgBean.verification) {
						goodsDetails = FastJsonUtils.getBeanList(msgBean.data, GoodsDetailsBean.class);
						if (goodsDetails.size() == 0 || goodsDetails == null) {
							// 信息加载失败
						} else {
							goodsDetail = goodsDetails.get(0);
							if (goodsDetail.buynumber <= 0) {
								findViewById(R.id.bugNow).setClickable(false);
								findViewById(R.id. add_shoppingCar).setClickable(false);
								Toast.makeText(getApplicationContext(), "设置商品可购买数量小于0", Toast.LENGTH_SHORT).show();
							} else {
								if (goodsDetail.buynumber > 0 && Integer.parseInt(et_num.getText().toString()) > goodsDetail.buynumber) {
									plus.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											getBussData(GetData.goodsDetail(goodsid));
											if (Integer.parseInt(et_num.getText().toString()) > goodsDetail.buynumber) {
												new AlertDialog.Builder(GoodsDetailsActivity.this).setTitle("温馨提示").setMessage("每个ID限购" + goodsDetail.buynumber + "件商品").setPositiveButton("确定", null)
														.show();
											}
										}
									});
									et_num.setText(goodsDetail.buynumber);
								}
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
				if (dialog != null && dialog.isShowing()) {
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

		requestQueue.add(request);
	}

	/**
	 * 商品评论列表
	 */
	private void getCommentList(String JSONDataUrl, final int page) {
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if (msgBean.verification) {
						// The tab label shows the server's total count.
						rb2.setText(getString(R.string.goods_rating) + "(" + msgBean.total + ")");
						goodsComments = FastJsonUtils.getBeanList(msgBean.data, GoodsCommentBean.class);
						goodsAdapter.notifyDataSetChanged(goodsComments, page);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (goodsComments == null) {
					goodsComments = new ArrayList<GoodsCommentBean>();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				mComentListView.onRefreshComplete();
				// Pull-up stays on only while the count is a multiple of pageSizes: 20 keeps it,
				// 23 turns it off because the last page came back short. An empty list (0) also
				// keeps it on.
				mComentListView.setMode(goodsAdapter.getCount() % pageSizes == 0 ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (goodsComments == null) {
					goodsComments = new ArrayList<GoodsCommentBean>();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				mComentListView.onRefreshComplete();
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

		requestQueue.add(request);

	}

	private class showpullToRefresh implements OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Same paging as comments; with 10 share orders loaded, page 2 is requested.
			getOrderList(GetData.orderShare(goodsid, pageSizes, shareOrderAdapter.getCount() / pageSizes + 1), shareOrderAdapter.getCount() / pageSizes + 1);
		}
	}

	/**
	 * 获取晒单列表
	 */
	private void getOrderList(String JSONDataUrl, final int page) {
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d(response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if (msgBean.verification) {
						// The tab label shows the total; any reply or error leaves goodsShares
						// non-null.
						rb3.setText(getString(R.string.single_sun) + "(" + msgBean.total + ")");
						goodsShares = FastJsonUtils.getBeanList(msgBean.data, GoodsShareBean.class);
						shareOrderAdapter.notifyDataSetChanged(goodsShares, page);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (goodsShares == null) {
					goodsShares = new ArrayList<GoodsShareBean>();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				mShowListView.onRefreshComplete();
				mShowListView.setMode(shareOrderAdapter.getCount() % pageSizes == 0 ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (goodsShares == null) {
					goodsShares = new ArrayList<GoodsShareBean>();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				mShowListView.onRefreshComplete();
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

		requestQueue.add(request);
	}

	/**
	 * Opens the share-order detail screen with the clicked GoodsShareBean as the orderShare extra,
	 * read through the list's getItemAtPosition.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

			Intent intent = new Intent();
			intent.setClass(GoodsDetailsActivity.this, OrderShareDetailActivity.class);
			GoodsShareBean goodsShare = (GoodsShareBean) parent.getItemAtPosition(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderShare", goodsShare);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * 推荐列表
	 */
	private void recommend(List<GoodsListBean> HomeGoodsBeans) {
		// Rebuilds the page list from scratch. pageCount rounds up, so 5 items at 2 per page give
		// 3. Up to pageSize items fit one page; more get pages 0 and 1 now and the rest later
		// through viewPagerChange and the mHandler class. An empty list leaves no pages.
		mListViews = new ArrayList<View>();
		tolalnum = HomeGoodsBeans.size();
		if (tolalnum % pageSize == 0) {
			pageCount = tolalnum / pageSize;
		} else {
			pageCount = (tolalnum / pageSize) + 1;
		}

		if (tolalnum > 0) {
			if (tolalnum <= pageSize) {
				// 不需要分页
				MGridView gridView = new MGridView(this);
				// The second RecommendAdapter argument is the index of the page this grid belongs
				// to, matching the nextnum + 1 that the mHandler class passes.
				RecommendAdapter grip = new RecommendAdapter(this, 0, HomeGoodsBeans);
				gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				gridView.setAdapter(grip);
				gridView.setNumColumns(2);

				// 设置间距
				gridView.setHorizontalSpacing(5);
				// 设置列宽和拉伸模式
				gridView.setColumnWidth(100);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				mListViews.add(gridView);
			}
			// 需要分页
			else {

				MGridView gridView = new MGridView(this);
				RecommendAdapter grip = new RecommendAdapter(this, 0, HomeGoodsBeans);
				gridView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				gridView.setAdapter(grip);
				// 设置列数
				gridView.setNumColumns(2);
				// 设置间距
				gridView.setHorizontalSpacing(5);
				// 设置列宽和拉伸模式
				gridView.setColumnWidth(100);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView.onMeasure(100 + 50, 85 + 15);
				mListViews.add(gridView);

				MGridView gridView1 = new MGridView(this);
				RecommendAdapter mGrip = new RecommendAdapter(this, 1, HomeGoodsBeans);
				gridView1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				gridView1.setAdapter(mGrip);
				// 设置列数
				gridView1.setNumColumns(2);
				// 设置间距
				gridView1.setHorizontalSpacing(5);
				// 设置列宽和拉伸模式
				gridView1.setColumnWidth(100);
				gridView1.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView1.onMeasure(100 + 50, 85 + 15);
				mListViews.add(gridView1);
			}
		}
		// The listener and adapter are set after the list is built; adDots receives pageCount, not
		// the number of grids built so far, and onPageSelected checks the dot whose id equals the
		// page index.
		viewPager.setOnPageChangeListener(new viewPagerChange());
		vpAdapter = new GridPagerAdapter(mListViews, GoodsDetailsActivity.this);
		viewPager.setAdapter(vpAdapter);
		// 滚动小点
		App.getInstance().adDots(ad_dot, pageCount, viewPager.getCurrentItem());

	}

	private class SkuSelectListener implements RadioGroup.OnCheckedChangeListener {
		private int group_position;

		private SkuSelectListener(int group_position) {
			this.group_position = group_position;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	}

	/**
	 * 商品属性是否相等
	 */
	private boolean judgeEqual(String[] bt1, String[] bt2) {
		// Compares the first bt1.length entries, treating null as empty; bt2 must be at least that
		// long. {"12","15"} against {"12","15"} gives true, against {"12","16"} false.
		boolean b = true;
		int length = bt1.length;
		for (int i = 0; i < length; i++) {
			String bt = bt1[i] == null ? "" : bt1[i];
			String bt3 = bt2[i] == null ? "" : bt2[i];
			if (!bt.equals(bt3)) {
				b = false;
				break;
			}
			b = true;
		}
		return b;
	}

	/**
	 * Null or blank text reads as "0"; other text is returned as is, untrimmed, for
	 * Integer.parseInt.
	 */
	private String getScokNum(Object str) {
		return str == null ? "0" : str != null && str.toString().trim().equals("") ? "0" : str.toString();
	}

	/**
	 * 获取选中按钮
	 */
	private void getSelectButton(String tag) {
		// Tag "1-2" means group 1, value 2; DBManager.addLocation returns the updated selection
		// list, which then drives getSelectState.
		final String[] clickId = tag.split("-");
		final int group_position = Integer.parseInt(clickId[0]);
		final int checkedId = Integer.parseInt(clickId[1]);
		selectList = DBManager.addLocation(GoodsDetailsActivity.this, group_position, checkedId);
		getSelectState(selectList);
	}

	/**
	 * 获取选中状态
	 */
	private void getSelectState(List<SelectBean> select) {
		// First every spec button is re-enabled and its text set to black, so the passes below
		// start from a clean state.
		for (int i = 0; i < goodsDetail.goodspropertyitem.size(); i++) {
			LinearLayout TempLL = (LinearLayout) goodsproperty.getChildAt(i);
			for (int k = 0; k < TempLL.getChildCount(); k++) {
				if (TempLL.getChildAt(k) instanceof FixRadioGroup) {
					FixRadioGroup TempRG = (FixRadioGroup) TempLL.getChildAt(k);
					for (int j = 0; j < TempRG.getChildCount(); j++) {
						TempRG.getChildAt(j).setEnabled(true);
						((RadioButton) TempRG.getChildAt(j)).setTextColor(android.graphics.Color.BLACK);
					}
				}
			}
		}

		// For each selection, its value's sgaid is stored in pvsList at the group index, and every
		// combination is scanned: those containing the sgaid add all their ids to sgaidList, and
		// the one equal to pvsList sets goodsProperBean, the price label and stock.
		for (int s = 0; s < select.size(); s++) {
			try {
				sgaidList = new ArrayList<Integer>();
				int pvs = goodsDetail.goodspropertyitem.get(select.get(s)._id).pvs.get(select.get(s).num).sgaid;
				pvsList[select.get(s)._id] = pvs + "";// 根据position用于设置后续节点状态

				for (int i = 0; i < goodsDetail.goodsproperty.size(); i++) {
					String sgaids = goodsDetail.goodsproperty.get(i).sgaids;
					String[] sgaid = sgaids.split("-");
					// 处理第一次选中的商品规格显示信息
					for (int j = 0; j < sgaid.length; j++) {
						if (pvs == Integer.parseInt(sgaid[j])) {
							// 选择不同规格
							for (int k = 0; k < sgaid.length; k++) {
								sgaidList.add(Integer.parseInt(sgaid[k]));
							}
						}
					}
					// 处理规格选中
					if (judgeEqual(pvsList, sgaid)) {
						double dikou = 0;
						if (goodsDetail.dikoufeiyong != null && !goodsDetail.dikoufeiyong.equals("") && !goodsDetail.dikoufeiyong.equals("0.0")) {
							dikou = Double.parseDouble(goodsDetail.dikoufeiyong);
						}
						priceStr = "商品价格：￥";
						if (dikou == 0 || dikou == 0) {
							// The label uses the base price times the box quantity; with a
							// deduction it adds the cash-plus-points split in brackets.
							priceStr = priceStr + String.format("%.2f", price * Integer.parseInt(getScokNum(et_num.getText())));
						} else {
							pri = "￥" + String.format("%.2f", (price - dikou) * Integer.parseInt(getScokNum(et_num.getText()))) + "+" + Integer.parseInt(goodsDetail.integral)
									* Integer.parseInt(getScokNum(et_num.getText())) + "积分";
							String pric = String.format("%.2f", price * Integer.parseInt(getScokNum(et_num.getText()))) + "(" + pri + ")";
							priceStr = priceStr + pric;
						}
						gprice = String.format("%.2f", price * Integer.parseInt(getScokNum(et_num.getText())));
						fprice = dikou == 0 ? "￥" + gprice : pri;
						SpannableString ss = new SpannableString(priceStr);
						if (goodsDetail.goodsproperty.get(i) == null) {
							goodsProperBean = new GoodsPropertyBean();
						}
						goodsProperBean = goodsDetail.goodsproperty.get(i);
						ss.setSpan(new ForegroundColorSpan(0xffe00303), 5, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						((TextView) findViewById(R.id.price)).setText(ss);
						// The matched combination's stock replaces the item stock, clamped at 0,
						// and becomes the limit for both buy paths and the quantity clamp.
						stock = Integer.parseInt(goodsDetail.goodsproperty.get(i).stock) < 0 ? 0 : Integer.parseInt(goodsDetail.goodsproperty.get(i).stock);
						String goods_stock = stock == 0 ? "无库存" : stock + "";
						((TextView) findViewById(R.id.stock)).setText("剩余库存：" + goods_stock);
						// Outside a timed activity, a combination in stock makes buy clickable
						// again.
						if (goods_stock != "无库存" && Integer.parseInt(goodsDetail.isdownactivity) == 0) {
							Drawable drawable = getResources().getDrawable(R.drawable.btn_user);
							((TextView) findViewById(R.id.bugNow)).setBackgroundDrawable(drawable);
							((TextView) findViewById(R.id.bugNow)).setText("立即购买");
							findViewById(R.id.bugNow).setClickable(true);
						}

					}
				}

				// In every other group, a value stays enabled only if its sgaid is in sgaidList,
				// that is, some combination pairs it with this selection; an empty sgaidList greys
				// the whole group. A later selection's pass overwrites an earlier one's.
				for (int i = 0; i < goodsDetail.goodspropertyitem.size(); i++) {
					if (i != select.get(s)._id) {
						LinearLayout TempLL = (LinearLayout) goodsproperty.getChildAt(i);
						for (int k = 0; k < TempLL.getChildCount(); k++) {
							if (TempLL.getChildAt(k) instanceof FixRadioGroup) {
								FixRadioGroup TempRG = (FixRadioGroup) TempLL.getChildAt(k);
								for (int j = 0; j < goodsDetail.goodspropertyitem.get(i).pvs.size(); j++) {
									if (sgaidList.size() == 0) {
										TempRG.getChildAt(j).setEnabled(false);
										((RadioButton) TempRG.getChildAt(j)).setTextColor(Color.GRAY);
									}
									for (int index = 0; index < sgaidList.size(); index++) {
										if (sgaidList.get(index) == goodsDetail.goodspropertyitem.get(i).pvs.get(j).sgaid) {
											TempRG.getChildAt(j).setEnabled(true);
											((RadioButton) TempRG.getChildAt(j)).setTextColor(Color.BLACK);
											break;
										} else {
											TempRG.getChildAt(j).setEnabled(false);
											((RadioButton) TempRG.getChildAt(j)).setTextColor(Color.GRAY);
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// An exception ends only the current selection's pass; the loop moves on to the
				// next selection.
				e.printStackTrace();
			}
		}
	}



	/**
	 * 添加到购物车
	 */
	private void addShopCar(String url) {
		// A local progress dialog is used here, so requests that cancel the shared dialog field
		// leave this one open.
		final ProgressDialog dialog = ProgressDialog.show(GoodsDetailsActivity.this, null, getResources().getString(R.string.loading));
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("CH", response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					if (msgBean.verification) {
						// On success the user can stay on this screen or open the cart screen,
						// which receives goodsid.
						Dialog dialog = new AlertDialog.Builder(GoodsDetailsActivity.this).setTitle("温馨提示").setMessage("已加入购物车,是否继续购买？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setNegativeButton("进入购物车", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(GoodsDetailsActivity.this, ActivityShopCar.class);
								intent.putExtra("goodsid", goodsid);
								startActivity(intent);
								dialog.cancel();
							}

						}).create();
						dialog.show();

						// Sends a local broadcast with state 1 on the "com.fenvatro.float" action
						// after a successful add.
						Intent intent = new Intent("com.fenvatro.float");
						intent.putExtra("state", 1);
						LocalBroadcastManager.getInstance(GoodsDetailsActivity.this).sendBroadcast(intent);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The AlertDialog declared inside the if is out of scope here, so this dialog is
				// the local progress dialog.
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				mShowListView.onRefreshComplete();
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
