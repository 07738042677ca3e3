/* Stand-in for the map library's internal marker store that com.amap.api.a.ItemLayer draws from. */
package com.amap.api.a;

import android.graphics.Bitmap;
import android.graphics.PointF;

class m_2 {
    static Bitmap shared;

    /** The shared bitmap of items with a negative index. */
    static Bitmap c() {
        return shared;
    }

    /** One item: its bitmap index g and its position f. */
    static class a {
        int g;
        PointF f;
    }
}
