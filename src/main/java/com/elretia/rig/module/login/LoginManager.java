/*
 * Holds the signed-in user's session as one cached LoginInfo backed by the newest database row.
 * The cache is filled by loginOnline, which stores the new tokens and a password digest, or lazily
 * by autoLogin when the stored token is still valid. The getters go through autoLogin and turn any
 * failure into null. Token refresh updates both the row and the cache. Token invalidation blanks
 * the credentials and opens the login screen once. Logout, and a login as a different account,
 * wipe user data except the device_id key-value entry.
 */
package com.elretia.rig.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elretia.commonlib.Listener;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.database.KeyValuePair;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.network.LoginResponse;
import com.elretia.rig.bean.network.RefreshTokenResponse;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.database.dao.DaoSession;
import com.elretia.rig.database.dao.KeyValuePairDao;
import com.elretia.rig.database.dao.LoginInfoDao;
import com.elretia.rig.util.NetworkUtil;
import com.elretia.rig.util.encry.RSAEncrypt;
import com.igexin.sdk.PushManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.util.List;

public class LoginManager {

    /**
     * Guards only the lazy load in autoLogin; getInstance and onTokenInvalid lock the class object
     * instead.
     */
    private static final Object initLoginInfoLock = new Object();
    private static LoginManager instance = null;
    private LoginInfo loginInfo;
    /**
     * Set by onTokenInvalid so that repeated invalid-token reports open just one login screen;
     * only a later successful loginOnline clears it.
     */
    private boolean isReLogin;

    private LoginManager() {
    }

    /**
     * Creates the single instance on first use with a double check under the class lock.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null whenever autoLogin throws, for example when no login is stored or the stored token has
     * expired.
     */
    public String getCurrentUsername() {
        try {
            return autoLogin().getUsername();
        } catch (Exception e) {
            return null;
        }
    }

    public String getCurrentUserToken() {
        try {
            return autoLogin().getAccessToken();
        } catch (Exception e) {
            return null;
        }
    }

    public LoginInfo getLoginInfo() {
        try {
            return autoLogin();
        } catch (Exception e) {
            return null;
        }
    }

    public LoginInfo getLastLoginInfo() throws Exception {
        // Newest row by LastLoginTime; an empty table throws instead of returning null.
        LoginInfo info = DbManager.getInstance()
                .getDaoSession()
                .getLoginInfoDao()
                .queryBuilder()
                .orderDesc(LoginInfoDao.Properties.LastLoginTime)
                .limit(1)
                .unique();
        if (info == null) throw new Exception("数据库没有数据");
        return info;
    }

    public Observable<LoginInfo> loginOnline(final String username, final String password, final String meId, String imageId, String imageCode, String verificationCode) {
        // Cold stream: the RSA step, the network call and the database writes all run only on
        // subscription, on whatever scheduler the caller picks.
        return Observable.just("")
                .map(new Function<String, LoginResponse.Result>() {
                    @Override
                    public LoginResponse.Result apply(String s) throws Exception {
                        // A raw '+' in form-encoded data decodes as a space, so every '+' in the
                        // encrypted text is escaped as %2B.
                        String encryPassword = RSAEncrypt.encryptByPublicKey(password).replaceAll("\\+", "%2B");
                        BaseNetworkResponse<LoginResponse.Result, String> result = NetworkUtil.getInstance().login(username, encryPassword, meId, imageId, imageCode, verificationCode);
                        if (result.isSuccess()) {
                            return result.getData();
                        } else {
                            // A failed response ends the stream with the server's error message.
                            throw new Exception(result.getErrorMsg());
                        }
                    }
                }).map(new Function<LoginResponse.Result, LoginInfo>() {
                    @Override
                    public LoginInfo apply(LoginResponse.Result result) throws Exception {
                        // The user name in the token payload can differ from the typed one, so
                        // both names are used to find the stored row.
                        String tokenUsername = parseToken(result.getAccess_token()).getString("user_name");
                        DaoSession daoSession = DbManager.getInstance().getDaoSession();
                        LoginInfo lastLoginInfo = daoSession.getLoginInfoDao()
                                .queryBuilder()
                                .orderDesc(LoginInfoDao.Properties.LastLoginTime)
                                .limit(1)
                                .unique();
                        if (lastLoginInfo != null) {
                            // Data is wiped only when the last login matches neither name; for
                            // example, last "alice", typed "bob", token "bob" clears everything
                            // before the new row is written.
                            if (!tokenUsername.equals(lastLoginInfo.getUsername()) && !username.equals(lastLoginInfo.getUsername())) {
                                clearCacheAboutUser();
                            }
                        }

                        LoginInfoDao loginInfoDao = daoSession.getLoginInfoDao();
                        LoginInfo loginInfo = loginInfoDao
                                .queryBuilder()
                                .where(LoginInfoDao.Properties.Username.in(tokenUsername, username))
                                .unique();

                        if (loginInfo == null) {
                            loginInfo = new LoginInfo();
                            loginInfo.setUsername(tokenUsername);
                        }
                        // Keys the row by the token's user name even when it was found by the
                        // typed name.
                        if (!tokenUsername.equals(loginInfo.getUsername())) {
                            loginInfo.setUsername(tokenUsername);
                        }

                        // Only a digest is kept: the password itself is never read back, it only marks a saved login.
                        loginInfo.setPassword(Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(password.getBytes()), Base64.NO_WRAP));
                        loginInfo.setTokenType(result.getToken_type());
                        loginInfo.setAccessToken(result.getAccess_token());
                        loginInfo.setRefreshToken(result.getRefresh_token());
                        long currentTime = System.currentTimeMillis();
                        // expires_in is in seconds; 7200 gives an expiry of now + 7,200,000 ms.
                        loginInfo.setExpiresTime(currentTime + result.getExpires_in() * 1000L);
                        loginInfo.setLastLoginTime(currentTime);
                        loginInfo.setUserId(result.getUser_id());
                        loginInfo.setNickName(result.getNick_name());
                        loginInfoDao.insertOrReplace(loginInfo);
                        // The cache is set only after the row is saved, so autoLogin and the
                        // database agree.
                        LoginManager.this.loginInfo = loginInfo;

                        // 登录成功，清除掉登录过期标志
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                isReLogin = false;
                            }
                        });
                        return loginInfo;
                    }
                });

    }

    /**
     * Returns the cache when set. Otherwise it loads the newest row and requires a user name, a
     * password digest and an unexpired token. An expired row gets its credentials blanked in the
     * database, so later calls fail at the first check.
     */
    public LoginInfo autoLogin() throws Exception {


        if (loginInfo == null) {
            synchronized (initLoginInfoLock) {
                if (loginInfo == null) {
                    try {
                        LoginInfo lastLoginInfo = getLastLoginInfo();
                        if (TextUtils.isEmpty(lastLoginInfo.getUsername()) || TextUtils.isEmpty(lastLoginInfo.getPassword()))
                            throw new Exception("没有缓存的账号信息");

                        // With an expiry of 1000 and a current time of 2000, the row is treated as
                        // expired, blanked and rejected.
                        if (TextUtils.isEmpty(lastLoginInfo.getAccessToken()) || lastLoginInfo.getExpiresTime() < System.currentTimeMillis()) {
                            lastLoginInfo.setPassword("");
                            lastLoginInfo.setAccessToken("");
                            lastLoginInfo.setRefreshToken("");
                            DbManager.getInstance()
                                    .getDaoSession()
                                    .getLoginInfoDao()
                                    .update(lastLoginInfo);
                            throw new Exception("密码已过期，请重新登录");
                        }
                        loginInfo = lastLoginInfo;
                    } catch (Exception e) {
                        // The exception is passed through unchanged and the cache stays null, so
                        // the next call reads the database again.
                        throw e;
                    }


                }
            }
        }
        return loginInfo;

    }

    public void logout(Listener<String, String> listener) {
        // Unbinds the upper-cased user name as the push alias while it is still cached, since the
        // cache is cleared just below.
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getUsername()))
            PushManager.getInstance().unBindAlias(BaseApplication.getInstance(), loginInfo.getUsername().toUpperCase(), true);
        // Cleared at once on the calling thread; the database wipe follows later on an io thread.
        loginInfo = null;
        Observable.just("")
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String o) throws Exception {
                        clearCacheAboutUser();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (listener != null) {
                            listener.onSuccess("");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged; the listener still receives onSuccess.
                        Log.e("LoginManager", "退出异常：" + throwable.getMessage());
                        if (listener != null) {
                            listener.onSuccess("");
                        }
                    }
                });
    }

    public boolean needRefreshToken() {
        if (loginInfo == null) return false;
        // True when less than three days (259,200,000 ms) remain, including an already expired
        // token; false with no cached login.
        return loginInfo.getExpiresTime() - System.currentTimeMillis() < 3 * 86400 * 1000L;
    }

    public RefreshTokenResponse onTokenRefresh(RefreshTokenResponse response) {
        LoginInfoDao loginInfoDao = DbManager.getInstance().getDaoSession().getLoginInfoDao();
        // Needs a cached login, because its user name picks the row.
        LoginInfo storedLoginInfo = loginInfoDao.queryBuilder()
                .where(LoginInfoDao.Properties.Username.eq(loginInfo.getUsername()))
                .unique();
        // With no stored row, nothing is saved and the response is returned unchanged.
        if (storedLoginInfo == null) return response;
        storedLoginInfo.setTokenType(response.getTokenType());
        storedLoginInfo.setAccessToken(response.getAccessToken());
        storedLoginInfo.setRefreshToken(response.getRefreshToken());
        storedLoginInfo.setExpiresTime(System.currentTimeMillis() + response.getExpiresIn() * 1000L);

        loginInfoDao.update(storedLoginInfo);
        this.loginInfo = storedLoginInfo;
        return response;

    }

    public void onTokenInvalid() {
        synchronized (LoginManager.class) {
            // Later reports return here until a successful loginOnline clears the flag.
            if (isReLogin) return;

            // 清除掉 token 对应到数据库的信息
            DaoSession daoSession = DbManager.getInstance().getDaoSession();
            LoginInfoDao loginInfoDao = daoSession.getLoginInfoDao();
            // With no cached user (after logout or before it was loaded) there is no row to clear.
            LoginInfo storedLoginInfo = loginInfo == null ? null : loginInfoDao.queryBuilder()
                    .where(LoginInfoDao.Properties.Username.eq(loginInfo.getUsername()))
                    .unique();

            if (storedLoginInfo != null) {
                storedLoginInfo.setPassword("");
                storedLoginInfo.setTokenType("");
                storedLoginInfo.setAccessToken("");
                storedLoginInfo.setRefreshToken("");

                loginInfoDao.update(storedLoginInfo);
                // The cache now holds the blanked row, so autoLogin returns it as is without
                // checking expiry again.
                this.loginInfo = storedLoginInfo;
            } else {
                this.loginInfo = null;
            }

            daoSession.getMiniAppLoginInfoDao().deleteAll();

            // 跳转到 登录页
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Context context = BaseApplication.getInstance();
                    // NEW_TASK is needed to start an activity from the application context;
                    // CLEAR_TASK removes the screens already open.
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            // 存在多个token校验过期时，只启动一个登录界面
            isReLogin = true;
        }
    }

    /**
     * Removes every key-value entry except device_id, plus all login rows, push messages and
     * mini-app logins.
     */
    private void clearCacheAboutUser() {
        DaoSession daoSession = DbManager.getInstance().getDaoSession();

        List<KeyValuePair> keyValuePairs = daoSession.getKeyValuePairDao().queryBuilder()
                .where(KeyValuePairDao.Properties.Key.notEq("device_id"))
                .list();
        daoSession.getKeyValuePairDao().deleteInTx(keyValuePairs);
        daoSession.getLoginInfoDao().deleteAll();
        daoSession.getPushMsgDao().deleteAll();
        daoSession.getMiniAppLoginInfoDao().deleteAll();
    }

    /**
     * Splits on dots and parses the second segment as URL-safe Base64 JSON. A token without a dot
     * throws ArrayIndexOutOfBoundsException.
     */
    public JSONObject parseToken(String token) {
        String[] strings = token.split("\\.");
        String payloadStr = new String(Base64.decode(strings[1], Base64.URL_SAFE));
        return JSON.parseObject(payloadStr);
    }

}
