/*
 * Stand-in for the DCloud uni-app mini program SDK (a host program, served by no reachable
 * registry): what a mini program is opened with.
 */
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    public JSONObject extraData = new JSONObject();
    public String redirectPath;
}
