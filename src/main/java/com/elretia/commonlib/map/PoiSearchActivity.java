/*
 * Search screen that returns a chosen place to its caller. Each text change sends an input-tips
 * request with the city from the location fix, and the tips fill a list. Tapping a tip that has
 * both a POI ID and a point finishes with RESULT_TYPE_TIP and the Tip under KEY_DATA. The search
 * button finishes with RESULT_TYPE_KEYWORD and the typed text. A prefilled KEY_KEYWORD is searched
 * only after a successful location, so the city is known by then.
 */
package com.elretia.commonlib.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.elretia.commonlib.Listener;
import com.elretia.commonlib.LocationManager;
import com.elretia.commonlib.R;
import com.elretia.commonlib.widget.LoadingDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchActivity extends AppCompatActivity implements View.OnClickListener,
        Inputtips.InputtipsListener {

    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_DATA = "data";
    /**
     * The value under this key tells MapActivity whether KEY_DATA holds a Tip or a String.
     */
    public static final String KEY_RESULT_TYPE = "result_type";

    /**
     * Values for KEY_RESULT_TYPE; MapActivity reads a missing value as -1 and ignores the result.
     */
    public static final int RESULT_TYPE_TIP = 101;
    public static final int RESULT_TYPE_KEYWORD = 102;

    private EditText etKeyword;
    private ImageView ivDelete;
    private ProgressBar pbSearching;

    private RecyclerView rvAddress;

    /**
     * City from the last location fix; it stays empty if location fails or reports no city, and
     * every tips query passes it.
     */
    private String city = "";
    /**
     * Created on the first search and reused afterwards with each new query.
     */
    private Inputtips inputTips;
    private AddressListAdapter addressListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_search);
        initView();
        // Location starts after initView because its callback writes into etKeyword and the list.
        getLocation();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        etKeyword = findViewById(R.id.et_keyword);
        etKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every change, including text set by this class, sends a new request; empty text
            // clears the list instead.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                searchAddress(text);
            }
        });
        ivDelete = findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(this);
        pbSearching = findViewById(R.id.pb_searching);
        pbSearching.setVisibility(View.GONE);
        findViewById(R.id.tv_search).setOnClickListener(this);
        rvAddress = findViewById(R.id.rv_address);
        rvAddress.addItemDecoration(new AddressDivider(this));
        addressListAdapter = new AddressListAdapter();
        rvAddress.setAdapter(addressListAdapter);
        addressListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The adapter holds the Tip list set in onGetInputtips, so the cast matches its
                // items.
                Tip tip = (Tip) adapter.getData().get(position);
                onAddressItemClick(tip);
            }
        });
    }

    private void getLocation() {
        LoadingDialogFragment.getInstance().show(getSupportFragmentManager(), "LoadingDialogFragment");
        LocationManager.getInstance(getApplicationContext()).startLocation(new Listener<AMapLocation, String>() {
            @Override
            public void onSuccess(AMapLocation obj) {
                LoadingDialogFragment loadingDialogFragment =
                        (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
                if (loadingDialogFragment != null) {
                    loadingDialogFragment.dismiss();
                }

                // A null city keeps the earlier value, which is empty at first.
                if (obj.getCity() != null) {
                    city = obj.getCity();
                }
                // The prefilled keyword is searched only now, once the city has been set.
                searchAddress();
            }

            @Override
            public void onFail(String error) {
                LoadingDialogFragment loadingDialogFragment =
                        (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
                if (loadingDialogFragment != null) {
                    loadingDialogFragment.dismiss();
                }
                // After a failure no prefilled search runs, but typing still searches, with an
                // empty city.
                showToast("定位异常：" + error);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_delete) {
            // Setting empty text fires the watcher, which clears the list.
            etKeyword.setText("");
        } else if (id == R.id.tv_search) {
            String keyword = etKeyword.getText().toString();
            // Empty text is refused, so a keyword result always carries non-empty text.
            if (TextUtils.isEmpty(keyword)) {
                showToast("搜索内容为空");
                return;
            }
            Intent data = new Intent();
            data.putExtra(KEY_RESULT_TYPE, RESULT_TYPE_KEYWORD);
            data.putExtra(KEY_DATA, keyword);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void searchAddress() {
        String keyword = getIntent().getStringExtra(KEY_KEYWORD);
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // setText fires the text watcher, which already requests tips for this keyword.
        etKeyword.setText(keyword);
        searchAddress(keyword);
    }

    /**
     * With non-empty text, the delete icon is swapped for a progress bar until onGetInputtips
     * swaps them back.
     */
    private void searchAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            addressListAdapter.setList(new ArrayList<Tip>());
            return;
        }
        ivDelete.setVisibility(View.GONE);
        pbSearching.setVisibility(View.VISIBLE);

        InputtipsQuery inputTipsQuery = new InputtipsQuery(address, city);
        if (inputTips == null) {
            inputTips = new Inputtips(this, inputTipsQuery);
        } else {
            inputTips.setQuery(inputTipsQuery);
        }
        // Responses are not matched to their query, so the list shows whichever response arrives
        // last.
        inputTips.setInputtipsListener(this);
        //异步搜索
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void onGetInputtips(List<Tip> addressList, int i) {
        ivDelete.setVisibility(View.VISIBLE);
        pbSearching.setVisibility(View.GONE);
        // A failure clears any earlier list so that stale tips can no longer be tapped.
        if (i != AMapException.CODE_AMAP_SUCCESS) {
            addressListAdapter.setList(new ArrayList<Tip>());
            showToast("查询失败");
            return;
        }
        // An empty successful result also clears the list and reports that no address matched.
        if (addressList.size() < 1) {
            addressListAdapter.setList(new ArrayList<Tip>());
            showToast("没有匹配的地址");
            return;
        }
        addressListAdapter.setList(addressList);
    }

    private void onAddressItemClick(Tip tip) {
        // Tips without a POI ID or coordinates are rejected, so MapActivity always receives a tip
        // it can mark and navigate to.
        if (TextUtils.isEmpty(tip.getPoiID()) || tip.getPoint() == null) {
            showToast("不是可用的地址");
            return;
        }
        Intent data = new Intent();
        data.putExtra(KEY_RESULT_TYPE, RESULT_TYPE_TIP);
        data.putExtra(KEY_DATA, tip);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
