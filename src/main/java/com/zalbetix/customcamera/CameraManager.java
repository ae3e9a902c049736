/*
 * Launches the camera activity in a new task from the application context. It passes the picture
 * list as a JSON string, plus a maximum count and a mode flag, as intent extras. The caller's
 * callback is kept in a static field that outlives the call. Any exception while launching is sent
 * to that callback's error method.
 */
package com.zalbetix.customcamera;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.zalbetix.customcamera.activity.CameraActivity;

import java.util.ArrayList;
import java.util.List;

public class CameraManager {
    /**
     * Holds only the latest callback; each openCamera call replaces it.
     */
    public static CameraCallback sCameraCallback = null;

    public static void openCamera(Context context, int maxNum, int changeRealTime, List<String> picList, CameraCallback cameraCallback) {
        try {
            Context appContext = context.getApplicationContext();
            sCameraCallback = cameraCallback;
            // A null list becomes empty, so Gson writes "[]" rather than "null".
            if (picList == null) {
                picList = new ArrayList<>();
            }

            Intent intent = new Intent(appContext, CameraActivity.class);
            intent.putExtra("pic_s", new Gson().toJson(picList));
            intent.putExtra("max_num", maxNum);
            intent.putExtra("change_real_time", changeRealTime);
            // This flag is needed because an application context, not an activity, starts the
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (Exception e) {
            if (sCameraCallback != null) {
                sCameraCallback.error(e);
            }
        }

    }

    public interface CameraCallback {
        void callback(List<String> pics, int type);

        void error(Exception e);
    }
}
