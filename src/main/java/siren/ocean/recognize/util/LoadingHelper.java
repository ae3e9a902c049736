/*
 * Keeps one loading dialog on screen, shown after a delay and removed on request, with every step
 * posted to one Handler. show cancels pending posts through close, which queues dismissal of the
 * current dialog, then posts creation of a new one. The dismiss listener set in createDialog
 * clears pending posts and the stored dialog when the user cancels. The Handler is created by the
 * first getInstance call and binds to that thread's Looper, so that thread runs each posted step.
 */
package siren.ocean.recognize.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

public class LoadingHelper {
    /**
     * Shared by every post; null until getInstance runs.
     */
    private static Handler mHandler = null;
    private NewLoadingDialog mLoadingDialog;
    private static class LoadDialogHolder {
        static LoadingHelper instance = new LoadingHelper();
    }
    public static LoadingHelper getInstance() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return LoadDialogHolder.instance;
    }
    public void show(final Activity activity,  final int type, long delay) {
        // A dialog that exists but is not showing makes this call do nothing.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            return;
        }
        // Cancels any delayed show still pending and queues dismissal of the current dialog; that
        // zero-delay post runs before the new delayed one below.
        close();
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        createDialog( activity, type);
                        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                            mLoadingDialog.show();
                            // A dialog that failed to show is forgotten, so the next show() tries again.
                            if (!mLoadingDialog.isShowing()) {
                                mLoadingDialog = null;
                            }
                        }
                    }catch (Exception exception) {
                        Log.e("load_helper", exception.toString());
                    }
                }
            }, delay);
        }
    }
    public void close() {
        if (mHandler != null) {
            // Drops every pending post on this Handler, including a show still waiting out its
            // delay.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.removeCallbacks(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            // Its dismiss listener would run later and cancel or close the next dialog.
                            mLoadingDialog.setOnDismissListener(null);
                            mLoadingDialog.dismiss();
                            mLoadingDialog = null;
                        }
                    } catch (Exception exception) {
                    }
                }
            });
        }
    }
    private  void createDialog( Activity activity,  int type) {
        mLoadingDialog = new NewLoadingDialog(activity, type);
        mLoadingDialog.setCancelable(true);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mHandler != null) {
                    // A dismissal, including the user cancelling with the back key, also cancels
                    // any show or close still queued.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.removeCallbacks(null);
                }
                try {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                // Clearing the field lets the next show create a fresh dialog.
                mLoadingDialog = null;
            }
        });
    }
}
