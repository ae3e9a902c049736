/*
 * Loads a drawable, sizes it to its intrinsic dimensions and puts it on one side of a TextView,
 * clearing the other three sides.
 */
package cn.com.britevel.commonlib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * 文字旁的图标：where 1 左、2 上、3 右、4 下
 */
public class UIUtils {

    public static void setTextViewDrawables(Context context, TextView textView, int drawableRes, int where) {
        Drawable drawable = context.getResources().getDrawable(drawableRes, context.getTheme());
        // setCompoundDrawables draws nothing without bounds, so the bounds are taken from the
        // drawable's own size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // A where value outside 1 to 4 clears all four drawables.
        textView.setCompoundDrawables(where == 1 ? drawable : null, where == 2 ? drawable : null,
                where == 3 ? drawable : null, where == 4 ? drawable : null);
    }
}
