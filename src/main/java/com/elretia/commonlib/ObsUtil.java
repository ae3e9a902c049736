package com.elretia.commonlib;

import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.commonlib.bean.ObsFileUploadInfo;
import com.elretia.commonlib.bean.ObsSignedUrlFileUploadResult;
import com.elretia.rig.util.NetworkUtil;

import java.io.File;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Description：对象存储上传：每个文件先向服务端要签名地址，再并发上传到该地址
 */
public class ObsUtil {

    public static void uploadFileListBySignedUrl(String accessToken, List<ObsFileUploadInfo> fileInfoList,
                                                  Listener<List<ObsSignedUrlFileUploadResult>, String> listener) {
        Observable.fromIterable(fileInfoList)
                .concatMapEager(new Function<ObsFileUploadInfo, ObservableSource<ObsSignedUrlFileUploadResult>>() {
                    @Override
                    public ObservableSource<ObsSignedUrlFileUploadResult> apply(final ObsFileUploadInfo info) throws Exception {
                        return Observable.just("").map(new Function<String, ObsSignedUrlFileUploadResult>() {
                            @Override
                            public ObsSignedUrlFileUploadResult apply(String s) throws Exception {
                                return upload(accessToken, info);
                            }
                        }).subscribeOn(Schedulers.io());
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ObsSignedUrlFileUploadResult>>() {
                    @Override
                    public void accept(List<ObsSignedUrlFileUploadResult> results) throws Exception {
                        listener.onSuccess(results);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        listener.onFail(throwable.getMessage());
                    }
                });
    }

    private static ObsSignedUrlFileUploadResult upload(String accessToken, ObsFileUploadInfo info) {
        ObsSignedUrlFileUploadResult result = new ObsSignedUrlFileUploadResult();
        result.setKey(info.getKey());
        result.setFilePath(info.getFilePath());
        try {
            File file = new File(info.getFilePath());
            if (!file.isFile()) {
                throw new Exception("文件不存在");
            }
            BaseNetworkResponse<String, String> signed = NetworkUtil.getInstance().getSignedUploadUrl(accessToken, info.getKey());
            if (!signed.isSuccess()) {
                throw new Exception(signed.getErrorMsg());
            }
            Request request = new Request.Builder().url(signed.getData())
                    .put(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();
            try (Response response = BaseNetworkUtil.getInstance().getClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new Exception("上传失败(" + response.code() + ")");
                }
            }
            result.setSuccess(true);
        } catch (Exception e) {
            result.setSuccess(false);
            result.setErrorMsg(e.getMessage());
        }
        return result;
    }
}
