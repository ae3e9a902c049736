/*
 * Robolectric tests that drive the location and map screens end to end. setUp resets the app,
 * starts the local server, signs in, grants permissions and puts a fixed device fix on
 * AMapLocationClient; tearDown clears that fix and stops the server. Each test covers one path:
 * one location request fanned out to listeners, the address search screen handing a keyword or tip
 * back to the map and then to navigation, the tip list filling as text is typed, and the place
 * picker returning a point or a cancel. TestSupport.waitFor runs the main looper until background
 * replies have been posted back.
 */
package com.elretia.commonlib.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.services.help.Tip;
import com.elretia.commonlib.LocationManager;
import com.elretia.commonlib.Listener;
import com.elretia.commonlib.R;
import com.elretia.commonlib.bean.SelectPoiResponse;
import com.elretia.rig.TestSupport;
import com.elretia.rig.base.BaseApplication;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * A new server is created by each setUp and stopped in tearDown, so no test sees another
     * test's server or port.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // startServer resets the app singletons first, so it has to run before login, which fills
        // LoginManager again.
        server = TestSupport.startServer();
        TestSupport.login("zhangsan");
        TestSupport.grantAll();
        // The fix is stored statically on the client, so every location request in these tests
        // gets these coordinates and this address until it is set back to null.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.9363);
        fix.setLongitude(116.3548);
        fix.setCity("北京市");
        fix.setCityCode("010");
        fix.setAddress("西城区西直门南小街");
        AMapLocationClient.setDeviceLocation(fix);
    }

    @After
    public void tearDown() {
        // The fix is static, so it is cleared here so that it cannot carry over into the next
        // test.
        AMapLocationClient.setDeviceLocation(null);
        server.stop();
    }

    @Test
    public void oneFixReachesEveryWaitingListenerAndNoPositionFails() {
        // Results are kept in arrival order: a success adds the fix's address and a failure adds
        // "fail " followed by the message.
        List<String> got = new ArrayList<>();
        Listener<AMapLocation, String> listener = new Listener<AMapLocation, String>() {
            @Override public void onSuccess(AMapLocation value) { got.add(value.getAddress()); }
            @Override public void onFail(String str) { got.add("fail " + str); }
        };
        // TestSupport.reset nulls LocationManager's non-final statics, so this instance is not the
        // one an earlier test used.
        LocationManager manager = LocationManager.getInstance(BaseApplication.getInstance());
        // The same listener is registered twice before any reply. The assertion below expects both
        // registrations to get the one fix, which means two entries and not one.
        manager.startLocation(listener);
        manager.startLocation(listener);
        TestSupport.waitFor(() -> got.size() == 2);
        assertEquals(List.of("西城区西直门南小街", "西城区西直门南小街"), got);
        // With no device fix, the third request is expected to reach onFail, so the third entry
        // begins with "fail".
        AMapLocationClient.setDeviceLocation(null);
        manager.startLocation(listener);
        TestSupport.waitFor(() -> got.size() == 3);
        assertTrue(got.get(2).startsWith("fail"));
    }

    @Test
    public void theAddressSearchShowsMarkersAndNavigatesToTheChosenOne() {
        // MapActivity is expected to read this keyword at start and open the search screen with it
        // on its own.
        Intent intent = new Intent(BaseApplication.getInstance(), MapActivity.class).putExtra("keyword", "燃气");
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        AMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // A one-slot array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] search = new Intent[1];
        TestSupport.waitFor(() -> (search[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(PoiSearchActivity.class.getName(), search[0].getComponent().getClassName());
        assertEquals("燃气", search[0].getStringExtra(PoiSearchActivity.KEY_KEYWORD));
        // Hands back a keyword result as if the search screen had finished OK. The map is then
        // expected to run the search and place at least two markers.
        shadowOf(activity).receiveResult(search[0], Activity.RESULT_OK, new Intent()
                .putExtra(PoiSearchActivity.KEY_RESULT_TYPE, PoiSearchActivity.RESULT_TYPE_KEYWORD).putExtra(PoiSearchActivity.KEY_DATA, "燃气"));
        TestSupport.waitFor(() -> map.getMapScreenMarkers().size() >= 2);
        Marker marker = null;
        // The marker is chosen by title. If more than one matches, the last one wins; if none
        // matches, marker stays null and the assert fails.
        for (Marker m : map.getMapScreenMarkers()) {
            if ("北京燃气集团".equals(m.getTitle())) {
                marker = m;
            }
        }
        assertNotNull(marker);
        // Clicking the marker should fill the detail panel. Tab index 1 is the one expected to
        // give AmapNaviType.WALK in the navigation params.
        map.clickMarker(marker);
        assertEquals("北京燃气集团", ((TextView) activity.findViewById(R.id.tv_poi_title)).getText().toString());
        ((TabLayout) activity.findViewById(R.id.tab_layout_navigate_type)).getTabAt(1).select();
        activity.findViewById(R.id.btn_navigate).performClick();
        assertEquals("北京燃气集团", AmapNaviPage.getInstance().getLastParams().getEnd().getName());
        assertEquals(AmapNaviType.WALK, AmapNaviPage.getInstance().getLastParams().getNaviType());

        // The second result is a tip whose last constructor argument, its point, is null.
        shadowOf(activity).receiveResult(search[0], Activity.RESULT_OK, new Intent().putExtra(PoiSearchActivity.KEY_RESULT_TYPE, PoiSearchActivity.RESULT_TYPE_TIP)
                .putExtra(PoiSearchActivity.KEY_DATA, new Tip("P0009", "燃气服务站", "", "", "", null)));
        activity.findViewById(R.id.btn_navigate).performClick(); // a tip without a point is not navigated to
        // The last navigation params still name the earlier destination, which shows that the
        // pointless tip started no new navigation.
        assertEquals("北京燃气集团", AmapNaviPage.getInstance().getLastParams().getEnd().getName());
    }

    @Test
    public void inputTipsComeAsYouTypeAndATipOrKeywordIsReturned() {
        Intent intent = new Intent(BaseApplication.getInstance(), PoiSearchActivity.class);
        // setup() takes the screen through create, start and resume, so the text watcher on the
        // keyword field is live before setText.
        ActivityController<PoiSearchActivity> controller = Robolectric.buildActivity(PoiSearchActivity.class, intent).setup();
        PoiSearchActivity activity = controller.get();
        RecyclerView tips = activity.findViewById(R.id.rv_address);
        ((EditText) activity.findViewById(R.id.et_keyword)).setText("西直门");
        // The window is laid out on every round so the RecyclerView binds rows. The tip text only
        // shows up after typing has fired the tip query and its reply has come back.
        TestSupport.waitFor(() -> { TestSupport.layout(activity); return TestSupport.findText(tips, "西直门燃气调压站") != null; });
        ((View) TestSupport.findText(tips, "西直门燃气调压站").getParent()).performClick();
        // Tapping a tip is expected to finish with the type flag TIP and the Tip parcel, whose POI
        // id is checked next.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(PoiSearchActivity.RESULT_TYPE_TIP, result.getIntExtra(PoiSearchActivity.KEY_RESULT_TYPE, 0));
        assertEquals("P0004", ((Tip) result.getParcelableExtra(PoiSearchActivity.KEY_DATA)).getPoiID());

        // A second screen built from the same intent checks the keyword path: tapping search with
        // text typed returns that raw text as the data.
        PoiSearchActivity second = Robolectric.buildActivity(PoiSearchActivity.class, intent).setup().get();
        ((EditText) second.findViewById(R.id.et_keyword)).setText("人民广场");
        second.findViewById(R.id.tv_search).performClick();
        assertEquals("人民广场", shadowOf(second).getResultIntent().getStringExtra(PoiSearchActivity.KEY_DATA));
    }

    @Test
    public void aPlaceIsPickedNearbyOrByKeywordAndConfirmedWithItsAddress() {
        // AgreementActivity just serves as any started host that startSelectPoi can launch from.
        Activity page = Robolectric.buildActivity(com.elretia.rig.module.AgreementActivity.class).setup().get();
        // One-slot arrays let the anonymous listeners write results that the test reads back.
        SelectPoiResponse[] picked = new SelectPoiResponse[1];
        boolean[] cancelled = new boolean[1];
        SelectPoiActivity.startSelectPoi(page, new Listener<SelectPoiResponse, String>() {
            @Override public void onSuccess(SelectPoiResponse value) { picked[0] = value; }
            @Override public void onFail(String str) { }
            @Override public void onCancel() { cancelled[0] = true; }
        });
        // startSelectPoi only records a start on the host, so the test builds the picker itself
        // from the recorded intent.
        Intent intent = shadowOf(page).getNextStartedActivity();
        SelectPoiActivity activity = Robolectric.buildActivity(SelectPoiActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_poi);
        // The first list is expected to be the nearby places around the device fix, which the
        // server supplies as two entries.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.et_keyword)).setText("北京西站");
        activity.findViewById(R.id.tv_search).performClick();
        // After the keyword search, the list is expected to shrink to the single match.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // Selects position 0 with a null view and id 0, which is enough for the list's item-click
        // handling.
        list.performItemClick(null, 0, 0);
        activity.findViewById(R.id.btn_confirm).performClick();
        // Confirming reaches onSuccess asynchronously, so the test waits for it before reading the
        // response.
        TestSupport.waitFor(() -> picked[0] != null);
        assertEquals("北京市", picked[0].getCity());
        assertEquals(39.894914, picked[0].getLatitude(), 1e-6);
        assertTrue(picked[0].getAddress(), picked[0].getAddress().contains("北京西站"));

        // A second picker session that is only cancelled; its onSuccess does nothing.
        SelectPoiActivity.startSelectPoi(page, new Listener<SelectPoiResponse, String>() {
            @Override public void onSuccess(SelectPoiResponse value) { }
            @Override public void onFail(String str) { }
            @Override public void onCancel() { cancelled[0] = true; }
        });
        Activity again = Robolectric.buildActivity(SelectPoiActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The back icon is expected to call onCancel on the listener.
        again.findViewById(R.id.iv_back).performClick();
        assertTrue(cancelled[0]);
    }
}
