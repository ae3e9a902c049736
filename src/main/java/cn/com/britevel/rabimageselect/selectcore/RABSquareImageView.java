/*
 * An image view that always reports a height equal to its measured width, so it is drawn square
 * whatever height its parent offers.
 */
package cn.com.britevel.rabimageselect.selectcore;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RABSquareImageView extends AppCompatImageView {

    /**
     * The three standard view constructors let it be built in code or inflated from XML with
     * attributes and a default style.
     */
    public RABSquareImageView(Context context) {
        super(context);
    }

    public RABSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RABSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 调用 getMeasuredWidth 方法得到控件的宽度，强制高度 = 宽度
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
