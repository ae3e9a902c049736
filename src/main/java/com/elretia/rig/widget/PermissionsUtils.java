/*
 * Checks runtime permissions for a calling activity and, when one is missing, shows an explanation
 * popup, stores a follow-up callback and starts the system permission request. Each isGrant method
 * returns true when nothing needs asking (null activity, an API level without that runtime
 * permission, or already granted) and false once a request is under way or, for some methods, when
 * no callback was given. The type constants double as popup types and as request codes, so a
 * result handler can tell which request came back. Two statics are shared across all calls:
 * sPermissions holds the most recently created popup, and sPermissionRunnable the wrapped callback
 * that runs the caller's action and then dismisses that popup; RequestPermissionDialog reads and
 * clears the latter.
 */
package com.elretia.rig.widget;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.elretia.facedetect.face.utils.PreferenceUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请导航类
 *
 */
public class PermissionsUtils {

    /**
     * Each constant is passed both as the PermissionsPopupWindow or RequestPermissionDialog type
     * and as the requestCode of requestPermissions, so the values must stay distinct.
     */
    public static final int READ_PHONE_STATE = 0x0001;
    public static final int LOCATION = 0x0002;
    public static final int BACKGROUND_LOCATION = 0x0003;
    public static final int RECORD_AUDIO = 0x0004;
    public static final int CAMERA = 0x0005;
    public static final int NOTIFICATIONS = 0x0006;
    public static final int BLUE = 0x0007;

    /**
     * Overwritten by every isGrant method that starts a request, so only the latest caller's
     * action is kept; it runs the action first and reaches sPermissions.dismiss() only if the
     * action returns without throwing.
     */
    public static Runnable sPermissionRunnable;
    /**
     * Assigned on the UI thread when a popup is shown; the wrapped callbacks read it when they
     * run, not when they are created, so they dismiss whichever popup is current at that moment.
     */
    public static PermissionsPopupWindow sPermissions;

    /**
     * 申请设备权限
     */
    public static boolean isGrantPhone(Activity activity, Runnable runnable) {
        // With no activity there is nothing to check against, so the caller is told to go ahead.
        if (activity == null) {
            return true;
        }
        // Below API 23 permissions are granted at install time, so only newer devices reach the
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // runOnUiThread runs the block at once on the UI thread and otherwise posts it, so
                // when called from a background thread the popup can appear after
                // requestPermissions has already been called.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sPermissions = new PermissionsPopupWindow(activity, READ_PHONE_STATE);
                        sPermissions.show();
                    }
                });
                // Stored, not run here; whoever later runs sPermissionRunnable performs the
                // caller's action and then closes the popup.
                sPermissionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runnable.run();
                            sPermissions.dismiss();
                        }catch (Exception e){}
                    }
                };
                // Returns false right after starting the request; the answer arrives
                // asynchronously in the activity's onRequestPermissionsResult with request code
                // READ_PHONE_STATE.
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE);
                return false;
            }
        }
        return true;
    }

    /**
     * 申请定位信息权限
     */
    public static boolean isGrantLocation(Activity activity, Runnable runnable) {
        if (activity == null) {
            return true;
        }
        // Both coarse and fine must be granted for true; if either is missing, both are requested
        // together.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A null callback turns this into a pure check: report false without showing the popup or
        // requesting anything.
        if (runnable == null) {
            return false;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sPermissions = new PermissionsPopupWindow(activity, LOCATION);
                sPermissions.show();
            }
        });
        sPermissionRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                    sPermissions.dismiss();
                }catch (Exception e){

                }
            }
        };
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION);
        return false;
    }

    /**
     * 申请后台定位信息权限
     */
    public static boolean isGrantBackgroundLocation(Activity activity, Runnable runnable) {
        if (activity == null) {
            return true;
        }
        // Collects only the permissions that exist on this API level, so the request array matches
        // the checks below. Example: on API 33 it holds just ACCESS_BACKGROUND_LOCATION; on API 34
        // it also holds FOREGROUND_SERVICE_LOCATION.
        List<String> permissions = new ArrayList<>();
        // Below API 29 nothing needs granting. From API 29 dark is true only when
        // ACCESS_BACKGROUND_LOCATION is granted, and on API 34+ FOREGROUND_SERVICE_LOCATION too.
        boolean dark = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            dark = activity.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissions.add(Manifest.permission.FOREGROUND_SERVICE_LOCATION);
            // The &= keeps dark false if the background permission was already missing, so one
            // missing permission is enough to request the whole list.
            dark &= activity.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        if (!dark) {
            Log.e("PermissionsUtils", " " + PreferenceUtil.getPermissionInfo());
            // The popup is skipped when the stored permission info already contains "BB"; each
            // time it is shown, "B" is passed to setPermissionInfo. The system request below runs
            // in both cases.
            if (!PreferenceUtil.getPermissionInfo().contains("BB")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sPermissions = new PermissionsPopupWindow(activity, BACKGROUND_LOCATION);
                        sPermissions.show();
                    }
                });
                PreferenceUtil.setPermissionInfo("B");
            }
            // Set even when no popup was shown on this call, in which case sPermissions still
            // refers to an earlier popup or is null.
            sPermissionRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                        sPermissions.dismiss();
                    }catch (Exception e){}
                }
            };

            Log.e("PermissionsUtils", "" + new Gson().toJson(permissions.toArray(new String[0])));
            // Both permissions go into one request under the BACKGROUND_LOCATION code.
            activity.requestPermissions(permissions.toArray(new String[0]), BACKGROUND_LOCATION);
            return false;
        }
        return true;
    }

    /**
     * 申请录音权限
     */
    public static boolean isGrantRecord(Activity activity, Runnable runnable) {
        if (activity == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int grantState = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (grantState != PackageManager.PERMISSION_GRANTED) {
                // Same check-only mode as isGrantLocation when no callback is given.
                if (runnable == null) {
                    return false;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sPermissions = new PermissionsPopupWindow(activity, RECORD_AUDIO);
                        sPermissions.show();
                    }
                });
                sPermissionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runnable.run();
                            sPermissions.dismiss();
                        }catch (Exception e){}
                    }
                };
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO);
                return false;
            }
        }
        return true;
    }

    /**
     * 申请拍照权限
     */
    public static boolean isGrantCamera(Activity activity, Runnable runnable) {
        if (activity == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int grantState = activity.checkSelfPermission(Manifest.permission.CAMERA);
            if (grantState != PackageManager.PERMISSION_GRANTED) {
                if (runnable == null) {
                    return false;
                }
                // A "5" in the stored info marks that the camera request below has already been
                // made once; later calls show RequestPermissionDialog, which points to the app's
                // system settings page, instead of asking again, and leave sPermissionRunnable
                // unchanged.
                if (runnable != null && PreferenceUtil.getPermissionInfo().contains("5")) {
                    try {
                        new RequestPermissionDialog(activity, CAMERA).show(CAMERA);
                    } catch (Exception e) {
                    }
                    return false;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sPermissions = new PermissionsPopupWindow(activity, CAMERA);
                        sPermissions.show();
                    }
                });
                sPermissionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runnable.run();
                            sPermissions.dismiss();
                        } catch (Exception e) {
                        }
                    }
                };
                // Recorded before requestPermissions, so the next call takes the settings-dialog
                // branch whatever the user answers.
                PreferenceUtil.setPermissionInfo("5");
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA);
                return false;
            }
        }
        return true;
    }


    /**
     * 申请通知权限
     */
    public static boolean isGrantNotification(Activity activity, Runnable runnable) {
        if (activity == null) {
            return true;
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices return
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sPermissions = new PermissionsPopupWindow(activity, NOTIFICATIONS);
                        sPermissions.show();
                    }
                });
                sPermissionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runnable.run();
                            sPermissions.dismiss();
                        }catch (Exception e){}
                    }
                };
                activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * 申请蓝牙权限
     */
    public static boolean isGrantBlue(Activity activity, Runnable runnable) {
        if (activity == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Either Bluetooth permission missing triggers a request for both; below API 31
            // neither is a runtime permission and the method returns true.
            if(activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED ||
            activity.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sPermissions = new PermissionsPopupWindow(activity, BLUE);
                        sPermissions.show();
                    }
                });
                sPermissionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runnable.run();
                            sPermissions.dismiss();
                        }catch (Exception e){}
                    }
                };
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
                activity.requestPermissions(permissions.toArray(new String[0]), BLUE);
                return false;
            }
        }
        return true;
    }
}
