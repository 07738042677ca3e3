/*
 * Stand-in for the AMap location service's fix (not rebuilt, see README): an Android Location with the
 * city that Android's Geocoder names for it, and the address in its extras under "desc".
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String city;

    public AMapLocation(Location location, String city) {
        super(location);
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
