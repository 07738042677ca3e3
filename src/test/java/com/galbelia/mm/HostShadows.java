package com.galbelia.mm;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.Collections;
import java.util.List;

/** Shadows of the host set in robolectric.properties for every test. */
public class HostShadows {

    /**
     * Every Geocoder names a place with the address fed last. Robolectric's own ShadowGeocoder keeps
     * its answers per Geocoder, and the location stand-in makes a new one for each fix.
     */
    @Implements(Geocoder.class)
    public static class FedGeocoder {
        static List<Address> fed = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return fed;
        }

        @Resetter
        public static void reset() {
            fed = Collections.emptyList();
        }
    }

    /**
     * Android's own TabHost and TabSpec in place of Robolectric's shadows, which put the tab buttons
     * in the host instead of its TabWidget, where they can be neither tapped nor drawn as a bar.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
