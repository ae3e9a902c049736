/*
 * Mutable holder for a place picked on the map: its address text, its coordinates, and the
 * administrative breakdown from reverse geocoding, running from country down to building.
 */
package com.elretia.commonlib.bean;

/**
 * 选择地点的结果：地址、经纬度与逆地理信息
 */
public class SelectPoiResponse {
    private String address;
    /**
     * Primitive doubles default to 0.0. Unset coordinates therefore read as a real point, and a
     * caller cannot tell them from a place that really lies at 0, 0.
     */
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    /**
     * cityCode and adCode are stored as strings exactly as received; nothing in this class parses
     * or checks them.
     */
    private String cityCode;
    private String district;
    private String adCode;
    /**
     * The text fields, including township, neighborhood and building, have no default and stay
     * null unless a setter is called.
     */
    private String township;
    private String neighborhood;
    private String building;
    private String country;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getTownship() {
        return township;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
