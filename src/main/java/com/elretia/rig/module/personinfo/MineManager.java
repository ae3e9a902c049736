/*
 * Keeps the user's profile as JSON under the key "person_info" in key-value storage and exposes it
 * through RxJava observables. getNetworkPersonInfo fetches the profile with the stored access
 * token and username and, on success, overwrites the cache. getCachePersonInfo reads that cache
 * back. savePersonInfo writes a caller-supplied profile to the same key. None of the methods
 * chooses a scheduler, so the work runs on whatever thread the subscriber subscribes on.
 */
package com.elretia.rig.module.personinfo;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.network.PersonInfo;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.util.KeyValuePairUtil;
import com.elretia.rig.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class MineManager {

    public static Observable<RxJavaResult<PersonInfo, String>> getCachePersonInfo() {
        // The placeholder item is ignored. It only starts the map step, so the cache is read at
        // subscription time rather than when this method is called.
        return Observable.just("")
                .map(new Function<String, RxJavaResult<PersonInfo, String>>() {
                    @Override
                    public RxJavaResult<PersonInfo, String> apply(String ignored) throws Exception {
                        String cache = KeyValuePairUtil.getString("person_info", "");
                        // A missing or empty cache yields a failed result with a message instead
                        // of an error signal.
                        if (TextUtils.isEmpty(cache)) {
                            return new RxJavaResult<PersonInfo, String>(false, null, "没有缓存的个人信息");
                        }
                        PersonInfo info = JSON.parseObject(cache, PersonInfo.class);
                        return new RxJavaResult<PersonInfo, String>(true, info, null);
                    }
                });
    }

    public static Observable<RxJavaResult<PersonInfo, String>> getNetworkPersonInfo() {
        // This login check runs when the method is called, not when it is subscribed. A failed
        // check therefore returns a ready-made failed result without touching the network.
        LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
        if (loginInfo == null
                || TextUtils.isEmpty(loginInfo.getAccessToken())
                || TextUtils.isEmpty(loginInfo.getUsername())) {
            return Observable.just(new RxJavaResult<PersonInfo, String>(
                    false,
                    null,
                    "缺少登录信息"));
        }
        return Observable.just(loginInfo)
                .map(new Function<LoginInfo, RxJavaResult<PersonInfo, String>>() {
                    @Override
                    public RxJavaResult<PersonInfo, String> apply(LoginInfo loginInfo) throws Exception {
                        // The request runs synchronously inside map, so the subscriber's scheduler
                        // decides its thread; MineFragment subscribes on Schedulers.io().
                        BaseNetworkResponse<PersonInfo, String> result = NetworkUtil.getInstance().getPersonInfo(loginInfo.getAccessToken(), loginInfo.getUsername());
                        if (!result.isSuccess()) {
                            return new RxJavaResult<PersonInfo, String>(false, null, result.getErrorMsg());
                        }
                        // Only a successful response overwrites the cache; a failure leaves the
                        // last stored profile in place.
                        KeyValuePairUtil.putString("person_info", JSON.toJSONString(result.getData()));
                        return new RxJavaResult<>(true, result.getData(), null);
                    }
                });
    }

    public static Observable<PersonInfo> savePersonInfo(PersonInfo person) {
        return Observable.just(person)
                .doOnNext(new Consumer<PersonInfo>() {
                    @Override
                    public void accept(PersonInfo person) throws Exception {
                        String value = JSON.toJSONString(person);
                        KeyValuePairUtil.putString("person_info", value);
                    }
                });
    }

}
