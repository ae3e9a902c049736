/*
 * Handles installation when this app lacks permission to install packages. It asks the user to
 * open the settings screen that grants the permission. When that screen returns OK, the file named
 * by the path extra is handed back to AppVersionUtil.install. Any other result shows a toast and
 * finishes.
 */
package com.elretia.rig.module.appinfo;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.elretia.rig.base.BaseActivity;

import java.io.File;

public class AppInstallActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult to recognise the return from the settings screen.
     */
    private static int UNKNOWN_CODE = 2018;
    public static final String KEY_FILE_ABSOLUTE_PATH = "fileAbsolutePath";

    private File appFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fileAbsolutePath = getIntent().getStringExtra(KEY_FILE_ABSOLUTE_PATH);
        appFile = new File(fileAbsolutePath);
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("安装应用需要打开未知来源权限，请去设置中开启权限")
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    // Launched from startInstallO, which runs only on API 26 and later, where this
                    // settings action exists.
                    @TargetApi(Build.VERSION_CODES.O)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        startActivityForResult(intent, UNKNOWN_CODE);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == UNKNOWN_CODE) {
            // install checks the permission again and, if it is still missing, starts another
            // instance of this activity.
            AppVersionUtil.install(this, appFile);
        } else {
            Toast.makeText(this, "未授予权限，无法安装更新", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
