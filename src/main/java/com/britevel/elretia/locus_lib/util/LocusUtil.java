/*
 * Filters incoming location fixes for drift and uploads the accepted ones as a JSON track.
 * locusTrack checks a fix and, on a computation thread, measures its shortest distance to the last
 * accepted fixes. It then picks a walking, cycling or driving rule by speed and drops the fix,
 * accepts it, or holds it as suspected drift until enough arrive in a row. Accepted fixes are kept
 * in their input coordinates for later comparisons and queued, converted to WGS84, in
 * uploadLocationList. A timer started by Builder.build posts to a Handler that calls
 * uploadPeoplePosInfo, and both upload methods post a snapshot of that queue with OkHttp, removing
 * the sent points only on HTTP 200.
 */
package com.britevel.elretia.locus_lib.util;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.britevel.elretia.locus_lib.callback.LocusCallback;
import com.britevel.elretia.locus_lib.model.AppList;
import com.britevel.elretia.locus_lib.model.LatlngModel;
import com.britevel.elretia.locus_lib.model.LocusModel;
import com.britevel.elretia.locus_lib.model.LocusPushByAppsRequestModel;
import com.britevel.elretia.locus_lib.model.PosInfoModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LocusUtil {
    private final String TAG = "LocusUtil";
    /**
     * Guards locusTrack so that only one fix is processed at a time; it is set before the Flowable
     * starts and cleared in its result or error consumer.
     */
    private Boolean dealingWithLocationData = false;
    /**
     * Last accepted fixes in the coordinates they arrived in, capped at five by dealReportData;
     * the drift check compares each new fix against these.
     */
    private List<LatlngModel> latlngModels = new ArrayList<>(5);
    /**
     * Consecutive suspected drift fixes; dealRemoteReportData accepts the next one once three are
     * held, and any normal fix clears the list.
     */
    private List<LatlngModel> remoteLatlngModels = new ArrayList<>(3);
    // Filled on the computation thread while uploads read and trim it on others.
    private List<LatlngModel> uploadLocationList = new CopyOnWriteArrayList<>();
    /**
     * Created lazily by getLastLocation; volatile so that the double-checked creation there
     * publishes a fully built object to other threads.
     */
    private volatile LatlngModel lastLocation;
    /**
     * Created by the first everyTwoMinuteUpload call; the null check there stops a second timer
     * from being started.
     */
    private ScheduledExecutorService locationChangeExecutorService;
    /**
     * 服务器接口地址
     */
    private String locusUrl = "";
    /**
     * 服务器接口需要添加的header参数
     */
    private HashMap<String, String> headers = new HashMap<>();
    /**
     * 上传间隔时间，单位：分钟
     */
    private Long uploadInterval;

    /**
     * Protected, so instances come from Builder.build, which also starts the timed upload when an
     * interval is given. The headers map is stored as passed.
     */
    protected LocusUtil(String locusUrl, HashMap<String, String> headers, Long uploadInterval) {
        this.locusUrl = locusUrl;
        this.headers = headers;
        this.uploadInterval = uploadInterval;
    }

    /**
     * Returns one shared instance for the life of this object, creating it on first use under a
     * lock on LatlngModel.class; callers get the same object that convertGCJ02_WGS84_To_Wgs84
     * overwrites.
     */
    public LatlngModel getLastLocation() {
        if (lastLocation == null) {
            synchronized (LatlngModel.class) {
                if (lastLocation == null) {
                    lastLocation = new LatlngModel();
                }
            }
        }
        return lastLocation;
    }

    /**
     * Converts one fix to WGS84 and writes it, with the other values, into the shared
     * last-location object rather than a new one, so a reference returned earlier changes on the
     * next call. It does not touch the track lists or the upload queue.
     */
    public LatlngModel convertGCJ02_WGS84_To_Wgs84(Double latitude, Double longitude, Float speed, Long time, String sourceId, String terminalId) {
        LatlngModel wgs84 = GCJ02_WGS84.gcj02_To_Wgs84(latitude, longitude);
        getLastLocation().setLatitude(wgs84.getLatitude());
        getLastLocation().setLongitude(wgs84.getLongitude());
        getLastLocation().setSourceId(sourceId);
        getLastLocation().setTerminalId(terminalId);
        getLastLocation().setSpeed(speed);
        getLastLocation().setTime(time);
        return getLastLocation();
    }


    /**
     * Entry point for each fix. Every argument must be non-null; the first null one is reported to
     * locusCallback as a NullPointerException and nothing else happens.
     */
    public void locusTrack(Double latitude, Double longitude, Float speed, Long time, String sourceId, String terminalId, LocusCallback locusCallback) {
        if (latitude == null) {
            locusCallback.error(new NullPointerException("纬度不能为空"));
            return;
        }
        if (longitude == null) {
            locusCallback.error(new NullPointerException("经度不能为空"));
            return;
        }
        if (speed == null) {
            locusCallback.error(new NullPointerException("速度不能为空"));
            return;
        }
        if (time == null) {
            locusCallback.error(new NullPointerException("轨迹点的时间不能为空"));
            return;
        }
        if (sourceId == null) {
            locusCallback.error(new NullPointerException("sourceId不能为空"));
            return;
        }
        if (terminalId == null) {
            locusCallback.error(new NullPointerException("terminalId不能为空"));
            return;
        }
        // A fix that arrives while the previous one is still being processed is dropped, and its
        // callback is never invoked.
        if (!dealingWithLocationData) {
            dealingWithLocationData = true;
            Flowable.create(new FlowableOnSubscribe<String>() {
                @Override
                public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                    LatlngModel latlngModel = new LatlngModel();
                    latlngModel.setSourceId(sourceId);
                    latlngModel.setTime(time);
                    latlngModel.setLongitude(longitude);
                    latlngModel.setLatitude(latitude);
                    latlngModel.setSpeed(speed);
                    latlngModel.setTerminalId(terminalId);

                    // The first three fixes (held list of size zero, one or two) skip the drift
                    // check and go straight to dealReportData, which still rejects a repeated
                    // latitude or longitude.
                    if (!CollectionUtils.isEmpty(latlngModels)) {
                        if (latlngModels.size() > 2) {
                            float minDistance = minDistanceToHeldPoints(latlngModels, latlngModel);
                            // Speed picks the rule: below 1.5 is walking, 1.5 to 8.5 inclusive is
                            // cycling, and above 8.5 is driving; for example 3.0 goes to
                            // cyclingCalculate. Each rule cuts at 5 metres below and has a wider
                            // upper bound for faster modes.
                            if (latlngModel.getSpeed() < 1.5) {
                                walkCalculate(minDistance, latlngModel);
                            } else if (latlngModel.getSpeed() >= 1.5 && latlngModel.getSpeed() <= 8.5) {
                                cyclingCalculate(minDistance, latlngModel);
                            } else {
                                driverCalculate(minDistance, latlngModel);
                            }

                        } else {
                            dealReportData(latlngModel);
                        }
                    } else {
                        dealReportData(latlngModel);
                    }
                    // One item is emitted whether the fix was accepted, held or dropped, so
                    // success only means that processing finished without an exception.
                    emitter.onNext("success");
                }
            }, BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            dealingWithLocationData = false;
                        }
                    })
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String result) throws Exception {
                            // Runs on the main thread because of observeOn, so
                            // locusCallback.success is delivered there; the flag is cleared first
                            // so that the next fix can be taken.
                            dealingWithLocationData = false;
                            locusCallback.success();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Any exception thrown while processing, including from the distance
                            // or conversion helpers, ends up here wrapped in a new Exception.
                            dealingWithLocationData = false;
                            locusCallback.error(new Exception(throwable));
                        }
                    });
        }
    }

    /**
     * 过滤掉漂移数据之后的地理位置数据处理
     *
     * @param latlngModel 待处理的定位点（GCJ02坐标，处理后被转换为WGS84坐标）
     */
    private void dealReportData(LatlngModel latlngModel) {
        // Keeps the held list at five: when it is full, the oldest entry is removed before the
        // duplicate check, so a rejected duplicate leaves four entries.
        if (CollectionUtils.isNotEmpty(latlngModels) && latlngModels.size() == 5) {
            if (latlngModels.get(4) != null) {
                latlngModels.remove(0);
            }
        }
        // A fix whose latitude or longitude equals that of any held fix is discarded entirely and
        // is not queued for upload.
        if (!isPointInPointList(latlngModels, latlngModel)) {
            // The copy is taken before the conversion below, so the held list stays in input
            // coordinates and matches the fixes it is later compared with.
            LatlngModel latlngModelTmp = new LatlngModel();
            latlngModelTmp.setLongitude(latlngModel.getLongitude());
            latlngModelTmp.setLatitude(latlngModel.getLatitude());
            latlngModelTmp.setSpeed(latlngModel.getSpeed());
            latlngModelTmp.setTime(latlngModel.getTime());
            latlngModelTmp.setTerminalId(latlngModel.getTerminalId());
            latlngModelTmp.setSourceId(latlngModel.getSourceId());
            latlngModels.add(latlngModelTmp);

            // The passed object itself is changed to WGS84, so a caller holding it sees converted
            // coordinates afterwards.
            LatlngModel latlngModelGps = GCJ02_WGS84.gcj02_To_Wgs84(latlngModel.getLatitude(), latlngModel.getLongitude());
            latlngModel.setLatitude(latlngModelGps.getLatitude());
            latlngModel.setLongitude(latlngModelGps.getLongitude());

            // 将位于非漂移点之内的数据存入上传list中
            LatlngModel uploadLatlngModel = new LatlngModel();
            uploadLatlngModel.setLatitude(latlngModelGps.getLatitude());
            uploadLatlngModel.setLongitude(latlngModelGps.getLongitude());
            uploadLatlngModel.setSpeed(latlngModel.getSpeed());
            uploadLatlngModel.setTime(latlngModel.getTime());
            uploadLatlngModel.setTerminalId(latlngModel.getTerminalId());
            uploadLatlngModel.setSourceId(latlngModel.getSourceId());
            // Queued as a separate object, so later changes to latlngModel do not alter what is
            // uploaded.
            uploadLocationList.add(uploadLatlngModel);
        }
    }

    /**
     * 判断 latlngModelList 内是否已有与 latlngModel 纬度或经度相同的点，如果有，就不做处理
     *
     * @param latlngModelList 已记录的点
     * @param latlngModel     待判断的点
     * @return 是否已包含
     */
    private boolean isPointInPointList(List<LatlngModel> latlngModelList, LatlngModel latlngModel) {
        // Matches on latitude or longitude, not both, so a fix that shares only one coordinate
        // with any listed fix counts as already present; an empty list returns false.
        boolean flag = false;
        for (LatlngModel latlngModelSub : latlngModelList) {
            if (ObjectUtils.equals(latlngModelSub.getLatitude(), latlngModel.getLatitude()) ||
                    ObjectUtils.equals(latlngModelSub.getLongitude(), latlngModel.getLongitude())) {
                flag = true;
            }
        }
        return flag;
    }


    /**
     * 与上一次点距离<5米过滤，与上次点距离>=5 && <=15 正常定位点，与上次点距离>15 疑似漂移点
     */
    private void walkCalculate(float distance, LatlngModel latlngModel) {
        // Walking: under 5 metres the fix is dropped, and from 5 to 15 metres inclusive it is
        // accepted; the last branch is reached for anything over 15 metres, for example 20, and
        // hands the fix to dealRemoteReportData.
        if (distance < 5) {
            //判别为非精确定位，直接PASS
            LogUtils.d(TAG, "------抛弃步行定位点------");
        } else if (distance >= 5 && distance <= 15) {
            //正常定位
            dealReportData(latlngModel);
            // Clearing the pending drift fixes restarts their count, so drift only gets through
            // after enough suspect fixes in a row with no normal fix between them.
            remoteLatlngModels.clear();
            LogUtils.d(TAG, "------正常步行定位点------");
        } else if (distance > 7.5) {
            //疑似漂移点，先暂存，累计超过2个后上报
            dealRemoteReportData(latlngModel);
            LogUtils.d(TAG, "------偏移步行定位点-------");
        }
    }

    /**
     * 与上一次点距离<5米过滤，与上次点距离>=5 && <=85 正常定位点，与上次点距离>85 疑似漂移点
     */
    private void cyclingCalculate(float distance, LatlngModel latlngModel) {

        // Cycling: same shape as walking with an 85 metre upper bound; 40 metres is accepted and
        // 120 metres is held as suspected drift.
        if (distance < 5) {
            //判别为非精确定位，直接PASS
            LogUtils.d(TAG, "------抛弃骑行定位点------");
        } else if (distance >= 5 && distance <= 85) {
            //正常定位
            dealReportData(latlngModel);
            remoteLatlngModels.clear();
            LogUtils.d(TAG, "------正常骑行定位点------");
        } else if (distance > 85) {
            //疑似漂移点，先暂存，累计超过2个后上报
            dealRemoteReportData(latlngModel);
            LogUtils.d(TAG, "------偏移骑行定位点-------");
        }
    }


    /**
     * 与上一次点距离<5米过滤，与上次点距离>=5 && <=显示距离(此处为350) 正常定位点，与上次点距离>显示距离 疑似漂移点
     */
    private void driverCalculate(float distance, LatlngModel latlngModel) {

        // Driving: same shape with a 350 metre upper bound; for example 200 metres is accepted and
        // 500 metres is held.
        if (distance < 5) {
            //判别为非精确定位，直接PASS
            LogUtils.d(TAG, "------抛弃汽车定位点-------");
        } else if (distance >= 5 && distance <= 350) {
            //正常定位
            dealReportData(latlngModel);
            remoteLatlngModels.clear();
            LogUtils.d(TAG, "------正常汽车定位点------");
        } else if (distance > 350) {
            //疑似漂移点，先暂存，累计超过2个后上报
            dealRemoteReportData(latlngModel);
            LogUtils.d(TAG, "------偏移汽车定位点------");
        }


    }

    /**
     * 求点到已记录轨迹点的最小距离
     *
     * @param latlngModels 已记录的轨迹点
     * @param latlngModel  当前点
     * @return 最小距离（米），列表为空时为10000
     */
    private float minDistanceToHeldPoints(List<LatlngModel> latlngModels, LatlngModel latlngModel) {
        // Starts at 10000, so an empty list yields 10000; locusTrack only calls this with more
        // than two held fixes. Distances come from AMapUtils.calculateLineDistance in metres.
        float minSegmentDistance = 10000;
        for (LatlngModel latlngModelGps : latlngModels) {
            float t = AMapUtils.calculateLineDistance(new LatLng(latlngModelGps.getLatitude(), latlngModelGps.getLongitude()),
                    new LatLng(latlngModel.getLatitude(), latlngModel.getLongitude()));
            if (minSegmentDistance > t) {
                minSegmentDistance = t;
            }
        }
        return minSegmentDistance;
    }

    /**
     * 过滤偏移数据后上报定位数据
     *
     * @param latlngModel 疑似漂移的定位点
     */
    private void dealRemoteReportData(LatlngModel latlngModel) {
        // Three held drift fixes trigger acceptance: the first three calls in a row are stored
        // (sizes 0, 1, 2), and the fourth sees size 3 and is passed to dealReportData. Only that
        // fourth fix is reported; the held three are dropped by clear.
        if (remoteLatlngModels.size() > 2) {
            dealReportData(latlngModel);
            remoteLatlngModels.clear();
        } else {
            // A duplicate by latitude or longitude is not stored, so it does not advance the
            // count.
            if (!isPointInPointList(remoteLatlngModels, latlngModel)) {
                LatlngModel latlngModelTmp = new LatlngModel();
                latlngModelTmp.setLongitude(latlngModel.getLongitude());
                latlngModelTmp.setLatitude(latlngModel.getLatitude());
                latlngModelTmp.setSpeed(latlngModel.getSpeed());
                latlngModelTmp.setTime(latlngModel.getTime());
                latlngModelTmp.setSourceId(latlngModel.getSourceId());
                latlngModelTmp.setTerminalId(latlngModel.getTerminalId());
                remoteLatlngModels.add(latlngModelTmp);
            }
        }
    }

    /**
     * 按 uploadInterval（分钟）定时上传轨迹
     */
    protected void everyTwoMinuteUpload() {
        // Throws a NullPointerException with this message when no interval was set; Builder.build
        // only calls this with a non-null interval.
        Objects.requireNonNull(uploadInterval, "如果要使用这个功能，请传入uploadInterval参数");
        if (locationChangeExecutorService == null) {
            // One worker thread with an initial delay of zero, so the first upload is posted right
            // after build and then every uploadInterval minutes.
            locationChangeExecutorService = new ScheduledThreadPoolExecutor(1);
            locationChangeExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    // The timer thread only posts a message; the upload itself runs on
                    // uploadHandle's thread.
                    uploadHandle.sendMessage(message);
                }
                // 时间间隔
            }, 0, uploadInterval, TimeUnit.MINUTES);
        }
    }


    /**
     * Created with the no-argument Handler constructor while this object is built, so it binds to
     * the Looper of the thread that builds it; that thread must have a Looper.
     */
    private Handler uploadHandle = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                try {
                    // Timed uploads pass no callback, so their failures go unreported and the
                    // points stay queued for the next tick.
                    uploadPeoplePosInfo(null);
                } catch (NetworkErrorException ex) {
                    // A checked NetworkErrorException is rethrown unchecked and would propagate
                    // out of handleMessage.
                    throw new RuntimeException(ex);
                }
            }
        }
    };


    /**
     * 上报已记录的轨迹点
     *
     * @param locusCallback 结果回调，可为null
     */
    public void uploadPeoplePosInfo(LocusCallback locusCallback) throws NetworkErrorException {
        // With an empty URL nothing is sent and the queue is kept; with no callback the return is
        // silent.
        if (StringUtils.isEmpty(this.locusUrl)) {
            if (locusCallback != null) {
                locusCallback.error(new NullPointerException("上传轨迹的地址不能为空"));
            }
            return;
        }
        if (!uploadLocationList.isEmpty()) {
            List<PosInfoModel> posInfoModels = new ArrayList<PosInfoModel>();
            // The points this request sends; only they leave the queue when it succeeds.
            final List<LatlngModel> sentLocationList = new ArrayList<>(uploadLocationList);
            String sourceId = "";
            String terminalId = "";
            try {
                // sourceId and terminalId for the whole request come from the first queued point
                // only.
                if (sentLocationList.size() > 0) {
                    sourceId = sentLocationList.get(0).getSourceId();
                    terminalId = sentLocationList.get(0).getTerminalId();
                    for (LatlngModel latlngModel : sentLocationList) {
                        PosInfoModel posInfoModel = new PosInfoModel();
                        // Location is written as longitude, a comma, then latitude, in WGS84
                        // because the queue holds converted points.
                        posInfoModel.setLocation(latlngModel.getLongitude() + "," + latlngModel.getLatitude());
                        // Speed is left unset when it is zero; otherwise it is scaled by 3.6
                        // (metres per second to kilometres per hour) with two decimals, so 2.5
                        // becomes "9.00".
                        if (latlngModel.getSpeed() != 0) {
                            DecimalFormat df = new DecimalFormat("0.00");
                            posInfoModel.setSpeed(df.format(latlngModel.getSpeed() * 3.6));
                        }
                        if (ObjectUtils.isObjectNotEmpty(latlngModel.getTime())) {
                            // The time value is read by java.util.Date as milliseconds since the
                            // epoch before DateUtil formats it.
                            posInfoModel.setTime(DateUtil.dateToStr(new Date(latlngModel.getTime()), 12));
                        }
                        posInfoModels.add(posInfoModel);
                    }
                }
            } catch (Exception e) {
                // A failure while building the entries sends nothing and leaves the queue
                // untouched.
                if (locusCallback != null) {
                    locusCallback.error(e);
                }
                return;
            }

            // 构造请求体
            LocusModel locusModel = new LocusModel();
            locusModel.setSourceId(sourceId);
            locusModel.setTerminalId(terminalId);
            locusModel.setPosInfoList(posInfoModels);
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");//JSON
            // A new client with 60-second connect, write and read timeouts is built on every
            // upload.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
                    .build();
            RequestBody body = RequestBody.create(mediaType, JSON.toJSONString(locusModel));
            // 构造 Request 对象
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(this.locusUrl);
            // Each configured header is added to the request; a null or empty map adds none.
            if (this.headers != null && !this.headers.isEmpty()) {
                for (Map.Entry<String, String> header : this.headers.entrySet()) {
                    requestBuilder.addHeader(header.getKey(), header.getValue());
                }
            }
            Request request = requestBuilder.post(body).build();
            // enqueue returns at once, and the callbacks below run on an OkHttp background thread,
            // so locusCallback is invoked off the main thread.
            try {
                // 异步执行请求
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure the queue is left as it was, so the same points are
                        // sent again on the next upload.
                        LogUtils.d("轨迹上传失败");
                        if (locusCallback != null) {
                            locusCallback.error(e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only the status is read, so the body is released at once.
                        response.close();
                        // Only exactly 200 counts as success; any other status, including other
                        // 2xx codes, reports an error and keeps the points queued.
                        if (response.code() == 200) {
                            LogUtils.d("轨迹上传成功");
                            // Points added while this request was in flight stay for the next upload.
                            uploadLocationList.removeAll(sentLocationList);
                            if (locusCallback != null) {
                                locusCallback.success();
                            }
                        } else if (locusCallback != null) {
                            locusCallback.error(new Exception("轨迹上传失败"));
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (locusCallback != null) {
                    locusCallback.error(e);
                }
            }
        } else if (locusCallback != null) {
            // An empty queue sends no request and reports success immediately.
            locusCallback.success();
        }
    }

    /**
     * app按权重推送
     *
     * @param appListList   推送的app列表
     * @param locusCallback 结果回调
     * @throws NetworkErrorException
     */
    public void addLocusPushByApps(List<AppList> appListList, LocusCallback locusCallback) throws NetworkErrorException {
        // Unlike uploadPeoplePosInfo, this method uses locusCallback without a null check, so the
        // callback must be non-null.
        if (CollectionUtils.isEmpty(appListList)) {
            locusCallback.error(new NullPointerException("appListList不能为空"));
            return;
        }
        if (StringUtils.isEmpty(this.locusUrl)) {
            locusCallback.error(new NullPointerException("上传轨迹的地址不能为空"));
            return;
        }
        if (!uploadLocationList.isEmpty()) {
            List<PosInfoModel> posInfoModels = new ArrayList<PosInfoModel>();
            // The points this request sends; only they leave the queue when it succeeds.
            final List<LatlngModel> sentLocationList = new ArrayList<>(uploadLocationList);
            String sourceId = "";
            String terminalId = "";
            try {
                if (sentLocationList.size() > 0) {
                    sourceId = sentLocationList.get(0).getSourceId();
                    terminalId = sentLocationList.get(0).getTerminalId();
                    for (LatlngModel latlngModel : sentLocationList) {
                        PosInfoModel posInfoModel = new PosInfoModel();
                        posInfoModel.setLocation(latlngModel.getLongitude() + "," + latlngModel.getLatitude());
                        if (latlngModel.getSpeed() != 0) {
                            DecimalFormat df = new DecimalFormat("0.00");
                            posInfoModel.setSpeed(df.format(latlngModel.getSpeed() * 3.6));
                        }
                        if (ObjectUtils.isObjectNotEmpty(latlngModel.getTime())) {
                            posInfoModel.setTime(DateUtil.dateToStr(new Date(latlngModel.getTime()), 12));
                        }
                        posInfoModels.add(posInfoModel);
                    }
                }
            } catch (Exception e) {
                locusCallback.error(e);
                return;
            }
            // 构造请求体
            LocusPushByAppsRequestModel locusPushByAppsRequestModel = new LocusPushByAppsRequestModel();
            // The body wraps the app list and the same track model that uploadPeoplePosInfo sends
            // into one object, posted to the same locusUrl.
            locusPushByAppsRequestModel.setApps(appListList);
            LocusModel locusModel = new LocusModel();
            locusModel.setSourceId(sourceId);
            locusModel.setTerminalId(terminalId);
            locusModel.setPosInfoList(posInfoModels);
            locusPushByAppsRequestModel.setLocus(locusModel);
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");//JSON
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
                    .build();
            RequestBody body = RequestBody.create(mediaType, JSON.toJSONString(locusPushByAppsRequestModel));
            // 构造 Request 对象
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(this.locusUrl);
            if (this.headers != null && !this.headers.isEmpty()) {
                for (Map.Entry<String, String> header : this.headers.entrySet()) {
                    requestBuilder.addHeader(header.getKey(), header.getValue());
                }
            }
            Request request = requestBuilder.post(body).build();
            try {
                // 异步执行请求
                client.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtils.d("轨迹上传失败");
                        locusCallback.error(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only the status is read, so the body is released at once.
                        response.close();
                        if (response.code() == 200) {
                            LogUtils.d("轨迹上传成功");
                            // A successful push also takes its points from the shared queue, so the
                            // timed upload will not send them again.
                            uploadLocationList.removeAll(sentLocationList);
                            locusCallback.success();
                        } else {
                            locusCallback.error(new Exception("轨迹上传失败"));
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                locusCallback.error(e);
            }

        } else {
            // With an empty queue no request is made, so the app list is not sent at all, yet
            // success is still reported.
            locusCallback.success();
        }
    }

    /**
     * Collects the URL, headers and interval, defaulting to an empty URL, an empty header map and
     * no interval.
     */
    public static class Builder {
        /**
         * 服务器接口地址
         */
        private String locusUrl = "";
        /**
         * 服务器接口需要添加的header参数
         */
        private HashMap<String, String> headers = new HashMap<>();
        /**
         * 上传间隔时间
         */
        private Long uploadInterval;

        public Builder() {
        }

        public String getLocusUrl() {
            return locusUrl;
        }

        public Builder setLocusUrl(String locusUrl) {
            this.locusUrl = locusUrl;
            return this;
        }

        public HashMap<String, String> getHeaders() {
            return headers;
        }

        /**
         * The map is stored as passed and read again for every request, so entries changed after
         * build still affect the headers sent.
         */
        public Builder setHeaders(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Long getUploadInterval() {
            return uploadInterval;
        }

        public Builder setUploadInterval(Long uploadInterval) {
            this.uploadInterval = uploadInterval;
            return this;
        }

        /**
         * Starts the timed upload only when an interval is set; without one, uploads happen only
         * through explicit calls.
         */
        public LocusUtil build() {
            LocusUtil locusUtil = new LocusUtil(locusUrl, headers, uploadInterval);
            if (uploadInterval != null) {
                locusUtil.everyTwoMinuteUpload();
            }
            return locusUtil;
        }
    }
}
