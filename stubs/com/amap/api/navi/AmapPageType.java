/*
 * Stand-in for the AMap navigation page (a host program with phone-only native code): which page opens.
 */
package com.amap.api.navi;

public enum AmapPageType { ROUTE, NAVI }
