/*
 * Edits an existing address in one of two modes chosen by the "type" extra. Mode "s" fills the
 * form from an AddressListBean; mode "j" fills it from a ServiceAddressBean, hides the postcode
 * and adds store and ID card fields. A three-wheel region picker is chained through the network:
 * regions load at start, finishing a scroll of the first wheel loads cities for that region, and
 * finishing a scroll of the second loads areas for that city. city_sure writes the chosen names
 * into the area field and the chosen ids into the active bean. Submit checks the form, then sends
 * everything through a GET address built by GetData, and a verified reply closes the screen.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.AddressListBean;
import com.fenvatro.bean.AreaBean;
import com.fenvatro.bean.CityBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.RegionsBean;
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
 * 服务商 编辑 地址
 */
public class ActivityEditAddress extends Activity implements View.OnClickListener {
	/**
	 * At most one of bean and serviceBean is set, depending on the type extra. The submit and
	 * city_sure branches test which one is non-null or which type was given.
	 */
	private AddressListBean bean;// 非商家地址
	private ServiceAddressBean serviceBean;// 商家地址
	private EditText name;// 收货人
	private LinearLayout store;// 店铺
	private EditText street;// 街道
	private EditText postcode;// 邮编
	private EditText link;// 联系方式
	private EditText area_text;// 区域
	private LinearLayout area;// 区域
	private EditText store_text;// 商家店铺
	private EditText idcard;// 商家身份证号码
	/**
	 * A string resource id read from the "title" extra and shown in the header by initView.
	 */
	private int title;
	private LinearLayout choise_area;// 选择区域
	private WheelView country;// 国家
	private WheelView city;// 城市
	private WheelView city_area;// 地区
	private CountryAdapter adapter;
	/**
	 * Set to true while the region or city wheel is being dragged and reset to false when the drag
	 * ends.
	 */
	private boolean scrolling = false;
	/**
	 * Null until RegionsList gets a verified reply; afterwards it is the same list object the
	 * CountryAdapter shows.
	 */
	private List<RegionsBean> regionsBeans;
	private CityAdapter cityadapter;
	private AreaAdapter areaadapter;
	/**
	 * Replaced by each verified city reply and shared with cityadapter, so its index matches the
	 * city wheel's current item.
	 */
	private List<CityBean> citysBeans;
	/**
	 * Shared with areaadapter. Clearing it after a region or city scroll empties the area wheel
	 * and makes city_sure refuse until new areas arrive.
	 */
	private List<AreaBean> areasBeans;
	private TextView city_back;// 取消
	private TextView city_sure;// 确定
	private ProgressDialog dialog;
	/**
	 * Read from the "uaid" extra, defaulting to -1 when absent, and passed first to both update
	 * addresses.
	 */
	private int uaid;// 地址id
	/**
	 * Copied from the service bean at creation and never changed by city_sure, so mode "j" always
	 * submits the store the screen was opened with.
	 */
	private int storeid;// 商家id
	private String storeNmae;// 商家名字
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type extra must be present, because equals is called on it directly here, in
		// initView and on submit.
		if (getIntent().getStringExtra("type").equals("s")){
			bean = (AddressListBean) getIntent().getSerializableExtra("bean");
		}else if(getIntent().getStringExtra("type").equals("j")){
			serviceBean = (ServiceAddressBean) getIntent().getSerializableExtra("bean");
			storeid = serviceBean.storeid;
			storeNmae = serviceBean.store;
		}
		// Read before initView runs, because initView puts the title in the header.
		title = getIntent().getIntExtra("title", -1);
		uaid = getIntent().getIntExtra("uaid", -1);
		setContentView(R.layout.activity_edit_address);
		initView();
		// Only the region list is requested at start. The city and area wheels stay empty until
		// the user finishes scrolling the wheel above them.
		RegionsList();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		((TextView) findViewById(R.id.title)).setText(title);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.submit).setOnClickListener(this);
		store = (LinearLayout) findViewById(R.id.store);
		name = (EditText) findViewById(R.id.name);
		street = (EditText) findViewById(R.id.street);
		postcode = (EditText) findViewById(R.id.postcode);
		link = (EditText) findViewById(R.id.link);
		area_text = (EditText) findViewById(R.id.area_text);
		area = (LinearLayout) findViewById(R.id.area);
		store_text = (EditText) findViewById(R.id.store_text);
		idcard = (EditText) findViewById(R.id.idcard);
		
		// In mode "s" the store row is hidden. In mode "j" the postcode field is hidden, and the
		// ID card field starts empty and must be typed in before each submit.
		if (getIntent().getStringExtra("type").equals("s")) {
			store.setVisibility(View.GONE);
			name.setText(bean.receivename);
			street.setText(bean.address);
			postcode.setText(bean.postalcode);
			link.setText(bean.mobilephone);
			// The three names are joined with no separator, so province "A", city "B" and county
			// "C" show as "ABC".
			area_text.setText(bean.province
					+ bean.city + bean.county);
		} else if (getIntent().getStringExtra("type").equals("j")) {
			store.setVisibility(View.VISIBLE);
			postcode.setVisibility(View.GONE);
			name.setText(serviceBean.realname);
			street.setText(serviceBean.address);
			link.setText(serviceBean.mobilephone);
			area_text.setText(serviceBean.province
					+ serviceBean.city + serviceBean.county);
			store_text.setText(serviceBean.store);
		}
		choise_area = (LinearLayout) findViewById(R.id.choise_area);
		area.setOnClickListener(this);
		country = (WheelView) findViewById(R.id.country);
		// Each wheel shows seven rows at a time.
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

		// Both changing listeners are empty. Loading happens only in onScrollingFinished, so a
		// wheel value that changes without a scroll gesture loads nothing.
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

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// Old areas are cleared through the list the adapter shares, so the area wheel
				// empties at once. The city wheel keeps the previous region's cities until the new
				// city reply replaces them.
				if (citysBeans != null && areasBeans != null) {
					areasBeans.clear();
					areaadapter.notifyDataChanged(areasBeans);
				}
				// The size check keeps the index inside the list: with three regions loaded, a
				// current item of 3 skips the request.
				if (regionsBeans != null
						&& regionsBeans.size() > country.getCurrentItem()) {
					CitysList(GetData.CityList(regionsBeans.get(
							country.getCurrentItem()).areaid, ""));
				}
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

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// When the city changes, the stale areas are cleared first. Then the areas for the
				// selected city's cityid are requested, if the current item is inside the city
				// list.
				if (areasBeans != null) {
					areasBeans.clear();
					areaadapter.notifyDataChanged(areasBeans);
				}
				if (citysBeans != null
						&& citysBeans.size() > city.getCurrentItem()) {
					AreasList(GetData.AreaList(citysBeans.get(
							city.getCurrentItem()).cityid));
				}
			}
		});
		city_back = (TextView) findViewById(R.id.city_back);
		city_back.setOnClickListener(this);
		city_sure = (TextView) findViewById(R.id.city_sure);
		city_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Submit checks required fields and then sends the update for the current mode. The area
		// row toggles the picker, and the picker's cancel and confirm buttons close it.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// The postcode is required only in mode "s"; mode "j" hides that field.
			if (TextUtils.isEmpty(name.getText().toString())
					|| TextUtils.isEmpty(street.getText().toString())
					|| (bean != null && TextUtils.isEmpty(postcode.getText().toString()))
					|| TextUtils.isEmpty(link.getText().toString())) {
				App.getInstance().Toast(R.string.nodata);
				return;
			}
			// The area text comes from the bean's region names or from a confirmed picker choice.
			// It is empty only if both left it empty.
			if (TextUtils.isEmpty(area_text.getText().toString())) {
				App.getInstance().Toast("请选择区域");
				return;
			}
			if (getIntent().getStringExtra("type").equals("s")) {
				// Mode "s" sends the bean's region, city and area ids: those it came with, or those
				// city_sure confirmed. The phone text is passed twice, followed by a fixed 1 and
				// the bean's isdrving flag.
				SetAddress(GetData.updateUserAddress(uaid,bean.provinceid, bean.cityid,bean.countyid, street.getText().toString().trim(),
						name.getText().toString().trim(),postcode.getText().toString().trim(), link.getText().toString(), link.getText().toString(),1,bean.isdrving));
			
			} else if (getIntent().getStringExtra("type").equals("j")) {
				// Mode "j" requires a store and an ID card number, then sends the bean's region (as
				// it came or as city_sure confirmed) with the store it came with.
				if (TextUtils.isEmpty(store_text.getText().toString())) {
					App.getInstance().Toast("请选择店铺");
					return;
				}
				if (TextUtils.isEmpty(idcard.getText().toString())) {
					App.getInstance().Toast("请输入身份证号");
					return;
				}
				// The phone text is passed twice here as well. Region ids and names come from
				// serviceBean, which city_sure may have updated.
				SetAddress(GetData.updateServiceAddress(uaid, serviceBean.provinceid, serviceBean.province, serviceBean.cityid, serviceBean.city,
						serviceBean.countyid, serviceBean.county, street.getText().toString().trim(), serviceBean.uid, name.getText().toString().trim(),
						idcard.getText().toString(), link.getText().toString(), link.getText().toString(), storeid, storeNmae));
			}
			break;
		case R.id.area:
			// The area row toggles the picker. The soft keyboard is then hidden so it does not
			// cover the wheels.
			if (choise_area.isShown()) {
				choise_area.setVisibility(View.GONE);
			} else {
				choise_area.setVisibility(View.VISIBLE);

			}
			View view = getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
			break;
		case R.id.city_back:
			choise_area.setVisibility(View.GONE);
			break;
		case R.id.city_sure:
			// Confirm needs all three lists loaded and non-empty. Right after a region or city
			// scroll the area list is empty until its reply arrives, so confirm is refused in that
			// gap.
			if (regionsBeans == null || regionsBeans.size()<=0
					|| citysBeans == null|| citysBeans.size()<=0
					|| areasBeans == null|| areasBeans.size()<=0) {
				App.getInstance().Toast("请选择完整区域");
				return;
			}
			choise_area.setVisibility(View.GONE);
			// Each name comes from its wheel's current item. For example, region 2, city 0 and
			// area 1 join regionsBeans[2], citysBeans[0] and areasBeans[1].
			area_text.setText( regionsBeans.get(country.getCurrentItem()).name
					+ citysBeans.get(city.getCurrentItem()).name
					+ areasBeans.get(city_area.getCurrentItem()).name);
			// The confirmed ids (and, for mode "j", the names) go into the bean that the submit sends.
			if (bean != null) {
				bean.provinceid = regionsBeans.get(country.getCurrentItem()).areaid;
				bean.cityid = citysBeans.get(city.getCurrentItem()).cityid;
				bean.countyid = areasBeans.get(city_area.getCurrentItem()).areaid;
			} else if (serviceBean != null) {
				serviceBean.provinceid = regionsBeans.get(country.getCurrentItem()).areaid;
				serviceBean.province = regionsBeans.get(country.getCurrentItem()).name;
				serviceBean.cityid = citysBeans.get(city.getCurrentItem()).cityid;
				serviceBean.city = citysBeans.get(city.getCurrentItem()).name;
				serviceBean.countyid = areasBeans.get(city_area.getCurrentItem()).areaid;
				serviceBean.county = areasBeans.get(city_area.getCurrentItem()).name;
			}
			break;
		}
	}
	

	/**
	 * 设置
	 * 
	 * @param JSONDataUrl
	 */
	private void SetAddress(String JSONDataUrl) {
		// The dialog stays up until one of the request's listeners cancels it.
		dialog = ProgressDialog.show(ActivityEditAddress.this, null, getResources()
				.getString(R.string.loading));// 开启加载进度条
		RequestQueue rq = App.getInstance().getRequestQueue();
		// Every value travels in the query built by GetData, since this is a GET with no body.
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							MsgBean userBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							// Only a verified reply shows success and closes the screen. An
							// unverified one just closes the dialog with no message.
							if (userBean.verification
									) {
								App.getInstance().Toast("修改成功");
								finish();
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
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
						// Timeouts, server failures and network failures each get a toast, tested
						// in that order; any other error is only logged.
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
		rq.add(request);// 加入请求队列
	}
	

	/**
	 * 获取所有国家
	 */
	private void RegionsList() {
		// Failures here are silent: there is no error listener and parse exceptions are swallowed,
		// so the region wheel simply stays empty.
		RequestQueue rq = App.getInstance().getRequestQueue();
		StringRequest citysfristRequest = new StringRequest(Method.GET,
				GetData.RegionsList(""), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean citys = FastJsonUtils.getSingleBean(
									response, MsgBean.class);// 获取json
							if (citys.verification ) {
								// The new list is stored in the field and handed to the adapter as
								// the same object, so later reads by index agree with what the
								// wheel shows.
								regionsBeans = FastJsonUtils.getBeanList(
										citys.data, RegionsBean.class);
								adapter.notifyDataChanged(regionsBeans);
							}
						} catch (Exception e) {
						}
					}
				}, null, true);
		rq.add(citysfristRequest);// 加入请求队列
	}

	/**
	 * 获取所有城市
	 */
	private void CitysList(String JSONDataUrl) {
		// 回调获取城市信息
		RequestQueue rq = App.getInstance().getRequestQueue();
		// Requests cities for the address built from the selected region. A verified reply
		// replaces citysBeans and refreshes the city wheel; errors leave the wheel as it was.
		StringRequest citysfristRequest = new StringRequest(Method.GET,
				JSONDataUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean citys = FastJsonUtils.getSingleBean(
									response, MsgBean.class);// 获取json
							if (citys.verification) {
								citysBeans = FastJsonUtils.getBeanList(
										citys.data, CityBean.class);
								cityadapter.notifyDataChanged(citysBeans);
							}
						} catch (Exception e) {
						}
					}
				}, null, true);
		rq.add(citysfristRequest);// 加入请求队列
	}

	
	/**
	 * 修改服务
	 */
	private void updateService(String JSONDataUrl) {
		// 回调获取城市信息
		RequestQueue rq = App.getInstance().getRequestQueue();
		// Parses its reply as a city list and replaces citysBeans and the city wheel, just as
		// CitysList does.
		StringRequest citysfristRequest = new StringRequest(Method.GET,
				JSONDataUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean citys = FastJsonUtils.getSingleBean(
									response, MsgBean.class);// 获取json
							if (citys.verification
									) {
								citysBeans = FastJsonUtils.getBeanList(
										citys.data, CityBean.class);
								cityadapter.notifyDataChanged(citysBeans);
							}
						} catch (Exception e) {
						}
					}
				}, null, true);
		rq.add(citysfristRequest);// 加入请求队列
	}
	
	/**
	 * 获取所有区域
	 */
	private void AreasList(String JSONDataUrl) {
		RequestQueue rq = App.getInstance().getRequestQueue();
		// Requests areas for the address built from the selected city. A verified reply replaces
		// areasBeans, which city_sure reads by the area wheel's current item.
		StringRequest citysfristRequest = new StringRequest(Method.GET,
				JSONDataUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean citys = FastJsonUtils.getSingleBean(
									response, MsgBean.class);// 获取json
							if (citys.verification) {
								areasBeans = FastJsonUtils.getBeanList(
										citys.data, AreaBean.class);
								areaadapter.notifyDataChanged(areasBeans);
							}
						} catch (Exception e) {
						}
					}
				}, null, true);
		rq.add(citysfristRequest);// 加入请求队列
	}

	/**
	 * 国家适配器
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		/**
		 * Starts as an empty list, so the wheel shows no rows before the first reply.
		 * notifyDataChanged swaps in the new list and fires the wheel's change event so it
		 * redraws.
		 */
		private List<RegionsBean> regionsBeans;

		protected CountryAdapter(Context context) {
			super(context);
			regionsBeans = new ArrayList<RegionsBean>();
		}

		protected void notifyDataChanged(List<RegionsBean> regionsBeans) {
			this.regionsBeans = regionsBeans;
			super.notifyDataChangedEvent();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when the wheel has none to recycle, and its text view is
			// kept in the tag so reused rows skip findViewById.
			if (cachedView == null) {
				cachedView = LayoutInflater.from(
						context.getApplicationContext())
						.inflate(R.layout.country_layout, null);
				holder = new ViewHolder();
				holder.country_name = (TextView) cachedView
						.findViewById(R.id.country_name);
				cachedView.setTag(holder);
			} else {
				holder = (ViewHolder) cachedView.getTag();
			}
			// Index must be below the list size; the wheel asks only for indexes under
			// getItemsCount.
			holder.country_name.setText(regionsBeans.get(index).name);
			return cachedView;
		}

		@Override
		public int getItemsCount() {
			return regionsBeans.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return regionsBeans.get(index).name;
		}

		private class ViewHolder {
			private TextView country_name;
		}
	}

	/**
	 * 城市适配器
	 */
	private class CityAdapter extends AbstractWheelTextAdapter {
		/**
		 * Same pattern as CountryAdapter, reusing the country_layout row and its country_name text
		 * view for city names.
		 */
		private List<CityBean> citysBeans;

		protected CityAdapter(Context context) {
			super(context);
			citysBeans = new ArrayList<CityBean>();
		}

		protected void notifyDataChanged(List<CityBean> citysBeans) {
			this.citysBeans = citysBeans;
			super.notifyDataChangedEvent();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ViewHolder holder;
			if (cachedView == null) {
				cachedView = LayoutInflater.from(
						context.getApplicationContext())
						.inflate(R.layout.country_layout, null);
				holder = new ViewHolder();
				holder.country_name = (TextView) cachedView
						.findViewById(R.id.country_name);
				cachedView.setTag(holder);
			} else {
				holder = (ViewHolder) cachedView.getTag();
			}
			holder.country_name.setText(citysBeans.get(index).name);
			return cachedView;
		}

		@Override
		public int getItemsCount() {
			return citysBeans.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return citysBeans.get(index).name;
		}

		private class ViewHolder {
			private TextView country_name;
		}
	}

	/**
	 * 区域适配器
	 */
	private class AreaAdapter extends AbstractWheelTextAdapter {
		/**
		 * Same pattern again for the area wheel, with its own list reference that
		 * notifyDataChanged replaces.
		 */
		private List<AreaBean> areaBeans;

		protected AreaAdapter(Context context) {
			super(context);
			areaBeans = new ArrayList<AreaBean>();
		}

		protected void notifyDataChanged(List<AreaBean> areaBeans) {
			this.areaBeans = areaBeans;
			super.notifyDataChangedEvent();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ViewHolder holder;
			if (cachedView == null) {
				cachedView = LayoutInflater.from(
						context.getApplicationContext())
						.inflate(R.layout.country_layout, null);
				holder = new ViewHolder();
				holder.country_name = (TextView) cachedView
						.findViewById(R.id.country_name);
				cachedView.setTag(holder);
			} else {
				holder = (ViewHolder) cachedView.getTag();
			}
			holder.country_name.setText(areaBeans.get(index).name);
			return cachedView;
		}

		@Override
		public int getItemsCount() {
			return areaBeans.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return areaBeans.get(index).name;
		}

		private class ViewHolder {
			private TextView country_name;
		}
	}
}
