/*
 * Launches DetectMatchFaceActivity in one of two modes: detection, with Page_Type 1, or
 * comparison, with Page_Type 2. Each public entry point may first show a loading dialog and wait
 * five seconds, then calls a private launcher. The launcher writes the input string and the
 * callback into static fields, which the activity reads. Intent extras are not used for these
 * values. Because this state is static and shared, a later call overwrites the values set by an
 * earlier one.
 */
package siren.ocean.recognize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.elretia.facedetect.seeta.silentliving.OnCompareListener;
import com.elretia.facedetect.seeta.silentliving.OnDetectListener;

import siren.ocean.recognize.activity.DetectMatchFaceActivity;
import siren.ocean.recognize.util.LoadingHelper;

public class DetectMatchManager {


    public static float sSimilarityNum = 0.6f;
    /**
     * When true, the next start call waits five seconds before launching. Each start call resets
     * it to false, so only one call waits.
     */
    public static boolean needLoading;
    /**
     * Not a constant: holds the save path for detection, or the base64 image string for
     * comparison.
     */
    public static String KEY_INPUTPATH = "";
    public static final String KEY_SCORE = "KEY_SCORE";
    public static final String KEY_INPUTBASE64FEAT = "KEY_INPUTBASE64FEAT";
    /**
     * Callbacks are passed to the activity through these static fields, not through the Intent.
     */
    public static OnDetectListener onDetectListener;
    public static OnCompareListener onCompareListener;

    public static int checkTime;


    public static void startDetect(final Activity activity, final String savePath, final OnDetectListener onDetectListener) {
        if (needLoading) {
            // Any exception from showing the dialog is swallowed, so the delayed launch is still
            // scheduled.
            try {
                LoadingHelper.getInstance().show(activity, 0, 0L);
            } catch (Exception e) {

            }
            // A no-argument Handler posts to the calling thread's Looper, so this must run on a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingHelper.getInstance().close();
                    detect(activity, savePath, onDetectListener);
                }
            }, 5 * 1000);
        } else {
            detect(activity, savePath, onDetectListener);
        }

        // Runs right after scheduling, not after the delay, so a second call within those five
        // seconds launches immediately.
        needLoading = false;
    }


    public static void startFaceCompare(final Context context, final String base64ImgStr, final float score, final String faceFeatureCode, final OnCompareListener onCompareListener) {

        if (needLoading) {
            try {
                Toast.makeText(context, "初始化中，请稍后~", Toast.LENGTH_LONG).show();
                // The cast fails for a non-Activity context. That exception is caught, so the
                // toast still shows and the delayed compare still runs.
                LoadingHelper.getInstance().show((Activity) context, 0, 0L);
            } catch (Exception e) {

            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingHelper.getInstance().close();
                    compare(context, base64ImgStr, score, faceFeatureCode, onCompareListener);
                }
            }, 5 * 1000);
        } else {
            compare(context, base64ImgStr, score, faceFeatureCode, onCompareListener);
        }

        needLoading = false;
    }


    private static void detect(Activity activity, String savePath, OnDetectListener onDetectListener) {
        Intent intent = new Intent(activity, DetectMatchFaceActivity.class);
        DetectMatchManager.KEY_INPUTPATH = savePath;
        intent.putExtra("Page_Type", 1);
        DetectMatchManager.onDetectListener = onDetectListener;
        activity.startActivity(intent);
    }

    private static void compare(Context context, String savePath, float score, String faceFeatureCode, OnCompareListener onCompareListener) {
        Log.e("DetectMatchManager", String.valueOf(score));
        Intent intent = new Intent(context, DetectMatchFaceActivity.class);
        DetectMatchManager.KEY_INPUTPATH = savePath;
        // The score and the feature code go through extras, unlike the image string.
        intent.putExtra(KEY_SCORE, score);
        intent.putExtra(KEY_INPUTBASE64FEAT, faceFeatureCode);
        intent.putExtra("Page_Type", 2);
        // This flag lets startActivity work when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DetectMatchManager.onCompareListener = onCompareListener;
        context.startActivity(intent);
    }


}
