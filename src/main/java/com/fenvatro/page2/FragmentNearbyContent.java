/*
 * Shows nearby goods in a pull-to-refresh list and, on the other face of a ViewFlipper, as markers
 * on an AMap 2D map. The filter fields are set by refreshListData and read when request URLs are
 * built with GetData.GoodsNearList; pulling down loads page 1, pulling up loads the page after
 * what the adapter holds. A Volley response is parsed into goods, handed to the adapter and
 * redrawn as markers, and the pull mode is narrowed once a short page arrives. The fragment is
 * also the map's location source, passing AMap fixes to the map's listener between activate and
 * deactivate, and it forwards lifecycle calls to the MapView.
 */
package com.fenvatro.page2;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.adapter.NearbyGoodsAdapter;
import com.fenvatro.animation.AnimationFactory;
import com.fenvatro.bean.AreaBean;
import com.fenvatro.bean.ClassifyBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.NearbyGoodsBean;
import com.fenvatro.details.GoodsDetailsActivity;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class FragmentNearbyContent extends Fragment implements
		LocationSource, AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {
	/**
	 * Kept across onCreateView calls so the inflated list, map and loaded data survive when the
	 * parent rebuilds its views.
	 */
	private View view;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	/**
	 * Holds only the goods of the latest successful response; markers are drawn from this list.
	 */
	private List<NearbyGoodsBean> goodsBeans;
	private NearbyGoodsAdapter adapter;

	private MapView mapView;
	private AMap aMap;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private ViewFlipper viewFlipper;

	/**
	 * Used both as the request page size and as the divisor that turns the adapter count into page
	 * numbers.
	 */
	private int pagesize = 10;
	private int classid = 0;
	private int distance = 1000;
	private int ordertype = 0;
	/**
	 * Read once when the fragment object is constructed; refreshListData replaces it with the
	 * selected city's id.
	 */
	private int cityid = App.getInstance().getCity().cityid;
	private int bscricleid = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and sets up the list and map; later calls reuse the cached
		// view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_nearby_content,
					container, false);
			initView();
			// With no data yet a load is started; otherwise the adapter is re-fed, e.g. 5 items
			// gives 5 / 10 + 1 = 1, true, while 20 items gives 3, false.
			if (goodsBeans == null)
				pullToRefreshListView.setRefreshing();
			else
				adapter.notifyDataSetChanged(goodsBeans, adapter.getCount()
						/ pagesize + 1 == 1 ? true : false);
			App.getInstance().Log.d("===\u8279");
			mapView = (MapView) view.findViewById(R.id.map);
			mapView.onCreate(savedInstanceState);// 此方法必须重写
			if (aMap == null) {
				aMap = mapView.getMap();
			}
			// 设置定位蓝点样式
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.location_marker));
			// Accuracy circle filled white at alpha 100 of 255.
			myLocationStyle.radiusFillColor(Color.argb(100, 255, 255, 255));
			aMap.setMyLocationStyle(myLocationStyle);
			// Registering this fragment makes the map call activate and deactivate below.
			aMap.setLocationSource(this);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			// 设置经纬度
			changeCamera(
					CameraUpdateFactory.newCameraPosition(new CameraPosition(
							new LatLng(App.getInstance().geoLat, App
									.getInstance().geoLng), 9, 0, 0)), null);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			// On reuse the list reloads with the current filters, and the view is detached from
			// its old parent because a view can have only one parent.
			pullToRefreshListView.setRefreshing();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// MapView keeps its own state and must be saved alongside the fragment's.
		mapView.onSaveInstanceState(outState);
	}

	private void initView() {
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// Both pull directions start enabled; the response handler switches to pull-down only when
		// a short page arrives.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new NearbyGoodsAdapter(getActivity());
		listView.setAdapter(adapter);

		// 上拉刷新
		pullToRefreshListView.setOnRefreshListener(new pullToRefresh());
		// listview的 onItemClick监听器
		listView.setOnItemClickListener(new listOnItemClickListener());
	}

	private void changeCamera(CameraUpdate update,
			AMap.CancelableCallback callback) {
		// Animates the camera over 1000 ms, calling the optional callback when done or cancelled.
		aMap.animateCamera(update, 1000, callback);
	}

	private class pullToRefresh implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always asks for page 1, so the response handler treats it as a first page.
			getNearbyGoodsList(
					GetData.GoodsNearList(classid, "", distance,
							App.getInstance().geoLat,
							App.getInstance().geoLng, ordertype, pagesize, 1,
							cityid, bscricleid), 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Next page from the loaded count, e.g. 20 items gives 20 / 10 + 1 = 3; the same
			// number is passed as page, so it is not handled as page 1.
			getNearbyGoodsList(
					GetData.GoodsNearList(classid, "", distance,
							App.getInstance().geoLat,
							App.getInstance().geoLng, ordertype, pagesize,
							adapter.getCount() / pagesize + 1, cityid,
							bscricleid), adapter.getCount() / pagesize + 1);
		}
	}

	/**
	 * Sends a GET for url through the app's shared queue; page == 1 tells the adapter this is a
	 * first page, and the same response also redraws the map markers.
	 */
	private void getNearbyGoodsList(String url, final int page) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							App.getInstance().Log.d("===>" + response);
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							// Only a verified response replaces the list and markers; otherwise
							// the previous data stays on screen.
							if (msgBean.verification) {
								goodsBeans = FastJsonUtils.getBeanList(
										msgBean.data, NearbyGoodsBean.class);
								adapter.notifyDataSetChanged(goodsBeans,
										page == 1);
								addMarkersToMap();
							}
						} catch (Exception e) {
							// A parse failure is only printed, so the refresh-complete and mode
							// steps below still run.
							e.printStackTrace();
						}
						pullToRefreshListView.onRefreshComplete();
						// A full page keeps pull-up available, e.g. 20 items gives 20 % 10 == 0
						// and BOTH; 23 items means the last page was short, leaving pull-down
						// only. An empty list also gives 0 % 10 == 0.
						pullToRefreshListView
								.setMode(adapter.getCount() % pagesize == 0 ? PullToRefreshBase.Mode.BOTH
										: PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The indicator is stopped first; errors are then matched as timeout,
						// server problem, then network problem, and anything unmatched is logged.
						pullToRefreshListView.onRefreshComplete();
						if (error instanceof TimeoutError) {
							App.getInstance().Toast(R.string.linkTimeOut);
						} else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(R.string.linkServerDown);
						} else if (App.getInstance().isNetworkProblem(error)) {
							App.getInstance().Toast(R.string.linkNoNetWork);
						} else if (App.getInstance().isServerProblem(error)) {
							App.getInstance().Toast(
									App.getInstance().handleServerError(error));
						} else
							App.getInstance().Log.e(error);
					}
				}, true);
		queue.add(request);
	}

	private class listOnItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),
					GoodsDetailsActivity.class);
			// The item is taken from the parent by position so rows the list adds above the data
			// are accounted for.
			NearbyGoodsBean item = (NearbyGoodsBean) parent
					.getItemAtPosition(position);
			intent.putExtra("goodsId", item.id);
			intent.putExtra("price", item.salePirce);
			startActivity(intent);
		}
	}

	private void addMarkersToMap() {
		// Old markers are removed so only the latest response's goods appear.
		if (aMap != null)
			aMap.clear();

		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnInfoWindowClickListener(this);

		for (int i = 0; i < goodsBeans.size(); i++) {
			NearbyGoodsBean bean = goodsBeans.get(i);
			Marker marker = aMap.addMarker(new MarkerOptions()
					.position(new LatLng(bean.latitude, bean.longitude)).title(bean.name).snippet(bean.mshopname)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_icon)));
			// The bean is attached so onInfoWindowClick can read it back.
			marker.setObject(bean);
			marker.showInfoWindow();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// MapView needs the fragment's pause, resume and destroy forwarded to it.
		mapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	public void flipTransition() {
		// When the first child is showing, flips forward and shows the map; otherwise flips back
		// and hides the map.
		if (viewFlipper.getDisplayedChild() == 0) {
			AnimationFactory.flipTransition(viewFlipper,
					AnimationFactory.FlipDirection.LEFT_RIGHT);
			mapView.setVisibility(View.VISIBLE);
		} else {
			AnimationFactory.flipTransition(viewFlipper,
					AnimationFactory.FlipDirection.RIGHT_LEFT);
			mapView.setVisibility(View.GONE);
		}
	}

	/**
	 * The platform Location callback is unused; fixes arrive through the AMapLocation overload
	 * below.
	 */
	@Override
	public void onLocationChanged(Location aLocation) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes reach the map only between activate and deactivate, while mListener is set.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created once; a repeated activate only replaces the listener.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(getActivity());
			/*
			 * 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Updates are removed before the manager is destroyed, and the field is nulled so the next
		// activate builds a new one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 刷新数据
	 */
	public void refreshListData(ClassifyBean classifyBean, AreaBean city,
			AreaBean area, int sortId, int distance) {
		// classifyBean and city are dereferenced and must be non-null; a null area means
		// bscricleid 0.
		this.classid = classifyBean.classid;
		this.distance = distance;
		this.ordertype = sortId;
		this.cityid = city.areaid;
		this.bscricleid = area == null ? 0 : area.areaid;
		// Starting a refresh reloads the list with the fields just assigned.
		pullToRefreshListView.setRefreshing();
	}

	/**
	 * 处理地图标记点
	 */
	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false does not consume the click, so the map's default marker handling still
		// runs.
		return false;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null here has no effect while getInfoWindow supplies a full view.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated with no parent for every info window.
		View infoWindow = getActivity().getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	public void render(Marker marker, View view) {
		ImageView badge = ((ImageView) view.findViewById(R.id.badge));
		// Every marker shows the same fixed badge image.
		badge.setImageResource(R.drawable.ic_launcher);

		// Each marker carries its goods name as title and its shop name as snippet.
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			// Title is drawn red at 15 sp, snippet green at 20 sp; a null text is shown empty.
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0,
					titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(Color.GREEN), 0,
					snippetText.length(), 0);
			snippetUi.setTextSize(20);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
	}

	/**
	 * infowinfow窗口点击事件
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
		// Reads the bean attached in addMarkersToMap; only the goods id is passed, not the price
		// the list click also sends.
		NearbyGoodsBean bean = (NearbyGoodsBean) marker.getObject();
		intent.putExtra("goodsId", bean.id);
		startActivity(intent);
	}
}
