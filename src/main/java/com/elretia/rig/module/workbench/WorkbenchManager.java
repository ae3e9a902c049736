/*
 * Supplies the workbench slide list either from the local key-value store or from the network,
 * each as an Observable that does its work only once it is subscribed. Both read and write the
 * same key, "slide_image_list": the network path saves the server result under it, and the cache
 * path reads it back. Both return the slides sorted in ascending imgSort order.
 */
package com.elretia.rig.module.workbench;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.rig.bean.network.SlideImage;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.util.KeyValuePairUtil;
import com.elretia.rig.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 工作台管理类
 */
public class WorkbenchManager {

    /**
     * 从缓存获取幻灯片信息
     */
    public static Observable<List<SlideImage>> getCacheSlideImageList() {
        // The empty string is only a trigger, so the store read in map runs on whatever scheduler
        // the subscriber picks, such as io in the fragment.
        return Observable.just("")
                .map(new Function<String, List<SlideImage>>() {
                    @Override
                    public List<SlideImage> apply(String s) throws Exception {
                        //从本地键值存储获取数据
                        String keyValue = KeyValuePairUtil.getString("slide_image_list", "");

                        // With nothing stored yet, for example before the first network load, the
                        // stream emits an empty list instead of an error.
                        if (TextUtils.isEmpty(keyValue)) {
                            return new ArrayList<>();
                        } else {
                            return JSON.parseArray(keyValue, SlideImage.class);
                        }
                    }
                }).doOnNext(new Consumer<List<SlideImage>>() {
                    @Override
                    public void accept(List<SlideImage> slideImageList) throws Exception {

                        //根据imgSort排序
                        Collections.sort(slideImageList, new Comparator<SlideImage>() {
                            @Override
                            public int compare(SlideImage left, SlideImage right) {
                                // Ascending order by subtraction: imgSort values 3, 1, 2 come out
                                // as 1, 2, 3.
                                return left.getImgSort() - right.getImgSort();
                            }
                        });
                    }
                });
    }

    /**
     * 从接口获取幻灯片信息
     */
    public static Observable<List<SlideImage>> getNetworkSlideImageList() {
        // The token is read when the method is called, on the caller's thread; a null token is
        // turned into an empty one so the check in map handles both cases.
        String token = LoginManager.getInstance().getCurrentUserToken();
        if (token == null) {
            token = "";
        }

        return Observable.just(token).map(new Function<String, List<SlideImage>>() {
            @Override
            public List<SlideImage> apply(String token) throws Exception {

                // With no token the stream fails with a message telling the user to log in again,
                // and no request is sent.
                if (TextUtils.isEmpty(token)) {
                    throw new Exception("登录状态失效，请退出当前账号并重新登录");
                } else {
                    // The request is blocking and runs inside map, so it uses the subscriber's
                    // scheduler.
                    BaseNetworkResponse<List<SlideImage>, String> response = NetworkUtil.getInstance().getSlideImageList(token);
                    if (response.isSuccess()) {
                        return response.getData();
                    } else {
                        // A failed response becomes an error carrying the server's message, which
                        // the fragment shows in a toast.
                        throw new Exception(response.getErrorMsg());
                    }
                }
            }
        }).doOnNext(new Consumer<List<SlideImage>>() {
            // The list is stored before it is sorted, so the cache keeps the server's order, and
            // getCacheSlideImageList sorts it again after reading.
            @Override
            public void accept(List<SlideImage> slideImageList) throws Exception {

                //写入本地键值存储
                KeyValuePairUtil.putString("slide_image_list", JSON.toJSONString(slideImageList));

                //根据imgSort排序
                Collections.sort(slideImageList, new Comparator<SlideImage>() {
                    @Override
                    public int compare(SlideImage left, SlideImage right) {
                        int sort = left.getImgSort() - right.getImgSort();
                        return sort;
                    }
                });
            }
        });
    }
}
