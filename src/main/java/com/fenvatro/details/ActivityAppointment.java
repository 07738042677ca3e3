/*
 * Collects appointment details in one of two form layouts and submits them to the server as a GET
 * request. The intent's "title" extra picks the mode: isVisible shows either the full form (date,
 * time, contact, phone, area, address, collection type) or only a two-date range, and sets the
 * field lists, apptype and istime that validation and submission read later. The area is chosen on
 * three chained wheels. Regions load on resume, finishing a scroll on the region wheel fetches
 * that region's cities, and finishing one on the city wheel fetches that city's areas. Each reply
 * replaces both the activity's list and its adapter's list. On confirm, ispass validates for the
 * current mode, getDatas builds an AppointmentBean and appoint sends it, closing the screen on
 * success.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.AppointmentBean;
import com.fenvatro.bean.AreaBean;
import com.fenvatro.bean.CityBean;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.RegionsBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.fenvatro.tools.DateTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 预约按钮上传采集
 * 
 */
public class ActivityAppointment extends Activity implements
		OnClickListener, OnTouchListener {

	private TextView back;
	private TextView title, apptime, app_person, app_area, app_phone, app_address, app_type;
	/**
	 * Collection-type selector, shown only in full mode; its chosen label is kept in ty for the
	 * last uploaded value.
	 */
	private Spinner appoint_type;

	/**
	 * appoint_datas holds the start date or appointment date, and appoint_time holds the end date
	 * or appointment time, depending on istime.
	 */
	private EditText appoint_datas, appoint_time, appoint_person,
			appoint_phone, appoint_area, appoint_addreass;

	private boolean scrolling = false;
	/**
	 * Panel holding the three area wheels; touching the area field toggles it, and city_back or a
	 * complete city_sure hides it.
	 */
	private LinearLayout choise_area;// 中间区域
	
	private TextView appoint_ok;
	private TextView city_back, city_sure;
	private CountryAdapter adapter;
	private CityAdapter cityadapter;
	private AreaAdapter areaadapter;

	private WheelView country, city, city_area;

	/**
	 * These three lists are replaced by the network replies and are the same objects handed to the
	 * adapters, so clearing one here also empties the matching wheel once the adapter is notified.
	 */
	private List<RegionsBean> regionsBeans;
	private List<CityBean> citysBeans;
	private List<AreaBean> areasBeans;

	/**
	 * Read from the intent's "title" extra; shown as the screen title and sent as the bean's
	 * stepname.
	 */
	private String titletype;

	private View view_address, view_area, view_per, view_pho, view_type;

	private ArrayAdapter<String> adap;
	private String[] type = { "门店自取", "邮寄", "送货到家" };

	private AppointmentBean appoint;
	/**
	 * Stays null until the spinner reports a selection through SpinnerSelectedListener.
	 */
	private String ty;// 上传时spinner的类型值
	/**
	 * Comma-separated keys and display labels set by isVisible; their order has to match the order
	 * of values that getDatas joins into uservalues.
	 */
	private String FIELDNAME = "";
	private String FIELDDAILAS = "";
	/**
	 * "2" in full mode and "1" in date-range mode, copied into the bean unchanged.
	 */
	private String apptype;
	/**
	 * True in full mode; it selects the validation branch, the picker argument for appoint_time
	 * and the value list built by getDatas.
	 */
	private boolean istime=false;

	/**
	 * init must run before isVisible, because isVisible toggles the views that init looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appointment);
		init();
		isVisible();
	}

	/**
	 * The adapters are rebuilt and the region list is requested again on every resume, not only
	 * the first time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initiWheelView();
	}

	/**
	 * Binds the views and listeners; touching the date, time and area fields routes to onTouch,
	 * which opens a picker or the area panel.
	 */
	private void init() {
		titletype = this.getIntent().getStringExtra("title");
		back = (TextView) this.findViewById(R.id.back);
		title = (TextView) this.findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		title.setText(titletype);

		appoint_datas = (EditText) this.findViewById(R.id.appoint_edit_datas);
		appoint_time = (EditText) this.findViewById(R.id.appoint_edit_time);
		appoint_person = (EditText) this.findViewById(R.id.appoint_edit_person);
		appoint_phone = (EditText) this.findViewById(R.id.appoint_edit_phone);
		appoint_area = (EditText) this.findViewById(R.id.appoint_edit_area);
		appoint_addreass = (EditText) this.findViewById(R.id.appoint_edit_address);
		appoint_type = (Spinner) this.findViewById(R.id.appoint_edit_type);

		choise_area = (LinearLayout) this.findViewById(R.id.choise_area);

		appoint_ok = (TextView) this.findViewById(R.id.appointment_ok);
		appoint_ok.setOnClickListener(this);

		app_person = (TextView) this.findViewById(R.id.appoint_person);
		app_address = (TextView) this.findViewById(R.id.appoint_address);
		app_area = (TextView) this.findViewById(R.id.appoint_area);
		app_phone = (TextView) this.findViewById(R.id.appoint_phone);
		app_type = (TextView) this.findViewById(R.id.appoint_type);
		apptime=(TextView) this.findViewById(R.id.appoint_time);

		view_address = this.findViewById(R.id.view_address);
		view_area = this.findViewById(R.id.view_area);
		view_per = this.findViewById(R.id.view_person);
		view_pho = this.findViewById(R.id.view_phone);
		view_type = this.findViewById(R.id.view_type);

		city_back = (TextView) this.findViewById(R.id.city_back);
		city_sure = (TextView) this.findViewById(R.id.city_sure);

		appoint_area.setOnTouchListener(this);
		appoint_datas.setOnTouchListener(this);
		appoint_time.setOnTouchListener(this);

		city_back.setOnClickListener(this);
		city_sure.setOnClickListener(this);

		// Spinner over the three fixed labels in type; picking a position copies that label into
		// ty.
		adap = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, type);
		adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		appoint_type.setAdapter(adap);
		appoint_type.setOnItemSelectedListener(new SpinnerSelectedListener());
	}

	/**
	 * A title equal to the app_driver string gives the full form; any other title gives the
	 * two-date form with the contact rows, labels and dividers all GONE.
	 */
	private void isVisible() {
		if (this.getIntent().getStringExtra("title").equals(getResources().getString(R.string.app_driver))) {
			appoint_addreass.setVisibility(View.VISIBLE);
			appoint_area.setVisibility(View.VISIBLE);
			appoint_person.setVisibility(View.VISIBLE);
			appoint_phone.setVisibility(View.VISIBLE);
			appoint_type.setVisibility(View.VISIBLE);

			app_address.setVisibility(View.VISIBLE);
			app_area.setVisibility(View.VISIBLE);
			app_person.setVisibility(View.VISIBLE);
			app_phone.setVisibility(View.VISIBLE);
			app_type.setVisibility(View.VISIBLE);

			view_address.setVisibility(View.VISIBLE);
			view_area.setVisibility(View.VISIBLE);
			view_per.setVisibility(View.VISIBLE);
			view_pho.setVisibility(View.VISIBLE);
			view_type.setVisibility(View.VISIBLE);
			
			apptime.setText(getResources().getString(R.string.appint_time));
			// Seven keys and seven labels, in the same order getDatas appends date, time, person,
			// phone, area, address and ty.
			FIELDNAME="yuyueriqi,yuyueshijian,lianxiren,lianxidianhua,quyu,dizhi,quzhengfangshi";
			FIELDDAILAS="预约日期,预约时间,联系人,联系电话,区域,地址,取证方式";
			apptype="2";
			istime=true;
		} else {
			appoint_addreass.setVisibility(View.GONE);
			appoint_area.setVisibility(View.GONE);
			appoint_person.setVisibility(View.GONE);
			appoint_phone.setVisibility(View.GONE);
			appoint_type.setVisibility(View.GONE);
			apptime.setText(getResources().getString(R.string.appint_end_data));

			app_address.setVisibility(View.GONE);
			app_area.setVisibility(View.GONE);
			app_person.setVisibility(View.GONE);
			app_phone.setVisibility(View.GONE);
			app_type.setVisibility(View.GONE);

			view_address.setVisibility(View.GONE);
			view_area.setVisibility(View.GONE);
			view_per.setVisibility(View.GONE);
			view_pho.setVisibility(View.GONE);
			view_type.setVisibility(View.GONE);
			// Two keys, matching the two values getDatas joins in date-range mode.
			FIELDNAME="kaishiriqi,jieshuriqi";
			FIELDDAILAS="开始日期,结束日期";
			apptype="1";
			istime=false;
		}
	}

	/**
	 * The region request is queued before the adapters exist. Volley delivers the reply later on
	 * the main thread, after this method has assigned adapter, so the reply can notify it.
	 */
	private void initiWheelView() {
		RegionsList();
		country = (WheelView) this.findViewById(R.id.country);
		country.setVisibleItems(7);
		adapter = new CountryAdapter(this);
		country.setViewAdapter(adapter);

		city = (WheelView) this.findViewById(R.id.city);
		city.setVisibleItems(7);
		cityadapter = new CityAdapter(this);
		city.setViewAdapter(cityadapter);

		city_area = (WheelView) this.findViewById(R.id.city_area);
		city_area.setVisibleItems(7);
		areaadapter = new AreaAdapter(this);
		city_area.setViewAdapter(areaadapter);

		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		// After the region wheel settles, the old areas are emptied and the cities for the
		// selected region's areaid are requested; the city wheel keeps its old entries until that
		// reply arrives.
		country.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				if (citysBeans != null && areasBeans != null) {
					// areasBeans is the very list the area adapter holds, so clearing it and
					// notifying empties the third wheel immediately.
					areasBeans.clear();
					areaadapter.notifyDataChanged(areasBeans);
				}

				// The size check keeps the index inside the list; with an empty list, size 0 is
				// never greater than index 0, so nothing is requested.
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
		// After the city wheel settles, the areas are cleared and then refetched for the selected
		// city's cityid.
		city.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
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

	}

	/**
	 * Parses the reply as a MsgBean and, only when verification is true, turns its data into
	 * RegionsBean objects. Any exception while parsing leaves the previous list in place.
	 */
	private void RegionsList() {
		RequestQueue mQueue = App.getInstance().getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				GetData.RegionsList(""), new Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean bean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (bean.verification) {
								regionsBeans = FastJsonUtils.getBeanList(
										bean.data, RegionsBean.class);
								adapter.notifyDataChanged(regionsBeans);
							}
						} catch (Exception e) {
						}
					}
				}, null, true);
		mQueue.add(stringRequest);
	}

	/**
	 * Handles back, panel cancel, panel confirm and the submit button.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.city_back:
			choise_area.setVisibility(View.GONE);
			break;
		// All three lists must be non-empty. The region, city and area names at the current wheel
		// positions are then joined with no separator: "A", "B" and "C" become "ABC".
		case R.id.city_sure:
			if (regionsBeans != null && regionsBeans.size() > 0
					&& citysBeans != null && citysBeans.size() > 0
					&& areasBeans != null && areasBeans.size() > 0) {
				choise_area.setVisibility(View.GONE);
				appoint_area.setText(new StringBuilder().append(
						regionsBeans.get(country.getCurrentItem()).name)
						.append(citysBeans.get(city.getCurrentItem()).name)
						.append(areasBeans.get(city_area.getCurrentItem()).name)
						.toString());
			} else {
				App.getInstance().Toast("请选择完整区域");
			}
			break;
		// getDatas builds a fresh bean and rereads the Wi-Fi address on each call, so the bean
		// that is sent comes from the second call.
		case R.id.appointment_ok:
			if (ispass()) {
					if (getDatas() != null) {
						appoint(GetData.getAppointment(getDatas()));
				}
			}
			break;
		}
	}

	/**
	 * Returns false at the first failed check, after showing its toast. In date-range mode both
	 * dates must be non-empty. When both parse as yyyy-MM-dd, an end one day earlier than the
	 * start is rejected, while the same day passes. Text that fails to parse only prints the
	 * exception and falls through to true. In full mode each of the six text fields is checked in
	 * turn for emptiness only.
	 */
	private boolean ispass() {
		if (!istime) {
			if (appoint_datas.getText().toString() == null
					|| appoint_datas.getText().toString().equals("")) {
				App.getInstance().Toast("开始日期不能为空");
				return false;
			} 
			if(appoint_time.getText().toString() == null
					|| appoint_time.getText().toString().equals("")){
				App.getInstance().Toast("结束日期不能为空");
				return false;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date oldDate = sdf.parse(appoint_datas.getText().toString());
				Date newDate = sdf.parse(appoint_time.getText().toString());
				if(newDate.before(oldDate)){
					App.getInstance().Toast("结束日期不能早于开始日期");
					return false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}  
		} else {
			if (appoint_datas.getText().toString() == null
					|| appoint_datas.getText().toString().equals("")) {
				App.getInstance().Toast("预约日期不能为空");
				return false;
			} else if (appoint_time.getText().toString() == null
					|| appoint_time.getText().toString().equals("")) {
				App.getInstance().Toast("预约时间不能为空");
				return false;
			} else if (appoint_person.getText().toString() == null
					|| appoint_person.getText().toString().equals("")) {
				App.getInstance().Toast("联系人不能为空");
				return false;
			} else if (appoint_phone.getText().toString() == null
					|| appoint_phone.getText().toString().equals("")) {
				App.getInstance().Toast("联系电话不能为空");
				return false;
			} else if (appoint_area.getText().toString() == null
					|| appoint_area.getText().toString().equals("")) {
				App.getInstance().Toast("区域地址不能为空");
				return false;
			} else if (appoint_addreass.getText().toString() == null
					|| appoint_addreass.getText().toString().equals("")) {
				App.getInstance().Toast("联系地址不能为空");
				return false;
			}
		}
		return true;
	}

	/**
	 * Acts only on ACTION_DOWN and returns false, so the EditText still receives the touch itself.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (view.getId()) {
			case R.id.appoint_edit_datas:
				DateTimePickerDialog dateTimePicKDialog=new DateTimePickerDialog(this);
				dateTimePicKDialog.dateTimePicKDialog(appoint_datas,1);
				break;
			case R.id.appoint_edit_time:
				DateTimePickerDialog dateTimePicKDialog1=new DateTimePickerDialog(this);
				// The end field gets 2 in full mode and 1 otherwise; the start field always gets
				// 1.
				dateTimePicKDialog1.dateTimePicKDialog(appoint_time,istime?2:1);
				break;
			case R.id.appoint_edit_area:
				// isShown picks the toggle direction, and the soft keyboard of whichever view has
				// focus is hidden so the wheels are not covered.
				choise_area.setVisibility(choise_area.isShown() ? View.GONE
						: View.VISIBLE);
				View v = getCurrentFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				if (v != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;
			}
		}
		return false;
	}

	/**
	 * matches() succeeds only when the whole string fits the pattern, not just a prefix.
	 */
	private boolean isMobileNum(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,//D])|(18[0,5-9]))//d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * Copies the label at the chosen position into ty; when nothing is selected, ty keeps its
	 * previous value.
	 */
	class SpinnerSelectedListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			ty = type[position];
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Success means verification is true and total is above 0, which shows a toast and finishes
	 * the activity. With verification true but total 0 or less, bean.error is shown. A false
	 * verification or a parse exception gives no feedback.
	 */
	private void appoint(String JSONDataUrl) {
		RequestQueue mQueue = App.getInstance().getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				JSONDataUrl, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean bean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (bean.verification) {
								if(bean.total>0){
									App.getInstance().Toast("预约成功");
									finish();	
								}else{
									App.getInstance().Toast(bean.error);
								}
								
							}
						} catch (Exception e) {
						}
					}
				}, null, true);
		mQueue.add(stringRequest);
	}

	/**
	 * Wheel adapter over the region list. Its own list starts empty, so the wheel shows zero items
	 * until the first reply.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {

		private List<RegionsBean> regionsBeans = new ArrayList<RegionsBean>();

		protected CountryAdapter(Context context) {
			super(context);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ViewHolder holder = null;
			if (cachedView == null) {
				cachedView = LayoutInflater.from(context.getApplicationContext()).inflate(
						R.layout.country_layout, null);
				holder = new ViewHolder();
				holder.country_name = (TextView) cachedView
						.findViewById(R.id.country_name);
				cachedView.setTag(holder);
			} else {
				holder = (ViewHolder) cachedView.getTag();
			}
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

		/**
		 * Stores the caller's list by reference rather than copying it, then fires the wheel's
		 * data-changed event so it redraws.
		 */
		protected void notifyDataChanged(List<RegionsBean> regionsBeans) {
			this.regionsBeans = regionsBeans;
			super.notifyDataChangedEvent();
		}

		private class ViewHolder {
			private TextView country_name;
		}
	}

	/**
	 * Same pattern as CountryAdapter but over cities, reusing the country_layout row.
	 */
	private class CityAdapter extends AbstractWheelTextAdapter {

		private List<CityBean> citysBeans = new ArrayList<CityBean>();

		protected CityAdapter(Context context) {
			super(context);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ViewHolder holder = null;
			if (cachedView == null) {
				cachedView = LayoutInflater.from(context.getApplicationContext()).inflate(
						R.layout.country_layout, null);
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

		protected void notifyDataChanged(List<CityBean> citysBeans) {
			this.citysBeans = citysBeans;
			super.notifyDataChangedEvent();
		}

		private class ViewHolder {
			private TextView country_name;
		}
	}

	/**
	 * On a verified reply, replaces citysBeans and points the city adapter at the same list;
	 * exceptions are printed.
	 */
	private void CitysList(String JSONDataUrl) {
		RequestQueue mQueue = App.getInstance().getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				JSONDataUrl, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean bean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (bean.verification) {
								citysBeans = FastJsonUtils.getBeanList(
										bean.data, CityBean.class);
								cityadapter.notifyDataChanged(citysBeans);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, null, true);
		mQueue.add(stringRequest);
	}

	/**
	 * Same pattern again over areas; its list is the one the scroll listeners clear.
	 */
	private class AreaAdapter extends AbstractWheelTextAdapter {

		private List<AreaBean> areaBeans = new ArrayList<AreaBean>();

		protected AreaAdapter(Context context) {
			super(context);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			ViewHolder holder = null;
			if (cachedView == null) {
				cachedView = LayoutInflater.from(context.getApplicationContext()).inflate(
						R.layout.country_layout, null);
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

		protected void notifyDataChanged(List<AreaBean> areaBeans) {
			this.areaBeans = areaBeans;
			super.notifyDataChangedEvent();
		}

		private class ViewHolder {
			private TextView country_name;
		}
	}

	/**
	 * On a verified reply, replaces areasBeans and the area adapter's list; parse exceptions are
	 * dropped silently.
	 */
	private void AreasList(String JSONDataUrl) {
		RequestQueue mQueue = App.getInstance().getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				JSONDataUrl, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean bean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (bean.verification) {
								areasBeans = FastJsonUtils.getBeanList(
										bean.data, AreaBean.class);
								areaadapter.notifyDataChanged(areasBeans);
							}
						} catch (Exception e) {
						}
					}
				}, null, true);
		mQueue.add(stringRequest);
	}

	/**
	 * Assembles the upload bean. The orderid comes from the "ordersid" extra, and uservalues joins
	 * the field texts with commas in FIELDNAME order; in date-range mode, start "X" and end "Y"
	 * give "X,Y".
	 */
	private AppointmentBean getDatas() {
		appoint = new AppointmentBean();
		appoint.fieldname = FIELDNAME;
		appoint.fieldailas = FIELDDAILAS;
		appoint.orderid = this.getIntent().getStringExtra("ordersid");
		appoint.stepname = titletype;
		if (istime) {
		appoint.uservalues = new StringBuilder()
				.append(appoint_datas.getText().toString()).append(",")
				.append(appoint_time.getText().toString()).append(",")
				.append(appoint_person.getText().toString()).append(",")
				.append(appoint_phone.getText().toString()).append(",")
				.append(appoint_area.getText().toString()).append(",")
				.append(appoint_addreass.getText().toString()).append(",")
				.append(ty).toString();
		} else {
			appoint.uservalues = new StringBuilder()
			.append(appoint_datas.getText().toString()).append(",")
			.append(appoint_time.getText().toString()).toString(); 
		}
		appoint.appIP = getAppIp();
		appoint.apptype=apptype;
		return appoint;
	}

	private String getAppIp() {
		WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
		if (!wifiMgr.isWifiEnabled()) {
			wifiMgr.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return intToIp(ipAddress);
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}
}
