/*
 * Replacement for the AMap search services (which ask AMap's servers): a city where the keyword also matches.
 */
package com.amap.api.services.core;

public class SuggestionCity {
    private final String cityCode;

    public SuggestionCity(String cityName, String cityCode, int suggestionNum) {
        this.cityCode = cityCode;
    }

    public String getCityCode() { return cityCode; }
}
