/*
 * Replacement for the AMap search services (which ask AMap's servers): a city where the keyword also matches.
 */
package com.amap.api.services.core;

public class SuggestionCity {
}
