/*
 * A non-cancelable dialog, four fifths of the screen wide, that tells the user to grant a
 * permission in system settings. OK opens this app's details page in Settings for a result with
 * request code CODE; Cancel closes the dialog and, for phone-state and notification types only,
 * runs and clears PermissionsUtils.sPermissionRunnable. Callers use show(int) so the message
 * matches the permission type.
 */
package com.elretia.rig.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elretia.rig.R;

/**
 * 权限申请警告框
 *
 */
public class RequestPermissionDialog extends Dialog {

    /**
     * Request code for the Settings activity; the host activity's onActivityResult sees this value
     * when the user comes back.
     */
    public static final int CODE = 11000;
    private Activity mActivity;
    private TextView mCancel;
    private TextView mOk;
    private TextView mInfo;
    /**
     * Type constant from PermissionsUtils; the constructor always overwrites the default of 1.
     */
    private int mType = 1;

    public RequestPermissionDialog(Activity activity, int type) {
        super(activity);
        mActivity = activity;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.request_permission_dialog_layout);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Example: a 1080-pixel-wide display gives 1080 * 4 / 5 = 864 pixels; multiplying before
        // dividing avoids losing precision to integer division.
        params.width = display.getWidth() * 4 / 5;
        getWindow().setAttributes(params);

        mCancel = findViewById(R.id.cancel);
        mOk = findViewById(R.id.ok);
        mInfo = findViewById(R.id.info);

        // Back key and outside taps are both disabled, so the dialog closes only through one of
        // its two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);


        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Clearing after the run makes the shared callback fire at most once from here;
                // for other types it is left in place.
                if ((mType == PermissionsUtils.READ_PHONE_STATE || mType == PermissionsUtils.NOTIFICATIONS) && PermissionsUtils.sPermissionRunnable != null) {
                    PermissionsUtils.sPermissionRunnable.run();
                    PermissionsUtils.sPermissionRunnable = null;
                }
            }
        });


        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                        intent.setData(uri);
                        // Any exception from launching Settings is swallowed and the dialog is
                        // still dismissed.
                        mActivity.startActivityForResult(intent, CODE);
                    } catch (Exception e) {
                    }
                    dismiss();
                }

            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    public void show(int type) {
        // show() must come first: the first show triggers onCreate, which binds mInfo, so setting
        // the text before it would hit a null view.
        show();
        // The phone-state message is the default and is kept when type matches no branch.
        String info = "为提供稳定的服务，易作业需要申请电话信息权限。去”设置>应用>易作业>权限“设置一下吧。";
        if (type == PermissionsUtils.READ_PHONE_STATE) {
            info = "为提供稳定的服务，易作业需要申请电话信息权限。去”设置>应用>易作业>权限“设置一下吧。";
        } else if (type == PermissionsUtils.LOCATION) {
            info = "为提供稳定的服务，易作业需要申请定位权限。去”设置>应用>易作业>权限“设置一下吧。";
        } else if (type == PermissionsUtils.BACKGROUND_LOCATION) {
            info = "为提供稳定的服务，易作业需要申请后台定位权限。去”设置>应用>易作业>权限>位置信息权限“，选择始终允许。";
        } else if (type == PermissionsUtils.RECORD_AUDIO) {
            info = "为提供稳定的服务，易作业需要申请录音权限。去”设置>应用>易作业>权限“设置一下吧。";
        } else if (type == PermissionsUtils.CAMERA) {
            info = "为提供稳定的服务，易作业需要申请相机权限。去”设置>应用>易作业>权限“设置一下吧。";
        } else if (type == PermissionsUtils.NOTIFICATIONS) {
            info = "为提供稳定的服务，易作业需要申请通知权限。去”设置>应用>易作业>权限“设置一下吧。";
        } else if (type == PermissionsUtils.BLUE) {
            info = "为提供稳定的服务，易作业需要申请蓝牙权限。去”设置>应用>易作业>权限“设置一下吧。";
        }
        mInfo.setText(info);
    }

}
