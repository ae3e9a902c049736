/*
 * Stand-in for the AMap navigation page (a host program with phone-only native code): the travel mode.
 */
package com.amap.api.navi;

public enum AmapNaviType { DRIVER, WALK, RIDE }
