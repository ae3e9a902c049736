/*
 * Replacement for the AMap search services (which ask AMap's servers): the address of a point.
 */
package com.amap.api.services.geocoder;

/**
 * Only the text address fields are kept here; AMap's class also gives the street number, roads and
 * nearby places.
 */
public class RegeocodeAddress {
    private String formatAddress, province, city, cityCode, district, adCode, township, neighborhood, building, country;

    public String getFormatAddress() { return formatAddress; }
    public void setFormatAddress(String formatAddress) { this.formatAddress = formatAddress; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCityCode() { return cityCode; }
    public void setCityCode(String cityCode) { this.cityCode = cityCode; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getAdCode() { return adCode; }
    public void setAdCode(String adCode) { this.adCode = adCode; }
    public String getTownship() { return township; }
    public void setTownship(String township) { this.township = township; }
    public String getNeighborhood() { return neighborhood; }
    public void setNeighborhood(String neighborhood) { this.neighborhood = neighborhood; }
    public String getBuilding() { return building; }
    public void setBuilding(String building) { this.building = building; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
}
