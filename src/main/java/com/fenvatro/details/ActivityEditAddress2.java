/*
 * Edits one saved address, either a receiving address or a service address, depending on the
 * "type" extra in the launching intent. initDate copies the bean passed in the intent into the
 * form. Three cascading wheels then fetch province, city and county lists from the server through
 * Volley, and confirming a choice writes the chosen ids (and, for service addresses, the names)
 * back into that bean. For service addresses, the store row fetches shops for the bean's city and
 * lets the user pick one. Submit copies the text fields into the bean, checks the required fields
 * and sends a GET update; a verified reply finishes the activity.
 */
package com.fenvatro.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbelia.mm.App;
import com.galbelia.mm.R;
import com.fenvatro.bean.AddressListBean;
import com.fenvatro.bean.AreaBean;
import com.fenvatro.bean.BusinessBean;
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

public class ActivityEditAddress2 extends Activity implements OnClickListener {
	private EditText name, link, area_text, postcode_text, store_text,
			idcard_text, street;
	private WheelView country, city, city_area;
	private LinearLayout area, store, choise_area, postcode, idcard;
	private TextView city_back, city_sure;
	private List<RegionsBean> regionsBeans;
	private List<CityBean> citysBeans;
	private List<AreaBean> areasBeans;
	private ProgressDialog dialog;
	private boolean scrolling = false;
	private CityAdapter cityadapter;
	private CountryAdapter adapter;
	private AreaAdapter areaadapter;
	private List<BusinessBean> businessBean;
	/**
	 * True when the "type" extra is "s". In that case defaultBean is set and serviceBean stays
	 * null; otherwise the reverse holds, so each branch must only touch its own bean.
	 */
	private boolean isReceiven;
	private AddressListBean defaultBean;
	private ServiceAddressBean serviceBean;
	/**
	 * Id sent with either update request; it stays -1 when the intent has no "uaid" extra.
	 */
	private int uaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address2);
		// initDate must run after initView, because it writes into the views that initView looks
		// up.
		initView();
		initiWheelView();
		initDate();

	}

	private void initDate() {
		// A missing "type" extra makes getStringExtra return null, so this comparison throws;
		// callers must always supply it.
		isReceiven = getIntent().getStringExtra("type").equals("s");
		if (isReceiven) {
			defaultBean = (AddressListBean) getIntent().getSerializableExtra(
					"bean");
			name.setText(defaultBean.receivename);
			// The receiving form hides the store and id-card rows and shows postcode; the service
			// form below does the reverse. Each form therefore only validates and submits the
			// fields it shows.
			store.setVisibility(View.GONE);
			street.setText(defaultBean.address);
			postcode.setVisibility(View.VISIBLE);
			postcode_text.setText(defaultBean.postalcode);
			area_text.setText(defaultBean.province + defaultBean.city
					+ defaultBean.county);
			link.setText(defaultBean.phone);
			idcard.setVisibility(View.GONE);

		} else if (!isReceiven) {
			serviceBean = (ServiceAddressBean) getIntent()
					.getSerializableExtra("bean");
			name.setText(serviceBean.realname);
			store.setVisibility(View.VISIBLE);
			store_text.setText(serviceBean.store);
			street.setText(serviceBean.address);
			postcode.setVisibility(View.GONE);
			idcard_text.setText(serviceBean.idcard);

			area_text.setText(serviceBean.province + serviceBean.city
					+ serviceBean.county);
			link.setText(serviceBean.phone);

			idcard.setVisibility(View.VISIBLE);
		}
		uaid = getIntent().getIntExtra("uaid", -1);
	}

	/**
	 * The "title" extra is passed straight to setText(int), so callers must put a string resource
	 * id there.
	 */
	private void initView() {
		((TextView) findViewById(R.id.title)).setText(getIntent().getIntExtra(
				"title", -1));
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		findViewById(R.id.submit).setOnClickListener(this);
		name = (EditText) findViewById(R.id.name);
		area = (LinearLayout) findViewById(R.id.area);
		area.setOnClickListener(this);
		store = (LinearLayout) findViewById(R.id.store);
		store.setOnClickListener(this);
		store_text = (EditText) findViewById(R.id.store_text);
		street = (EditText) findViewById(R.id.street);
		postcode = (LinearLayout) findViewById(R.id.postcode);
		postcode_text = (EditText) findViewById(R.id.postcode_text);
		link = (EditText) findViewById(R.id.link);
		idcard_text = (EditText) findViewById(R.id.idcard_text);
		area_text = (EditText) findViewById(R.id.area_text);
		choise_area = (LinearLayout) findViewById(R.id.choise_area);
		city_back = (TextView) findViewById(R.id.city_back);
		city_back.setOnClickListener(this);
		city_sure = (TextView) findViewById(R.id.city_sure);
		city_sure.setOnClickListener(this);
		idcard = (LinearLayout) findViewById(R.id.idcard);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			if (isReceiven) {
				defaultBean.receivename = name.getText().toString();
				defaultBean.address = street.getText().toString();
				defaultBean.postalcode = postcode_text.getText().toString();
				defaultBean.phone = link.getText().toString();
				// The single contact field fills both phone and mobilephone, so the two always go
				// to the server equal.
				defaultBean.mobilephone = link.getText().toString();
				// The province check reads the bean, not a text field. It passes when the intent's
				// bean already had a province, even if the picker was never used.
				if (TextUtils.isEmpty(name.getText().toString())
						|| TextUtils.isEmpty(defaultBean.address)
						|| TextUtils.isEmpty(defaultBean.postalcode)
						|| TextUtils.isEmpty(defaultBean.phone)
						|| TextUtils.isEmpty(defaultBean.province)) {
					App.getInstance().Toast(R.string.nodata);
				} else {
					// The literal 1 and isdrving are passed through unchanged; this form has no
					// control for either.
					SetAddress(GetData.updateUserAddress(uaid,
							defaultBean.provinceid, defaultBean.cityid,
							defaultBean.countyid, defaultBean.address,
							defaultBean.receivename, defaultBean.postalcode,
							defaultBean.phone, defaultBean.mobilephone, 1,
							defaultBean.isdrving));
				}

			} else {
				serviceBean.realname = name.getText().toString();
				serviceBean.store = store_text.getText().toString();
				serviceBean.address = street.getText().toString();
				serviceBean.phone = link.getText().toString();
				serviceBean.mobilephone = link.getText().toString();
				serviceBean.idcard = idcard_text.getText().toString();
				// The id card is sent but not required, and the postcode is neither shown nor sent
				// for service addresses.
				if (TextUtils.isEmpty(name.getText().toString())
						|| TextUtils.isEmpty(serviceBean.address)
						|| TextUtils.isEmpty(serviceBean.phone)
						|| TextUtils.isEmpty(serviceBean.province)
						|| TextUtils.isEmpty(serviceBean.store)) {
					App.getInstance().Toast(R.string.nodata);
				} else {
					SetAddress(GetData.updateServiceAddress(uaid,
							serviceBean.provinceid, serviceBean.province,
							serviceBean.cityid, serviceBean.city,
							serviceBean.countyid, serviceBean.county,
							serviceBean.address, serviceBean.uid,
							serviceBean.realname, serviceBean.idcard,
							serviceBean.phone, serviceBean.mobilephone,
							serviceBean.storeid, serviceBean.store));
				}

			}
			break;
		case R.id.area:
			// Toggles the picker panel. The keyboard is hidden only when some view holds focus,
			// since hideSoftInputFromWindow needs that view's window token.
			choise_area.setVisibility(choise_area.isShown() ? View.GONE
					: View.VISIBLE);
			View view = this.getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
		case R.id.store:
			// This row is visible only in the service form, so serviceBean is set here. The shop
			// list is keyed by serviceBean.cityid, which starts as the bean's stored city and
			// changes once a new area is confirmed.
			if (!TextUtils.isEmpty(area_text.getText().toString())) {
				getBusinessData(GetData.ShopList(serviceBean.cityid, "", 10, 1));
			} else {
				App.getInstance().Toast("请先选择区域");
			}
			break;
		case R.id.city_back:
			choise_area.setVisibility(View.GONE);
			break;
		case R.id.city_sure:
			// All three lists must be non-empty before the wheel positions are used as indexes. A
			// county list that was cleared by a wheel scroll and not yet reloaded blocks the
			// confirm.
			if (regionsBeans == null || regionsBeans.size() <= 0
					|| citysBeans == null || citysBeans.size() <= 0
					|| areasBeans == null || areasBeans.size() <= 0) {
				App.getInstance().Toast("请选择完整区域");
			} else {
				choise_area.setVisibility(View.GONE);
				// Indexes come from each wheel's current position. For example, province 2, city 0
				// and county 3 give the names of regionsBeans[2], citysBeans[0] and areasBeans[3]
				// joined with no separator.
				area_text.setText(regionsBeans.get(country.getCurrentItem()).name
						+ citysBeans.get(city.getCurrentItem()).name
						+ areasBeans.get(city_area.getCurrentItem()).name);
				// Receiving addresses store only the three ids; their name fields keep the values
				// loaded from the intent. Service addresses store both ids and names, because
				// updateServiceAddress sends both.
				if (isReceiven) {
					defaultBean.provinceid = regionsBeans.get(country
							.getCurrentItem()).areaid;
					defaultBean.cityid = citysBeans
							.get(city.getCurrentItem()).cityid;
					defaultBean.countyid = areasBeans.get(
							city_area.getCurrentItem()).areaid;
				} else {
					serviceBean.provinceid = regionsBeans.get(country
							.getCurrentItem()).areaid;
					serviceBean.province = regionsBeans.get(country
							.getCurrentItem()).name;
					serviceBean.cityid = citysBeans
							.get(city.getCurrentItem()).cityid;
					serviceBean.city = citysBeans.get(city.getCurrentItem()).name;
					serviceBean.countyid = areasBeans.get(
							city_area.getCurrentItem()).areaid;
					serviceBean.county = areasBeans.get(
							city_area.getCurrentItem()).name;
				}

			}

			break;

		default:
			break;
		}
	}

	private void initiWheelView() {
		// The request only completes later on the main thread, after onCreate returns. By then the
		// adapter built below exists, so its response handler can safely call
		// adapter.notifyDataChanged.
		RegionsList();
		country = (WheelView) findViewById(R.id.country);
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

		// The changing listeners do nothing; all reloading waits for scrolling to finish, so no
		// request is sent for each intermediate position.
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
				if (citysBeans != null && areasBeans != null) {
					// areasBeans is the same list object the area adapter holds. Clearing it and
					// notifying empties the county wheel at once, before the new city list
					// arrives.
					areasBeans.clear();
					areaadapter.notifyDataChanged(areasBeans);
				}
				// The size check guards against the wheel pointing past a list that has not loaded
				// yet. If no provinces have arrived, no city request is made.
				if (regionsBeans != null
						&& regionsBeans.size() > country.getCurrentItem())
					CitysList(GetData.CityList(
							regionsBeans.get(country.getCurrentItem()).areaid,
							""));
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
				// Scrolling the city wheel reloads only the counties; the province and city lists
				// stay as they are.
				scrolling = false;
				if (areasBeans != null) {
					areasBeans.clear();
					areaadapter.notifyDataChanged(areasBeans);
				}
				if (citysBeans != null
						&& citysBeans.size() > city.getCurrentItem())
					AreasList(GetData.AreaList(citysBeans.get(
							city.getCurrentItem()).cityid));
			}
		});
	}

	/**
	 * Loads the third-level list for a city. Failed requests and unparsable responses are ignored,
	 * so the wheel keeps whatever it last showed.
	 */
	private void AreasList(String JSONDataUrl) {// 地区三级列表
		// The reply replaces areasBeans with a new list. The adapter gets the same reference, so
		// later clears on areasBeans also empty the wheel.
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								areasBeans = FastJsonUtils.getBeanList(
										msgBean.data, AreaBean.class);
								areaadapter.notifyDataChanged(areasBeans);
							}
						} catch (Exception e) {
						}
					}
				}, null, true);
		queue.add(request);
	}

	/**
	 * Runs once from initiWheelView with an empty argument. There is no error listener, and a
	 * reply that is not verified leaves regionsBeans null, which blocks the confirm step.
	 */
	private void RegionsList() {// 地区一级列表
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET,
				GetData.RegionsList(""), new Listener<String>() {
					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								regionsBeans = FastJsonUtils
										.getBeanList(msgBean.data,
												RegionsBean.class);
								adapter.notifyDataChanged(regionsBeans);
							}
						} catch (Exception e) {
						}
					}
				}, null, true);
		queue.add(request);
	}

	/**
	 * Reached only after the province wheel stops. The new list becomes shared with the city
	 * adapter in the same way the county list is.
	 */
	private void CitysList(String JSONDataUrl) {// 地区二级列表
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, JSONDataUrl,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						App.getInstance().Log.d(response);
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								citysBeans = FastJsonUtils.getBeanList(
										msgBean.data, CityBean.class);
								cityadapter.notifyDataChanged(citysBeans);
							}
						} catch (Exception e) {
						}
					}
				}, null, true);
		queue.add(request);
	}

	private void SetAddress(String url) {
		// The dialog is kept in a field so both callbacks below can close it; each call to
		// SetAddress creates a new one.
		dialog = ProgressDialog.show(this, null, getResources().getString(
				R.string.loading));
		RequestQueue requestQueue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								App.getInstance().Toast("修改成功");
								// finish() runs only on a verified reply. Otherwise the dialog is
								// closed below and the user stays on the form with their edits.
								finish();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dialog.isShowing() && null != dialog) {
							dialog.cancel();
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The dialog is closed before the error is classified, so it never stays
						// up after a failure.
						if (dialog.isShowing() && null != dialog) {
							dialog.cancel();
						}
						// The checks run in order: timeout, then server, then network. An error
						// that matches none of them is only logged, and the user sees no message.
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

	/**
	 * Fetches the shops for the current service city and shows them as a single-choice dialog.
	 */
	private void getBusinessData(String url) {
		RequestQueue queue = App.getInstance().getRequestQueue();
		StringRequest request = new StringRequest(Method.GET, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							MsgBean msgBean = FastJsonUtils.getSingleBean(
									response, MsgBean.class);
							if (msgBean.verification) {
								businessBean = FastJsonUtils.getBeanList(
										msgBean.data, BusinessBean.class);
								// An empty verified list only shows a toast and opens no dialog.
								if (businessBean.size() == 0) {
									App.getInstance().Toast(R.string.nodatas);
								} else {
									// items is filled in the same order as businessBean, so the
									// clicked position "which" indexes both lists.
									String[] items = new String[businessBean
											.size()];
									for (int i = 0; i < items.length; i++) {
										items[i] = businessBean.get(i).shopname;
									}
									AlertDialog.Builder builder = new AlertDialog.Builder(
											ActivityEditAddress2.this)
											.setTitle("选择店铺")
											.setItems(
													items,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Picking a shop sets both storeid and store, which
															// submit needs, and shows the name in the store
															// field.
															serviceBean.storeid = businessBean
																	.get(which).shopid;
															serviceBean.store = businessBean
																	.get(which).shopname;
															store_text
																	.setText(businessBean
																			.get(which).shopname);
														}
													});
									builder.create().show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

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
	 * Backs the first wheel. It holds a reference to the activity's province list and returns a
	 * count of 0 until the first reply arrives, because it starts with an empty ArrayList.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {// 第一级
		private List<RegionsBean> regionsBeans = new ArrayList<RegionsBean>();

		protected CountryAdapter(Context context) {
			super(context);

		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled views keep their ViewHolder in the tag, so the label lookup runs once per
			// inflated view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context.getApplicationContext())
						.inflate(R.layout.country_layout, null);
				holder = new ViewHolder();
				holder.country_name = (TextView) convertView
						.findViewById(R.id.country_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.country_name.setText(regionsBeans.get(index).name);
			return convertView;
		}

		@Override
		public int getItemsCount() {
			// The wheel uses this count as its item range. Every index passed to getItem and
			// getItemText is therefore below it.
			return regionsBeans.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return regionsBeans.get(index).name;
		}

		/**
		 * Swaps the list reference rather than copying it, then fires the change event so the
		 * wheel redraws and re-reads the count.
		 */
		protected void notifyDataChanged(List<RegionsBean> list) {
			this.regionsBeans = list;
			super.notifyDataChangedEvent();
		}

		private class ViewHolder {
			private TextView country_name;
		}
	}

	/**
	 * Same pattern as CountryAdapter for cities; it reuses the country_layout row and the
	 * country_name label.
	 */
	private class CityAdapter extends AbstractWheelTextAdapter {// 第二级
		private List<CityBean> citysBeans = new ArrayList<CityBean>();

		protected CityAdapter(Context context) {
			super(context);

		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = LayoutInflater.from(context.getApplicationContext())
						.inflate(R.layout.country_layout, null);
				holder = new ViewHolder();
				holder.country_name = (TextView) convertView
						.findViewById(R.id.country_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.country_name.setText(citysBeans.get(index).name);
			return convertView;
		}

		@Override
		public int getItemsCount() {
			return citysBeans.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return citysBeans.get(index).name;
		}

		protected void notifyDataChanged(List<CityBean> list) {
			this.citysBeans = list;
			super.notifyDataChangedEvent();
		}

		private class ViewHolder {
			private TextView country_name;
		}
	}

	/**
	 * Same pattern for counties. Its list is the one cleared in place when either of the upper
	 * wheels finishes scrolling.
	 */
	private class AreaAdapter extends AbstractWheelTextAdapter {// 第三级
		private List<AreaBean> areaBeans = new ArrayList<AreaBean>();

		protected AreaAdapter(Context context) {
			super(context);

		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = LayoutInflater.from(context.getApplicationContext())
						.inflate(R.layout.country_layout, null);
				holder = new ViewHolder();
				holder.country_name = (TextView) convertView
						.findViewById(R.id.country_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.country_name.setText(areaBeans.get(index).name);
			return convertView;
		}

		@Override
		public int getItemsCount() {
			return areaBeans.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return areaBeans.get(index).name;
		}

		protected void notifyDataChanged(List<AreaBean> list) {
			this.areaBeans = list;
			super.notifyDataChangedEvent();
		}

		private class ViewHolder {
			private TextView country_name;
		}
	}

}
