/*
 * Saves and loads the CameraParameter as a JSON string under a single key in private shared
 * preferences, with default settings as the fallback.
 */
package siren.ocean.recognize.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import siren.ocean.recognize.entity.CameraParameter;

/**
 * 相机参数的保存与读取
 */
public class PreferencesUtility {
    private static final String NAME = "recognize_preference";
    private static final String KEY_CAMERA_PARAMETER = "camera_parameter";

    public static CameraParameter getCameraParameter(Context context) {
        String json = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY_CAMERA_PARAMETER, null);
        CameraParameter parameter = json == null ? null : JSON.parseObject(json, CameraParameter.class);
        // Returns a fresh default object when nothing is stored or parsing gives null, so callers
        // never receive null.
        return parameter == null ? new CameraParameter() : parameter;
    }

    public static void setCameraParameter(CameraParameter parameter, Context context) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_CAMERA_PARAMETER, JSON.toJSONString(parameter)).apply();
    }
}
