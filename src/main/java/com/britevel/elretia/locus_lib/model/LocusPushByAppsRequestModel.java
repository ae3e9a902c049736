/*
 * Pairs one locus with the list of apps to receive it. Both stay null until set, and nothing here
 * checks them.
 */
package com.britevel.elretia.locus_lib.model;

import java.util.List;

/**
 * 按应用推送轨迹的请求
 */
public class LocusPushByAppsRequestModel {
    private List<AppList> apps;
    private LocusModel locus;

    public List<AppList> getApps() {
        return apps;
    }

    public void setApps(List<AppList> apps) {
        this.apps = apps;
    }

    public LocusModel getLocus() {
        return locus;
    }

    public void setLocus(LocusModel locus) {
        this.locus = locus;
    }
}
