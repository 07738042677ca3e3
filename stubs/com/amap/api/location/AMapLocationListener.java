/* Stand-in for the AMap location service's listener (not rebuilt, see README). */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
