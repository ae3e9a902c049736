/*
 * Shows three text lines saying whether GPS, network location and the location permission are
 * currently on, with a back control that closes the screen.
 */
package com.elretia.rig.module.gps;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.widget.PermissionsUtils;

/**
 * Description：定位状态：GPS、网络定位开关与定位权限
 */
public class GpsStatusActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_status);
        findViewById(R.id.vg_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Status is read here rather than in onCreate so the text refreshes whenever the user returns,
     * for example after switching a provider on in system settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as both providers being off.
        boolean gps = locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        ((TextView) findViewById(R.id.tv_gps_status)).setText(gps ? "GPS：已开启" : "GPS：未开启");
        ((TextView) findViewById(R.id.tv_network_status)).setText(network ? "网络定位：已开启" : "网络定位：未开启");
        ((TextView) findViewById(R.id.tv_permission_status)).setText(
                PermissionsUtils.isGrantLocation(this, null) ? "定位权限：已授权" : "定位权限：未授权");
    }
}
