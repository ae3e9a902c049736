/*
 * Settings screen that sends taps on its rows to other screens and runs the logout flow. onClick
 * does one of four things: it finishes the screen, starts the about screen, starts the
 * notification settings screen once the notification permission check allows it, or shows the
 * logout confirmation dialog under the tag "LoginOutDialogFragment". Confirming in that dialog
 * reaches loginOut through MyLoginOutConfirmListener. loginOut shows a loading dialog, calls
 * LoginManager, and on success restarts the app at the login screen in a fresh task.
 * onRestoreInstanceState uses the same tag to find a re-created dialog and attach a new listener
 * to it.
 */
package com.elretia.rig.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elretia.commonlib.Listener;
import com.elretia.commonlib.widget.LoadingDialogFragment;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.module.appinfo.AppInfoActivity;
import com.elretia.rig.module.login.LoginActivity;
import com.elretia.rig.module.login.LoginManager;
import com.elretia.rig.module.msglist.MsgNotifySettingActivity;
import com.elretia.rig.widget.LoginOutDialogFragment;
import com.elretia.rig.widget.PermissionsUtils;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        initView();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after the fragment manager has re-created fragments, so a confirmation dialog
        // that was showing before recreation can be found by the tag used in onClick. A new
        // listener is attached so that its buttons reach this activity instance.
        super.onRestoreInstanceState(savedInstanceState);

        // 恢复Fragment的回调
        LoginOutDialogFragment loginOutDialogFragment = (LoginOutDialogFragment) getSupportFragmentManager().findFragmentByTag("LoginOutDialogFragment");
        if (loginOutDialogFragment != null)
            loginOutDialogFragment.setListener(new MyLoginOutConfirmListener());
    }

    /**
     * Every view here shares this activity as its single click handler, and onClick dispatches by
     * view id; both back views only finish the screen.
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.vg_about_us).setOnClickListener(this);
        findViewById(R.id.vg_msg_notify_setting).setOnClickListener(this);
        findViewById(R.id.vg_login_out).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.iv_back || id == R.id.tv_back) {
            finish();
        } else if (id == R.id.vg_about_us) {
            Intent intent = new Intent(this, AppInfoActivity.class);
            startActivity(intent);
        } else if (id == R.id.vg_msg_notify_setting) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SettingActivity.this, MsgNotifySettingActivity.class);
                    startActivity(intent);
                }
            };

            // Navigation is wrapped in a runnable so it can be handed to the permission check.
            // When the check returns true, the runnable runs at once here; when it returns false,
            // it is not run here.
            if (PermissionsUtils.isGrantNotification(this, runnable))
                runnable.run();
        } else if (id == R.id.vg_login_out) {
            LoginOutDialogFragment loginOutDialogFragment = LoginOutDialogFragment.getInstance();
            loginOutDialogFragment.setListener(new MyLoginOutConfirmListener());
            // The tag must match the one looked up in onRestoreInstanceState, or a restored dialog
            // is left without a listener.
            loginOutDialogFragment.show(getSupportFragmentManager(), "LoginOutDialogFragment");
        }
    }

    /**
     * Called only from the confirmation listener, after the confirmation dialog is dismissed. The
     * loading dialog stays up until LoginManager reports success or failure, and it is dismissed
     * in both branches.
     */
    private void loginOut() {
        // 注销登录

        LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.getInstance();

        loadingDialogFragment.show(getSupportFragmentManager(), "LoadingDialogFragment");

        LoginManager.getInstance().logout(new Listener<String, String>() {
            @Override
            public void onSuccess(String s) {
                loadingDialogFragment.dismiss();

                Intent intent = new Intent(getApplication(), LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity of the current task,
                // including this one, so Back from the login screen cannot return to settings.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onFail(String s) {
                loadingDialogFragment.dismiss();

                // On failure the user stays on this screen and sees the message that LoginManager
                // passed back.
                Toast.makeText(SettingActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This looks up the same tag that loginOut uses, so a call made while a loading dialog is
     * already attached does not stack a second one.
     */
    private void showLoadingDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) fragmentManager.findFragmentByTag("LoadingDialogFragment");
        if (loadingDialogFragment == null) {
            loadingDialogFragment = LoadingDialogFragment.getInstance();
            loadingDialogFragment.show(getSupportFragmentManager(), "LoadingDialogFragment");
        }
    }

    /**
     * Dismisses the dialog only if one with that tag is attached; otherwise it does nothing.
     */
    private void hideLoadingDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) fragmentManager.findFragmentByTag("LoadingDialogFragment");
        if (loadingDialogFragment != null)
            loadingDialogFragment.dismiss();
    }

    // 注销确认回调类
    private class MyLoginOutConfirmListener implements LoginOutDialogFragment.LoginOutConfirmListener {
        @Override
        public void onConfirm(LoginOutDialogFragment loginOutDialogFragment, View v) {
            // 在注销确认对话框中点击了确认按钮，关闭对话框并注销
            loginOutDialogFragment.dismiss();

            // The confirmation dialog is dismissed before loginOut shows the loading dialog, so
            // only one dialog is on screen during logout.
            loginOut();
        }

        @Override
        public void onCancel(LoginOutDialogFragment loginOutDialogFragment, View v) {
            // 在注销确认对话框中点击了取消按钮，关闭对话框
            loginOutDialogFragment.dismiss();
        }
    }
}
