/*
 * Shows one store's location on a map. onCreate sets up the title and back button, then hands the
 * saved state to the MapView and takes its AMap. It then sends a GET for the store id from the
 * intent through the app's shared request queue. The reply is parsed into a message wrapper. Only
 * a verified reply with at least one entry puts a marker on the map and moves the camera to it.
 * The MapView is sent each lifecycle call the activity receives.
 */
package com.fenvatro.page3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenvatro.bean.MsgBean;
import com.fenvatro.bean.StoresDetailsBean;
import com.fenvatro.network.FastJsonUtils;
import com.fenvatro.network.GetData;
import com.galbelia.mm.App;
import com.galbelia.mm.R;

import java.util.List;

/**
 * A store on the map: started from StoresActivity with "storeid"; loads the store's details and
 * puts a marker at its lat/lon, titled with its map address.
 */
public class StoresMapActivity extends Activity implements View.OnClickListener {
	private MapView mapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stores_map);
		((TextView) findViewById(R.id.title)).setText(R.string.stores_map);
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get the activity's lifecycle calls, starting here with the saved state;
		// the overrides below send it the rest.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// A missing "storeid" extra gives 0, so a request for id 0 is still sent.
		getStore(GetData.StoresDetails(getIntent().getIntExtra("storeid", 0)));
	}

	private void getStore(String url) {
		App.getInstance().getRequestQueue().add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					MsgBean msgBean = FastJsonUtils.getSingleBean(response, MsgBean.class);
					// An unverified reply leaves the map with no marker and at its default view.
					if (msgBean.verification) {
						List<StoresDetailsBean> beans = FastJsonUtils.getBeanList(msgBean.data, StoresDetailsBean.class);
						// Only the first entry is used; an empty list leaves the map unmarked.
						if (beans.size() > 0) {
							StoresDetailsBean bean = beans.get(0);
							LatLng latLng = new LatLng(bean.lat, bean.lon);
							// showInfoWindow opens the title bubble at once, without a tap on the
							// marker.
							aMap.addMarker(new MarkerOptions().position(latLng).title(bean.mapaddress)
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon))).showInfoWindow();
							// Centres on the marker at zoom level 15.
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
						}
					}
				} catch (Exception e) {
					// Malformed JSON or a missing field ends up here and is only logged; the user
					// sees no message.
					App.getInstance().Log.e(e);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request only shows a toast; the map stays as it was.
				App.getInstance().Toast(R.string.linkNoNetWork);
			}
		}, true));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
