/*
 * Builds the home screen: a pull-to-refresh list whose header holds an auto-rotating ad pager and
 * two recommendation images, and whose body shows two groups of goods-or-service entries. Each
 * source is fetched with a Volley GET, parsed by FastJsonUtils into a MsgBean and then into bean
 * lists, and several lists are serialized to files in the app's files directory so the next
 * creation of the view can show them before the network answers. A Timer fires every 3 seconds on
 * its own thread, advances mTimerNum and posts to mHandler, which turns the pager on the main
 * thread; a page the user picks resets mTimerNum. Pulling down refetches all four sources, and the
 * refresh indicator closes when the goods list request or the second goods-or-service request
 * answers.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
import com.fenvatro.details.SearchResultActivity;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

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

public class FragmentHome extends Fragment implements OnClickListener,
		OnTouchListener {
	/**
	 * Root view kept across onDestroyView and onCreateView, so a returning fragment reuses it
	 * instead of inflating and fetching from scratch.
	 */
	private View view;
	private ListView listView;
	private TextView city;
	private PullToRefreshListView mPullRefreshListView;
	private HomeAdapter adapter;
	private HomeAdapter2 adapter2;
	private DisplayImageOptions options;
	private CityBean _city;
	private ViewPager viewPager;
	private RadioGroup ad_dot;
	private ArrayList<View> views;
	private AdvAdapter advAdapter;
	private List<AdBean> adBeans;
	private List<RecommendBean> advBeans1;
	private List<GoodsListBean> advBeans0;
	private List<GoodsOrServerBean> advBeans2, advBeans3;
	private List<CityBean> cities;
	private LinearLayout ad_lay1, ad_lay2;
	private ImageView img1, img2;
	/**
	 * Index of the ad page the timer moves to next; written by the timer thread, by onPageSelected
	 * and by setmyPagerIndex when it wraps.
	 */
	public int mTimerNum = 0;
	/**
	 * Message code that startTimer posts and mHandler matches to turn the pager.
	 */
	public final int PICTURE = 1;
	public Timer mTimer;
	public TimerTask mTimerTask;
	/**
	 * Page size passed by pullToRefresh1; pullToRefresh passes 14 in that position instead.
	 */
	private int pagesize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			_city = App.getInstance().getCity();
			// getIntExtra returns the default -1 when the intent carries no "city_type", so the
			// check against the located city runs only in that case.
			if (getActivity().getIntent().getIntExtra("city_type", -1) == -1) {
				if (App.getInstance().aMapLocation != null && App.getInstance().aMapLocation.getCity() != null) {
					// Shown only when a city is saved and its name differs from the located
					// city's: Yes opens ActivityCity, No just closes the dialog.
					if (_city != null && !_city.name.equals(App.getInstance().aMapLocation.getCity())) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage("您所选择的城市不在当前城市是否去选择当前城市")
								.setCancelable(false)
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												startActivity(new Intent(getActivity(), ActivityCity.class));
											}
										})
								.setNegativeButton("No", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
			// With no saved city the user is sent to ActivityCity, which is brought to the front
			// with the activities above it cleared, and the host activity is finished.
			if(_city==null){
				Intent intent = new Intent(getActivity(), ActivityCity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				getActivity().finish();
			}
			// First creation inflates and builds everything; later creations reuse the kept view,
			// restart the timer cancelled in onDestroyView and detach the view from its old
			// parent, since a view can have only one parent.
			if (view == null) {
				view = inflater
						.inflate(R.layout.fragment_home, container, false);
				initView();
				// The refresh listener set at the end of initView is already in place when the
				// list enters its refreshing state.
				mPullRefreshListView.setRefreshing();
			} else {
				mPullRefreshListView.setRefreshing();
				startTimer();
				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null) {
					parent.removeView(view);
				}
			}
		} catch (Exception e) {
			// Any failure during setup is only logged, and whatever view exists at that point,
			// possibly null, is returned.
			e.printStackTrace();
		}
		return view;
	}

	private void initView() {
		city = (TextView) view.findViewById(R.id.city);
		// Needs _city to be non-null.
		city.setText(_city.name);
		city.setOnClickListener(this);

		// ARGB_4444 stores 2 bytes per pixel instead of the 4 of ARGB_8888, and pic2 stands in
		// while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pic2)
				.showImageForEmptyUri(R.drawable.pic2)
				.showImageOnFail(R.drawable.pic2)
				.bitmapConfig(Bitmap.Config.ARGB_4444)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		((TextView) view.findViewById(R.id.search))
				.setOnClickListener(new onClickListen());

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		adapter = new HomeAdapter(getActivity());
		// Goods list cached by getGoodsData on an earlier run, fed to the adapter straight away;
		// null when no cache file exists or it can't be read.
		advBeans0 = (List<GoodsListBean>) readObject(getActivity().getFilesDir() + "/advBeans0");
		if (advBeans0 != null) {
			adapter.notifyDataSetChanged(advBeans0);
		}			
		
		adapter2 = new HomeAdapter2(getActivity());

		// The two requests answer later on the main thread, after this method has set up the list
		// and adapter2.
		getGoodsOrServicesData();

		listView = mPullRefreshListView.getRefreshableView();
		listView.setSelector(android.R.color.transparent);
		// Must follow the assignment of listView, because initAd adds the header and footer to it,
		// and precede setAdapter, which older Android versions require for header views.
		initAd();
		listView.setAdapter(adapter2);		
		mPullRefreshListView.setOnRefreshListener(new pullToRefresh());
	}

	// 广告轮播的实现
	private void initAd() {
		// Inflated without a parent because it becomes a list header rather than part of a layout.
		View adView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_ad, null);		
		advBeans1 = (List<RecommendBean>) readObject(getActivity().getFilesDir()+ "/advBeans1");
		ad_lay1 = (LinearLayout) adView.findViewById(R.id.ad_lay1);
		img1 = (ImageView) adView.findViewById(R.id.img1);
		ad_lay1.setOnClickListener(this);
		// Both recommendation slots start hidden; getAdGoods only sets their images.
		ad_lay1.setVisibility(View.GONE);
		ad_lay2 = (LinearLayout) adView.findViewById(R.id.ad_lay2);
		img2 = (ImageView) adView.findViewById(R.id.img2);
		ad_lay2.setOnClickListener(this);
		ad_lay2.setVisibility(View.GONE);
		// Cached recommendations fill the two images before any network response arrives.
		if (advBeans1 != null) {
			getAdGoods(advBeans1);
		}			
		
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_ad_footer, null);
		// Footer opens SearchResultActivity with classId 3 and the home goods title.
		footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchResultActivity.class);
				intent.putExtra("classId", 3);
				intent.putExtra("title", getString(R.string.home_goods_text));
				getActivity().startActivity(intent);
			}
		});
		listView.addHeaderView(adView);
		listView.addFooterView(footer);

		viewPager = (ViewPager) adView.findViewById(R.id.ad_pager);
		viewPager.setOnPageChangeListener(new viewPagerChange());
		ad_dot = (RadioGroup) adView.findViewById(R.id.ad_dot);

		advAdapter = new AdvAdapter(getActivity());
		viewPager.setAdapter(advAdapter);
		// See onTouch: touches are consumed when there are fewer than two pages.
		viewPager.setOnTouchListener(this);

		// Initial ad fetch for the saved city; the pull-down refresh asks with 420 where this
		// passes 720.
		getAdData(GetData.AdList(App.getInstance().getCity().cityid, 720, 300));

		// onDestroyView cancels the timer, and a kept view gets a new one in onCreateView.
		startTimer();
	}

	/**
	 * Has no body; automatic page turning comes from startTimer and mHandler.
	 */
	public void startAutoScroll() {
	}

	// ============临时存放广告栏的图片=======================//
	private void getAdData(String JSONDataUrl) {
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET,
				JSONDataUrl, new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							// A false verification leaves the current ads and pages as they are.
							if (msgBean.verification) {
								adBeans = FastJsonUtils.getBeanList(
										msgBean.data, AdBean.class);
								if (adBeans != null) {
									saveObject(
											adBeans,
											getActivity().getFilesDir()
													+ "/adBeans");
									// The pager pages are rebuilt from the new list only after it
									// is cached.
									initAdView();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Checks run in order, timeout first, then server and network problems;
						// anything unmatched is only logged.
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
		
		requestQueue.add(request);
	}

	private void getGoodsOrServicesData() {
		// Two lists for the same city, differing only in the second argument (2 versus 1); each
		// response stores its own field and calls showPicks.
		String JSONDataUrl2 = GetData.goodsorServerList(App.getInstance()
				.getCity().cityid, 2, 5, 0);
		String JSONDataUrl3 = GetData.goodsorServerList(App.getInstance()
				.getCity().cityid, 1, 5, 0);
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET,
				JSONDataUrl2, new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								advBeans2 = FastJsonUtils.getBeanList(
										msgBean.data, GoodsOrServerBean.class);
								showPicks();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, true);
		// Failures of this request are ignored, and only the second request ends the refresh.
		requestQueue.add(request);

		RequestQueue requestQueue2 = App.getInstance().getRequestQueue();
		StringRequest request2 = new StringRequest(Request.Method.GET,
				JSONDataUrl3, new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								advBeans3 = FastJsonUtils
										.getBeanList(msgBean.data,
												GoodsOrServerBean.class);
								showPicks();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached after a success or a parse exception, so the refresh indicator
						// closes in both cases.
						mPullRefreshListView.onRefreshComplete();
					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, true);
		requestQueue2.add(request2);
	}

	// Each group keeps its own latest answer; whichever answers last builds the list shown from
	// both, so the groups show once in either order.
	private void showPicks() {
		// Until both groups have answered at least once nothing is shown; after that, a newer
		// answer from either group rebuilds the list with the other group's last result.
		if (advBeans2 == null || advBeans3 == null) return;
		// Copied so adding the marker and second group leaves advBeans2 unchanged; for example 3
		// and 2 entries give 6 items with the marker at index 3.
		List<GoodsOrServerBean> picks = new ArrayList<GoodsOrServerBean>(advBeans2);
		// A marker entry whose name is the fixed text "advBeans3" separates the first list from
		// the second, so the adapter can tell where the second group starts.
		GoodsOrServerBean gstmp = new GoodsOrServerBean();
		gstmp.name = "advBeans3";
		picks.add(gstmp);
		picks.addAll(advBeans3);
		// The combined list, marker included, is cached under the name advBeans2.
		saveObject(picks, getActivity().getFilesDir() + "/advBeans2");
		adapter2.notifyDataSetChanged(picks);
	}

	// ==================廣告商品推荐调用的接口========================//
	private void getGoodsData(String JSONDataUrl) {
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET,
				JSONDataUrl, new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								// Both branches hand the result to the adapter, so a null list is
								// passed on as well.
								advBeans0 = FastJsonUtils.getBeanList(msgBean.data, GoodsListBean.class);
								if (advBeans0 != null) {
									// Written to the same file initView reads, so the next
									// creation starts with this list.
									saveObject(advBeans0, getActivity().getFilesDir() + "/advBeans0");
									adapter.notifyDataSetChanged(advBeans0);
								} else {
									adapter.notifyDataSetChanged(advBeans0);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mPullRefreshListView.onRefreshComplete();
					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Ends the refresh before reporting the error, so the indicator never
						// stays open on failure.
						mPullRefreshListView.onRefreshComplete();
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
		requestQueue.add(request);
	}

	// ==============廣告商品推荐图片=====================//
	private void getGoodsAdData(String JSONDataUrl) {
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET,
				JSONDataUrl, new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								advBeans1 = FastJsonUtils.getBeanList(
										msgBean.data, RecommendBean.class);
								if (advBeans1 != null) {
									// Images update before the list is cached, so a failed save
									// doesn't block the display.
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
				}, new com.android.volley.Response.ErrorListener() {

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
		requestQueue.add(request);
	}

	private void getAdGoods(List<RecommendBean> advBeans) {
		// Fills at most two slots: an empty list changes neither image, and entries after the
		// second are ignored.
		if (advBeans.size() >= 1) {
			ImageLoader.getInstance().displayImage(advBeans.get(0).appicon,
					img1, App.options);
		}
		if (advBeans.size() >= 2) {
			ImageLoader.getInstance().displayImage(advBeans.get(1).appicon,
					img2, App.options);
		}
	}

	// 保存对象数组的方法
	public boolean saveObject(List<? extends Serializable> ser, String location) {
		// Writes the whole list as one Java-serialized object, replacing any earlier file; returns
		// true only when writing and flushing succeed.
		boolean isSuccess = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(new File(location));
			oos = new ObjectOutputStream(fos);
			// The list object itself must be serializable as well as its elements, or this throws
			// and false is returned.
			oos.writeObject(ser);
			oos.flush();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Errors on close are ignored; if opening the file failed, oos is still null and
				// the resulting exception is swallowed too.
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return isSuccess;
	}

	// 获取保存的数组的方法
	public List<? extends Serializable> readObject(String locationPath) {
		List<? extends Serializable> ser = null;
		// A missing file returns null without opening anything.
		if (!isExistDataCache(locationPath))
			return ser;

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(new File(locationPath));
			ois = new ObjectInputStream(fis);
			// Unchecked: the caller casts to the element type it expects, and elements are not
			// checked here.
			ser = (List<? extends Serializable>) ois.readObject();
			return ser;
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// InvalidClassException means the saved classes no longer match the current ones;
			// deleting the file makes later calls return null straight away.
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
		// Null whenever reading or casting failed.
		return ser;
	}

	/**
	 * 判断本地缓存的某个文件是否存在
	 * 
	 * @param cachefile
	 *            文件名
	 * @return 是否存在
	 */
	private boolean isExistDataCache(String cachefile) {
		// True only when a file or directory exists at the path.
		boolean exist = false;
		File data = new File(cachefile);
		if (data != null && data.exists())
			exist = true;
		return exist;
	}

	private void initAdView() {

		views = new ArrayList<View>();
		// One full-bleed page per ad, loaded with the shared App.options.
		for (int i = 0; i < adBeans.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(adBeans.get(i).adpic,
					imageView, App.options);
			views.add(imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Uses the pager's current item rather than the loop index, and reads adBeans
					// at click time; a non-empty adrul is opened with ACTION_VIEW, otherwise a
					// short toast is shown.
					if (adBeans.get(viewPager.getCurrentItem()).adrul != null && !adBeans.get(viewPager.getCurrentItem()).adrul
							.equals("")) {
						Uri uri = Uri.parse(adBeans.get(viewPager
								.getCurrentItem()).adrul);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);

					} else {
						Toast.makeText(getActivity(), "无商品详情!",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
		// With no ads a single placeholder page keeps the pager from being empty.
		if (views.size() == 0) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setBackgroundResource(R.drawable.pic2);
			views.add(imageView);
		}
		advAdapter.notifyDataSetChanged(views);
		// Dots only appear with two or more pages; for example 3 ads give 3 dots with the current
		// item selected.
		if (views.size() > 1) {
			App.getInstance().adDots(ad_dot, views.size(),
					viewPager.getCurrentItem());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Only the city label acts here; ad_lay1 and ad_lay2 also use this listener but fall
		// through to default.
		case R.id.city:// 切换城市
			intent = new Intent(getActivity(), ActivityCity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * In the code shown it is attached only to the search label, which opens ActivitySearch.
	 */
	public class onClickListen implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.city:// 切换城市
				startActivity(new Intent(getActivity(), ActivityCity.class));
				break;
			case R.id.search:
				startActivity(new Intent(getActivity(), ActivitySearch.class));
				break;
			default:
				break;
			}
		}
	}

	// ----------------------------上下拉刷新的实现----------------------------------//
	private class pullToRefresh implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Refetches recommendations, the goods list, ads for the chosen city and both
			// goods-or-service groups.
			getGoodsAdData(GetData.goodsRecommend(2, 240, 120));
			getGoodsData(GetData.goodsList(App.getInstance().getCity().cityid, 1, "", 0, 0, 0, 0, "", "", "",14, 1, 0));
			getAdData(GetData.AdList(_city.cityid, 420, 300));
			getGoodsOrServicesData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	}

	private class pullToRefresh1 implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Refetches only recommendations and the goods list, passing pagesize where
			// pullToRefresh passes 14.
			getGoodsAdData(GetData.goodsRecommend(2, 240, 120));
			getGoodsData(GetData.goodsList(App.getInstance().getCity().cityid, 1, "", 0, 0, 0, 1,
					"", "", "", pagesize, 1, 0));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		}
	}

	// ----------------------------广告栏的实现----------------------------------//
	public class viewPagerChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Syncing the timer index lets auto-scroll continue from the page the user swiped to.
			mTimerNum = position;
			// RadioGroup.check takes a view id, so the page position is used as the dot's id.
			ad_dot.check(position);
		}
	}

	public void startTimer() {
		// A new Timer on every call; the first tick comes after 3000 ms and then one every 3000
		// ms.
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				// 每与3秒 mTimerNum++ 开启轮播图自动滚动
				mTimerNum++;
				// The task runs on the Timer thread, so the pager is moved through mHandler on the
				// main thread.
				mHandler.sendEmptyMessage(PICTURE);
			}
		};
		mTimer.schedule(mTimerTask, 3000, 3000);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mTimer != null) {
			// Stops further ticks while the view is gone; onCreateView starts a new timer when the
			// kept view returns.
			mTimer.cancel();
		}
	}

	// ----------------------------handler的实现----------------------------------//
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 轮播图自动滚动事件
			case PICTURE:
				setmyPagerIndex();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void setmyPagerIndex() {
		try {
			// Wraps past the last page: with 3 pages, a tick that raises mTimerNum to 3 resets it
			// to 0. Before initAdView has run views is null, and that exception is caught and the
			// tick skipped.
			if (mTimerNum >= views.size()) {
				mTimerNum = 0;
			}
			viewPager.setCurrentItem(mTimerNum, true);// 设置当前页，并且设置切换动画
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch so an empty or single-page pager cannot be swiped;
		// false leaves swiping to the ViewPager.
		if (views == null || views.size() == 0 || views.size() == 1) {
			return true;
		}
		return false;
	}
}
