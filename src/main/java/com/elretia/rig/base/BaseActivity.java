/*
 * Base for activities that gather runtime permissions at start and then hand control to a subclass
 * hook. A subclass calls checkPermission, which builds a version-dependent list, asks only for
 * permissions not yet granted, and calls onPermissionReady at once when nothing is missing.
 * onRequestPermissionsResult re-asks for some refusals and otherwise calls onPermissionReady. For
 * each result it also runs the one-shot callback in PermissionsUtils.sPermissionRunnable or shows
 * a RequestPermissionDialog with a numeric type. That callback is static and shared by every
 * activity, and destroying any BaseActivity clears it.
 */
package com.elretia.rig.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.elretia.rig.widget.PermissionsUtils;
import com.elretia.rig.widget.RequestPermissionDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created in onCreate, so it is null before then and is bound to the looper of the thread
     * onCreate runs on; onDestroy drops everything still queued on it.
     */
    protected Handler mHandler;
    /**
     * Every request this class makes, first or repeated, uses this code, so all rounds come back
     * through the same branch of onRequestPermissionsResult.
     */
    protected int PERMISSION_REQUEST_CODE = 0x21;

    /**
     * Created on first need with the type of that first call and then reused; later calls pass
     * their own type to show.
     */
    RequestPermissionDialog mRequestPermissionDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    /**
     * Android 11外部文件权限处理
     */
    protected void checkFilePermissions() {
        // The all-files access setting exists only from Android 11 (R); on older versions only the
        // storage permissions listed in checkPermission are involved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The dialog cannot be cancelled and has only one button, so the user's only way out
            // is the system settings page for this package.
            if (!Environment.isExternalStorageManager()) {
                //  如果没有权限
                //去跳转权限开启界面
                new AlertDialog.Builder(this).setCancelable(false)
                        .setTitle("文件管理权限申请")
                        .setMessage("为了确保应用功能的正常运行，易作业需要申请外部文件管理权限，请同意~")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //  跳转到设置界面
                                Intent intent =
                                        new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).
                                                setData(
                                                        Uri.parse(
                                                                "package:" + getPackageName()
                                                        )
                                                );
                                // Started with request code 0, which a subclass can look for in
                                // onActivityResult when the user comes back from settings.
                                startActivityForResult(intent, 0);
                            }
                        }).show();
            }
        }
    }

    /**
     * The entry point that subclasses call. It ends either in a system permission request or, when
     * every listed permission except foreground-service location is already granted, in a direct,
     * synchronous onPermissionReady call.
     */
    protected void checkPermission() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        permissionList.add(Manifest.permission.CAMERA);
        // On Android 10 background location is added only while neither coarse nor fine location
        // is granted, so it is asked for together with them; from Android 11 it is added only once
        // both are already granted.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        }
        // FOREGROUND_SERVICE_LOCATION is added to the list here but is filtered out of the request
        // below, so this method never puts it in front of the system dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //前台服务定位权限检测
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.FOREGROUND_SERVICE_LOCATION);
            }
        }
        // Below Android 13 (TIRAMISU) storage access uses the legacy read/write pair; from 13 the
        // three media-type permissions take its place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            //android 13版本
            permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
            permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
        }
        List<String> requestPermissions = new ArrayList<>();
        for (String aPermissionList : permissionList) {
            // Only permissions not yet granted go into the request, so on each new call only what
            // is still missing is asked for.
            if (ActivityCompat.checkSelfPermission(this, aPermissionList) != PackageManager.PERMISSION_GRANTED) {
                if (!Manifest.permission.FOREGROUND_SERVICE_LOCATION.equals(aPermissionList)) { //前台服务权限手动单独检测
                    requestPermissions.add(aPermissionList);
                }
            }
        }
        // Example: if only CAMERA and RECORD_AUDIO are missing, just those two are requested and
        // onPermissionReady waits for the result; with nothing missing it runs before this method
        // returns.
        if (requestPermissions.size() > 0) {
            requestPermissions(requestPermissions);
        } else {
            onPermissionReady();
        }
    }

    private void requestPermissions(List<String> permissionList) {
        // Always uses PERMISSION_REQUEST_CODE, so the re-requests made from the result handler are
        // handled the same way as the first request.
        ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), PERMISSION_REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denials are re-requested while the system can still ask, until only background location,
        // audio and foreground-service location remain denied. Those three, and denials the system
        // no longer asks about, never block onPermissionReady. An interrupted
        // request delivers empty arrays, which leads straight to onPermissionReady.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            List<String> requestPermissions = new ArrayList<>();
            // permissions and grantResults are parallel arrays, so index i pairs a permission name
            // with its result.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION) &&
                            !permissions[i].equals(Manifest.permission.RECORD_AUDIO) && !permissions[i].equals(Manifest.permission.FOREGROUND_SERVICE_LOCATION)
                            && shouldShowRequestPermissionRationale(permissions[i])) {
                        requestPermissions.add(permissions[i]);
                    }
                }
            }
            // Example: CAMERA denied with the rationale flag true and ACCESS_BACKGROUND_LOCATION
            // denied gives a list holding only CAMERA, which is requested again; the next result
            // starts this same check over with that single entry.
            if (requestPermissions.size() > 0) {
                requestPermissions(requestPermissions);
            } else {
                onPermissionReady();
            }
        }
        // This second pass runs for every permission result whatever its request code, and it runs
        // after the re-request or onPermissionReady above. Any exception in it is swallowed, and
        // the cleanup of PermissionsUtils.sPermissions at the end is then skipped.
        try{
            for(int i = 0 ; i < permissions.length ; i++){
                String permission = permissions[i];
                int grantResult = grantResults[i];
                // The storage permission watched here follows the one checkPermission requests on
                // each version: READ_EXTERNAL_STORAGE, or READ_MEDIA_IMAGES from Android 13.
                String sdCardPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    sdCardPermission =  Manifest.permission.READ_MEDIA_IMAGES;
                }
                if(permission.equals(sdCardPermission)){
                    // Comparing with 0 is the same test as PERMISSION_GRANTED, whose value is 0.
                    // The callback runs once and is then cleared, so later grants in the same pass
                    // find it null unless something stores it again.
                    if(grantResult == 0){
                        runPermissionRunnable();
                    }else{
                        // A denied storage permission shows dialog type 1 only when the rationale
                        // flag is false, as after a "don't ask again" denial; a plain denial shows
                        // nothing here.
                        boolean showRationale = shouldShowRequestPermissionRationale(sdCardPermission);
                        if(!showRationale){
                            showRequestPermissionDialog(1);
                        }
                    }
                }else if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    if(grantResult == 0){
                        runPermissionRunnable();
                    }else{
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if(!showRationale){
                            showRequestPermissionDialog(1);
                        }
                    }
                }else if(permission.equals(Manifest.permission.READ_PHONE_STATE)){
                    if(grantResult == 0){
                        runPermissionRunnable();
                    }else{
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                        // A denied phone-state permission whose rationale flag is still true runs
                        // the stored callback as if it were granted; only a permanent denial shows
                        // dialog type 1.
                        if(showRationale){
                            runPermissionRunnable();
                        }else{
                            showRequestPermissionDialog(1);
                        }
                    }
                }else if(permission.equals(Manifest.permission.POST_NOTIFICATIONS)){ //通知权限
                    if(grantResult == 0){
                        runPermissionRunnable();
                    }else{
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                        if(showRationale){
                            runPermissionRunnable();
                        }else{
                            showRequestPermissionDialog(6);
                        }
                    }
                }else if(permission.equals(Manifest.permission.RECORD_AUDIO)){ //录音权限
                    if(grantResult == 0){
                        runPermissionRunnable();
                    }else{
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                        // Both outcomes of the rationale check show dialog type 4, so any audio
                        // denial shows it; the same holds for camera (5), Bluetooth scan (7) and
                        // coarse location (2).
                        if(showRationale){
                            showRequestPermissionDialog(4);
                        }else{
                            showRequestPermissionDialog(4);
                        }
                    }
                }else if(permission.equals(Manifest.permission.CAMERA)){ //相机权限
                    if(grantResult == 0){
                        runPermissionRunnable();
                    }else{
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                        if(showRationale){
                            showRequestPermissionDialog(5);
                        }else{
                            showRequestPermissionDialog(5);
                        }
                    }
                }else if(permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)){
                    if(grantResult == 0){
                        runPermissionRunnable();
                    }else{
                        // A background-location denial only queries the rationale flag and drops
                        // the answer, so neither a dialog nor the callback follows.
                        shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }
                }else if(permission.equals(Manifest.permission.BLUETOOTH_SCAN)){
                    if(grantResult == PackageManager.PERMISSION_GRANTED){
                        runPermissionRunnable();
                    }else{
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN);
                        if(showRationale){
                            showRequestPermissionDialog(7);
                        }else{
                            showRequestPermissionDialog(7);
                        }
                    }
                }else if(permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
                    if(grantResult == PackageManager.PERMISSION_GRANTED){
                        runPermissionRunnable();
                    }else{
                        boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);
                        if(showRationale){
                            showRequestPermissionDialog(2);
                        }else{
                            showRequestPermissionDialog(2);
                        }
                    }
                }
            }
            // After the loop, any object held in PermissionsUtils.sPermissions is dismissed and
            // its static reference cleared, so this happens whenever a permission result arrives.
            if(PermissionsUtils.sPermissions != null){
                PermissionsUtils.sPermissions.dismiss();
                PermissionsUtils.sPermissions = null;
            }
        }catch (Exception e){

        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is static, so destroying any BaseActivity drops a callback that another
        // activity may have stored.
        PermissionsUtils.sPermissionRunnable = null;
        if(mHandler != null){
            mHandler.removeCallbacks(null);
            // A null token removes every pending callback and message posted to this handler, so
            // none of them run after the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * 在配置权限后，执行权限获取后的操作
     */
    protected void runPermissionRunnable(){
        // One-shot: the callback is cleared right after it runs, so a second call does nothing
        // until a new one is stored. If run() throws, the reference is not cleared.
        if(PermissionsUtils.sPermissionRunnable != null){
            PermissionsUtils.sPermissionRunnable.run();
            PermissionsUtils.sPermissionRunnable = null;
        }
    }

    /**
     * 展示权限失败后的处置用户界面
     * @param type
     */
    protected void showRequestPermissionDialog(int type){
        try {
            // Any failure while building or showing the dialog is swallowed.
            if(mRequestPermissionDialog == null){
                mRequestPermissionDialog = new RequestPermissionDialog(this, type);
            }
            // A call made while the dialog reports isShowing() is ignored, so when several denials
            // arrive in one result pass, only the first one that reaches a dialog shows its type.
            if(!mRequestPermissionDialog.isShowing()){
                mRequestPermissionDialog.show(type);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 各个Activity启动后的权限校验后执行操作方法
     */
    protected void onPermissionReady() {

    }

}
