/*
 * Records mini app behavior events in the local database and later uploads all stored events in
 * one request, deleting them only after the upload succeeds. addBehavior checks its arguments and
 * the login, takes the user name from the access token and the client_id from the mini app's
 * cached login token, then saves a MiniAppBehaviorLog. Checks made before the returned Observable
 * run at call time; the database write and the upload run only when it is subscribed.
 */
package com.elretia.rig.module.miniapp;

import android.text.TextUtils;

import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.database.MiniAppBehaviorLog;
import com.elretia.rig.bean.database.MiniAppLoginInfo;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.database.dao.MiniAppBehaviorLogDao;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class MiniAppBehaviorLogManager {
    private static MiniAppBehaviorLogManager instance;

    private MiniAppBehaviorLogManager() {
    }

    /**
     * The second null check inside the lock stops a thread that waited for the lock from making
     * another instance.
     */
    public static MiniAppBehaviorLogManager getInstance() {
        if (instance == null) {
            synchronized (MiniAppBehaviorLogManager.class) {
                if (instance == null) {
                    instance = new MiniAppBehaviorLogManager();
                }
            }
        }
        return instance;
    }

    public Observable addOpenBehavior(final String miniAppId) {
        return addBehavior(miniAppId, "open");
    }

    /**
     * 添加行为
     */
    public Observable addBehavior(final String miniAppId, final String behaviorType) {
        // Bad input and a missing login come back as error Observables instead of thrown
        // exceptions, so callers handle them in onError.
        if (TextUtils.isEmpty(miniAppId)||TextUtils.isEmpty(behaviorType)) {
            return Observable.error(new Exception("参数缺失"));
        }

        LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
        if(loginInfo==null||TextUtils.isEmpty(loginInfo.getAccessToken())){
            return Observable.error(new Exception("当前账号未登录"));
        }
        //解析token获取用户名
        final String username=LoginManager.getInstance().parseToken(loginInfo.getAccessToken()).getString("user_name");

        return MiniAppManager.getInstance().getCacheMiniAppLoginInfo(miniAppId)
                .map(new Function<RxJavaResult<MiniAppLoginInfo, String>, MiniAppBehaviorLog>() {
                    @Override
                    public MiniAppBehaviorLog apply(RxJavaResult<MiniAppLoginInfo, String> loginInfoStringRxJavaResult) throws Exception {
                        // A failed lookup becomes an exception carrying its error message, which
                        // ends the stream in onError with nothing saved.
                        if (!loginInfoStringRxJavaResult.isSuccess()) {
                            throw new Exception(loginInfoStringRxJavaResult.getErrorMsg());
                        }
                        MiniAppLoginInfo tokenInfo = loginInfoStringRxJavaResult.getData();
                        //登录信息解析accessToken
                        String tokenClientId = LoginManager.getInstance().parseToken(tokenInfo.getAccessToken()).getString("client_id");
                        //行为保存
                        MiniAppBehaviorLog behaviorLog = new MiniAppBehaviorLog();
                        behaviorLog.setUsername(username);
                        behaviorLog.setMiniAppId(miniAppId);
                        behaviorLog.setMiniAppTokenClientId(tokenClientId);
                        behaviorLog.setBehaviorType(behaviorType);
                        // Stored in seconds, with the milliseconds dropped by integer division:
                        // 12345678 ms becomes 12345.
                        behaviorLog.setTimeStamp(System.currentTimeMillis() / 1000);
                        MiniAppBehaviorLogDao dao = DbManager.getInstance().getDaoSession().getMiniAppBehaviorLogDao();
                        dao.insertOrReplace(behaviorLog);

                        return behaviorLog;
                    }
                });
    }

    /**
     * 上报miniApp的行为日志数据
     */
    public Observable<List<MiniAppBehaviorLog>> uploadMiniAppBehavior() {
        // Without a login nothing is read or sent, and subscribers get an empty list.
        LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getAccessToken())) {
            List<MiniAppBehaviorLog> emptyList = new ArrayList<>();
            return Observable.just(emptyList);
        }
        return Observable.just(loginInfo.getAccessToken())
                .map(new Function<String, List<MiniAppBehaviorLog>>() {
                    @Override
                    public List<MiniAppBehaviorLog> apply(String token) throws Exception {
                        MiniAppBehaviorLogDao dao = DbManager.getInstance().getDaoSession().getMiniAppBehaviorLogDao();
                        // All stored rows go in one request, with no limit on their number.
                        List<MiniAppBehaviorLog> behaviorLogs = dao.queryBuilder().list();
                        if (behaviorLogs==null||behaviorLogs.size() < 1) {
                            return new ArrayList<>();
                        }
                        // On failure the rows stay for the next upload; either way, the list that
                        // was sent is returned.
                        if (NetworkUtil.getInstance().uploadMiniAppBehaviorCount(token, behaviorLogs).isSuccess()) {
                            // Deletes exactly the rows that were sent, in one transaction, so rows
                            // saved after the query are kept.
                            dao.deleteInTx(behaviorLogs);
                        }
                        return behaviorLogs;
                    }
                });
    }
}
