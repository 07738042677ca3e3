/*
 * Stand-in for the AMap location service (not rebuilt, see README): it hands on to Android's
 * LocationManager, and names each fix's city and address with Android's Geocoder, so a run feeds
 * fixes through Android's own location API.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {
    private final Context context;
    private final LocationManager manager;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();

    private LocationManagerProxy(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /** Fixes from Android's network and GPS providers reach the listener as AMapLocations. */
    public void requestLocationUpdates(String provider, long minTime, float minDistance,
                                       final AMapLocationListener listener) {
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(toAMapLocation(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        listeners.put(listener, forward);
        // The provider argument is ignored here: Android's network and GPS providers are both
        // asked, where the device has them, and both feed the same listener, unlike the AMap
        // library, which locates with the provider that is named.
        for (String name : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (manager.getAllProviders().contains(name)) {
                manager.requestLocationUpdates(name, minTime, minDistance, forward);
            }
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) manager.removeUpdates(forward);
    }

    public void destory() {
        for (LocationListener forward : listeners.values()) manager.removeUpdates(forward);
        listeners.clear();
    }

    AMapLocation toAMapLocation(Location location) {
        String city = null, desc = "";
        try {
            List<Address> found = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                city = address.getLocality();
                if (address.getMaxAddressLineIndex() >= 0) desc = address.getAddressLine(0);
            }
        } catch (Exception e) {
            // no address for this fix: it keeps its coordinates only
        }
        AMapLocation fix = new AMapLocation(location, city);
        Bundle extras = new Bundle();
        extras.putString("desc", desc);
        fix.setExtras(extras);
        return fix;
    }
}
