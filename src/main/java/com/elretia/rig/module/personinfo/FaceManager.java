/*
 * Turns the employee's person info, read from MineManager's cache or network, into a FaceInfoBean.
 * It also keeps a local JSON record under the key input_face_info, which holds the path of a
 * decoded face image in the app's faceDetection directory. Both reads pass through updateFaceInfo,
 * which removes stale image files, writes a new one and stores the record. saveFaceInfo uploads a
 * captured image, marks the cached person info as approving, saves it and then writes the image
 * locally. updateLastFaceCompareTime only stamps the record. Each method returns an Observable
 * whose work runs on whatever scheduler the caller subscribes on.
 */
package com.elretia.rig.module.personinfo;

import android.text.TextUtils;

import com.britevel.elretia.locus_lib.util.LogUtils;

import com.alibaba.fastjson.JSON;
import com.elretia.commonlib.ImageUtil;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.FaceInfoBean;
import com.elretia.rig.bean.InputFaceInfo;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.network.PersonInfo;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.util.KeyValuePairUtil;
import com.elretia.rig.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;

public class FaceManager {
    /**
     * 从本地获取人脸数据
     */
    public static Observable<RxJavaResult<FaceInfoBean,String>> getCacheFaceInfo(){
        return MineManager.getCachePersonInfo()
                .map(new Function<RxJavaResult<PersonInfo, String>, RxJavaResult<FaceInfoBean, String>>() {
                    @Override
                    public RxJavaResult<FaceInfoBean, String> apply(RxJavaResult<PersonInfo, String> result) throws Exception {
                        // When the cache read fails, the stored record is set to an empty string,
                        // so updateLastFaceCompareTime then reports that no face info is cached.
                        if (!result.isSuccess()){
                            KeyValuePairUtil.putString("input_face_info","");
                            return new RxJavaResult<>(false,null,result.getErrorMsg());
                        }else{
                            FaceInfoBean faceInfoBean=updateFaceInfo(result.getData());
                            return new RxJavaResult<>(true,faceInfoBean,null);
                        }
                    }
                });

    }

    public static Observable<RxJavaResult<FaceInfoBean,String>> getNetworkFaceInfo(){
        // This log line runs when the Observable is built, not when it is subscribed.
        LogUtils.e("开始从网络获取人脸数据");
        return MineManager.getNetworkPersonInfo().map(new Function<RxJavaResult<PersonInfo, String>, RxJavaResult<FaceInfoBean, String>>() {
            @Override
            public RxJavaResult<FaceInfoBean, String> apply(RxJavaResult<PersonInfo, String> result) throws Exception {
                if (!result.isSuccess()){
                    return new RxJavaResult<>(false,null,result.getErrorMsg());
                }else{
                    FaceInfoBean faceInfoBean=updateFaceInfo(result.getData());
                    // The logged path is empty when the person has no face record or the image
                    // could not be written.
                    LogUtils.e("获取到的人脸数据为:"+faceInfoBean.getInputFaceInfo().getFacePath());
                    return new RxJavaResult<>(true,faceInfoBean,null);
                }
            }
        });
    }

    /**
     * Reads the stored record, or starts a new one when it is empty, so fields other than the
     * path, such as the last compare time, carry over. It deletes old images next to the previous
     * path, then writes the current face image to a new file and stores the record again.
     */
    private static  FaceInfoBean updateFaceInfo(PersonInfo personInfo){
        //同步属性数据
        String inputFaceInfoJson=KeyValuePairUtil.getString("input_face_info","");
        InputFaceInfo inputFaceInfo;
        if (!TextUtils.isEmpty(inputFaceInfoJson)){
            inputFaceInfo= JSON.parseObject(inputFaceInfoJson, InputFaceInfo.class);
        }else{
            inputFaceInfo=new InputFaceInfo();
        }
        //简单的清除缓存逻辑,只保存5分钟内的人脸图片
        try {
            if (!TextUtils.isEmpty(inputFaceInfo.getFacePath())) {
                // Only the directory of the previously stored image is swept, so nothing is pruned
                // on the first call.
                String directory = new File(inputFaceInfo.getFacePath()).getParent();
                for (File file : new File(directory).listFiles()) {
                    if (file.exists()) {
                        // Names follow generateFaceImageSavePath's pattern. For example,
                        // face1000.jpg becomes 1000, and it is deleted once the current time is
                        // more than 300000 ms away from it in either direction.
                        String s = file.getName().replace("face", "").replace(".jpg", "");
                        long time = Long.parseLong(s);
                        if (Math.abs(System.currentTimeMillis() - time) > 1000 * 60 * 5) {
                            file.delete();
                        }
                    }
                }
            }
        }catch (Exception e){

        }
        // The path is cleared first, so if there is no face record or decoding fails, the record
        // does not point at a file that may have just been deleted.
        inputFaceInfo.setFacePath("");
        PersonInfo.EmployeeFaceVo employeeFaceVo= personInfo.getEmployeeFaceVo();
        if (employeeFaceVo!=null){
            // Every call writes a fresh timestamped file, and older ones are removed only by a
            // later sweep.
            String facePath=generateFaceImageSavePath();
            if (ImageUtil.base64ToFile(employeeFaceVo.getFaceImage(),facePath)){
                inputFaceInfo.setFacePath(facePath);
            }
        }
        KeyValuePairUtil.putString("input_face_info", JSON.toJSONString(inputFaceInfo));
        FaceInfoBean faceInfoBean=new FaceInfoBean();
        faceInfoBean.setEmployeeFaceVo(employeeFaceVo);
        faceInfoBean.setInputFaceInfo(inputFaceInfo);
        return faceInfoBean;
    }

    /**
     * 上传头像数据到服务器
     */
    public static Observable<RxJavaResult<FaceInfoBean,String>> saveFaceInfo(final String imagePath, final String faceFeatureCode){
        final LoginInfo loginInfo=LoginManager.getInstance().getLoginInfo();
        if (loginInfo==null|| TextUtils.isEmpty(loginInfo.getUsername())||TextUtils.isEmpty(loginInfo.getAccessToken())){
            return Observable.just(new RxJavaResult<FaceInfoBean, String>(false,null,"缺少参数"));
        }
        // Starting from just("") with flatMap defers the encoding, file deletion and upload until
        // subscription, so they run on the caller's subscribeOn scheduler.
        return Observable.just("").flatMap(new Function<String, ObservableSource<RxJavaResult<PersonInfo, String>>>() {
            @Override
            public ObservableSource<RxJavaResult<PersonInfo, String>> apply(String s) throws Exception {
                final String faceImage=ImageUtil.imageToBase64(imagePath);
                // The captured file is deleted before the upload, whether or not the upload then
                // succeeds.
                new File(imagePath).delete();
                BaseNetworkResponse baseNetworkResponse=NetworkUtil.getInstance().uploadFaceInfo(loginInfo.getAccessToken(),faceImage,faceFeatureCode);
                if (!baseNetworkResponse.isSuccess()){
                    return Observable.just(new RxJavaResult(false,null,(String) baseNetworkResponse.getErrorMsg()));
                }
                // When there is no cached person info, a new one is built, so a local copy always
                // exists after a successful upload. Its status is set to APPROVING here, not read
                // back from the server.
                return MineManager.getCachePersonInfo().flatMap(new Function<RxJavaResult<PersonInfo, String>, ObservableSource<PersonInfo>>() {
                    @Override
                    public ObservableSource<PersonInfo> apply(RxJavaResult<PersonInfo, String> result) throws Exception {
                        PersonInfo personInfo;
                        PersonInfo.EmployeeFaceVo employeeFaceVo;
                        if (!result.isSuccess()){
                            personInfo=new PersonInfo();
                            employeeFaceVo=new PersonInfo.EmployeeFaceVo();
                            personInfo.setEmployeeFaceVo(employeeFaceVo);
                        }else{
                            personInfo=result.getData();
                            employeeFaceVo=personInfo.getEmployeeFaceVo();
                            if (employeeFaceVo==null){
                                employeeFaceVo=new PersonInfo.EmployeeFaceVo();
                                personInfo.setEmployeeFaceVo(employeeFaceVo);
                            }
                        }
                        employeeFaceVo.setStatus("APPROVING");
                        employeeFaceVo.setFaceImage(faceImage);
                        employeeFaceVo.setFaceFeatureCode(faceFeatureCode);
                        return MineManager.savePersonInfo(personInfo);
                    }
                }).map(new Function<PersonInfo, RxJavaResult<PersonInfo, String>>() {
                    @Override
                    public RxJavaResult<PersonInfo, String> apply(PersonInfo personInfo) throws Exception {
                        return new RxJavaResult<>(true,personInfo,null);
                    }
                });
            }
        }).map(new Function<RxJavaResult<PersonInfo, String>, RxJavaResult<FaceInfoBean, String>>() {
            @Override
            public RxJavaResult<FaceInfoBean, String> apply(RxJavaResult<PersonInfo, String> result) throws Exception {
                if (!result.isSuccess()){
                    return new RxJavaResult<>(false,null,result.getErrorMsg());
                }else{
                    PersonInfo.EmployeeFaceVo employeeFaceVo=result.getData().getEmployeeFaceVo();
                    // The base64 image carried in the saved person info is written to a new
                    // timestamped file, and that path replaces the one in the stored record.
                    String facePath=generateFaceImageSavePath();
                    // A file that could not be written is not recorded as the local face image.
                    if (!ImageUtil.base64ToFile(employeeFaceVo.getFaceImage(),facePath)) {
                        facePath = "";
                    }

                    String inputFaceInfoStr=KeyValuePairUtil.getString("input_face_info","");
                    InputFaceInfo inputFaceInfo;
                    if (!TextUtils.isEmpty(inputFaceInfoStr)){
                        inputFaceInfo=JSON.parseObject(inputFaceInfoStr,InputFaceInfo.class);
                    }else{
                        inputFaceInfo=new InputFaceInfo();
                    }
                    inputFaceInfo.setFacePath(facePath);
                    KeyValuePairUtil.putString("input_face_info", JSON.toJSONString(inputFaceInfo));
                    FaceInfoBean faceInfoBean=new FaceInfoBean();
                    faceInfoBean.setEmployeeFaceVo(employeeFaceVo);
                    faceInfoBean.setInputFaceInfo(inputFaceInfo);
                    return new RxJavaResult<>(true,faceInfoBean,null);
                }
            }
        });
    }

    /**
     * Fails when no record is stored. Otherwise it sets the compare time to the current epoch
     * milliseconds and writes the record back.
     */
    public static Observable<RxJavaResult<InputFaceInfo,String>> updateLastFaceCompareTime(){
        return Observable.just("").map(new Function<String, RxJavaResult<InputFaceInfo, String>>() {
            @Override
            public RxJavaResult<InputFaceInfo, String> apply(String s) throws Exception {
                String inputFaceInfoStr=KeyValuePairUtil.getString("input_face_info","");
                if (TextUtils.isEmpty(inputFaceInfoStr)){
                    return new RxJavaResult<>(false,null,"没有缓存的人脸信息");
                }
                InputFaceInfo inputFaceInfo=JSON.parseObject(inputFaceInfoStr,InputFaceInfo.class);
                inputFaceInfo.setLastFaceCompareTime(System.currentTimeMillis());
                KeyValuePairUtil.putString("input_face_info",JSON.toJSONString(inputFaceInfo));
                return new RxJavaResult<>(true,inputFaceInfo,null);
            }
        });
    }
    
    /**
     * Creates the faceDetection directory under the app's internal files directory if needed. The
     * name is face, then the current milliseconds, then .jpg, which the sweep in updateFaceInfo
     * parses back. Two calls within the same millisecond give the same path.
     */
    private static String generateFaceImageSavePath(){
        File directory=new File(BaseApplication.getInstance().getFilesDir(),"faceDetection");
        if (!directory.exists()){
            directory.mkdirs();
        }
        return new File(directory,"face"+System.currentTimeMillis()+".jpg").getAbsolutePath();
    }
}
