/*
 * Map screen that locates the user and then opens PoiSearchActivity for a result. A returned tip
 * with a POI ID becomes one marker; a keyword, or a tip without an ID, runs a POI search whose
 * results fill a PoiOverlay. The chosen place is held in targetTip or targetPoiItem. The navigate
 * button turns it into a Poi for the AMap route page, with the travel mode taken from the selected
 * tab. Tapping the keyword field reopens the search screen, and the clear icon empties the
 * keyword, the map and the info panel.
 */
package com.elretia.commonlib.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.elretia.commonlib.Listener;
import com.elretia.commonlib.LocationManager;
import com.elretia.commonlib.R;
import com.elretia.commonlib.widget.LoadingDialogFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class MapActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra read in initView to prefill the keyword text, which is later forwarded to
     * PoiSearchActivity.
     */
    public static final String KEY_KEYWORD = "keyword";
    /**
     * Passed to startActivityForResult, but onActivityResult checks only the result code and the
     * data, not this code.
     */
    private static final int REQUEST_CODE = 100;

    private TextView tvKeyword;
    private ImageView ivCleanKeyword;
    private ViewGroup vgSelectPoiInfo;
    private TextView tvPoiTitle;
    private TextView tvPoiDetail;
    private TabLayout tabLayoutNavigateType;

    /**
     * Target picked by tapping a marker of the current search overlay; onActivityResult resets it
     * to null.
     */
    private PoiItem targetPoiItem;
    /**
     * Target from a returned tip that has a POI ID; the navigate button uses it ahead of
     * targetPoiItem when both are set.
     */
    private Tip targetTip;
    /**
     * Latest query sent; onPoiSearch compares each response with it and drops responses that
     * belong to an earlier query.
     */
    private PoiSearch.Query query;
    /**
     * Overlay for the latest POI results; the marker click listener maps tapped markers back to
     * their PoiItem through it.
     */
    private PoiOverlay poiOverlay;
    private AMap aMap;
    private PoiSearch poiSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // initView must run before getLocation because the location callbacks read tvKeyword and
        // move aMap's camera.
        initView();
        getLocation();
    }

    private void initView() {
        // The map comes from the SupportMapFragment in the layout, and setUpMap runs only when
        // aMap is first obtained, so its listeners are registered once.
        if (aMap == null) {
            aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            setUpMap();
        }
        tvKeyword = findViewById(R.id.tv_keyword);
        tvKeyword.setOnClickListener(this);
        ivCleanKeyword = findViewById(R.id.iv_clean_keyword);
        ivCleanKeyword.setOnClickListener(this);
        vgSelectPoiInfo = findViewById(R.id.vg_poi_info);
        vgSelectPoiInfo.setVisibility(View.GONE);
        tvPoiTitle = findViewById(R.id.tv_poi_title);
        tvPoiDetail = findViewById(R.id.tv_poi_detail);
        tabLayoutNavigateType = findViewById(R.id.tab_layout_navigate_type);
        findViewById(R.id.btn_navigate).setOnClickListener(this);

        // A missing or empty extra leaves the text view as the layout defines it.
        String keyword = getIntent().getStringExtra(KEY_KEYWORD);
        if (!TextUtils.isEmpty(keyword)) {
            tvKeyword.setText(keyword);
        }
    }

    private void getLocation() {
        // Shown under a tag so that either callback can look it up by that tag and dismiss it.
        LoadingDialogFragment.getInstance().show(getSupportFragmentManager(), "LoadingDialogFragment");
        LocationManager.getInstance(getApplicationContext()).startLocation(new Listener<AMapLocation, String>() {
            @Override
            public void onSuccess(AMapLocation obj) {
                LoadingDialogFragment loadingDialogFragment =
                        (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
                if (loadingDialogFragment != null) {
                    loadingDialogFragment.dismiss();
                }
                //设置当前地图显示为当前位置
                LatLng locationLatLng = new LatLng(obj.getLatitude(), obj.getLongitude());
                // Centres the camera on the fix at zoom level 18.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng, 18));
                // The search screen opens after a fix and also after a failure, so the user can
                // always go on to pick a place.
                onComplete();
            }

            @Override
            public void onFail(String error) {
                LoadingDialogFragment loadingDialogFragment =
                        (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
                if (loadingDialogFragment != null) {
                    loadingDialogFragment.dismiss();
                }
                showToast("定位异常：" + error);
                onComplete();
            }

            // Sends the current keyword, which may be empty, to PoiSearchActivity; its answer
            // comes back through onActivityResult.
            private void onComplete(){
                String keyword = tvKeyword.getText().toString();
                Intent intent = new Intent(MapActivity.this, PoiSearchActivity.class);
                intent.putExtra(PoiSearchActivity.KEY_KEYWORD, keyword);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Listeners are attached here, before any marker exists, so every later marker uses them.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // The info window is shown first, so markers that return early below still display
                // it.
                marker.showInfoWindow();

                // Maps the tapped overlay marker back to its PoiItem and makes that the navigation
                // target.
                // A tip marker, or one left from an earlier search, is not in the current overlay.
                PoiItem poiItem = poiOverlay == null ? null : poiOverlay.getPoiItem(poiOverlay.getPoiIndex(marker));
                if (poiItem == null) {
                    // Returning true consumes the tap, so the map does not run its own default
                    // marker handling.
                    return true;
                }
                targetPoiItem = poiItem;
                showPoiInfo(poiItem.getTitle(), poiItem.getSnippet());
                return true;
            }
        });
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // A fresh view is inflated for each marker, without a parent, and filled from the
                // marker's title and snippet.
                View view = getLayoutInflater().inflate(R.layout.poi_keyword_search_uri, null);

                TextView title = view.findViewById(R.id.title);
                title.setText(marker.getTitle());

                TextView snippet = view.findViewById(R.id.snippet);
                snippet.setText(marker.getSnippet());
                return view;
            }

            // Not consulted while getInfoWindow returns a view, because the custom view replaces
            // the whole window.
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // 禁止地图旋转
        aMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    /**
     * Uses the same tag as getLocation, so dismissLoadingDialog closes whichever dialog is
     * showing.
     */
    private void showLoadingDialog(String keyword) {
        LoadingDialogFragment.getInstance().show(getSupportFragmentManager(), "LoadingDialogFragment");
    }

    private void dismissLoadingDialog() {
        LoadingDialogFragment loadingDialogFragment =
                (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (loadingDialogFragment != null) {
            loadingDialogFragment.dismiss();
        }
    }

    /**
     * 开始进行poi搜索
     */
    private void doSearchQuery(String keyword) {
        // The dialog stays up until onPoiSearch or the catch block below dismisses it.
        showLoadingDialog(keyword);
        // 第二个参数表示poi搜索类型
        query = new PoiSearch.Query(keyword, "", "");
        // The query is stored in the field before the search starts so that onPoiSearch can match
        // the response; only page 1, with at most 10 items, is requested.
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);// 设置查第一页

        try {
            // Creating PoiSearch can throw AMapException. The loading dialog closes, a toast
            // reports it and no search is sent.
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int code) {
                    onPoiSearch(poiResult, code);
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int code) {

                }
            });
            // Results arrive later in onPoiSearched, which hands them to onPoiSearch.
            poiSearch.searchPOIAsyn();
        } catch (AMapException e) {
            dismissLoadingDialog();
            Toast.makeText(this, "poi搜索异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dialog that only says nothing matched. Because it is not cancelable, it closes only through
     * its negative button.
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("没有匹配的结果")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * The dialog is dismissed first so that every outcome closes it. Error codes, a null result or
     * query, and stale responses are all filtered out before the map is touched.
     */
    private void onPoiSearch(PoiResult result, int rCode) {
        dismissLoadingDialog();
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            showToast("poi搜索异常" + rCode);
            return;
        }
        if (result == null || result.getQuery() == null) {
            showToast("没有搜索到相关数据");
            return;
        }
        // A response to an older query, for example when two searches are sent in quick
        // succession, is ignored without any message.
        if (result.getQuery().equals(query)) {
            List<PoiItem> poiItems = result.getPois();
            List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();
            if (poiItems != null && poiItems.size() > 0) {
                // Clearing the whole map also removes a tip marker or the markers of an earlier
                // overlay before the new overlay is drawn.
                aMap.clear();
                poiOverlay = new PoiOverlay(aMap, poiItems);
                poiOverlay.removeFromMap();
                poiOverlay.addToMap();
                poiOverlay.zoomToSpan();
            } else if (suggestionCities != null && suggestionCities.size() > 0) {
                showSuggestCity(suggestionCities);
            } else {
                showToast("没有搜索到相关数据");
            }
        }
    }

    /**
     * A cancelled result, or one without data, leaves the map, the targets and the keyword
     * untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            int type = data.getIntExtra(PoiSearchActivity.KEY_RESULT_TYPE, -1);
            // A missing result type reads as -1 and is ignored.
            if (type == -1) {
                return;
            } else {
                // Both targets are cleared before any branch runs, so the navigate button cannot
                // reach a place chosen before this result.
                targetTip = null;
                targetPoiItem = null;
                if (type == PoiSearchActivity.RESULT_TYPE_TIP) {
                    //清除地图上所有覆盖物
                    aMap.clear();
                    // PoiSearchActivity returns a tip only when it has a POI ID and a point, so
                    // tips coming from it take the marker branch below.
                    Tip tip = data.getParcelableExtra(PoiSearchActivity.KEY_DATA);
                    if (tip.getPoiID() == null || tip.getPoiID().equals("")) {
                        vgSelectPoiInfo.setVisibility(View.GONE);
                        doSearchQuery(tip.getName());
                    } else { //  当前Tip含有具体的POI ID，直接显示这个poi点。
                        addTipMarker(tip);
                        targetTip = tip;
                        showPoiInfo(tip.getName(), tip.getAddress());
                    }
                    // The keyword text shows the tip's name, and the clean icon appears only when
                    // that name is not empty.
                    tvKeyword.setText(tip.getName());
                    if (!tip.getName().equals("")) {
                        ivCleanKeyword.setVisibility(View.VISIBLE);
                    }
                } else if (type == PoiSearchActivity.RESULT_TYPE_KEYWORD) {
                    aMap.clear();
                    // PoiSearchActivity never sends an empty keyword, because its search button
                    // rejects empty text before finishing.
                    String keyword = data.getStringExtra(PoiSearchActivity.KEY_DATA);
                    if (keyword != null && !keyword.equals("")) {
                        vgSelectPoiInfo.setVisibility(View.GONE);
                        doSearchQuery(keyword);
                    }
                    tvKeyword.setText(keyword);
                    if (!keyword.equals("")) {
                        ivCleanKeyword.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 利用Tip信息，直接添加具体坐标点。
     *
     * @param tip 某个返回的点，包含具体的POI名称等信息
     */
    private void addTipMarker(Tip tip) {
        // With a null tip nothing is added. The marker is created with default options and then
        // positioned; with no point it keeps its default position and the camera stays where it
        // is.
        if (tip == null) {
            return;
        }

        Marker marker = aMap.addMarker(new MarkerOptions());
        LatLonPoint point = tip.getPoint();
        if (point != null) {
            LatLng markerPosition = new LatLng(point.getLatitude(), point.getLongitude());
            marker.setPosition(markerPosition);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerPosition, 18));
        }
        marker.setTitle(tip.getName());
        marker.setSnippet(tip.getAddress());
    }

    /**
     * Shared by tip results and overlay marker taps; the panel stays visible until a new search or
     * the clean icon hides it.
     */
    private void showPoiInfo(String title, String address) {
        vgSelectPoiInfo.setVisibility(View.VISIBLE);
        tvPoiTitle.setText(title);
        tvPoiDetail.setText(address);
    }

    @Override
    public void onClick(View view) {
        // Reopens the search screen with the current text, just like the call that follows
        // location.
        int id = view.getId();
        if (id == R.id.tv_keyword) {
            String keyword = tvKeyword.getText().toString();
            Intent intent = new Intent(this, PoiSearchActivity.class);
            intent.putExtra(PoiSearchActivity.KEY_KEYWORD, keyword);
            startActivityForResult(intent, REQUEST_CODE);
        } else if (id == R.id.iv_clean_keyword) {
            // Clearing the text also removes every marker and hides the clean icon and the info
            // panel.
            tvKeyword.setText("");
            aMap.clear();
            ivCleanKeyword.setVisibility(View.GONE);
            vgSelectPoiInfo.setVisibility(View.GONE);
        } else if (id == R.id.btn_navigate) {
            // Nothing happens until a tip or an overlay marker has been chosen.
            if (targetTip == null && targetPoiItem == null) {
                return;
            }
            // Position 1 gives walking and 2 gives riding; position 0, any other position, or -1
            // when no tab is selected all keep driving.
            int selectedTabPosition = tabLayoutNavigateType.getSelectedTabPosition();
            AmapNaviType amapNaviType = AmapNaviType.DRIVER;
            if (selectedTabPosition == 1) {
                amapNaviType = AmapNaviType.WALK;
            } else if (selectedTabPosition == 2) {
                amapNaviType = AmapNaviType.RIDE;
            }

            Poi targetPoi;
            // A tip without a point (a bare keyword suggestion) cannot be navigated to.
            if (targetTip != null && targetTip.getPoint() == null) {
                // Only reached with a tip that lacks a point; returning here avoids reading its
                // coordinates below.
                return;
            }
            // Either target becomes a Poi built from its name, its coordinates and its POI ID.
            if (targetTip != null) {
                LatLonPoint latLonPoint = targetTip.getPoint();
                targetPoi = new Poi(targetTip.getName(), new LatLng(latLonPoint.getLatitude(),
                        latLonPoint.getLongitude()), targetTip.getPoiID());
            } else {
                LatLonPoint latLonPoint = targetPoiItem.getLatLonPoint();
                targetPoi = new Poi(targetPoiItem.getTitle(), new LatLng(latLonPoint.getLatitude(),
                        latLonPoint.getLongitude()), targetPoiItem.getPoiId());
            }
            // Only the end point is passed; start and waypoints are null, and the page opens with
            // the route page type.
            AmapNaviParams params = new AmapNaviParams(null, null, targetPoi,
                    amapNaviType, AmapPageType.ROUTE);
            AmapNaviPage.getInstance().showRouteActivity(this, params, null);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
