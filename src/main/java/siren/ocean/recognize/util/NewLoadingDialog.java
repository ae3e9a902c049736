/*
 * A borderless loading dialog that spins an image while visible. onCreate, which runs during the
 * first show, loads the layout, makes the window transparent with no dimming, prepares a
 * linear-speed animation and, for type 0, paints a rounded translucent background. show starts
 * that animation and dismiss cancels it, each catching and ignoring any exception.
 */
package siren.ocean.recognize.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import siren.ocean.R;

public class NewLoadingDialog extends Dialog {
    private View mBg;
    private ImageView mLoading;
    private Animation gearAnim;
    private int mType = 0;
    private Activity mActivity;
    public  NewLoadingDialog(Activity activity, int type) {
        super(activity);
        mType = type;
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_commom_loading_dialog_layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setDimAmount(0);
        }
       
        gearAnim = AnimationUtils.loadAnimation(getContext(), R.anim.ani_new_loading_img);
        LinearInterpolator interpolator = new LinearInterpolator();  //设置插值器
        gearAnim.setInterpolator(interpolator);
        mLoading = findViewById(R.id.loading_image);
        mBg = findViewById(R.id.loading_view);
        // Only type 0 gets the rounded backing; other types keep the layout's own background.
        if(mType == 0) {
            setGradientBackground(mBg,  mActivity,  15,  "#80000000");
        }
        setCancelable(true);
        setCanceledOnTouchOutside(false);

    }
    /**
     * Returns without change when the view, activity or colour string is missing; the radius i is
     * scaled by screen density through sp2px.
     */
    public static void setGradientBackground (View view, Activity activity, float i, String rgb) {
        if(view == null || activity ==null || TextUtils.isEmpty(rgb)){
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(rgb));
        drawable.setCornerRadius(sp2px(activity,i));
        view.setBackground(drawable);
    }

    /**
     * Multiplies by display density and rounds to nearest: 15 at density 3.0 gives 15*3 + 0.5 =
     * 45.5, cast to 45 px. A null context yields 1.
     */
    public static int sp2px(Context context, float spValue) {
        if(context == null)
            return  1;
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (spValue * scale + 0.5f);
    }
    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // Stops the spin and releases the animation once the window is closed.
            gearAnim.cancel();
            gearAnim = null;
        }catch (Exception e){}
    }
    @Override
    public void show() {
        try {
            super.show();
            // Started after super.show because onCreate, which first assigns mLoading and
            // gearAnim, runs inside the first show.
            mLoading.startAnimation(gearAnim);

        }catch (Exception e){

        }
    }
}
