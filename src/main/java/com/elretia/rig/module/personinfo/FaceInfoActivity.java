/*
 * Fetches the signed-in employee's face record from the network when the screen opens and shows
 * one of four panels for its state: not collected, under review, approved or rejected. While the
 * fetch runs a loading dialog is shown. Tapping either collect button checks the camera
 * permission, starts face detection into a fixed image file, and passes the image path and feature
 * code to FaceManager.saveFaceInfo, switching to the under-review panel on success. Every
 * subscription is kept in one CompositeDisposable that is disposed in onDestroy.
 */
package com.elretia.rig.module.personinfo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.elretia.commonlib.widget.LoadingDialogFragment;
import com.elretia.facedetect.seeta.silentliving.OnDetectListener;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.bean.FaceInfoBean;
import com.elretia.rig.bean.RxJavaResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import siren.ocean.recognize.DetectMatchManager;

public class FaceInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds both the initial fetch and any upload subscriptions, so disposing it in onDestroy
     * stops late results from reaching the views of a finished activity.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * The four state panels; each display method below makes exactly one of them visible. Until a
     * result arrives, their visibility is whatever the layout sets.
     */
    private ViewGroup vgUnCollect;
    private ViewGroup vgUnAudit;
    private ViewGroup vgAuditPass;
    private ViewGroup vgAuditReject;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_info);
        compositeDisposable=new CompositeDisposable();
        findViewById(R.id.vg_back).setOnClickListener(this);
        vgUnCollect=findViewById(R.id.vg_un_collect);
        vgUnAudit=findViewById(R.id.vg_un_audit);
        vgAuditPass=findViewById(R.id.vg_audit_pass);
        vgAuditReject=findViewById(R.id.vg_audit_reject);
        findViewById(R.id.tv_collect_face).setOnClickListener(this);
        findViewById(R.id.tv_collect_face3).setOnClickListener(this);
        // Must run after the panel fields are assigned, because the fetch callbacks use them.
        init();
    }

    private void init(){
        // Both the success and error callbacks dismiss the dialog, so it never stays open after
        // the fetch ends, even when the screen went to the background meanwhile.
        final LoadingDialogFragment loadingDialogFragment=LoadingDialogFragment.getInstance();
        loadingDialogFragment.show(getSupportFragmentManager(),"LoadingDialogFragment");
        // The request runs on the io scheduler and results come back on the main thread, since the
        // callbacks touch views and show toasts.
        Disposable disposable=FaceManager.getNetworkFaceInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<FaceInfoBean, String>>() {
                    @Override
                    public void accept(RxJavaResult<FaceInfoBean, String> result) throws Exception {
                        loadingDialogFragment.dismissAllowingStateLoss();
                        if (!result.isSuccess()){
                            showToast(result.getErrorMsg());
                            return;
                        }
                        FaceInfoBean faceInfoBean=result.getData();
                        // A null face record means nothing has been collected yet. A status other
                        // than the three handled below leaves the panels unchanged.
                        if (faceInfoBean.getEmployeeFaceVo()==null){
                            //未采集人脸
                            faceUnCollect(faceInfoBean);
                        }else{
                            String status=faceInfoBean.getEmployeeFaceVo().getStatus();
                            if ("APPROVING".equals(status)){
                                //审核中
                                faceUnAudit(faceInfoBean);
                            }else if("APPROVED".equals(status)){
                                //审核通过
                                faceAuditPass(faceInfoBean);
                            }else if("FAIL".equals(status)){
                                //未通过
                                faceAuditReject(faceInfoBean);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        loadingDialogFragment.dismissAllowingStateLoss();
                        showToast(e.getMessage());
                    }
                });
        compositeDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops any pending fetch or upload, so their callbacks never fire after this
        // point.
        compositeDisposable.dispose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_collect_face:
            case R.id.tv_collect_face3://采集人脸
                // Without the permission, only the request is sent and this tap ends; detection
                // starts on a later tap once access is granted.
                if (!hasPermission(Manifest.permission.CAMERA)){
                    requestPermission(new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION_REQUEST);
                    return;
                }
                // Every capture targets the same face.jpg in the app's external pictures
                // directory. saveFaceInfo deletes that file once it has read it.
                DetectMatchManager.startDetect(this, new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"face.jpg").getAbsolutePath(), new OnDetectListener() {
                    @Override
                    public void onDetect(String imagePath, String faceFeatureCode) {
                        // The upload shows no loading dialog. A failed upload leaves the current
                        // panel as it was and only shows a toast.
                        Disposable disposable=FaceManager.saveFaceInfo(imagePath,faceFeatureCode).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<RxJavaResult<FaceInfoBean, String>>() {
                                    @Override
                                    public void accept(RxJavaResult<FaceInfoBean, String> result) throws Exception {
                                        if (!result.isSuccess()){
                                            showToast(result.getErrorMsg());
                                            return;
                                        }
                                        // The saved record is marked as under review locally, so
                                        // the under-review panel is shown without fetching again.
                                        faceUnAudit(result.getData());
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable e) throws Exception {
                                        showToast(e.getMessage());
                                    }
                                });
                        compositeDisposable.add(disposable);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.vg_back://返回
                finish();
                break;
        }
    }

    private void showToast(String errorMsg) {
        Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show();
    }

    /**
     * 未采集人脸
     */
    private void faceUnCollect(FaceInfoBean faceInfoBean){
        // All four display methods set the same four views, so a new panel has to be added to each
        // of them.
        vgUnCollect.setVisibility(View.VISIBLE);
        vgUnAudit.setVisibility(View.GONE);
        vgAuditPass.setVisibility(View.GONE);
        vgAuditReject.setVisibility(View.GONE);
    }

    /**
     * 人脸审核中
     */
    private void faceUnAudit(FaceInfoBean faceInfoBean){
        vgUnCollect.setVisibility(View.GONE);
        vgUnAudit.setVisibility(View.VISIBLE);
        vgAuditPass.setVisibility(View.GONE);
        vgAuditReject.setVisibility(View.GONE);
    }

    /**
     * 人脸审核通过
     */
    private void faceAuditPass(FaceInfoBean faceInfoBean){
        vgUnCollect.setVisibility(View.GONE);
        vgUnAudit.setVisibility(View.GONE);
        vgAuditPass.setVisibility(View.VISIBLE);
        vgAuditReject.setVisibility(View.GONE);
    }

    /**
     * 人脸审核未通过
     */
    private void faceAuditReject(FaceInfoBean faceInfoBean){
        vgUnCollect.setVisibility(View.GONE);
        vgUnAudit.setVisibility(View.GONE);
        vgAuditPass.setVisibility(View.GONE);
        vgAuditReject.setVisibility(View.VISIBLE);
    }

    private boolean hasPermission(String permission){
        return ActivityCompat.checkSelfPermission(this,permission)== PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String[] permission,int requestCode){
        ActivityCompat.requestPermissions(this,permission,requestCode);
    }

    /**
     * The request code passed with the camera permission request; it identifies that request in
     * any permission result callback.
     */
    private static final int CAMERA_PERMISSION_REQUEST=1;
}
