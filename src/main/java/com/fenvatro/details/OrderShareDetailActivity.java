/*
 * Shows one shared order review in a list header filled from the GoodsShareBean passed under
 * "orderShare": title, author, time, text, score and up to three thumbnails. Below the header is a
 * paged list of ShareOrderBean rows fetched over Volley. onCreate builds the views through
 * initView and, when the bean is present, loads page 1; pulling up at the list end loads the next
 * page through the same getShareOrderList. Tapping a thumbnail calls initData, which opens a
 * full-screen popup whose pager shows every URL in imgUrl, then jumps to the tapped index. imgUrl,
 * pagesize and the adapter's row count are the state these paths share.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.ShareOrderListAdapter;
import com.fenvatro.bean.GoodsShareBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.ShareOrderBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.view.ViewPagerFixed;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class OrderShareDetailActivity extends Activity implements View.OnClickListener {
	// 数据布局
	private ViewPagerFixed mViewPager;
	/**
	 * Full-screen image viewer, built anew on every thumbnail tap by initData and dismissed by its
	 * back view or by a key press.
	 */
	private PopupWindow popupWindow;

	private ListView listview;
	private PullToRefreshListView pullToRefreshListView;
	private View headerView;
	private ImageView oneImgView, twoImgView, threeImgView;

	private GoodsShareBean goodsShareBean;
	private ShareOrderListAdapter adapter;
	private ProgressDialog dialog;
	private List<ShareOrderBean> listBeans;

	/**
	 * Image URLs split from goodsShareBean.imgurl at commas; stays null when imgurl is null, and
	 * then the thumbnail row is hidden.
	 */
	String[] imgUrl = null;

	/**
	 * Rows per page; also used with the adapter's row count to derive the next page number and
	 * whether another page may exist.
	 */
	private int pagesize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView runs, because initView fills the header from this bean.
		goodsShareBean = (GoodsShareBean) getIntent().getSerializableExtra("orderShare");
		setContentView(R.layout.activity_business_shop_list);
		initView();
		if (goodsShareBean != null) {
			dialog = ProgressDialog.show(this, null, getResources().getString(R.string.loading));
			// Requests page 1; the dialog is cancelled in either Volley callback. Integer.parseInt
			// throws NumberFormatException if shareid is not a decimal integer.
			getShareOrderList(GetData.ShareOrderList(Integer.parseInt(goodsShareBean.shareid), pagesize, 1));
		}
	}

	/**
	 * Builds a new pager and popup on each call and shows the popup at once, so the caller selects
	 * the page only after this returns; the adapter attached here reads imgUrl.
	 */
	private void initData() {
		mViewPager = new ViewPagerFixed(this);

		View mView = getLayoutInflater().inflate(R.layout.image_show, null, false);
		RelativeLayout viewPagerLayout = (RelativeLayout) mView.findViewById(R.id.showImage);
		TextView back = (TextView) mView.findViewById(R.id.back);
		// 返回按钮关闭图片弹窗
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

			}
		});
		back.setVisibility(View.VISIBLE);
		viewPagerLayout.addView(mViewPager);
		// The last argument makes the popup focusable, so its content can take key events for the
		// listener below.
		popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		popupWindow.showAtLocation(mView, Gravity.CENTER, 0, 0);
		mViewPager.setAdapter(new ImagePagerAdapter());

		// Lets the content view take focus so the OnKeyListener set next receives key events.
		mView.setFocusableInTouchMode(true);

		mView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts to the down half of any key, not only the back key; returning false
				// leaves the event to other handlers.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});
	}

	/**
	 * 加载初始化控件
	 */
	private void initView() {
		((TextView) findViewById(R.id.title)).setText(R.string.share_detail);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling from the end is enabled here, so a user gesture reaches onPullUpToRefresh;
		// getShareOrderList may later switch this to DISABLED.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView.setOnRefreshListener(new pullToRefresh());
		listview = pullToRefreshListView.getRefreshableView();

		headerView = LayoutInflater.from(this).inflate(R.layout.order_share_detail, null);
		// The header is added before setAdapter, and the detail fields filled below live in this
		// header, not in the activity layout.
		listview.addHeaderView(headerView);
		adapter = new ShareOrderListAdapter(this);
		listview.setAdapter(adapter);
		

		((TextView) headerView.findViewById(R.id.orderTitle)).setText(goodsShareBean.title);
		((TextView) headerView.findViewById(R.id.userName)).setText("发表用户：" + goodsShareBean.username);
		((TextView) headerView.findViewById(R.id.orderTimer)).setText("发表时间：" + goodsShareBean.sharetime);
		((TextView) headerView.findViewById(R.id.content)).setText(goodsShareBean.content);
		((RatingBar) headerView.findViewById(R.id.score)).setRating(Float.parseFloat(goodsShareBean.fen));
		
		
		
		
		
		// The rating above uses Float.parseFloat, which throws NumberFormatException when fen is
		// not a number.
		oneImgView = (ImageView) headerView.findViewById(R.id.oneImgView);
		oneImgView.setOnClickListener(this);
		twoImgView = (ImageView) headerView.findViewById(R.id.twoImgView);
		twoImgView.setOnClickListener(this);
		threeImgView = (ImageView) headerView.findViewById(R.id.threeImgView);
		threeImgView.setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each thumbnail is a square one third of the screen width, e.g. a 1080-pixel-wide screen
		// gives 360 by 360.
		int width = dm.widthPixels / 3;
		oneImgView.setLayoutParams(new LinearLayout.LayoutParams(width, width));
		twoImgView.setLayoutParams(new LinearLayout.LayoutParams(width, width));
		threeImgView.setLayoutParams(new LinearLayout.LayoutParams(width, width));

		// 图片咨询预载
		if (goodsShareBean.imgurl != null) {
			// The pager later shows every entry while the header has only three thumbnails, so
			// "a,b,c,d" gives thumbnails a, b, c and a four-page pager.
			imgUrl = goodsShareBean.imgurl.split(",");
		}
		if (imgUrl != null && imgUrl.length > 0) {
			((LinearLayout) headerView.findViewById(R.id.show_order_img)).setVisibility(View.VISIBLE);
			App.imageloader.displayImage(imgUrl[0], oneImgView, App.options);
			oneImgView.setBackgroundResource(R.drawable.img_bg);

			if (imgUrl.length > 1) {
				twoImgView.setVisibility(View.VISIBLE);
				App.imageloader.displayImage(imgUrl[1], twoImgView, App.options);
				twoImgView.setBackgroundResource(R.drawable.img_bg);
			} else {
				// INVISIBLE rather than GONE keeps the empty slot's width, so the shown thumbnails
				// keep their place in the row.
				twoImgView.setVisibility(View.INVISIBLE);
			}

			if (imgUrl.length > 2) {
				threeImgView.setVisibility(View.VISIBLE);
				App.imageloader.displayImage(imgUrl[2], threeImgView, App.options);
				threeImgView.setBackgroundResource(R.drawable.img_bg);
			} else {
				threeImgView.setVisibility(View.INVISIBLE);
			}

		} else {
			((LinearLayout) headerView.findViewById(R.id.show_order_img)).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// A thumbnail tap opens the viewer and selects page 0, 1 or 2, matching the URL index that
		// thumbnail shows.
		switch (view.getId()) {
		case R.id.back:
			OrderShareDetailActivity.this.finish();
			break;

		case R.id.oneImgView:
			// 弹出图片显示
			initData();
			mViewPager.setCurrentItem(0);
			break;
		case R.id.twoImgView:
			// 弹出图片显示
			initData();
			mViewPager.setCurrentItem(1);
			break;
		case R.id.threeImgView:
			// 弹出图片显示
			initData();
			mViewPager.setCurrentItem(2);
			break;
		}
	}

	/**
	 * Fetches one page from url and passes the rows to the adapter with a page number derived from
	 * the current count: count 0 gives page 1, count 10 gives page 2 when pagesize is 10. Both
	 * callbacks cancel the loading dialog and end the refresh state.
	 */
	private void getShareOrderList(String url) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				App.getInstance().Log.d(response);
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					// A false verification shows nothing; parse failures are only printed.
					if (msgBean.verification) {
						listBeans = FastJsonUtils.getBeanList(msgBean.data, ShareOrderBean.class);
						adapter.notifyDataSetChanged(listBeans, adapter.getCount() / pagesize + 1);
						if (listBeans.size() == 0) {
							App.getInstance().Toast(R.string.nodatas);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				pullToRefreshListView.onRefreshComplete();
				// A count that is a multiple of pagesize means more pages may follow: 20 rows
				// keeps pull-up on, 17 rows disables it, and a count of 0 also keeps it on.
				pullToRefreshListView.setMode(adapter.getCount() % pagesize == 0 ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				pullToRefreshListView.onRefreshComplete();
				// Picks a toast by error kind; an error matching no branch is only logged.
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
	 * Builds the share-list URL for page 1 on pull-down and for count / pagesize + 1 on pull-up.
	 */
	private class pullToRefresh implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			getShareOrderList(GetData.ShareOrderList(Integer.parseInt(goodsShareBean.shareid), pagesize, 1));

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// With 10 rows loaded and pagesize 10 this asks for page 2.
			getShareOrderList(GetData.ShareOrderList(Integer.parseInt(goodsShareBean.shareid), pagesize, adapter
					.getCount()
					/ pagesize + 1));
		}

	}

	/**
	 * @Description 图片查看辅助类
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Assumes imgUrl is non-null, which holds whenever the thumbnail row is visible and a tap
		 * can open the viewer.
		 */
		@Override
		public int getCount() {
			return imgUrl.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a new zoomable PhotoView loaded through App.imageloader; destroyItem
			// removes it again, and isViewFromObject matches because the view itself is the page
			// key.
			PhotoView photoView = new PhotoView(container.getContext());
			App.imageloader.displayImage(imgUrl[position], photoView, App.options);
			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
