/*
 * Asks the user to confirm leaving a running mini app whose id comes in the intent. Cancel only
 * finishes; confirm sets isCloseUniApp and finishes, and onDestroy then closes that mini app and
 * removes it from MiniAppManager's map.
 */
package com.elretia.rig.module.miniapp;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;

import io.dcloud.feature.sdk.Interface.IUniMP;

import java.lang.ref.SoftReference;
import java.util.Map;

//mini-app退出提示activity
public class MiniAppCloseTipsActivity extends BaseActivity {
    public static final String KEY_UNI_APP_ID="uni_app_id";
    private String appId;
    /**
     * Set only by the confirm button and read in onDestroy, so the mini app is closed after this
     * screen is gone.
     */
    private boolean isCloseUniApp=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_app_close_tips);
        appId=getIntent().getStringExtra(KEY_UNI_APP_ID);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeUniApp();
            }
        });
    }

    private void closeUniApp(){
        isCloseUniApp=true;
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isCloseUniApp){
            // A missing id, a missing map entry or a cleared soft reference means there is nothing
            // left to close.
            if(TextUtils.isEmpty(appId)){
                return;
            }
            final Map<String, SoftReference<IUniMP>>  uniMPMap = MiniAppManager.getInstance().getUniMpMap();
            SoftReference<IUniMP> uniMPSoftReference = uniMPMap.get(appId);
            if(uniMPSoftReference==null){
                return;
            }
            final IUniMP iUniMP = uniMPSoftReference.get();
            if(iUniMP==null){
                return;
            }
            //延迟退出
            Handler handler =new Handler();
            // Runs 100 ms later on the thread that ran onDestroy, the main thread. The map entry
            // is removed after the close, so later lookups miss it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iUniMP.closeUniMP();
                    uniMPMap.remove(appId);
                }
            },100);
        }

    }
}
