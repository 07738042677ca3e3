package com.amap.api.a;

/**
 * Empty package-private base type. It only gives ItemLayer a common supertype.
 */
abstract class Layer {}
