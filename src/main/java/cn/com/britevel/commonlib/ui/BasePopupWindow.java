/*
 * Base for popups built from one layout resource that cover the whole window. The constructor
 * inflates the layout, makes it the content view, and sets size, focus and touch handling.
 * Subclasses then reach their views through findViewById and can darken the backdrop with
 * setAlpha. Both showAsDropDown overloads place the popup below the anchor, and on API 24 they
 * compute that position themselves.
 */
package cn.com.britevel.commonlib.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

public abstract class BasePopupWindow extends PopupWindow {

    private View popView; //某些方法必须用到，设置class全局

    protected Activity mActivity;

    private int layoutId;

    public BasePopupWindow(Activity activity, @LayoutRes int resId) {
        super();
        this.mActivity = activity;
        this.layoutId = resId;
        // initView runs before any subclass constructor body, so it may rely only on the two
        // fields assigned above.
        initView();
    }

    private void initView() {
        //这里写它固定的实现，就不需要在出来写一次了
        popView = ((LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutId, null);//第二个参数为指定的root view
        setContentView(popView);

        // MATCH_PARENT in both directions makes the root view fill the window, so it works as a
        // tap-to-dismiss backdrop.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        //设置背景，只有setFocusable,setOutsideTouchable才生效

        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Child views with their own click listeners consume their taps, so only taps that reach
        // the root dismiss the popup.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击弹窗内容区域即消失
                dismiss();
            }
        });
    }

    /**
     * Replaces the transparent background from initView. Example: alpha 128 gives a black backdrop
     * at about half opacity.
     */
    protected final void setAlpha(int alpha) {
        //总的原则：要加final的原则--》不想子类重写的话
        //alpha 透明度 0~255
        setBackgroundDrawable(new ColorDrawable(Color.argb(alpha, 0, 0, 0)));
    }

    protected final View findViewById(int id) {//其它方法依赖于我们的初始化的view
        return popView.findViewById(id);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {//纳格系统时不兼容问题
            //7.0 上 showAsDropDown 位置异常，改用 showAtLocation 按锚点位置计算
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // With NO_GRAVITY the coordinates are measured from the window's top-left. So x is
            // just xoff, and y is the anchor's bottom edge plus yoff. Example: an anchor top of
            // 200, height 50 and yoff 10 put the popup at y = 260.
            showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, location[1] + anchor.getHeight() + yoff);
        } else {
            super.showAsDropDown(anchor, xoff, yoff);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {//纳格系统时不兼容问题
            //7.0 上 showAsDropDown 位置异常，改用 showAtLocation 按锚点位置计算
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // Same placement as the three-argument overload, with both offsets zero.
            showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight() + 0);
        } else {
            super.showAsDropDown(anchor);
        }
    }
}
