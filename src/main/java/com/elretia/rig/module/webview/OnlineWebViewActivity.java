/*
 * Hosts a single WebViewFragment that loads a URL passed in the launch intent. Two static starters
 * cover normal and new-task launches. The back key goes first to the fragment, then to the web
 * history, and only then to the default handling.
 */
package com.elretia.rig.module.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;

/**
 * Description：在线网页，内容由 WebViewFragment 显示（带 JS 桥）
 */
public class OnlineWebViewActivity extends BaseActivity {
    /**
     * Intent extra that holds the URL handed to the fragment.
     */
    public static final String EXTRA_URL = "url";
    private WebViewFragment webViewFragment;

    public static void startWebViewActivity(Context context, String url) {
        Intent intent = new Intent(context, OnlineWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity, such as
     * the application or a service.
     */
    public static void startWebViewActivityForNewTask(Context context, String url) {
        Intent intent = new Intent(context, OnlineWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_web_view);
        // On first creation the fragment is built and committed with commitNow, so it is attached
        // before onCreate returns. After recreation the framework has already restored it, so it
        // is looked up in the container instead; a fresh instance would replace the restored one
        // and lose its state.
        if (savedInstanceState == null) {
            webViewFragment = WebViewFragment.newInstance(getIntent().getStringExtra(EXTRA_URL));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_fragment_container, webViewFragment)
                    .commitNow();
        } else {
            webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webViewFragment != null) {
            // 先告诉网页，再在网页历史中后退，没有历史时关闭页面
            webViewFragment.onKeyDown(keyCode, event);
            // The lookup runs through the activity's view tree, which includes the fragment's
            // views. If the page has history, back goes one page and the key is consumed.
            // Otherwise the key falls through to the superclass.
            WebView webView = findViewById(R.id.bridge_web_view);
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
