/* Stand-in for the map library's internal marker store that com.amap.api.a.ItemLayer draws from. */
package com.amap.api.a;

import android.graphics.Bitmap;
import android.graphics.PointF;

class MarkerStore {
    static Bitmap shared;

    /** The shared bitmap of items with a negative index. */
    static Bitmap sharedBitmap() {
        return shared;
    }

    /** One item: its bitmap index and its position. */
    static class Item {
        int bitmapIndex;
        PointF position;
    }
}
