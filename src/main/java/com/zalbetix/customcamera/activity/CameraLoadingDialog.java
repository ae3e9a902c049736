/*
 * A centered, cancelable loading dialog with a transparent, undimmed window, whose image spins
 * with an animation that onCreate loads and gives a linear interpolator. show starts the spin
 * after showing the dialog, dismiss stops it after closing, and finish stops and drops it. For
 * type 0, the background view gets a rounded, translucent black fill.
 */
package com.zalbetix.customcamera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zalbetix.customcamera.R;

public class CameraLoadingDialog extends Dialog {

  private ImageView mLoading;
  private Animation gearAnim;
  /**
   * Only 0 applies the rounded fill; other values keep the layout's own background.
   */
  private int mType;
  private View mBg;
  private Activity mActivity;

  public CameraLoadingDialog(Activity activity, int type) {
    super(activity, R.style.CustomDialogTheme1);
    mType = type;
    mActivity = activity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.camera_loading_dialog_layout);
    if (getWindow() != null) {
      this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      // A dim amount of zero leaves the content behind the dialog at full brightness.
      this.getWindow().setDimAmount(0.0f);
      WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
      layoutParams.gravity = Gravity.CENTER;
      this.getWindow().setAttributes(layoutParams);
    }
    gearAnim = AnimationUtils.loadAnimation(getContext(), R.anim.ani_camera_loading_img);
    LinearInterpolator mLin = new LinearInterpolator();
    gearAnim.setInterpolator(mLin);
    mLoading = findViewById(R.id.loading_image);
    mBg = findViewById(R.id.loading_view);
    if (mType == 0) {
      setGradientBackground(mBg, mActivity, 15, "#80000000");
    }
    setCancelable(true);
    setCanceledOnTouchOutside(true);
  }

  @Override
  public void dismiss() {
    // After finish has set gearAnim to null, dismiss still closes the dialog, and the failing
    // cancel call is caught.
    try {
      super.dismiss();
      gearAnim.cancel();
    } catch (Exception e) {
    }
  }

  public void finish() {
    try {
      gearAnim.cancel();
      gearAnim = null;
    } catch (Exception e) {
    }
  }

  @Override
  public void show() {
    try {
      super.show();
      // On the first show, super.show runs onCreate, so mLoading and gearAnim are set before this
      // line.
      mLoading.startAnimation(gearAnim);
    } catch (Exception e) {
    }
  }

  /**
   * 设置圆角纯色背景
   */
  public void setGradientBackground(View view, Activity mContext, float corner, String colors) {
    if (view == null || mContext == null || TextUtils.isEmpty(colors)) {
      return;
    }
    GradientDrawable mGradientDrawable = new GradientDrawable();
    mGradientDrawable.setColor(Color.parseColor(colors));
    // With corner 15 and density 2.0, sp2px gives a radius of 30 px.
    mGradientDrawable.setCornerRadius(sp2px(mContext, corner));
    view.setBackground(mGradientDrawable);
  }

  /**
   * Scales by display density rather than font scale: 15 at density 3.0 gives 45.5, which becomes
   * 45. A null context returns 1.
   */
  public static int sp2px(Context activity, float spValue) {
    if (activity == null) {
      return 1;
    }
    final float fontScale = activity.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds positive results to the nearest pixel.
    return (int) (spValue * fontScale + 0.5f);

  }

}
