/*
 * Personal centre screen that shows the face review status as a text label and opens
 * FaceInfoActivity when the face row is tapped. The label is loaded in onStart, so it refreshes
 * whenever the user returns from FaceInfoActivity. The cached face info is tried first, and the
 * network is used only when the cache read fails. Subscriptions are kept in a CompositeDisposable
 * that is disposed in onDestroy.
 */
package com.elretia.rig.module.personinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.bean.FaceInfoBean;
import com.elretia.rig.bean.RxJavaResult;
import com.elretia.rig.bean.network.PersonInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 个人中心
 */
public class InputPersonInfoActivity extends BaseActivity {
    private CompositeDisposable compositeDisposable;
    private TextView tvFaceAuditStatus;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_person_info);
        compositeDisposable=new CompositeDisposable();
        findViewById(R.id.vg_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.vg_face_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(InputPersonInfoActivity.this,FaceInfoActivity.class);
                startActivity(intent);
            }
        });
        tvFaceAuditStatus=findViewById(R.id.tv_face_audit_status);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A failed cache read also clears the stored face record before the network fetch runs.
        // Both steps run on the io scheduler, and the result is delivered on the main thread.
        Disposable disposable= FaceManager.getCacheFaceInfo().flatMap(new Function<RxJavaResult<FaceInfoBean, String>, ObservableSource<RxJavaResult<FaceInfoBean, String>>>() {
            @Override
            public ObservableSource<RxJavaResult<FaceInfoBean, String>> apply(RxJavaResult<FaceInfoBean, String> result) throws Exception {
                if (result.isSuccess()){
                    return Observable.just(result);
                }else{
                    return FaceManager.getNetworkFaceInfo();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RxJavaResult<FaceInfoBean, String>>() {
                    @Override
                    public void accept(RxJavaResult<FaceInfoBean, String> result) throws Exception {
                        // A failed result changes nothing and shows nothing, so the label keeps
                        // its previous state.
                        if(!result.isSuccess()){
                            return;
                        }
                        tvFaceAuditStatus.setVisibility(View.VISIBLE);
                        PersonInfo.EmployeeFaceVo employeeFaceVo= result.getData().getEmployeeFaceVo();
                        // A missing face record gets the same label that getFaceStatus gives for
                        // TO_UPLOAD.
                        if (employeeFaceVo==null){
                            tvFaceAuditStatus.setText("未上传");
                        }else{
                            tvFaceAuditStatus.setText(getFaceStatus(employeeFaceVo.getStatus()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Toast.makeText(InputPersonInfoActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                });
        // Every onStart adds another disposable. They are all released only in onDestroy, and one
        // from an earlier start can still deliver after a later start.
        compositeDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
    }

    /**
     * 人脸信息资料状态
     * @param faceStatus TO_UPLOAD-待上传  APPROVING-待审核  APPROVED-审核通过 FAIL-驳回
     */
    private String getFaceStatus(String faceStatus){
        // Any value other than the three matched here, including null or an unknown status, falls
        // through to the rejected label. For example, both FAIL and an empty string return it.
        if ("TO_UPLOAD".equals(faceStatus)){
            return "未上传";
        }else if("APPROVING".equals(faceStatus)){
            return "审核中";
        }else if("APPROVED".equals(faceStatus)){
            return "审核通过";
        }else{
            return "驳回";
        }
    }
}
