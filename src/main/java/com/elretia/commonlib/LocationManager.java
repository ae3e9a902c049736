/*
 * Wraps one AMap location client as an app-wide singleton that turns single location requests into
 * callbacks. Callers hand a Listener to startLocation, which queues it and starts the client. The
 * first fix or error the client reports goes to every queued listener, then the queue is emptied
 * and the client stopped until the next request. Requests made before a result arrives therefore
 * share that same result.
 */
package com.elretia.commonlib;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.LinkedList;
import java.util.Queue;

public class LocationManager {

    private static LocationManager instance;

    /**
     * Listeners waiting for the next location result; the queue is drained completely on every
     * callback.
     */
    private Queue<Listener<AMapLocation, String>> queue = new LinkedList<>();
    private AMapLocationClient client;

    private LocationManager(Application application) {
        try {
            //初始化定位
            client = new AMapLocationClient(application);
        } catch (Exception e) {
            e.printStackTrace();
            // If the client cannot be built, client stays null and no options or listener are set.
            // startLocation then reports the failure to each caller.
            return;
        }

        //初始化定位参数
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位场景
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport)
                //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                //设置定位间隔,单位毫秒
                .setInterval(2000l)
                //返回地址信息
                .setNeedAddress(true)
                //启用定位缓存
                .setLocationCacheEnable(true);
        //设置定位参数
        client.setLocationOption(option);
        //停止定位
        client.stopLocation();
        //设置定位监听
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null result or a nonzero error code fails every waiting listener; otherwise
                // each listener gets the same location. Each branch stops the client, so it does
                // not keep polling at the 2000 ms interval after a result.
                if (aMapLocation == null) {
                    Log.d("LocationManager", "aMapLocation为空");

                    while (!queue.isEmpty()) {
                        Listener<AMapLocation, String> poll = queue.poll();
                        poll.onFail("aMapLocation为空");
                    }
                    client.stopLocation();
                    return;
                }

                if (aMapLocation.getErrorCode() != 0) {
                    String errorInfo = aMapLocation.getErrorInfo();
                    Log.d("LocationManager", "errorCode->" + aMapLocation.getErrorCode() + "，errorInfo->" + errorInfo);

                    while (!queue.isEmpty()) {
                        Listener<AMapLocation, String> poll = queue.poll();
                        poll.onFail(errorInfo);
                    }
                    client.stopLocation();
                    return;
                }

                while (!queue.isEmpty()) {
                    Listener<AMapLocation, String> poll = queue.poll();
                    poll.onSuccess(aMapLocation);
                }
                client.stopLocation();
            }
        });
    }

    /**
     * 创建单例模式LocationManager
     */
    public static LocationManager getInstance(Context context) {
        // Only an Application context is accepted. An Activity or any other context gets null,
        // even when the instance already exists.
        if (!(context instanceof Application)) {
            return null;
        }
        Application application = (Application) context;
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager(application);
                }
            }
        }
        return instance;
    }

    /**
     * 执行定位任务（发起获取经纬度请求执行回调中去执行具体业务逻辑）
     */
    public void startLocation(Listener<AMapLocation, String> listener) {
        if (listener == null) {
            return;
        }
        if (client == null) {
            listener.onFail("定位sdk初始化异常");
            return;
        }
        // The listener is queued before the client starts, so the next result callback finds it in
        // the queue.
        queue.offer(listener);
        client.startLocation();
    }

}
