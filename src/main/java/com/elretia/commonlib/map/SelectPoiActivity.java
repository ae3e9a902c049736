/*
 * Lets the user pick a location on an AMap map and hands the result back through a callback.
 * startSelectPoi puts the listener in a static field, and onCreate moves it into the instance.
 * onCreate then sets up the map and the list and asks for a one-shot location fix. A fix, a
 * finished map drag or a keyword search fills the nearby-POI list through the shared
 * MyPoiSearchListener. selectLatLng tracks the current choice: the first result, a tapped item or
 * the map centre. Confirm reverse-geocodes that point, converts the address to SelectPoiResponse
 * and finishes; back or the back key finishes and reports onCancel.
 */
package com.elretia.commonlib.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.elretia.commonlib.Listener;
import com.elretia.commonlib.R;
import com.elretia.commonlib.bean.SelectPoiResponse;
import com.elretia.commonlib.widget.LoadingDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectPoiActivity extends AppCompatActivity implements View.OnClickListener {

    private MapView mapView;
    private AMap aMap;
    private WifiManager mWifiManager;
    private AMapLocationClient mLocationClient;
    /**
     * Centre of the latest nearby search; a location fix or a finished drag replaces it.
     */
    private LatLonPoint searchLatlonPoint;
    /**
     * Point that confirm returns and keyword search geocodes. It is null until a location fix, a
     * finished drag or a list tap sets it, and the first result of each POI search overwrites it.
     */
    private LatLng selectLatLng;

    private EditText etKeyword;
    private MyPoiSearchListener myPoiSearchListener;
    private PoiSearch poiSearch;
    private PoiListAdapter poiListAdapter;
    private Marker locationMarker;
    /**
     * True by default, so a finished camera move triggers a nearby search. Code that moves the
     * camera itself sets it false, so the next onCameraChangeFinish skips the search and sets it
     * back to true.
     */
    private boolean isMoveByDrag = true;
    private Listener<SelectPoiResponse, String> poiSelectListener;
    /**
     * Passes the listener from startSelectPoi to the new activity, since an Intent cannot carry
     * it; onCreate clears it after copying.
     */
    private static Listener<SelectPoiResponse, String> sPoiSelectListener;

    /**
     * The listener is held statically until onCreate runs, so two calls made before the first
     * activity is created would leave only the second listener.
     */
    public static void startSelectPoi(Context context, Listener<SelectPoiResponse, String> listener) {
        sPoiSelectListener = listener;
        Intent it = new Intent(context, SelectPoiActivity.class);
        context.startActivity(it);
    }

    /**
     * 在页面刚开始，系统初始化好后创建的
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_poi);
        // Clearing the static copy means a later launch that bypasses startSelectPoi sees a null
        // listener rather than a stale one.
        poiSelectListener = sPoiSelectListener;
        sPoiSelectListener = null;

        mapView = findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before getMap is used in init; the
        // other lifecycle overrides forward onResume, onPause, onSaveInstanceState and onDestroy
        // in the same way.
        mapView.onCreate(savedInstanceState);

        // init must run before startLocation, because the location callback uses aMap and
        // poiListAdapter, which init creates.
        init();
        initLocation();
        startLocation();

    }

    private void init() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.btn_location).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        etKeyword = findViewById(R.id.et_keyword);

        if (aMap == null) {
            aMap = mapView.getMap();
        }
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Example: the user drags the map and lets go, the flag is still true, and the
                // list is cleared and refilled with POIs within 500 m of the new centre.
                if (isMoveByDrag) {
                    LatLng centerLatLng = cameraPosition.target;
                    selectLatLng = new LatLng(centerLatLng.latitude, centerLatLng.longitude);
                    searchLatlonPoint = new LatLonPoint(centerLatLng.latitude, centerLatLng.longitude);
                    poiListAdapter.getData().clear();
                    poiListAdapter.notifyDataSetChanged();
                    showLoadingDialog();
                    searchPoi(searchLatlonPoint);
                }
                // After a programmatic move (location fix or list tap) the search above is skipped
                // once, and resetting the flag here makes the next drag search again.
                if (!isMoveByDrag) {
                    isMoveByDrag = true;
                }
            }
        });
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The marker is added only after the map has loaded, because its pixel position
                // comes from the projection of the camera target.
                addMarkerInScreenCenter();
            }
        });

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        ListView lvPoi = findViewById(R.id.lv_poi);
        poiListAdapter = new PoiListAdapter(SelectPoiActivity.this);
        // The adapter needs a mutable list, since searches call getData().clear() and addAll on it
        // directly.
        poiListAdapter.setData(new ArrayList<>());
        lvPoi.setAdapter(poiListAdapter);
        lvPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the item that is already selected does nothing, so the camera is not
                // moved again.
                if (position == poiListAdapter.getSelectedPosition()) return;

                PoiItem poiItem = (PoiItem) poiListAdapter.getItem(position);
                selectLatLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
                // Marks the following moveCamera as programmatic, so picking an item does not
                // start a new nearby search that would replace the list.
                isMoveByDrag = false;
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(selectLatLng));
                poiListAdapter.setSelectedPosition(position);
                poiListAdapter.notifyDataSetChanged();
            }
        });

        myPoiSearchListener = new MyPoiSearchListener();
    }

    private void initLocation() {
        try {
            // The client is built with the application context; if construction throws,
            // mLocationClient stays null and startLocation returns early.
            mLocationClient = new AMapLocationClient(this.getApplicationContext());
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    // An error code of 0 is treated as a successful fix; a null location or any
                    // other code hides the loading dialog and shows the code and error text.
                    if (location != null && location.getErrorCode() == 0) {
                        selectLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        searchLatlonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());

                        // The camera jump below is programmatic; the search is started directly
                        // here instead of through onCameraChangeFinish.
                        isMoveByDrag = false;
                        // Zoom level 16 is applied with the move, so each fix also resets the
                        // zoom.
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectLatLng, 16));
                        if (searchLatlonPoint != null) {
                            poiListAdapter.getData().clear();
                            poiListAdapter.notifyDataSetChanged();
                            // The loading dialog shown by startLocation stays up until
                            // onPoiSearched or the search's exception handler hides it.
                            searchPoi(searchLatlonPoint);
                        } else {
                            hideLoadingDialog();
                        }
                    } else {
                        hideLoadingDialog();
                        String message = location == null ? "定位异常"
                                : "定位异常," + location.getErrorCode() + ": " + location.getErrorInfo();
                        showToast(message);
                    }
                }
            });
        } catch (Exception e) {
            showToast("初始化AMapLocationClient异常：" + e.getMessage());
        }
    }

    private void startLocation() {
        // A client that failed to initialise has already been reported by a toast.
        if (mLocationClient == null) {
            return;
        }
        // Shown for each request, including a press of the location button; showLoadingDialog adds
        // no second dialog while one is present.
        showLoadingDialog();

        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 高精度模式
        mLocationOption.setHttpTimeOut(30000);// 设置连接超时时间
        mLocationOption.setNeedAddress(true);// 设置是否返回逆地理地址信息
        // With caching off and single-shot mode on, each press of the location button asks for a
        // fresh fix and gets at most one callback.
        mLocationOption.setLocationCacheEnable(false);// 设置是否使用缓存定位
        mLocationOption.setOnceLocation(true);// 是否单次定位
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    private void destroyLocation() {
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    /**
     * 在屏幕中心添加一个Marker
     */
    private void addMarkerInScreenCenter() {
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        // The anchor of 0.5, 0.5 centres the icon on the point.
        locationMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_mark)));
        //设置Marker在屏幕上,不跟随地图移动
        locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    // 打开wifi功能
    private void checkWifiSetting() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("开启WIFI模块会提升定位准确性");
        builder.setPositiveButton("去开启",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_WIFI_SETTINGS);
                        SelectPoiActivity.this.startActivity(intent);
                    }
                });
        builder.setNegativeButton("不了",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    private class MyPoiSearchListener implements OnPoiSearchListener {

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int rCode) {
        }

        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            // Both search paths share this listener, so the dialog is hidden on every response,
            // whether it succeeded or failed.
            hideLoadingDialog();
            // 1000 is the code treated as success here; any other value is shown in a toast.
            if (rCode == 1000) {
                if (result != null && result.getPois().size() > 0) {
                    List<PoiItem> pois = result.getPois();
                    PoiItem firstPoi = pois.get(0);

                    selectLatLng = new LatLng(firstPoi.getLatLonPoint().getLatitude(),
                            firstPoi.getLatLonPoint().getLongitude());
                    // Results are appended, so callers clear the adapter before searching;
                    // otherwise a new page would be added under the old one.
                    poiListAdapter.getData().addAll(pois);
                    // The first result becomes both the highlighted row and selectLatLng, so
                    // confirming without a tap returns the nearest listed POI.
                    poiListAdapter.setSelectedPosition(0);
                    poiListAdapter.notifyDataSetChanged();
                } else
                    Toast.makeText(SelectPoiActivity.this, "无搜索结果", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SelectPoiActivity.this, "搜索失败，错误 " + rCode, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void searchPoi(LatLonPoint latLonPoint) {

        try {
            // 参数一：搜索关键字
            // 参数二：poi的类型
            // 参数三：city
            Query query = new Query("", "", "");
            query.setPageSize(20);// 设置每页最多返回多少条poiitem
            query.setPageNum(0);// 设置查第一页
            // A new PoiSearch is built for each call and stored in the field, replacing the
            // previous one.
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(myPoiSearchListener);
            // 搜周边
            poiSearch.setBound(new SearchBound(latLonPoint, 500, true));
            poiSearch.searchPOIAsyn();
        } catch (AMapException e) {
            hideLoadingDialog();
            showToast("PoiSearch初始化异常：" + e.getMessage());
        }

    }

    /**
     * Keyword search scoped to the city of selectLatLng, so selectLatLng must already be set. The
     * city code comes from reverse geocoding that point first; then up to 20 matches from the
     * first page are listed.
     */
    private void searchPoi(final String keyword) {
        showLoadingDialog();
        geoDecode(selectLatLng.latitude, selectLatLng.longitude, new Listener<RegeocodeAddress, String>() {
            @Override
            public void onSuccess(RegeocodeAddress address) {
                try {
                    // The city code comes from the reverse-geocoded address; the keyword may be
                    // empty, as onClick passes the raw field text.
                    Query query = new Query(keyword, "", address.getCityCode());
                    query.setPageSize(20);// 设置每页最多返回多少条poiitem
                    query.setPageNum(0);// 设置查第一页
                    poiSearch = new PoiSearch(getApplicationContext(), query);
                    poiSearch.setOnPoiSearchListener(myPoiSearchListener);
                    poiSearch.searchPOIAsyn();
                } catch (AMapException e) {
                    hideLoadingDialog();
                    showToast("PoiSearch初始化异常：" + e.getMessage());
                }
            }

            @Override
            public void onFail(String errorMsg) {
                hideLoadingDialog();
                showToast("地理逆编码异常：" + errorMsg);
            }
        });

    }

    /**
     * Reverse-geocodes one point and reports through the listener: the address on success, the
     * result code as text on a failed response, or the exception message if the search cannot be
     * built.
     */
    private void geoDecode(double latitude, double longitude, final Listener<RegeocodeAddress, String> listener) {
        // With no listener nobody could receive the result, so no request is made.
        if (listener == null) return;

        GeocodeSearch geocoderSearch = null;
        try {
            geocoderSearch = new GeocodeSearch(getApplicationContext());
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

                /**
                 * 地址 转经纬度（回调）
                 */
                @Override
                public void onGeocodeSearched(GeocodeResult result, int code) {
                }

                /**
                 * 经纬度 转地址
                 */
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        RegeocodeAddress address = result.getRegeocodeAddress();
                        listener.onSuccess(address);
                    } else {
                        listener.onFail(String.valueOf(rCode));
                    }
                }
            });

            // 构造RegeocodeQuery。
            // 第一个参数表示一个Latlng，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
            LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
            // Searches within 200 metres of the point, with the coordinates given in the AMap
            // coordinate system.
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
            geocoderSearch.getFromLocationAsyn(query);
        } catch (AMapException e) {
            e.printStackTrace();
            listener.onFail(e.getMessage());
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            finish();
            // finish is called before onCancel; the caller is notified while this activity is
            // already finishing.
            if (poiSelectListener != null) {
                poiSelectListener.onCancel();
            }
        } else if (viewId == R.id.tv_search) {
            String keyword = etKeyword.getText().toString();
            // The list is cleared before the search, because onPoiSearched appends its results.
            poiListAdapter.getData().clear();
            poiListAdapter.notifyDataSetChanged();
            searchPoi(keyword);
        } else if (viewId == R.id.btn_location) {
            startLocation();
        } else if (viewId == R.id.btn_confirm) {
            // Without a listener there is no one to return the point to, so confirm just closes
            // the page.
            if (poiSelectListener == null) {
                finish();
                return;
            }
            // selectLatLng must be set before confirm; the address returned is that of this point,
            // not of the highlighted row's text.
            geoDecode(selectLatLng.latitude, selectLatLng.longitude,
                    new Listener<RegeocodeAddress, String>() {
                        @Override
                        public void onSuccess(RegeocodeAddress address) {
                            SelectPoiResponse response = changeToSelectPoiResponse(address);
                            // The activity finishes before the callback in both branches, so the
                            // caller receives the result after this page has started closing.
                            finish();
                            poiSelectListener.onSuccess(response);
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            finish();
                            poiSelectListener.onFail(errorMsg);
                        }

                        private SelectPoiResponse changeToSelectPoiResponse(RegeocodeAddress address) {
                            // Copies the address by a JSON round trip: fastjson serialises its
                            // bean properties, and those whose names match SelectPoiResponse fill
                            // the new object.
                            String jsonStr = JSON.toJSONString(address);
                            SelectPoiResponse response = JSON.parseObject(jsonStr, SelectPoiResponse.class);
                            // The formatted address and the exact selected coordinates overwrite
                            // whatever the JSON copy produced for these fields.
                            response.setAddress(address.getFormatAddress());
                            response.setLatitude(selectLatLng.latitude);
                            response.setLongitude(selectLatLng.longitude);
                            return response;
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases the location client and nulls the field, so a second call does nothing.
        destroyLocation();
    }

    private void showLoadingDialog() {
        // Looking the dialog up by tag keeps repeated calls, such as location followed by a
        // search, from stacking several dialogs.
        Fragment myDialogFragment = getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (myDialogFragment == null) {
            LoadingDialogFragment.getInstance().show(getSupportFragmentManager(), "LoadingDialogFragment");
        }
    }

    private void hideLoadingDialog() {
        LoadingDialogFragment myDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        // Does nothing when no dialog with the tag is present, so failure paths can call it
        // without tracking state.
        if (myDialogFragment != null) myDialogFragment.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same handling as the back icon: finish, then onCancel, and the
        // event is consumed so default handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (poiSelectListener != null) {
                poiSelectListener.onCancel();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
