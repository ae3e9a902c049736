/*
 * Manages mini apps for the rest of the app: it reads and caches the grouped app list, downloads
 * and unpacks app packages, records them in the database, exchanges the user's token for a per-app
 * login, and opens an app in one of three ways chosen by its type. Type 1 runs through DCUniMPSDK,
 * type 2 loads an unzipped local index.html in a web view, and type 3 loads a remote URL in a web
 * view. Each opened type 1 instance is tracked in uniMpMap, and the SDK close callbacks and the
 * EventBus push-message handler both use that map to reach a running instance. Most public methods
 * return lazy RxJava Observables that do no work until subscribed, so the caller picks the thread.
 * The checkUniApp chain (check the local copy, download if needed, release, fetch login, open)
 * reports its result through a DCUniMPJSCallback, and onUniAppInitFinished must run after SDK init
 * so the SDK listeners are installed.
 */
package com.elretia.rig.module.miniapp;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elretia.commonlib.CommonUtil;
import com.elretia.commonlib.DownloadUtil;
import com.elretia.commonlib.Listener;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.facedetect.face.utils.PreferenceUtil;
import com.elretia.mynativeimpl.bean.UniAppResponse;
import com.elretia.rig.AppInfo;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.PushMsgToMiniApp;
import com.elretia.rig.bean.ReceiveNewMsgEvent;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.database.MiniAppBehaviorLog;
import com.elretia.rig.bean.database.MiniAppGroupInfo;
import com.elretia.rig.bean.database.MiniAppInfo;
import com.elretia.rig.bean.database.MiniAppLoginInfo;
import com.elretia.rig.bean.database.MiniAppRegisterTask;
import com.elretia.rig.bean.database.PushMsg;
import com.elretia.rig.bean.network.MiniAppLoginResponse;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.database.dao.MiniAppInfoDao;
import com.elretia.rig.database.dao.MiniAppLoginInfoDao;
import com.elretia.rig.database.dao.MiniAppRegisterTaskDao;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.module.msglist.MsgManager;
import com.elretia.rig.module.webview.OnlineWebViewActivity;
import com.elretia.rig.util.KeyValuePairUtil;
import com.elretia.rig.util.NetworkUtil;
import com.elretia.rig.util.ZipUtil;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleCloseButtontCallBack;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import siren.ocean.recognize.util.LoadingHelper;

/**
 * 小程序管理类
 */
public class MiniAppManager {
    /**
     * Key under which openMiniApp puts the launch source into a type 1 app's extraData. The three
     * LAUNCH_FROM values are the expected values, and the internal open path in this class always
     * passes LAUNCH_FROM_WORKBENCH.
     */
    public static final String KEY_LAUNCH_FROM = "launchFrom";
    public static final String LAUNCH_FROM_WORKBENCH = "workbench";
    public static final String LAUNCH_FROM_MSG = "msg";
    public static final String LAUNCH_FROM_OTHER = "other";

    /**
     * Created lazily by getInstance. Creating it also registers it with EventBus, so
     * onReceiveNewMsg only starts receiving events once something has asked for the instance.
     */
    private static MiniAppManager instance;

    /**
     * Maps the SDK app id of each opened type 1 app to a soft reference to its IUniMP handle.
     * Entries are added on open and removed by the SDK close callback, or by the capsule handler
     * when the handle was cleared or the app is no longer running. Because the reference is soft,
     * the handle can be gone while the key remains, so every reader checks get() for null.
     */
    private final Map<String, SoftReference<IUniMP>> uniMpMap;

    /**
     * Registers this object as an EventBus subscriber so ReceiveNewMsgEvent reaches
     * onReceiveNewMsg. Nothing in this class unregisters it, so the singleton stays subscribed for
     * the life of the process.
     */
    private MiniAppManager(){
        EventBus.getDefault().register(this);
        uniMpMap = new HashMap<>();
    }

    /**
     * Uses double-checked locking. The outer null check skips the class lock once the instance
     * exists. The inner check stops two threads that both saw null from building two managers,
     * which would also register two EventBus subscribers.
     */
    public static MiniAppManager getInstance(){
        if(instance == null){
            synchronized (MiniAppManager.class){
                if(instance == null){
                    instance = new MiniAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从本地获取MiniAppGroup列表
     * @return
     */
    public Observable<List<MiniAppGroupInfo>> getCacheMiniAppGroupList(){
        // Observable.just("") only serves as a trigger, so the preference is read when the stream
        // is subscribed, on whatever scheduler the caller chooses.
        return Observable.just("")
                .map(new Function<String, List<MiniAppGroupInfo>>() {
                    @Override
                    public List<MiniAppGroupInfo> apply(String s) throws Exception {
                        // The same key is written by getNetworkMiniAppGroupList, addMiniAppToOften
                        // and removeOftenMiniApp with server JSON, so this read returns whatever
                        // list was last fetched successfully.
                        String miniAppGroupListStr = KeyValuePairUtil.getString("mini_app_group_list","");
                        // When nothing is stored yet, this returns an empty list rather than null,
                        // so getMiniAppList and getOftenMiniAppList can loop without a null check.
                        if(TextUtils.isEmpty(miniAppGroupListStr)){
                            return new ArrayList<>();
                        }
                        // fastjson turns the stored JSON array back into group objects. A parse
                        // failure throws inside map and reaches the subscriber as onError.
                        return JSON.parseArray(miniAppGroupListStr,MiniAppGroupInfo.class);
                    }
                });
    }

    /**
     * 从网络获取MiniAppGroup列表
     * @return
     */
    public Observable<List<MiniAppGroupInfo>> getNetworkMiniAppGroupList(){
        // The token is read when the Observable is built, not when it is subscribed. A null token
        // is replaced with an empty string because RxJava 2 rejects null in just().
        String token = LoginManager.getInstance().getCurrentUserToken();
        return Observable.just(token==null?"":token)
                .map(new Function<String, List<MiniAppGroupInfo>>() {
                    @Override
                    public List<MiniAppGroupInfo> apply(String token) throws Exception {
                        // An empty token fails the stream with a message asking the user to log
                        // out and log in again, and no request is made.
                        if(TextUtils.isEmpty(token)){
                            throw new Exception("登录状态失效，请退出当前账号并重新登录");
                        }
                        BaseNetworkResponse<List<MiniAppGroupInfo>,String> networkResponse = NetworkUtil.getInstance().getMiniAppGroupList(token);
                        // A server-side failure becomes an onError carrying the server's error
                        // message, so the doOnNext below never runs.
                        if(!networkResponse.isSuccess()){
                            throw new Exception(networkResponse.getErrorMsg());
                        }else{
                            return networkResponse.getData();
                        }
                    }
                })
                .doOnNext(new Consumer<List<MiniAppGroupInfo>>() {
                    @Override
                    public void accept(List<MiniAppGroupInfo> miniAppGroupInfoList) throws Exception {
                        // The cache is written only after a successful fetch, so a failed request
                        // leaves the previously cached list in place. It is stored as JSON text
                        // and parsed back by getCacheMiniAppGroupList.
                        KeyValuePairUtil.putString("mini_app_group_list",JSON.toJSONString(miniAppGroupInfoList));
                    }
                });
    }

    /**
     * 获取本地小程序信息
     * @return
     */
    public Observable<RxJavaResult<MiniAppInfo,String>> getDownloadMiniAppInfo(String miniAppId){
        // Failures in this method are emitted as RxJavaResult values rather than as onError, so
        // subscribers must check isSuccess. An empty id returns that failure at once, without
        // touching the database.
        if(TextUtils.isEmpty(miniAppId)){
            return Observable.just(new RxJavaResult<MiniAppInfo,String>(false,null,"小程序id为空"));
        }
        return Observable.just(miniAppId)
                .map(new Function<String, RxJavaResult<MiniAppInfo,String>>() {
                    @Override
                    public RxJavaResult<MiniAppInfo,String> apply(String s) throws Exception {
                        // The record is looked up by AppId. unique() expects at most one row per
                        // AppId, and releaseMiniApp keeps it that way by reusing the existing
                        // primary key.
                        MiniAppInfoDao miniAppInfoDao = DbManager.getInstance().getDaoSession().getMiniAppInfoDao();
                        MiniAppInfo miniAppInfo = miniAppInfoDao.queryBuilder()
                                .where(MiniAppInfoDao.Properties.AppId.eq(miniAppId))
                                .unique();
                        if(miniAppInfo == null){
                            return new RxJavaResult<>(false,null,"本地没有小程序信息");
                        }else{
                            String miniAppFileName = miniAppInfo.getFileName();
                            // The app code is the file name without its last extension, for
                            // example "abc.wgt" gives "abc". A name with no dot makes lastIndexOf
                            // return -1, and substring then throws, which surfaces as onError.
                            String miniAppCode = miniAppFileName.substring(0,miniAppFileName.lastIndexOf('.'));
                            // How presence is checked depends on the type. Type 2 checks that its
                            // unzip directory exists. Every other type asks the SDK whether that
                            // code has been released.
                            boolean localMiniAppIsExists = miniAppInfo.getAppType() == 2
                                    ? getMiniAppReleaseDir(BaseApplication.getInstance(), miniAppInfo).isDirectory()
                                    : DCUniMPSDK.getInstance().isExistsApp(miniAppCode);
                            // If the row exists but the files are gone, or CommonUtil.sUniTest is
                            // set, the row is deleted so the database matches the disk. The caller
                            // then sees "no local info", which sends checkUniApp down the download
                            // path.
                            if(CommonUtil.sUniTest || !localMiniAppIsExists){
                                miniAppInfoDao.delete(miniAppInfo);
                                return new RxJavaResult<>(false,null,"本地没有小程序信息");
                            }
                        }
                        // On success the stored record is returned, and checkUniApp compares its
                        // versionId with the requested one.
                        return new RxJavaResult<>(true,miniAppInfo,null);
                    }
                });
    }
    /**
     * 下载小程序
     */
    public void downloadMiniApp(String token,MiniAppInfo miniAppInfo, DownloadUtil.DownloadListener downloadListener){
        // The package is saved under a per-type folder, named by getFileName. releaseMiniApp later
        // rebuilds the same path from the same MiniAppInfo, so the type and file name must not
        // change between the two calls. For types other than 1 and 2 the target file is null.
        File miniAppDownloadTargetFile = getMiniAppDownloadTargetFile(miniAppInfo);
        NetworkUtil.getInstance().downloadMiniApp(token,miniAppInfo.getDownloadUrl(),miniAppDownloadTargetFile,miniAppInfo.getAppId(),downloadListener);
    }

    /**
     * 释放小程序
     */
    public void releaseMiniApp(final MiniAppInfo miniAppInfo, final Listener<File,String> listener){
        // There are two branches. For type 1 the SDK extracts the package; for type 2 the zip is
        // unpacked here on the io scheduler. For any other type the listener is never called.
        if(miniAppInfo.getAppType() == 1){
            String miniAppFileName = miniAppInfo.getFileName();
            int splitIndex = miniAppFileName.lastIndexOf('.');
            String miniAppCode = miniAppFileName.substring(0,splitIndex);
            final File targetFile = getMiniAppDownloadTargetFile(miniAppInfo);
            // When CommonUtil.sUniTest is set, any downloaded file at the target path is deleted
            // and replaced with the file copied by CommonUtil.copyUniTestFile before the release.
            if(CommonUtil.sUniTest){
                if(targetFile.exists() && targetFile.isFile()){
                    targetFile.delete();
                }
                CommonUtil.copyUniTestFile(CommonUtil.sActivity,targetFile.getAbsolutePath());
            }
            // The SDK reports a result code, and only 1 counts as success. Both outcomes delete
            // the package, so it is used up either way and a retry needs a new download.
            DCUniMPSDK.getInstance().releaseWgtToRunPathFromePath(
                    miniAppCode,
                    targetFile.getAbsolutePath(),
                    new ICallBack() {
                        @Override
                        public Object onCallBack(int i, Object o) {
                            if(i == 1){
                                MiniAppInfoDao miniAppInfoDao = DbManager.getInstance().getDaoSession().getMiniAppInfoDao();
                                MiniAppInfo oldMiniAppInfo = miniAppInfoDao.queryBuilder().where(MiniAppInfoDao.Properties.AppId.eq(miniAppInfo.getAppId())).unique();
                                // Copying the old row's primary key makes insertOrReplace
                                // overwrite that row instead of adding a second row with the same
                                // AppId, which would break the unique() lookups used throughout
                                // this class.
                                if(oldMiniAppInfo != null){
                                    miniAppInfo.setId(oldMiniAppInfo.getId());
                                }
                                // The record is saved only after a successful release, so a failed
                                // release keeps the previous record and its versionId.
                                miniAppInfoDao.insertOrReplace(miniAppInfo);
                                targetFile.delete();
                                File appBaseDir = new File(DCUniMPSDK.getInstance().getAppBasePath(BaseApplication.getInstance()));
                                // The reported directory is <SDK app base path>/<code>/www, for
                                // example base/abc/www for code "abc". The download listener in
                                // this class ignores the File it receives.
                                File releaseDir = new File(appBaseDir,miniAppCode+ File.separator+"www");
                                listener.onSuccess(releaseDir);
                            }else{
                                targetFile.delete();
                                listener.onFail("uni小程序资源释放异常");
                            }
                            return null;
                        }
                    });
        }else if(miniAppInfo.getAppType() == 2){
            // The zip sits in jsAppZips/<fileName> and is unpacked into jsAppReleases/<code>,
            // which is also the directory openMiniApp and getDownloadMiniAppInfo look at for type
            // 2.
            final File targetFile = getMiniAppDownloadTargetFile(miniAppInfo);
            final File miniAppReleaseDir = getMiniAppReleaseDir(BaseApplication.getInstance(),miniAppInfo);
            Observable.just("")
                    .map(new Function<String, File>() {
                        @Override
                        public File apply(String s) throws Exception {
                            // Any failure deletes the zip and rethrows, so the error reaches the
                            // error consumer and listener.onFail receives its message.
                            try{
                                // The unzip runs before the database write, so a record only
                                // appears once its files are in place.
                                ZipUtil.ZipUncompress(targetFile.getAbsolutePath(),miniAppReleaseDir.getAbsolutePath());
                                MiniAppInfoDao miniAppInfoDao = DbManager.getInstance().getDaoSession().getMiniAppInfoDao();
                                MiniAppInfo oldMiniAppInfo = miniAppInfoDao.queryBuilder().where(MiniAppInfoDao.Properties.AppId.eq(miniAppInfo.getAppId())).unique();
                                if(oldMiniAppInfo != null){
                                    miniAppInfo.setId(oldMiniAppInfo.getId());
                                }
                                miniAppInfoDao.insertOrReplace(miniAppInfo);
                                targetFile.delete();
                                return miniAppReleaseDir;
                            }catch (Exception e){
                                targetFile.delete();
                                throw e;
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            listener.onSuccess(file);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            listener.onFail(throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * 打开小程序
     * @param context
     * @param miniAppInfo
     */
    public void openMiniApp(Context context, MiniAppInfo miniAppInfo, MiniAppLoginInfo miniAppLoginInfo, String launchFrom, Map<String,Object> params) throws Exception {
        // The login info is required for every type, because each branch reads its access token.
        // An unknown type does nothing. The checked Exception comes from building the JSONObject
        // or from a missing release directory.
        int appType = miniAppInfo.getAppType();
        if(appType == 1){
            UniMPOpenConfiguration uniMPOpenConfiguration = new UniMPOpenConfiguration();
            // Caller params are copied first, so the fixed keys written below (username,
            // launchFrom, token, appLoginInfo, appId and the rest) overwrite any caller entry with
            // the same name.
            if(params != null && params.size()>0){
                for(Map.Entry<String,Object> item : params.entrySet()){
                    uniMPOpenConfiguration.extraData.put(item.getKey(),item.getValue());
                }
            }
            uniMPOpenConfiguration.extraData.put("username", LoginManager.getInstance().getCurrentUsername());
            uniMPOpenConfiguration.extraData.put(KEY_LAUNCH_FROM, launchFrom);
            uniMPOpenConfiguration.extraData.put("token",miniAppLoginInfo.getAccessToken());
            // The login info is serialized with fastjson and parsed again into an org.json
            // JSONObject, and it is put into extraData as that object rather than as a string. A
            // JSONException from the constructor propagates out of this method.
            JSONObject jsonObject = new JSONObject(JSON.toJSONString(miniAppLoginInfo));
            uniMPOpenConfiguration.extraData.put("appLoginInfo",jsonObject);

            uniMPOpenConfiguration.extraData.put("appId",miniAppInfo.getAppId());
            uniMPOpenConfiguration.extraData.put("appCode",miniAppInfo.getAppCode());
            uniMPOpenConfiguration.extraData.put("appName",miniAppInfo.getAppName());
            uniMPOpenConfiguration.extraData.put("appType",miniAppInfo.getAppType());
            uniMPOpenConfiguration.extraData.put("appVersionNumber",miniAppInfo.getVersionNumber());

            // A non-empty Arg0 becomes the redirectPath the SDK opens. When Arg0 is empty, no
            // redirect is set.
            if(!TextUtils.isEmpty(miniAppInfo.getArg0())){
                uniMPOpenConfiguration.redirectPath = miniAppInfo.getArg0();
            }
            String miniAppFileName = miniAppInfo.getFileName();
            String miniAppCode = miniAppFileName.substring(0,miniAppFileName.lastIndexOf('.'));
            if (AppInfo.sIsHwCheck){
                PreferenceUtil.setPermissionInfo("SO");
            }
            // openUniMP returns the running handle, which is stored only through a soft reference
            // so this map never keeps it alive by itself.
            SoftReference<IUniMP> uniMPSoftReference = new SoftReference<IUniMP>(DCUniMPSDK.getInstance().openUniMP(context, miniAppCode, uniMPOpenConfiguration));
            // The map key is the handle's getAppid(), which is the id the SDK passes to the close
            // callbacks. sendNewPushMsgToMiniApp looks entries up by the file-name code, so it
            // finds this entry only when the two are equal. Opening the same app again replaces
            // the earlier entry.
            uniMpMap.put(uniMPSoftReference.get().getAppid(),uniMPSoftReference);
            //上报小程序使用日志
            MiniAppBehaviorLogManager.getInstance().addOpenBehavior(miniAppInfo.getAppId())
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }else if(appType == 2){
            // For type 2 this is <externalFilesDir>/jsAppReleases/<code>. It can only be null here
            // when context is null, since the type is known to be 2.
            File releaseDir = getMiniAppReleaseDir(context, miniAppInfo);
            if(releaseDir == null){
                throw new Exception("无法获取小程序解压路径");
            }
            // The URL is the file URI of index.html with appId and token added as query values,
            // concatenated with no encoding. For example, appId 42 and token t give
            // ".../jsAppReleases/abc/index.html?appId=42&token=t".
            String miniAppUrl = Uri.fromFile(new File(releaseDir, "index.html")) + "?appId=" + miniAppInfo.getAppId()
                    + "&token=" + miniAppLoginInfo.getAccessToken();
            // Starting an activity from a non-Activity context needs a new task, so those contexts
            // use the new-task variant. Unlike the type 3 branch, a Service context also takes the
            // new-task path here.
            if (context instanceof Activity) {
                OnlineWebViewActivity.startWebViewActivity(context, miniAppUrl);
            } else {
                OnlineWebViewActivity.startWebViewActivityForNewTask(context, miniAppUrl);
            }
            MiniAppBehaviorLogManager.getInstance().addOpenBehavior(miniAppInfo.getAppId())
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }else if(appType == 3){
            // This logs the stored URL before any query is added, so the token never appears in
            // it.
            Log.e("open_url",""+miniAppInfo.getUrl());
            String miniAppUrl = miniAppInfo.getUrl();
            // A non-empty Arg0 replaces the stored URL entirely instead of being added to it.
            if(!TextUtils.isEmpty(miniAppInfo.getArg0())){
                miniAppUrl = miniAppInfo.getArg0();
            }
            if(!TextUtils.isEmpty(miniAppUrl) && miniAppUrl.contains("?")){
                miniAppUrl+="&appId="+miniAppInfo.getAppId();
            }else{
                miniAppUrl+="?appId="+miniAppInfo.getAppId();
            }
            // The token is always appended last. Because of that, lastIndexOf("&token=") in the
            // log line below always finds this marker, and the logged text stops just before the
            // token.
            miniAppUrl+="&token="+miniAppLoginInfo.getAccessToken();
            //日志中不输出token
            Log.e("open_url",miniAppUrl.substring(0,miniAppUrl.lastIndexOf("&token=")));
            // Activity and Service contexts use the plain start. Any other context, such as the
            // application, uses the new-task variant.
            if (context instanceof Activity || context instanceof Service) {
                OnlineWebViewActivity.startWebViewActivity(context,miniAppUrl);
            } else {
                OnlineWebViewActivity.startWebViewActivityForNewTask(context,miniAppUrl);
            }
            //上报小程序使用日志
            MiniAppBehaviorLogManager.getInstance().addOpenBehavior(miniAppInfo.getAppId())
                    .subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    /**
     * 获取全部小程序列表
     * @return
     */
    public Observable<List<MiniAppInfo>> getMiniAppList(){
        // Reads only the local cache, never the network, and flattens every group's app list into
        // one list. An app listed in several groups appears once per group.
        return getCacheMiniAppGroupList()
                .map(new Function<List<MiniAppGroupInfo>, List<MiniAppInfo>>() {
                    @Override
                    public List<MiniAppInfo> apply(List<MiniAppGroupInfo> miniAppGroupInfos) throws Exception {
                        // 16 is only the starting capacity; the list grows as needed.
                        List<MiniAppInfo> miniAppInfoList = new ArrayList<>(16);
                        for(MiniAppGroupInfo miniAppGroupInfo : miniAppGroupInfos){
                            miniAppInfoList.addAll(miniAppGroupInfo.getMobileAppList());
                        }
                        return miniAppInfoList;
                    }
                });
    }

    /***
     * 把小程序加入常用应用
     * @param miniAppInfo
     */
    public Observable<MiniAppInfo> addMiniAppToOften(MiniAppInfo miniAppInfo){
        // The token is read when the stream is built, and a missing token returns an error
        // Observable at once. The steps run in order: the server call first, then the local
        // update. A server failure throws in the first doOnNext, so the second one never runs. The
        // caller's object is changed and then emitted.
        final String token = LoginManager.getInstance().getCurrentUserToken();
        if(TextUtils.isEmpty(token)){
            return Observable.error(new Exception("没有token"));
        }
        return Observable.just(miniAppInfo)
                .doOnNext(new Consumer<MiniAppInfo>() {
                    @Override
                    public void accept(MiniAppInfo miniAppInfo) throws Exception {
                        BaseNetworkResponse<String, String> networkResponse = NetworkUtil.getInstance().addOftenMiniApp(token,miniAppInfo);
                        if(!networkResponse.isSuccess()){
                            throw new Exception(networkResponse.getErrorMsg());
                        }
                    }
                })
                .doOnNext(new Consumer<MiniAppInfo>() {
                    @Override
                    public void accept(MiniAppInfo miniAppInfo) throws Exception {
                        // The flag is set on the caller's object, and on the stored row if one
                        // exists. No row is created when the app has not been downloaded.
                        miniAppInfo.setIsNormal(1);
                        MiniAppInfoDao miniAppInfoDao = DbManager.getInstance().getDaoSession().getMiniAppInfoDao();
                        MiniAppInfo oldMiniAppInfo = miniAppInfoDao.queryBuilder().where(MiniAppInfoDao.Properties.AppId.eq(miniAppInfo.getAppId())).unique();
                        if(oldMiniAppInfo != null){
                            oldMiniAppInfo.setIsNormal(1);
                            miniAppInfoDao.update(oldMiniAppInfo);
                        }
                        // The group list is fetched again so the cached isNormal flags, which
                        // getOftenMiniAppList reads, match the server. If this refresh fails, the
                        // old cache stays and the stream still emits success.
                        BaseNetworkResponse<List<MiniAppGroupInfo>,String> groupListResponse = NetworkUtil.getInstance().getMiniAppGroupList(token);
                        if(groupListResponse.isSuccess()){
                            KeyValuePairUtil.putString("mini_app_group_list",JSON.toJSONString(groupListResponse.getData()));
                        }
                    }
                });
    }

    /**
     * 取消小程序常用应用
     * @param miniAppInfo
     */
    public Observable<MiniAppInfo> removeOftenMiniApp(MiniAppInfo miniAppInfo){
        // Mirrors addMiniAppToOften with flag value 0: the server call must succeed before the
        // local row and the cache are touched.
        final String token = LoginManager.getInstance().getCurrentUserToken();
        if(TextUtils.isEmpty(token)){
            return Observable.error(new Exception("没有token"));
        }
        return Observable.just(miniAppInfo)
                .doOnNext(new Consumer<MiniAppInfo>() {
                    @Override
                    public void accept(MiniAppInfo miniAppInfo) throws Exception {
                        BaseNetworkResponse<String, String> networkResponse = NetworkUtil.getInstance().removeNormalApp(token,miniAppInfo);
                        if(!networkResponse.isSuccess()){
                            throw new Exception(networkResponse.getErrorMsg());
                        }
                    }
                })
                .doOnNext(new Consumer<MiniAppInfo>() {
                    @Override
                    public void accept(MiniAppInfo miniAppInfo) throws Exception {
                        // The flag is cleared on the caller's object and on any stored row. The
                        // group cache below is what getOftenMiniAppList actually reads.
                        miniAppInfo.setIsNormal(0);
                        MiniAppInfoDao miniAppInfoDao = DbManager.getInstance().getDaoSession().getMiniAppInfoDao();
                        MiniAppInfo oldMiniAppInfo = miniAppInfoDao.queryBuilder().where(MiniAppInfoDao.Properties.AppId.eq(miniAppInfo.getAppId())).unique();
                        if(oldMiniAppInfo != null){
                            oldMiniAppInfo.setIsNormal(0);
                            miniAppInfoDao.update(oldMiniAppInfo);
                        }
                        // A failed refresh is ignored here too, so the cached list can still show
                        // the app as often-used until a later refresh succeeds.
                        BaseNetworkResponse<List<MiniAppGroupInfo>,String> groupListResponse = NetworkUtil.getInstance().getMiniAppGroupList(token);
                        if(groupListResponse.isSuccess()){
                            KeyValuePairUtil.putString("mini_app_group_list",JSON.toJSONString(groupListResponse.getData()));
                        }
                    }
                });
    }

    /**
     * 获取常用的小程序列表
     * @return
     */
    public Observable<List<MiniAppInfo>> getOftenMiniAppList(){
        // Reads only the cache. The result is only as current as the last successful group fetch
        // or often-list change.
        return getCacheMiniAppGroupList()
                .map(new Function<List<MiniAppGroupInfo>, List<MiniAppInfo>>() {
                    @Override
                    public List<MiniAppInfo> apply(List<MiniAppGroupInfo> miniAppGroupInfoList) throws Exception {
                        List<MiniAppInfo> oftenMiniAppList = new ArrayList<>(8);
                        for(MiniAppGroupInfo miniAppGroupInfo : miniAppGroupInfoList){
                            List<MiniAppInfo> miniAppInfoList = miniAppGroupInfo.getMobileAppList();
                            for(MiniAppInfo miniAppInfo : miniAppInfoList){
                                // Only a flag of exactly 1 counts as often-used; any other value
                                // is left out.
                                if(miniAppInfo.getIsNormal() == 1){
                                    oftenMiniAppList.add(miniAppInfo);
                                }
                            }
                        }
                        return oftenMiniAppList;
                    }
                });
    }

    /**
     * Tries the network exchange first and falls back to the stored login when that result is a
     * failure. Only failure values are handled here; an onError from the upstream passes through
     * untouched.
     */
    @Deprecated
    public Observable<RxJavaResult<MiniAppLoginInfo,String>> getMiniAppLoginInfo(final MiniAppInfo miniAppInfo){
        return getNetworkMiniAppLoginInfo(miniAppInfo)
                .map(new Function<RxJavaResult<MiniAppLoginInfo, String>, RxJavaResult<MiniAppLoginInfo, String>>() {
                    @Override
                    public RxJavaResult<MiniAppLoginInfo, String> apply(RxJavaResult<MiniAppLoginInfo, String> result) throws Exception {
                        if(!result.isSuccess()){
                            MiniAppLoginInfo miniAppLoginInfo = DbManager.getInstance().getDaoSession().getMiniAppLoginInfoDao().queryBuilder()
                                    .where(MiniAppLoginInfoDao.Properties.AppId.eq(miniAppInfo.getAppId()))
                                    .unique();
                            if(miniAppLoginInfo == null){
                                // When there is no cached login either, the network error message
                                // is kept so the user sees why the exchange failed.
                                return new RxJavaResult<MiniAppLoginInfo,String>(false,null,result.getErrorMsg());
                            }else{
                                // The cached record is returned as it is, with no check of its
                                // expiresIn.
                                return new RxJavaResult<MiniAppLoginInfo,String>(true,miniAppLoginInfo,null);
                            }
                        }
                        return result;
                    }
                });
    }

    /**
     * Same network-then-cache fallback as the MiniAppInfo overload, but keyed by app id, and it
     * uses the id-based exchange below.
     */
    public Observable<RxJavaResult<MiniAppLoginInfo,String>> getMiniAppLoginInfo(final String miniAppId){
        return getNetworkMiniAppLoginInfo(miniAppId)
                .map(new Function<RxJavaResult<MiniAppLoginInfo, String>, RxJavaResult<MiniAppLoginInfo, String>>() {
                    @Override
                    public RxJavaResult<MiniAppLoginInfo, String> apply(RxJavaResult<MiniAppLoginInfo, String> result) throws Exception {
                        if(!result.isSuccess()){
                            MiniAppLoginInfo miniAppLoginInfo = DbManager.getInstance().getDaoSession().getMiniAppLoginInfoDao().queryBuilder()
                                    .where(MiniAppLoginInfoDao.Properties.AppId.eq(miniAppId))
                                    .unique();
                            if(miniAppLoginInfo == null){
                                return new RxJavaResult<MiniAppLoginInfo,String>(false,null,result.getErrorMsg());
                            }else{
                                return new RxJavaResult<MiniAppLoginInfo,String>(true,miniAppLoginInfo,null);
                            }
                        }
                        return result;
                    }
                });
    }


    /**
     * The token is read inside map, so it is taken at subscription time. Failures, including a
     * missing token, come back as failed RxJavaResult values rather than onError.
     */
    @Deprecated
    public Observable<RxJavaResult<MiniAppLoginInfo,String>> getNetworkMiniAppLoginInfo(final MiniAppInfo miniAppInfo){
        return Observable.just(miniAppInfo)
                .map(new Function<MiniAppInfo, RxJavaResult<MiniAppLoginInfo,String>>() {
                    @Override
                    public RxJavaResult<MiniAppLoginInfo,String> apply(MiniAppInfo miniAppInfo) throws Exception {
                        String token = LoginManager.getInstance().getCurrentUserToken();
                        if(TextUtils.isEmpty(token)){
                            return new RxJavaResult<MiniAppLoginInfo, String>(false,null,"登录状态失效，请退出当前账号并重新登录");
                        }
                        BaseNetworkResponse<MiniAppLoginResponse,String> baseNetworkResponse = NetworkUtil.getInstance().exchangeMiniAppToken(token,miniAppInfo);
                        if(!baseNetworkResponse.isSuccess()){
                            return new RxJavaResult<MiniAppLoginInfo,String>(false,null,baseNetworkResponse.getErrorMsg());
                        }
                        // This is an upsert. An existing row for the AppId is updated in place,
                        // keeping its id, so there is one login row per app.
                        MiniAppLoginInfoDao miniAppLoginInfoDao = DbManager.getInstance().getDaoSession().getMiniAppLoginInfoDao();
                        MiniAppLoginInfo miniAppLoginInfo = miniAppLoginInfoDao.queryBuilder()
                                .where(MiniAppLoginInfoDao.Properties.AppId.eq(miniAppInfo.getAppId()))
                                .unique();
                        if(miniAppLoginInfo == null){
                            miniAppLoginInfo = new MiniAppLoginInfo();
                        }
                        // On a successful response the data is used without a null check, and
                        // every token field is copied onto the record.
                        MiniAppLoginResponse miniAppLoginResponse = baseNetworkResponse.getData();

                        miniAppLoginInfo.setAppId(miniAppInfo.getAppId());
                        miniAppLoginInfo.setTokenType(miniAppLoginResponse.getToken_type());
                        miniAppLoginInfo.setAccessToken(miniAppLoginResponse.getAccess_token());
                        miniAppLoginInfo.setRefreshToken(miniAppLoginResponse.getRefresh_token());
                        miniAppLoginInfo.setExpiresIn(miniAppLoginResponse.getExpires_in());
                        miniAppLoginInfo.setScope(miniAppLoginResponse.getScope());
                        miniAppLoginInfo.setSub(miniAppLoginResponse.getSub());
                        miniAppLoginInfo.setKeyVersion(miniAppLoginResponse.getKey_version());
                        miniAppLoginInfo.setUserId(miniAppLoginResponse.getUser_id());
                        miniAppLoginInfo.setUserRepository(miniAppLoginResponse.getUser_repository());
                        miniAppLoginInfo.setNickName(miniAppLoginResponse.getNick_name());
                        miniAppLoginInfo.setIss(miniAppLoginResponse.getIss());
                        miniAppLoginInfo.setProdCode(miniAppLoginResponse.getProd_code());
                        miniAppLoginInfo.setTenantCode(miniAppLoginResponse.getTenant_code());
                        miniAppLoginInfo.setJti(miniAppLoginResponse.getJti());
                        // The login is saved so getCacheMiniAppLoginInfo and the fallback in
                        // getMiniAppLoginInfo can return it when a later exchange fails.
                        miniAppLoginInfoDao.insertOrReplace(miniAppLoginInfo);

                        return new RxJavaResult<MiniAppLoginInfo,String>(true,miniAppLoginInfo,null);
                    }
                });
    }

    /**
     * 从网络获取小程序登录信息
     * @param miniAppId
     * @return
     */
    public Observable<RxJavaResult<MiniAppLoginInfo,String>> getNetworkMiniAppLoginInfo(final String miniAppId){
        // Unlike the deprecated overload, the token comes from
        // LoginManager.getLoginInfo().getAccessToken(). A null LoginInfo is treated the same as a
        // missing token.
        return Observable.just(miniAppId)
                .map(new Function<String, RxJavaResult<MiniAppLoginInfo,String>>() {
                    @Override
                    public RxJavaResult<MiniAppLoginInfo,String> apply(String miniAppId) throws Exception {
                        LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
                        if(loginInfo == null || TextUtils.isEmpty(loginInfo.getAccessToken())){
                            return new RxJavaResult<MiniAppLoginInfo, String>(false,null,"登录状态失效，请退出当前账号并重新登录");
                        }
                        String token = loginInfo.getAccessToken();
                        BaseNetworkResponse<MiniAppLoginResponse,String> baseNetworkResponse = NetworkUtil.getInstance().exchangeMiniAppToken(token,miniAppId);
                        if(!baseNetworkResponse.isSuccess()){
                            return new RxJavaResult<MiniAppLoginInfo,String>(false,null,baseNetworkResponse.getErrorMsg());
                        }
                        MiniAppLoginInfoDao miniAppLoginInfoDao = DbManager.getInstance().getDaoSession().getMiniAppLoginInfoDao();
                        MiniAppLoginInfo miniAppLoginInfo = miniAppLoginInfoDao.queryBuilder()
                                .where(MiniAppLoginInfoDao.Properties.AppId.eq(miniAppId))
                                .unique();
                        if(miniAppLoginInfo == null){
                            miniAppLoginInfo = new MiniAppLoginInfo();
                        }
                        MiniAppLoginResponse miniAppLoginResponse = baseNetworkResponse.getData();

                        // The AppId is set from the argument, so a newly created record is keyed
                        // the same way the query above searched.
                        miniAppLoginInfo.setAppId(miniAppId);
                        miniAppLoginInfo.setTokenType(miniAppLoginResponse.getToken_type());
                        miniAppLoginInfo.setAccessToken(miniAppLoginResponse.getAccess_token());
                        miniAppLoginInfo.setRefreshToken(miniAppLoginResponse.getRefresh_token());
                        miniAppLoginInfo.setExpiresIn(miniAppLoginResponse.getExpires_in());
                        miniAppLoginInfo.setScope(miniAppLoginResponse.getScope());
                        miniAppLoginInfo.setSub(miniAppLoginResponse.getSub());
                        miniAppLoginInfo.setKeyVersion(miniAppLoginResponse.getKey_version());
                        miniAppLoginInfo.setUserId(miniAppLoginResponse.getUser_id());
                        miniAppLoginInfo.setUserRepository(miniAppLoginResponse.getUser_repository());
                        miniAppLoginInfo.setNickName(miniAppLoginResponse.getNick_name());
                        miniAppLoginInfo.setIss(miniAppLoginResponse.getIss());
                        miniAppLoginInfo.setProdCode(miniAppLoginResponse.getProd_code());
                        miniAppLoginInfo.setTenantCode(miniAppLoginResponse.getTenant_code());
                        miniAppLoginInfo.setJti(miniAppLoginResponse.getJti());
                        // Written on every successful exchange, so the cache always holds the most
                        // recent token pair for this app.
                        miniAppLoginInfoDao.insertOrReplace(miniAppLoginInfo);

                        return new RxJavaResult<MiniAppLoginInfo,String>(true,miniAppLoginInfo,null);
                    }
                });
    }

    /**
     * Database only, with no network call. A missing row is reported as a failure value, not as an
     * error.
     */
    public Observable<RxJavaResult<MiniAppLoginInfo,String>> getCacheMiniAppLoginInfo(final String miniAppId){
        return Observable.just(miniAppId)
                .map(new Function<String, RxJavaResult<MiniAppLoginInfo, String>>() {
                    @Override
                    public RxJavaResult<MiniAppLoginInfo, String> apply(String s) throws Exception {
                        MiniAppLoginInfo miniAppLoginInfo = DbManager.getInstance().getDaoSession().getMiniAppLoginInfoDao().queryBuilder()
                                .where(MiniAppLoginInfoDao.Properties.AppId.eq(miniAppId))
                                .unique();
                        if(miniAppLoginInfo == null){
                            return new RxJavaResult<>(false,null,"没有缓存的登录信息");
                        }else{
                            return new RxJavaResult<>(true,miniAppLoginInfo,null);
                        }
                    }
                });
    }

    /**
     * Checks run when the method is called, before anything is subscribed. All four ids must be
     * non-empty and only TASK_TYPE_CODE_LOCATION is accepted. Stored tasks are unique per pair of
     * MiniAppId and TaskTypeCode.
     */
    public Observable<RxJavaResult<MiniAppRegisterTask,String>> registerMiniAppTask(MiniAppRegisterTask miniAppRegisterTask){
        if(TextUtils.isEmpty(miniAppRegisterTask.getMiniAppId()) || TextUtils.isEmpty(miniAppRegisterTask.getAppId()) || TextUtils.isEmpty(miniAppRegisterTask.getAppProductCode()) || TextUtils.isEmpty(miniAppRegisterTask.getAppTenantCode()))
            return Observable.just(new RxJavaResult<MiniAppRegisterTask,String>(false,null,"小程序id为空或所属应用信息缺失"));
        final String taskTypeCode = miniAppRegisterTask.getTaskTypeCode();
        if(!MiniAppRegisterTask.TASK_TYPE_CODE_LOCATION.equals(taskTypeCode)){
            return Observable.just(new RxJavaResult<MiniAppRegisterTask,String>(false,null,"不符合要求的任务类型编码"));
        }
        
        return Observable.just("")
                .map(new Function<String, RxJavaResult<MiniAppRegisterTask,String>>() {
                    @Override
                    public RxJavaResult<MiniAppRegisterTask,String> apply(String s) throws Exception {
                        MiniAppRegisterTaskDao miniAppRegisterTaskDao = DbManager.getInstance().getDaoSession().getMiniAppRegisterTaskDao();
                        MiniAppRegisterTask dbTask = miniAppRegisterTaskDao.queryBuilder()
                                .where(MiniAppRegisterTaskDao.Properties.MiniAppId.eq(miniAppRegisterTask.getMiniAppId()),
                                        MiniAppRegisterTaskDao.Properties.TaskTypeCode.eq(taskTypeCode))
                                .unique();
                        // For a new task, the caller's own object is stored with its id cleared,
                        // so greenDAO inserts a fresh row rather than replacing whatever row the
                        // incoming id pointed to.
                        if(dbTask == null){
                            dbTask = miniAppRegisterTask;
                            dbTask.setId(null);
                        }else{
                            dbTask.setAppId(miniAppRegisterTask.getAppId());
                            dbTask.setAppProductCode(miniAppRegisterTask.getAppProductCode());
                            dbTask.setAppTenantCode(miniAppRegisterTask.getAppTenantCode());
                            dbTask.setInterval(miniAppRegisterTask.getInterval());
                        }
                        miniAppRegisterTaskDao.insertOrReplace(dbTask);
                        return new RxJavaResult<MiniAppRegisterTask,String>(true,dbTask,null);
                    }
                });
    }

    /**
     * Uses the same id and task-type checks as registerMiniAppTask. It deletes the matching row
     * and emits the deleted task, or a failure value when no such task was registered.
     */
    public Observable<RxJavaResult<MiniAppRegisterTask,String>> unRegisterMiniAppTask(String miniAppId,String taskTypeCode){
        if(TextUtils.isEmpty(miniAppId))
            return Observable.just(new RxJavaResult<MiniAppRegisterTask,String>(false,null,"小程序id为空"));
        if(!MiniAppRegisterTask.TASK_TYPE_CODE_LOCATION.equals(taskTypeCode)){
            return Observable.just(new RxJavaResult<MiniAppRegisterTask,String>(false,null,"不符合要求的任务类型编码"));
        }

        return Observable.just("")
                .map(new Function<String, RxJavaResult<MiniAppRegisterTask,String>>() {
                    @Override
                    public RxJavaResult<MiniAppRegisterTask,String> apply(String s) throws Exception {
                        MiniAppRegisterTaskDao miniAppRegisterTaskDao = DbManager.getInstance().getDaoSession().getMiniAppRegisterTaskDao();
                        MiniAppRegisterTask dbTask = miniAppRegisterTaskDao.queryBuilder()
                                .where(MiniAppRegisterTaskDao.Properties.MiniAppId.eq(miniAppId),
                                        MiniAppRegisterTaskDao.Properties.TaskTypeCode.eq(taskTypeCode))
                                .unique();
                        if(dbTask == null){
                            return new RxJavaResult<MiniAppRegisterTask,String>(false,null,"没有注册该任务");
                        }else{
                            miniAppRegisterTaskDao.delete(dbTask);
                        }
                        return new RxJavaResult<MiniAppRegisterTask,String>(true,dbTask,null);
                    }
                });
    }

    /**
     * Upload is handled entirely by MiniAppBehaviorLogManager; this only exposes its Observable.
     */
    public Observable<List<MiniAppBehaviorLog>> uploadMiniAppBehavior(){
        return MiniAppBehaviorLogManager.getInstance().uploadMiniAppBehavior();
    }

    /**
     * Runs on the main thread. Messages with handlerType 1 or 2 are grouped by handlerId. The
     * matching app records are looked up on io, then each group is pushed to its app if that app
     * is running, and delivered messages are marked read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNewMsg(ReceiveNewMsgEvent event){
        final List<PushMsg> pushMsgList = event.getPushMsgList();
        if(pushMsgList == null || pushMsgList.size() < 1) return;
        // Keys are handlerId values. For example, messages m1 (A), m2 (A) and m3 (B) give {A: [m1,
        // m2], B: [m3]}.
        final Map<String,List<PushMsg>> miniAppIdAndMsgsMap = new HashMap<>();
        for(PushMsg pushMsg : pushMsgList){
            int handlerType = pushMsg.getHandlerType();
            if(handlerType == 1 || handlerType == 2){
                List<PushMsg> pushMsgs = miniAppIdAndMsgsMap.get(pushMsg.getHandlerId());
                if(pushMsgs == null){
                    pushMsgs = new ArrayList<>();
                }
                pushMsgs.add(pushMsg);
                // Putting the list back is only needed the first time a handlerId is seen; after
                // that it stores the same list again.
                miniAppIdAndMsgsMap.put(pushMsg.getHandlerId(),pushMsgs);
            }
        }
        // When no message has handlerType 1 or 2, there is nothing to deliver and no database
        // query is made.
        if(miniAppIdAndMsgsMap.size() < 1) return;
        //判断小程序是否启动，如果启动，直接发送标准推送消息
        Observable.just(new ArrayList<>(miniAppIdAndMsgsMap.keySet()))
                .map(new Function<List<String>, List<MiniAppInfo>>() {
                    @Override
                    public List<MiniAppInfo> apply(List<String> miniAppIdList) throws Exception {
                        MiniAppInfoDao miniAppInfoDao = DbManager.getInstance().getDaoSession().getMiniAppInfoDao();
                        // The IN query returns only ids that have a local record, so messages for
                        // apps that were never downloaded are skipped.
                        return miniAppInfoDao.queryBuilder()
                                .where(MiniAppInfoDao.Properties.AppId.in(miniAppIdList))
                                .list();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MiniAppInfo>>() {
                    @Override
                    public void accept(List<MiniAppInfo> miniAppInfoList) throws Exception {
                        for(MiniAppInfo miniAppInfo : miniAppInfoList){
                            List<PushMsg> pushMsgs = miniAppIdAndMsgsMap.get(miniAppInfo.getAppId());
                            // This is true only when a type 1 app is running and the SDK accepted
                            // the event.
                            boolean sendResult = sendNewPushMsgToMiniApp(miniAppInfo,pushMsgs);
                            if(sendResult){
                                //将已经发送通知的消息标记为已读
                                List<String> msgIdList = new ArrayList<>(pushMsgs.size());
                                for(PushMsg pushMsg : pushMsgs){
                                    msgIdList.add(pushMsg.getMsgId());
                                }
                                // Only delivered messages are marked read; the rest stay unread in
                                // the message list.
                                MsgManager.setMsgReadByMsgIds(msgIdList)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // An error from the lookup is dropped, and no message is marked read.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });

    }

    /**
     * 发送标准推送消息
     * @param miniAppInfo
     * @param pushMsgList
     * @return
     */
    private boolean sendNewPushMsgToMiniApp(MiniAppInfo miniAppInfo, List<PushMsg> pushMsgList){
        // Any null or empty input means nothing was delivered.
        if(miniAppInfo == null || pushMsgList == null || pushMsgList.size()<1) return false;
        int appType = miniAppInfo.getAppType();
        if(appType == 1){
            String miniAppFileName = miniAppInfo.getFileName();
            // The lookup key is the file-name code, while openMiniApp stores entries under the
            // SDK's getAppid(), so delivery only works when the two match.
            String miniAppCode = miniAppFileName.substring(0,miniAppFileName.lastIndexOf("."));
            SoftReference<IUniMP> uniMPSoftReference = uniMpMap.get(miniAppCode);
            if(uniMPSoftReference == null) return false;
            IUniMP iUniMP = uniMPSoftReference.get();
            if(iUniMP == null) return false;
            // An entry that is not running returns false and is left in the map; only the close
            // callbacks remove entries.
            if(iUniMP.isRuning()){
                List<PushMsgToMiniApp> pushMsgToMiniApps = new ArrayList<>(pushMsgList.size());
                for(PushMsg pushMsg : pushMsgList){
                    // Each PushMsg is copied into a PushMsgToMiniApp. The constructor arguments
                    // are positional, so their order must match that constructor.
                    PushMsgToMiniApp pushMsgToMiniApp = new PushMsgToMiniApp(
                            pushMsg.getMsgTitle(),
                            pushMsg.getMsgOverview(),
                            pushMsg.getMsgDetail(),
                            pushMsg.getMsgId(),
                            pushMsg.getSendTimeStamp(),
                            pushMsg.getNotify(),
                            pushMsg.getRead(),
                            pushMsg.getFeedbackRead(),
                            pushMsg.getHandlerName(),
                            pushMsg.getUserCode());
                    pushMsgToMiniApps.add(pushMsgToMiniApp);
                }
                // Sends the event "onReceiveNewMsg" with a JSON array of messages. Its boolean
                // result decides whether onReceiveNewMsg marks the messages read.
                return iUniMP.sendUniMPEvent("onReceiveNewMsg",JSON.toJSONString(pushMsgToMiniApps));
            }
        }else if(appType == 2){

        }
        // Type 2 and any other type end here, so their messages are never marked read by this
        // path.
        return false;
    }

    /**
     * Returns the live map, not a copy, so the SDK callbacks below change the same map that
     * openMiniApp fills.
     */
    public Map<String, SoftReference<IUniMP>> getUniMpMap() {
        return uniMpMap;
    }

    /**
     * Installs the three SDK listeners that route mini-app events, capsule close clicks and app
     * closes back into this manager. It must run before a type 1 app is opened for those events to
     * be handled.
     */
    public void onUniAppInitFinished(boolean result){
        DCUniMPSDK instance = DCUniMPSDK.getInstance();
        //设置消息监听
        instance.setOnUniMPEventCallBack(new IOnUniMPEventCallBack() {
            //此处可接收uniapp端发来的消息
            @Override
            public void onUniMPEventReceive(String appId, String type, Object data, final DCUniMPJSCallback callback) {
                // Every event sent from a mini app is passed to MiniAppEventHandler together with
                // the application context and the JS callback it must answer.
                MiniAppEventHandler.handlerEvent(BaseApplication.getInstance(),appId,type,data,callback);
            }
        });
        //设置关闭键监听
        instance.setCapsuleCloseButtonClickCallBack(new IDCUniMPOnCapsuleCloseButtontCallBack() {
            @Override
            public void closeButtonClicked(String appId) {
                // If there is no entry, the click is ignored. If the reference was cleared or the
                // app is not running, the entry is dropped. If the app is running, it is notified
                // and a confirmation screen is started.
                Map<String, SoftReference<IUniMP>> uniAppMap = MiniAppManager.this.getUniMpMap();
                SoftReference<IUniMP> iUniMPSoftReference = uniAppMap.get(appId);
                if(iUniMPSoftReference == null){
                    return;
                }
                IUniMP iUniMP = iUniMPSoftReference.get();
                if(iUniMP == null){
                    uniAppMap.remove(appId);
                    return;
                }
                if(iUniMP.isRuning()){
                    // "onGlobalCloseButtonClick" is sent with an empty payload before the tips
                    // screen opens, so the running app sees the click first.
                    iUniMP.sendUniMPEvent("onGlobalCloseButtonClick","");
                    Intent intent = new Intent(BaseApplication.getInstance(), MiniAppCloseTipsActivity.class);
                    intent.putExtra(MiniAppCloseTipsActivity.KEY_UNI_APP_ID, appId);
                    // The activity is started from the application context, which requires a new
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.getInstance().startActivity(intent);
                }else{
                    uniAppMap.remove(appId);
                }
            }
        });
        // When the SDK reports a close, the entry is removed, so the map only holds apps the SDK
        // has not reported as closed.
        instance.setUniMPOnCloseCallBack(new IUniMPOnCloseCallBack() {
            @Override
            public void onClose(String appId) {
                MiniAppManager.this.getUniMpMap().remove(appId);
            }
        });
    }

    /**
     * 获取小程序下载包目标存储位置
     * @param miniAppInfo
     * @return
     */
    private File getMiniAppDownloadTargetFile(MiniAppInfo miniAppInfo){
        // Maps type to folder: 1 gives uniAppZips and 2 gives jsAppZips. For example, type 1 with
        // "abc.wgt" gives <externalFilesDir>/uniAppZips/abc.wgt. Any other type returns null.
        String folderName = null;
        switch (miniAppInfo.getAppType()){
            case 1:
                folderName = "uniAppZips";
                break;
            case 2:
                folderName = "jsAppZips";
                break;
        }
        if(folderName == null) return null;
        File file = new File(BaseApplication.getInstance().getExternalFilesDir(null),folderName);
        return new File(file,miniAppInfo.getFileName());
    }

    /**
     * 获取小程序解压位置
     * @param miniAppInfo
     * @return
     */
    private File getMiniAppReleaseDir(Context context,MiniAppInfo miniAppInfo){
        // Type 2 with "abc.zip" gives <externalFilesDir>/jsAppReleases/abc. Type 1 gives
        // uniAppReleases/<code>, but releaseMiniApp extracts type 1 into the SDK's own path rather
        // than this one. A null context or info, or any other type, returns null.
        if(context == null || miniAppInfo == null) return null;
        String folderName = null;
        switch (miniAppInfo.getAppType()){
            case 1:
                folderName = "uniAppReleases";
                break;
            case 2:
                folderName = "jsAppReleases";
                break;
        }
        if(folderName == null) return null;
        String miniAppFileName = miniAppInfo.getFileName();
        int splitIndex = miniAppFileName.lastIndexOf('.');
        String miniAppCode = miniAppFileName.substring(0,splitIndex);
        File file = new File(context.getExternalFilesDir(null),folderName);
        return new File(file,miniAppCode);
    }

    /**
     * Entry point for opening an app from a JS call. No local record means download if online,
     * otherwise fail. A record with a different versionId means download if online, otherwise open
     * the installed copy. A matching versionId opens directly. The callback gets one final success
     * or failure response.
     */
    public void checkUniApp(final Context context, final MiniAppInfo miniAppInfo, final DCUniMPJSCallback callback){
        if(CommonUtil.sUniTest){
            // When CommonUtil.sUniTest is set, the requested file name is replaced with a fixed
            // name before any lookup, so the download and release steps use that name.
            miniAppInfo.setFileName("__UNI__99BB9E0.wgt");
        }
        // Besides returning the stored record, getDownloadMiniAppInfo may delete a stale row whose
        // files are missing, which forces the download branch.
        getInstance().getDownloadMiniAppInfo(miniAppInfo.getAppId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<MiniAppInfo, String>>() {
                    @Override
                    public void accept(RxJavaResult<MiniAppInfo, String> miniAppInfoStringRxJavaResult) throws Exception {
                        //本地没有小程序信息，需要下载小程序
                        if(!miniAppInfoStringRxJavaResult.isSuccess()){
                            if(!NetworkUtil.getInstance().isConnected()){
                                showToast(context,"小程序未下载，请联网下载",-1,callback);
                            }else{
                                downloadMiniApp(context,miniAppInfo,callback);
                            }
                        }else{
                            //本地有小程序信息
                            MiniAppInfo downloadMiniAppInfo = miniAppInfoStringRxJavaResult.getData();
                            // versionIds are compared with equals. For example, stored "v1"
                            // against requested "v2" downloads when online. Offline, the installed
                            // files are opened, with the requested miniAppInfo passed along.
                            if(!downloadMiniAppInfo.getVersionId().equals(miniAppInfo.getVersionId())){
                                //不是当前最新版，如果有网，下载最新版，无网则使用当前版
                                if(!NetworkUtil.getInstance().isConnected()){
                                    openMiniApp(context,miniAppInfo,callback);
                                }else{
                                    downloadMiniApp(context,miniAppInfo,callback);
                                }
                            }else{
                                //已经是最新版，则直接打开
                                openMiniApp(context,miniAppInfo,callback);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches a login (network first, then cache) and opens the app as launched from the
     * workbench. An exception thrown while opening inside accept is routed by RxJava to the error
     * consumer, so it is reported with the same token-error prefix.
     */
    private void openMiniApp(final Context context,MiniAppInfo miniAppInfo,final DCUniMPJSCallback callback){
        getInstance().getMiniAppLoginInfo(miniAppInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<MiniAppLoginInfo, String>>() {
                    @Override
                    public void accept(RxJavaResult<MiniAppLoginInfo, String> miniAppLoginInfoStringRxJavaResult) throws Exception {
                        if(!miniAppLoginInfoStringRxJavaResult.isSuccess()){
                            showToast(context,"获取小程序token异常："+miniAppLoginInfoStringRxJavaResult.getErrorMsg(),-1,callback);
                        }else{
                            MiniAppLoginInfo miniAppLoginInfo = miniAppLoginInfoStringRxJavaResult.getData();
                            MiniAppManager.getInstance().openMiniApp(context,miniAppInfo,miniAppLoginInfo,LAUNCH_FROM_WORKBENCH,null);
                            // Empty text shows no toast, so this only sends the success response
                            // to the JS caller.
                            showToast(context,"",1,callback);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast(context,"获取小程序token异常："+throwable.getMessage(),-1,callback);
                    }
                });
    }

    /**
     * Requires a versionId and a user token. It announces the start with type 0, which shows a
     * toast but sends no callback, shows the loading view, and hands the rest of the chain to
     * MyDownloadListener.
     */
    private void downloadMiniApp(Context context, MiniAppInfo miniAppInfo, DCUniMPJSCallback callback){
        if(miniAppInfo == null || TextUtils.isEmpty(miniAppInfo.getVersionId())){
            showToast(context,"小程序versionId为空",-1,callback);
            return;
        }
        String token = LoginManager.getInstance().getCurrentUserToken();
        if(TextUtils.isEmpty(token)){
            showToast(context,"登录状态失效，请退出当前账号并重新登录~",-1,callback);
            return;
        }
        showToast(context,"开始下载"+miniAppInfo.getAppName(),0,callback);
        try {
            // The cast throws for a non-Activity context. The catch ignores that, so the download
            // still starts, just without the loading view.
            LoadingHelper.getInstance().show((Activity) context, 0, 0L);
        } catch (Exception e) {
        }
        getInstance().downloadMiniApp(token,miniAppInfo,new MyDownloadListener(context,miniAppInfo,callback));
    }

    /**
     * type -1 sends a failure response with the text as its message, type 1 sends success, and any
     * other value (0 here) only shows the toast. callback must be non-null whenever type is -1 or
     * 1.
     */
    private void showToast(Context context,String text, int type, DCUniMPJSCallback callback){
        if(!TextUtils.isEmpty(text))
            Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
        if(type == -1){
            UniAppResponse uniAppResponse = new UniAppResponse(false,null,text);
            callback.invoke(JSON.toJSONString(uniAppResponse));
        }else if(type == 1){
            UniAppResponse uniAppResponse = new UniAppResponse(true,null,"");
            callback.invoke(JSON.toJSONString(uniAppResponse));
        }
    }

    /**
     * Holds the context, app info and JS callback for one download. A finished download goes on to
     * release and open the app; a failed one is reported to the caller.
     */
    private class MyDownloadListener implements DownloadUtil.DownloadListener{
        private Context context;
        private MiniAppInfo miniAppInfo;
        private DCUniMPJSCallback callback;
        public MyDownloadListener(Context context,MiniAppInfo miniAppInfo,DCUniMPJSCallback callback){
            this.context = context;
            this.miniAppInfo = miniAppInfo;
            this.callback = callback;
        }
        @Override
        public void progress(DownloadUtil.DownloadTask task, long current, long total) {
            // Progress is only logged, and the JS caller hears nothing until the download succeeds
            // or fails.
            Log.i("MiniAppProvider","id："+task.getTaskId()+",总大小："+total+"，当前进度："+current);
        }

        @Override
        public void success(DownloadUtil.DownloadTask task) {
            // Releases the package, then closes the loading view on either outcome. On success the
            // login is fetched and the app opened; the released File itself is not used.
            getInstance().releaseMiniApp(miniAppInfo, new Listener<File, String>() {
                @Override
                public void onSuccess(File file) {
                    LoadingHelper.getInstance().close();
                    openMiniApp(context,miniAppInfo,callback);
                }

                @Override
                public void onFail(String msg) {
                    showToast(context,miniAppInfo.getAppName()+"解压异常："+msg,-1,callback);
                    LoadingHelper.getInstance().close();
                }
            });
        }

        @Override
        public void fail(DownloadUtil.DownloadTask task, Throwable throwable) {
            // A download failure is reported to the JS caller and the loading view is closed; the
            // app info and any installed copy are left as they were.
            showToast(context,miniAppInfo.getAppName()+"下载异常："+throwable.getMessage(),-1,callback);
            LoadingHelper.getInstance().close();
        }
    }
}
