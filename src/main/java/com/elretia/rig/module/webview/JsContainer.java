/*
 * Host abstraction a JS handler runs in, giving it an activity, resources and ways to launch
 * activities, with or without a result.
 */
package com.elretia.rig.module.webview;

import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

public interface JsContainer {

    /**
     * 关联的Activity
     */
    FragmentActivity getActivity();


    /**
     * 获取资源对象
     */
    Resources getResources();


    /**
     * 启动Activity
     */
    void startActivity(Intent intent);

    /**
     * start activity for result
     */
    void startActivityForResult(Intent intent, int requestCode);
}
