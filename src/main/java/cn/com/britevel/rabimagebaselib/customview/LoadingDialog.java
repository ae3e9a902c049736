/*
 * Shows one ProgressDialog at a time through a shared instance. Each showDialog call dismisses any
 * dialog still held before building a new one. dismiss clears the reference, so the next call
 * starts fresh.
 */
package cn.com.britevel.rabimagebaselib.customview;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框
 */


public class LoadingDialog {

    private static LoadingDialog instance;

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each build one.
     */
    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }

        return instance;
    }


    private ProgressDialog dialog;

    private LoadingDialog() {

    }

    public ProgressDialog getDialog() {
        return dialog;
    }


    public void showDialog(Context context) {
        showDialog(context, true, "正在加载，请稍候...");
    }

    public void showDialog(Context context, String msg) {
        showDialog(context, true, msg);
    }

    public void showDialog(Context context, boolean cancelable) {
        showDialog(context, cancelable, "正在加载，请稍候...");
    }

    /**
     * The cancelable flag controls both the back key and the indeterminate flag, while touches
     * outside the dialog never close it.
     */
    public void showDialog(Context context, boolean cancelable, String msg) {

        if (dialog != null) {
            dismiss();
        }
        dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);//点击返回键可消失
        dialog.setCanceledOnTouchOutside(false);//点击屏幕其他部分不消失
        dialog.setIndeterminate(cancelable);
        dialog.setMessage(msg);
        dialog.show();

    }


    public void dismiss() {
        if (dialog == null) {
            return;
        }
        if (dialog.getContext() != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so getDialog returns null afterwards.
        dialog = null;
    }


}
