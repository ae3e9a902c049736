/*
 * Gives every subclass a locale-adjusted base context and restarts the activity when the
 * language-change broadcast arrives. onCreate registers the receiver and onDestroy unregisters it.
 * recreate makes the framework attach a fresh base context, so attachBaseContext applies
 * LanguageUtil.initLocal again.
 */
package cn.com.britevel.commonlib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.com.britevel.commonlib.BasePermissionActivity;
import cn.com.britevel.commonlib.utils.LanguageUtil;

/**
 * Activities extending this get the locale from LanguageUtil and rebuild themselves when the
 * "britevel.com.cn.change_language" broadcast arrives.
 */
public class BaseActivity extends BasePermissionActivity {

    private LanguageChangeBroadcast mChangeBroadcast;
    private boolean mIsBroadcastRegister;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the adjusted context is in place before any resources are read.
        super.attachBaseContext(LanguageUtil.initLocal(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag keeps unregisterReceiver from being called for a receiver that was never
        // registered, which would throw IllegalArgumentException.
        if (mChangeBroadcast != null && mIsBroadcastRegister) {
            unregisterReceiver(mChangeBroadcast);
        }
    }

    private void initBroadcast() {
        IntentFilter dynamicFilter = new IntentFilter();
        dynamicFilter.addAction("britevel.com.cn.change_language");
        mChangeBroadcast = new LanguageChangeBroadcast();
        registerReceiver(mChangeBroadcast, dynamicFilter);
        mIsBroadcastRegister = true;
    }

    class LanguageChangeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Any intent with this action rebuilds the activity, and its extras are not read.
            recreate();
        }
    }
}
