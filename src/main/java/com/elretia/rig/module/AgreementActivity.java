/*
 * Shows a privacy-agreement page bundled in the app's assets inside a WebView, with a back control
 * that simply finishes the activity.
 */
package com.elretia.rig.module;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;

/**
 * Description：《易作业隐私保护指引》
 */
public class AgreementActivity extends BaseActivity {
    public static final String AGREEMENT_URL = "file:///android_asset/privacy_agreement.html";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        findViewById(R.id.vg_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(AGREEMENT_URL);
    }
}
