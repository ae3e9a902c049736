package cn.com.britevel.commonlib;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 带运行时权限申请的基础 Activity：缺少的权限一并申请，结果交给 onPermissionResult
 */
public class BasePermissionActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 0x31;

    /**
     * 都已授权时返回 true；否则申请缺少的权限并返回 false
     */
    protected boolean requestPermissionsIfNeeded(String... permissions) {
        java.util.List<String> missing = new java.util.ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    protected void onPermissionResult(boolean allGranted) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        boolean allGranted = true;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        onPermissionResult(allGranted);
    }
}
