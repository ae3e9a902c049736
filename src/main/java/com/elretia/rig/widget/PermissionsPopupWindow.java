/*
 * Shows a full-width, title-less dialog pinned to the top of the screen that explains why a
 * runtime permission is about to be requested, with title and body text picked from the type code
 * passed in. The type values are the constants from PermissionsUtils, which creates and shows this
 * dialog just before it calls requestPermissions. Showing and dismissing also call
 * CommonUtil.setBackgroundAlphaAnimation on the host activity, with true and false respectively.
 */
package com.elretia.rig.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elretia.commonlib.CommonUtil;
import com.elretia.rig.R;

import siren.ocean.recognize.util.NewLoadingDialog;

/**
 * 权限申请警告框
 *
 */
public class PermissionsPopupWindow extends Dialog {

    /**
     * Host activity, used to style the background view and for the background-alpha calls in show
     * and dismiss.
     */
    private Activity mActivity;
    /**
     * One of the PermissionsUtils type constants; it selects the text set in onCreate.
     */
    private int mType;

    public PermissionsPopupWindow(Activity activity, int type) {
        super(activity);
        mActivity = activity;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permissions_popupwindow_layout);

        // 设置透明背景
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        Window window = getWindow();
        // Read-modify-write of the window attributes: stretch to the screen width, then apply them
        // together with top gravity.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.TOP);
        window.setAttributes(params);
        params.windowAnimations = R.style.dialog_bottom_top;

        View bg = findViewById(R.id.bg);
        TextView title = findViewById(R.id.title);
        TextView info = findViewById(R.id.info);
        NewLoadingDialog.setGradientBackground(bg, mActivity, 7.0F, "#FFFFFF");
        // A type matching none of these branches keeps whatever title and info text the layout
        // itself defines.
        if (mType == PermissionsUtils.READ_PHONE_STATE) {
            title.setText("申请设备信息权限");
            info.setText("为提供稳定的服务，易作业需要申请电话信息权限");
        } else if (mType == PermissionsUtils.LOCATION) {
            title.setText("申请地位权限");
            info.setText("易作业为内部工作软件，工作过程中需要全程记录位置信息，易作业需要地位权限");
        } else if (mType == PermissionsUtils.BACKGROUND_LOCATION) {
            title.setText("申请后台定位权限");
            info.setText("为保证工程过程中，记录稳定、连续的位置信息，易作业需要申后台定位权限");
        } else if (mType == PermissionsUtils.RECORD_AUDIO) {
            title.setText("申请麦克风权限");
            info.setText("工作过程中需要全程录音，易作业需要申请麦克风权限");
        } else if (mType == PermissionsUtils.CAMERA) {
            title.setText("申请相机权限");
            info.setText("工作过程中需要人脸身份验证和拍照取证，易作业需要申请相机权限");
        } else if (mType == PermissionsUtils.NOTIFICATIONS) {
            title.setText("申请通知权限");
            info.setText("为提供稳定的消息通知服务，易作业需要申请通知权限");
        } else if (mType == PermissionsUtils.BLUE) {
            title.setText("申请蓝牙权限");
            info.setText("为提供蓝牙打印服务，易作业需要申请蓝牙权限");
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(); dismiss makes the matching call with false after
        // super.dismiss().
        CommonUtil.setBackgroundAlphaAnimation(mActivity, true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        CommonUtil.setBackgroundAlphaAnimation(mActivity, false);
    }
}
