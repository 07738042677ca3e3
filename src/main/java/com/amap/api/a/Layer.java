package com.amap.api.a;

/**
 * Empty package-private base type. It only gives as a common supertype.
 */
abstract class at_2 {}
