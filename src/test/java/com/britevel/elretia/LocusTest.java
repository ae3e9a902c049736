/*
 * Exercises the trajectory client LocusUtil against a stub AppServer. It covers filtering and
 * uploading tracked points, converting GCJ-02 coordinates to WGS-84, the Base64 body of an STS
 * request, drawing trips as ArcGIS graphics, and the background location push. setUp logs in, then
 * builds a LocusUtil that posts to the server's /locus/push with a Bearer token header; tearDown
 * stops the server. Pushes the server received are read back from server.locus in the order they
 * arrived.
 */
package com.britevel.elretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.britevel.elretia.arcgis_lib.marker.UserTrajectoryMarker;
import com.britevel.elretia.arcgis_lib.model.LocusModel;
import com.britevel.elretia.locus_lib.callback.LocusCallback;
import com.britevel.elretia.locus_lib.model.AppList;
import com.britevel.elretia.locus_lib.model.BaseStsRequestModel;
import com.britevel.elretia.locus_lib.model.LatlngModel;
import com.britevel.elretia.locus_lib.util.LocusUtil;
import com.elretia.rig.TestSupport;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.database.MiniAppRegisterTask;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.util.BackgroundLocationManager;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okio.Buffer;
import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LocusTest {
    private AppServer server;
    private LocusUtil locus;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login("zhangsan");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + LoginManager.getInstance().getCurrentUserToken());
        // The token is read after login, so the header carries the logged-in user's token.
        locus = new LocusUtil.Builder().setLocusUrl(server.getBaseUrl() + "/locus/push").setHeaders(headers).build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String track(double lat, double lon, float speed) {
        String[] outcome = new String[1];
        // Uses the current time as the point's timestamp and blocks until the callback reports. It
        // returns "ok" or the error's message.
        locus.locusTrack(lat, lon, speed, System.currentTimeMillis(), "zhangsan", "T1", new LocusCallback() {
            @Override public void success() { outcome[0] = "ok"; }
            @Override public void error(Exception e) { outcome[0] = e.getMessage(); }
        });
        TestSupport.waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    private void upload(boolean byApps) throws Exception {
        String[] outcome = new String[1];
        LocusCallback callback = new LocusCallback() {
            @Override public void success() { outcome[0] = "ok"; }
            @Override public void error(Exception e) { outcome[0] = e.getMessage(); }
        };
        if (byApps) {
            AppList app = new AppList();
            app.setAppId("A1");
            locus.addLocusPushByApps(Collections.singletonList(app), callback);
        } else {
            locus.uploadPeoplePosInfo(callback);
        }
        TestSupport.waitFor(() -> outcome[0] != null);
        assertEquals("ok", outcome[0]);
    }

    @Test
    public void driftIsFilteredByTheWalkingBandAndTheRestIsUploadedInWgs84() throws Exception {
        // Consecutive points step 0.00009° (about 10 m) at 1 m/s. Point 554 moves only 0.000012°
        // (about 1 m) and point 556 jumps about 0.0097° (over 1 km). The upload below holds four
        // of the six points, so two are dropped.
        assertEquals("ok", track(39.90000, 116.40000, 1f));
        assertEquals("ok", track(39.90009, 116.40009, 1f));
        assertEquals("ok", track(39.90018, 116.40018, 1f));
        track(39.900192, 116.400192, 1f);
        track(39.90027, 116.40027, 1f);
        track(39.91000, 116.41000, 1f);
        // A null latitude is rejected synchronously with "纬度不能为空" ("latitude must not be empty"),
        // which is why track2 does not wait.
        assertEquals("纬度不能为空", track2());

        upload(false);
        JSONObject sent = server.locus.get(0);
        assertEquals("zhangsan", sent.getString("sourceId"));
        assertEquals(4, sent.getJSONArray("posInfoList").size());
        String first = sent.getJSONArray("posInfoList").getJSONObject(0).getString("location");
        double lon = Double.parseDouble(first.split(",")[0]);
        // The first uploaded point is shifted from GCJ-02 back to WGS-84. Its longitude must drop
        // below 116.4 but stay within 0.01° of it.
        assertTrue("GCJ-02 shifted back to WGS-84: " + first, lon < 116.4 && lon > 116.39);
        // The speed of 1 m/s is sent as km/h with two decimals: 1 × 3.6 = "3.60".
        assertEquals("3.60", sent.getJSONArray("posInfoList").getJSONObject(0).getString("speed"));

        track(39.90036, 116.40036, 1f);
        upload(true);
        JSONObject byApps = server.locus.get(1);
        assertEquals("A1", byApps.getJSONArray("apps").getJSONObject(0).getString("appId"));
        // Only the point tracked after the first upload is sent, so the buffered points were not
        // kept after that upload.
        assertEquals(1, byApps.getJSONObject("locus").getJSONArray("posInfoList").size());
    }

    private String track2() {
        String[] outcome = new String[1];
        locus.locusTrack(null, 116.4, 1f, 1L, "s", "t", new LocusCallback() {
            @Override public void success() { }
            @Override public void error(Exception e) { outcome[0] = e.getMessage(); }
        });
        return outcome[0];
    }

    @Test
    public void theLastLocationIsConvertedToWgs84() {
        // The conversion also stores its result as the last location; the latitude must move by
        // between 0.0005° and 0.01°.
        LatlngModel last = locus.convertGCJ02_WGS84_To_Wgs84(39.9, 116.4, 2f, 5L, "s", "t");
        assertEquals(last, locus.getLastLocation());
        assertTrue(Math.abs(last.getLatitude() - 39.9) > 0.0005 && Math.abs(last.getLatitude() - 39.9) < 0.01);
        // A point outside China is returned unchanged, since GCJ-02 offsets only apply inside
        // China.
        LatlngModel abroad = locus.convertGCJ02_WGS84_To_Wgs84(51.5, -0.12, 2f, 5L, "s", "t");
        assertEquals(51.5, abroad.getLatitude(), 0);
    }

    @Test
    public void aStsRequestCarriesTheModelAsBase64() throws Exception {
        BaseStsRequestModel model = new BaseStsRequestModel();
        Buffer buffer = new Buffer();
        // The request body is written into an okio Buffer so its JSON can be parsed. REQUEST must
        // hold API_ATTRS and a REQUEST_DATA that is the model's JSON, UTF-8 encoded and then
        // Base64-encoded.
        model.conversionJsonToBase64String(model).writeTo(buffer);
        JSONObject request = JSON.parseObject(buffer.readUtf8()).getJSONObject("REQUEST");
        assertTrue(request.containsKey("API_ATTRS"));
        assertEquals(JSON.toJSONString(model), new String(Base64.decode(request.getString("REQUEST_DATA"), Base64.DEFAULT), "UTF-8"));
    }

    @Test
    public void aTrajectoryIsDrawnAsALinePerTripAndCleared() {
        MapView mapView = new MapView(BaseApplication.getInstance());
        List<LocusModel.DataDTO> trips = new ArrayList<>();
        // Two trips with the same two "lon,lat" points; only their distances differ, "1200" and
        // "0".
        for (String distance : new String[]{"1200", "0"}) {
            LocusModel.DataDTO trip = new LocusModel.DataDTO();
            trip.setDistance(distance);
            List<LocusModel.DataDTO.LocusDetailListDTO> points = new ArrayList<>();
            for (String location : new String[]{"116.40,39.90", "116.41,39.91"}) {
                LocusModel.DataDTO.LocusDetailListDTO point = new LocusModel.DataDTO.LocusDetailListDTO();
                point.setLocation(location);
                points.add(point);
            }
            trip.setLocusDetailList(points);
            trips.add(trip);
        }
        UserTrajectoryMarker marker = new UserTrajectoryMarker(mapView, BaseApplication.getInstance(), trips);
        marker.showMarkers();
        // The graphics are added after showMarkers() returns, so the test waits for the overlay to
        // appear.
        TestSupport.waitFor(() -> !mapView.getGraphicsOverlays().isEmpty());
        List<Graphic> graphics = mapView.getGraphicsOverlays().get(0).getGraphics();
        assertEquals(1, graphics.size()); // the trip of distance "0" is skipped
        marker.showMarkers();
        // A second showMarkers() adds another overlay instead of replacing the first one.
        TestSupport.waitFor(() -> mapView.getGraphicsOverlays().size() > 1);
        assertEquals(2, mapView.getGraphicsOverlays().size());
        marker.clearMarkers();
        // clearMarkers() removes every overlay before it returns, so no wait is needed.
        assertTrue(mapView.getGraphicsOverlays().isEmpty());
    }

    @Test
    public void backgroundLocationPushesToTheRegisteredApps() {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.93);
        fix.setLongitude(116.35);
        // Sets the fix the location client reports for this test; it is reset at the end so other
        // tests don't receive it.
        AMapLocationClient.setDeviceLocation(fix);
        MiniAppRegisterTask task = new MiniAppRegisterTask();
        task.setMiniAppId("A1");
        task.setAppId("A1");
        task.setTaskTypeCode(MiniAppRegisterTask.TASK_TYPE_CODE_LOCATION);
        task.setInterval(60L);
        // Stores a location task for app A1 with an interval of 60. updateLocationTask() reads the
        // stored tasks and starts pushing for them.
        DbManager.getInstance().getDaoSession().getMiniAppRegisterTaskDao().insert(task);
        BackgroundLocationManager.getInstance().updateLocationTask();
        TestSupport.waitFor(() -> !server.locus.isEmpty());
        assertEquals("A1", server.locus.get(0).getJSONArray("apps").getJSONObject(0).getString("appId"));
        AMapLocationClient.setDeviceLocation(null);
    }
}
