/* Stand-in for the map library's internal list type that com.amap.api.a.ItemLayer iterates. */
package com.amap.api.a;

import java.util.ArrayList;

class ItemList<T> extends ArrayList<T> {
}
