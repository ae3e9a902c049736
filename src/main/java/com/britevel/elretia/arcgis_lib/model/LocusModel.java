/*
 * Plain data holders for a user's trips. The root holds a list of trips, each with a distance and
 * an ordered list of points. No field has a default, so lists and strings stay null until set.
 */
package com.britevel.elretia.arcgis_lib.model;

import java.util.List;

/**
 * 用户轨迹：每段行程（DataDTO）有距离与轨迹点
 */
public class LocusModel {
    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public static class DataDTO {
        /**
         * Distance is kept as text, and no unit or number format is enforced here.
         */
        private String distance;
        private List<LocusDetailListDTO> locusDetailList;

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public List<LocusDetailListDTO> getLocusDetailList() {
            return locusDetailList;
        }

        public void setLocusDetailList(List<LocusDetailListDTO> locusDetailList) {
            this.locusDetailList = locusDetailList;
        }

        /**
         * 轨迹点，location 为 "经度,纬度"
         */
        public static class LocusDetailListDTO {
            private String location;

            public String getLocation() {
                return location;
            }

            public void setLocation(String location) {
                this.location = location;
            }
        }
    }
}
