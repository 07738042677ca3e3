/* Stand-in for an internal type of the map library that com.amap.api.a.ItemLayer names; it holds nothing. */
package com.amap.api.a;

class q {
}
