/*
 * Replacement for the AMap search services (which ask AMap's servers): a suggestion as the user types.
 */
package com.amap.api.services.help;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class Tip implements Parcelable {
    private String poiID;
    private String name;
    private String address;
    private String district;
    private String adcode;
    private LatLonPoint point;

    public Tip() {
    }

    public Tip(String poiID, String name, String address, String district, String adcode, LatLonPoint point) {
        this.poiID = poiID;
        this.name = name;
        this.address = address;
        this.district = district;
        this.adcode = adcode;
        this.point = point;
    }

    public String getPoiID() { return poiID; }
    public String getName() { return name; }
    public String getAddress() { return address; }
    /**
     * District and adcode are stored but have no getters here, unlike AMap's getDistrict and
     * getAdcode.
     */
    public LatLonPoint getPoint() { return point; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(poiID);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(district);
        dest.writeString(adcode);
        dest.writeInt(point == null ? 0 : 1);
        if (point != null) {
            dest.writeDouble(point.getLatitude());
            dest.writeDouble(point.getLongitude());
        }
    }

    public static final Creator<Tip> CREATOR = new Creator<Tip>() {
        @Override
        public Tip createFromParcel(Parcel in) {
            Tip tip = new Tip();
            tip.poiID = in.readString();
            tip.name = in.readString();
            tip.address = in.readString();
            tip.district = in.readString();
            tip.adcode = in.readString();
            if (in.readInt() == 1) {
                tip.point = new LatLonPoint(in.readDouble(), in.readDouble());
            }
            return tip;
        }

        @Override
        public Tip[] newArray(int size) {
            return new Tip[size];
        }
    };
}
