/* Stand-in for the map library's internal bitmap store that com.amap.api.a.ItemLayer reads: bitmaps by index. */
package com.amap.api.a;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

class BitmapStore {
    final List<Bitmap> bitmaps = new ArrayList<>();

    Bitmap get(int index) {
        return index < bitmaps.size() ? bitmaps.get(index) : null;
    }
}
