/*
 * Adds a text watermark to an Activity's layout. A WaterMark view fills a GridView with rotated
 * text cells, repeated over its rows and columns. Once the target view has been laid out, the
 * watermark is measured to the target's size and rendered into a bitmap. In BACKGROUND mode that
 * bitmap becomes the target's background, and the target's children can be made transparent so it
 * shows through. In FOREGROUND mode the content's first child is wrapped and a view carrying a
 * transparent-background rendering is stacked above it. Construction must follow setContentView,
 * because the default target is the first child of android.R.id.content.
 */
package cn.com.britevel.commonlib.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatTextView;

import cn.com.britevel.commonlib.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the mode, the target view and every watermark setting, so that setRootViewGroup and
 * setChildViewTransparent can rebuild the watermark with the same values.
 */
public class CustomWaterMarkView {

    /**
     * Mode that overlays the content; setLayoutWaterMark handles every other mode value the same
     * way as BACKGROUND.
     */
    public static final int FOREGROUND = 0;
    public static final int BACKGROUND = 1;
    /**
     * View that lays the watermark text out as a grid. Its setters only store values and return
     * this so they can be chained. Nothing reaches the grid until show() runs. Its adapter reads
     * these fields each time getView is called.
     */
    class WaterMark extends LinearLayout {
        Context mContext;
        private int mColumn; // 水印列数
        private int mRow; // 水印行数
        private int mDegree = -30; // 水印旋转角度
        private float mTextSize; // 水印字体大小
        private int mColor; // 水印字体颜色
        private int mWaterBackgroundColor;//水印界面背景颜色
        private GridView mGridView;
        /**
         * Single text from the watermark_text attribute; show() uses it only when mText is null or
         * empty.
         */
        private String mWaterMarkText;
        /**
         * Strings cycled over the grid, one per grid row.
         */
        private String[] mText;

        private View mView;

        public int getColumn() {
            return mColumn;
        }

        public WaterMark setColumn(int mColumn) {
            this.mColumn = mColumn;
            return this;
        }

        public int getRow() {
            return mRow;
        }

        public WaterMark setRow(int mRow) {
            this.mRow = mRow;
            return this;
        }

        public int getDegree() {
            return mDegree;
        }

        public WaterMark setDegree(int mDegree) {
            this.mDegree = mDegree;
            return this;
        }

        public float getTextSize() {
            return mTextSize;
        }

        public WaterMark setTextSize(float mTextSize) {
            this.mTextSize = mTextSize;
            return this;
        }

        public int getColor() {
            return mColor;
        }

        public int getWaterBackgroundColor() {
            return mWaterBackgroundColor;
        }

        public WaterMark setWaterBackgroundColor(int mWaterBackgroundColor) {
            this.mWaterBackgroundColor = mWaterBackgroundColor;
            return this;
        }

        public WaterMark setColor(int mColor) {
            this.mColor = mColor;
            return this;
        }

        public String[] getText() {
            return mText;
        }

        public WaterMark setText(String[] mText) {
            this.mText = mText;
            return this;
        }

        public WaterMark(Context context) {
            this(context, null);
        }

        public WaterMark(Context context, AttributeSet attrs) {
            super(context, attrs);
            mContext = context;
            // With attachToRoot true, the layout is added inside this LinearLayout and the call
            // returns this view itself, so initView searches this view for the grid.
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_wartmark, this, true);
            initAttrs(attrs);
            initView();
        }

        private void initAttrs(AttributeSet attrs) {
            // createWaterMark uses the one-argument constructor, which passes a null AttributeSet,
            // so every attribute takes the default given here until the chained setters override
            // it.
            TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.WaterMark);
            mColumn = ta.getInteger(R.styleable.WaterMark_watermark_column, 3);
            mRow = ta.getInteger(R.styleable.WaterMark_watermark_row, 3);
            mDegree = ta.getInteger(R.styleable.WaterMark_watermark_degree, -30);
            // The pixel value is stored as a float and later passed to
            // TextView.setTextSize(float), which reads its argument as scaled pixels.
            mTextSize = ta.getDimensionPixelSize(R.styleable.WaterMark_watermark_textSize, 17);
            mColor = ta.getColor(R.styleable.WaterMark_watermark_textColor, Color.parseColor("#f2f2f2"));
            mWaterBackgroundColor = ta.getColor(R.styleable.WaterMark_watermark_backgroundColor, Color.WHITE);
            mWaterMarkText = ta.getString(R.styleable.WaterMark_watermark_text);
            // Every attribute must be read before this call, since recycle hands the TypedArray
            // back for reuse.
            ta.recycle();
        }

        private void initView() {
            mGridView = mView.findViewById(R.id.gl_wartmark);
        }

        /**
         * Applies the current fields to the grid and installs a new adapter on every call, so
         * calling it again after a setter rebuilds all cells. Null or empty text falls back to
         * mWaterMarkText, and then to a fixed string. The result is stored in mText, so later
         * calls reuse it.
         */
        private void show() {
            setBackgroundColor(mWaterBackgroundColor);//设置水印背景颜色
            mGridView.setNumColumns(mColumn);
            if (mText == null || mText.length == 0) {
                if (TextUtils.isEmpty(mWaterMarkText)) {
                    mWaterMarkText = "water_mark_rab";
                }
                mText = new String[]{mWaterMarkText};
            }
            MyAdapter myAdapter = new MyAdapter(mRow, mColumn, mText);
            mGridView.setAdapter(myAdapter);
            // Disabling the grid stops it from reacting to presses or selection; it serves only as
            // a surface to draw on.
            mGridView.setEnabled(false);
        }

        /**
         * Supplies row × column cells, all of them RotateTextViews. Every cell in one grid row
         * shows the same string.
         */
        private class MyAdapter extends BaseAdapter {

            private String[] mShowText;
            private int mSize;

            public MyAdapter(int row, int column, String[] mText) {
                mShowText = mText;
                // For example, 4 rows and 2 columns give 8 cells; because show() set 2 columns,
                // the GridView wraps them into 4 rows.
                mSize = row * column;
            }

            @Override
            public int getCount() {
                return mSize;
            }

            @Override
            public Object getItem(int position) {
                // Returns the boxed position, the same value as getItemId; no data object is kept
                // for each cell.
                return getItemId(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RotateTextView mTextView = null;
                // getView is the only source of this grid's cells, so any convertView it gets back
                // can be cast to RotateTextView.
                if (convertView == null) {
                    mTextView = new RotateTextView(mContext, mDegree);
                } else {
                    mTextView = (RotateTextView) convertView;
                }
                // The row height is the WaterMark's measured height split evenly over mRow; for
                // example, 1200 px with 4 rows gives 300 px. An mRow of zero makes this division
                // throw ArithmeticException.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        getMeasuredHeight() / mRow);
                mTextView.setLayoutParams(params);
                mTextView.setGravity(Gravity.CENTER);
                mTextView.setTextSize(mTextSize);
                mTextView.setTextColor(mColor);

                // Integer division turns the cell position into its grid row, and the modulo
                // cycles through the texts. With 2 columns and texts {A, B}, positions 0–1 map to
                // row 0 and show A, positions 2–3 map to row 1 and show B, and positions 4–5 map
                // to row 2, where 2 % 2 = 0 shows A again. A column count of zero would throw
                // here.
                int index = position / mColumn;
                mTextView.setText(mShowText[index % mShowText.length]);
                return mTextView;
            }
        }

        /**
         * TextView that rotates its canvas before drawing. Only the drawn text is slanted; the
         * cell's measured bounds and layout stay unrotated.
         */
        private class RotateTextView extends androidx.appcompat.widget.AppCompatTextView {
            /**
             * Angle used by the constructors that take no degrees; only the (Context, int)
             * constructor replaces it.
             */
            private int mDegrees = -30;

            public RotateTextView(Context context, AttributeSet attrs) {
                super(context, attrs);
            }

            public RotateTextView(Context context, int degrees) {
                this(context);
                this.mDegrees = degrees;
            }

            public RotateTextView(Context context) {
                super(context);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // Rotates about the view's centre. Canvas.rotate turns clockwise for positive
                // values on screen, so the default -30 tilts the text upward to the right.
                canvas.rotate(mDegrees, getMeasuredWidth() / 2, getMeasuredHeight() / 2);

                // The text must be drawn after the rotation, so that the rotated matrix applies to
                // it.
                super.onDraw(canvas);
            }
        }
    }


    /**
     * Supplies the resources for the drawables, and in FOREGROUND mode the content frame that gets
     * rewrapped.
     */
    private Activity mActivity;//操作的activity
    //水印的模式：1.BACKGROUND,设置背景： 第一次设置是的方法是针对父布局的背景
    // 设置。根据设备的宽高像素，来生成一个动态的位图，然后把位图作为背景。
    private int mModel;//水印的模式：1.BACKGROUND,设置背景； 0.FOREGROUND,前景设置。
    /**
     * Read at each setViewBgColorTrans call; while it is false, that method changes nothing.
     */
    private boolean mIsChildViewTransparent;//是否把子view都设置为透明
    /**
     * May be null; setViewBgColorTrans then treats it as an empty list.
     */
    private int[] mIgnoreViewIds;//如果把子view都设置为透明，那需要要给哪些view设置背景色，把这些view的id放进来
    private WaterMark mWaterMark;//水印的view
    /**
     * Target view. Its measured size sets the bitmap size, and in BACKGROUND mode it receives the
     * bitmap as its background. setLayoutWaterMark does nothing while this is null.
     */
    private View mRootViewGroup;//水印的根布局
    private boolean mIsOtherView;//是否水印设置在别的界面

    /**
     * These settings are kept so that createWaterMark can be called again later with the same
     * values.
     */
    private String[] mWaterMarkTextContent;//水印的文字内容
    private int mWaterMarkTextSize;//水印的文字大小
    private int mWaterMarkTextColor;//水印文字的颜色
    private int mWaterMarkBackgroundColor;//水印的背景色
    private int mWaterMarkRow;//水印的行数，当然这个是垂直方向的行数，如果要改成水平行数，那改成列数就好
    private int mWaterMarkColumn;//水印的列数
    private int mDegree;//水印的角度

    /**
     * With SOURCE retention the annotation exists only for compile-time lint checks of FOREGROUND
     * and BACKGROUND values.
     */
    @IntDef(value = {FOREGROUND, BACKGROUND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WaterMarkModel {
    }



    /**
     * 构造，默认把activity中所有的view的背景色，包括字体的背景色， 都设置为透明。
     * 注意：--- 如果是系统的控件，
     * 设置为透明后，点击有可能出现多余的背景 ---
     * @param activity 传入的activity
     * @param textContent 水印的文字内容
     * @param ignoreViewIds 忽略设置背景色为透明的view，传入id
     */
    public CustomWaterMarkView(Activity activity, String[] textContent, int... ignoreViewIds) {
        // Uses BACKGROUND mode with transparency on, so the bitmap on the target shows through
        // every child whose id is not in the list.
        this(activity, BACKGROUND, textContent,true, ignoreViewIds);
    }

    /**
     * 构造，默认不把activity中的子view的背景色设置为透明
     * @param activity 传入的activity
     * @param model 水印的模式
     * @param textContent 水印的文字内容
     */
    public CustomWaterMarkView(Activity activity, int model, String[] textContent) {
        // No ignore ids are passed, so the varargs array arrives empty.
        this(activity, model, textContent, false);
    }

    /**
     * @param activity 操作作用的activity
     * @param model 水印的模式：1.BACKGROUND,设置背景，就是以activity的根布局的背景，实现水印绘制；0.FOREGROUND,设置前景
     * @param textContent 水印文字内容
     * @param isChildViewTransparent 子view背景设置为透明，包括字体的背景，如果设置为true，参数ignoreViewIds必须有值
     * @param ignoreViewIds 忽略的view的id，多个传入u个
     */
    public CustomWaterMarkView(Activity activity, int model, String[] textContent, boolean isChildViewTransparent, int... ignoreViewIds) {
        // Defaults: text size 17, light gray text, white background, 4 rows, 2 columns and -30
        // degrees. The null view selects the default target.
        this(activity, model, null, textContent,
                17, Color.parseColor("#f5f5f5"), Color.WHITE,
                4, 2, -30, isChildViewTransparent, ignoreViewIds);
    }

    /**
     * @param activity 操作作用的activity
     * @param model 水印的模式：1.BACKGROUND,设置背景，就是以activity的根布局的背景，实现水印绘制；0.FOREGROUND,设置前景
     * @param viewGroup 要设置水印的容器，是哪个容器就传哪个容器，null，为默认activity的子view(即contentview)
     * @param waterMarkTextContent 水印的文字内容
     * @param waterMarkTextSize 水印文字的大小
     * @param waterMarkTextColor 水印的文字颜色
     * @param waterMarkBackgroundColor 水印的背景色
     * @param waterMarkRow 水印的行数，当然这个是垂直方向的行数，如果要改成水平行数，那改成列数就好
     * @param waterMarkColumn 水印的列数
     * @param degree 水印的角度
     * @param isChildViewTransparent 如果为true，就表示呀把所有的子view的背景都变成透明的，包括文字内容的背景色
     * @param ignoreViewIds 如果把所有的子view的背景都变成透明的，那就必须设置这个忽略的view的id
     */
    public CustomWaterMarkView(Activity activity, int model, View viewGroup, String[] waterMarkTextContent, int waterMarkTextSize,
                               int waterMarkTextColor, int waterMarkBackgroundColor, int waterMarkRow, int waterMarkColumn,
                               int degree, boolean isChildViewTransparent, int... ignoreViewIds) {
        // Every field is set before createWaterMark runs, because its call to setLayoutWaterMark
        // reads mRootViewGroup, and the listener it registers later reads mModel, mActivity and
        // mIgnoreViewIds.
        mModel = model;
        this.mActivity = activity;
        mIsChildViewTransparent = isChildViewTransparent;
        mIgnoreViewIds = ignoreViewIds;

        mWaterMarkTextContent = waterMarkTextContent;
        mWaterMarkTextSize = waterMarkTextSize;
        mWaterMarkTextColor = waterMarkTextColor;
        mWaterMarkBackgroundColor = waterMarkBackgroundColor;
        mWaterMarkRow = waterMarkRow;
        mWaterMarkColumn = waterMarkColumn;
        mDegree = degree;
        mRootViewGroup = viewGroup;

        // With a null activity the exception is only logged. No watermark is created and mWaterMark
        // stays null.
        if (activity != null) {
            if (viewGroup == null) {
                // android.R.id.content is the frame that holds the setContentView layout, and its
                // first child is that layout. Before setContentView the frame has no child, so
                // getChildAt(0) returns null and setLayoutWaterMark only logs.
                ViewGroup contentView = activity.findViewById(android.R.id.content);
                mRootViewGroup = contentView.getChildAt(0);
            }
            createWaterMark(activity, waterMarkTextContent, waterMarkTextSize, waterMarkTextColor, waterMarkBackgroundColor, waterMarkRow, waterMarkColumn, degree);
        } else {
            try {
                throw new Exception("activity不可为null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建水印view
     * @param activity  activity
     * @param waterMarkTextContent 水印内容
     * @param waterMarkTextSize 水印字体大小
     * @param waterMarkTextColor 水印字体颜色
     * @param waterMarkBackgroundColor 水印界面背景颜色
     * @param waterMarkRow 水印行数
     * @param waterMarkColumn 水印列数
     * @param degree 文字倾斜角度
     */
    private void createWaterMark(Activity activity, String[] waterMarkTextContent, int waterMarkTextSize,
                                 int waterMarkTextColor, int waterMarkBackgroundColor, int waterMarkRow,
                                 int waterMarkColumn, int degree) {
        // Each call builds a new WaterMark and registers another one-shot layout listener on
        // whichever target is current.
        mWaterMark = new WaterMark(activity);
        mWaterMark.setText(waterMarkTextContent)
                .setTextSize(waterMarkTextSize)
                .setColor(waterMarkTextColor)
                .setRow(waterMarkRow)
                .setColumn(waterMarkColumn)
                .setDegree(degree)
                .setWaterBackgroundColor(waterMarkBackgroundColor)
                .show();
        setLayoutWaterMark();
    }


    //绘制水印
    public void setLayoutWaterMark() {
        // With no target, the stack trace is printed and no listener is registered.
        if (mRootViewGroup == null) {
            try {
                throw new Exception("水印的设置必须在activity的setContentView()方法之后执行！");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        final View decorView = mRootViewGroup;
        //在水印的界面设置完后，调用requestLayout方法后，会执行层次测量，layout,实际上它本身是异步的
        //所以提前knwo它的宽度和高度是不合适的。所以这边使用视图树的监听，监听执行layout后，才能得到真实的宽度和高度
        //两种情况，一种是背景式，一种是前景式。背景式需要修改父布局和子view的背景色为0；前
        //景式需要在内容上层再叠加一层水印view
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once. Setting a background or
                // rewrapping the content triggers another layout pass, which would otherwise run
                // this block again.
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The watermark is rendered at exactly the target's measured size; a 1080×1920
                // target gives a 1080×1920 bitmap in which each of 4 rows is 480 px high.
                int w = decorView.getMeasuredWidth();
                int h = decorView.getMeasuredHeight();
                // This first rendering is opaque and carries the watermark's background color.
                Bitmap bitmap=getViewBitmap(mWaterMark,w,h);
                BitmapDrawable layoutDrawable = new BitmapDrawable(mActivity.getResources(), bitmap);
                // Every mode value other than FOREGROUND takes this branch.
                if (mModel!=FOREGROUND) {
                    decorView.setBackground(layoutDrawable);
                    //设置当前的所有视图为背景式
                    // A plain View target has no children to clear.
                    setViewBgColorTrans(decorView instanceof ViewGroup ? (ViewGroup) decorView : null,mIgnoreViewIds);
                }else {
                    //把水印的背景色设为透明的
                    mWaterMark.setBackgroundColor(0);
                    // This second rendering has a transparent background, so the content beneath
                    // stays visible between the text cells.
                    Bitmap transparentBitmap = getViewBitmap(mWaterMark,w,h);
                    BitmapDrawable decorViewBgDrawable = new BitmapDrawable(mActivity.getResources(), transparentBitmap);// 根据自定义的视图生成drawable顶层
                    // The overlay is built around the first child of android.R.id.content, not
                    // mRootViewGroup; only the bitmap's size comes from the target.
                    ViewGroup contentView = mActivity.findViewById(android.R.id.content);
                    View child = contentView.getChildAt(0);
                    // The two-argument WindowManager.LayoutParams constructor sets MATCH_PARENT
                    // for width and height, so both new views fill the content frame.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION
                            , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    RelativeLayout relativeLayout = new RelativeLayout(mActivity);
                    View bmView = new View(mActivity);
                    relativeLayout.setLayoutParams(params);
                    bmView.setLayoutParams(params);
                    relativeLayout.removeAllViews();
                    // The child must be detached from the frame before relativeLayout.addView,
                    // since a view that still has a parent cannot be added elsewhere without an
                    // IllegalStateException.
                    contentView.removeAllViews();

                    relativeLayout.addView(child);
                    bmView.setBackground(decorViewBgDrawable);//把水印作为背景色，然后放在水印层
                    // relativeLayout is added first and bmView second, so bmView draws on top. As
                    // a plain View with no click handling, bmView does not consume touches, so
                    // they reach the content underneath.
                    contentView.addView(relativeLayout);
                    contentView.addView(bmView);
                }
            }
        });

    }

    /**
     * 把所有的子view都设置为背景透明，但是这么写可能会有问题，如果需要他们自己的背景要单独另外设置
     * @param rootViewGroup 需要处理的容器
     * @param ignoreViewIds 需要忽略的view的id
     */
    private void setViewBgColorTrans(ViewGroup rootViewGroup, int... ignoreViewIds) {
        // Only the target's descendants are changed; the target's own background, which holds the
        // bitmap, is left as set.
        if (!mIsChildViewTransparent) {
            return;
        }
        if (rootViewGroup == null) {
            return;//递归终点
        }
        if (ignoreViewIds == null) {
            ignoreViewIds=new int[]{};
        }

        // The list is rebuilt at every level of the recursion.
        List<Integer> ignoreList = new ArrayList<>();
        for (int id : ignoreViewIds) {
            ignoreList.add(id);
        }
        for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
            View view = rootViewGroup.getChildAt(i);
            // A listed id skips the view and its whole subtree, so the children of an ignored
            // layout keep their backgrounds too.
            if (!ignoreList.contains(view.getId())) {
                if (view instanceof ViewGroup) {
                    // Descendants are cleared first, and then the group itself.
                    setViewBgColorTrans((ViewGroup) view,ignoreViewIds);
                }
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * 把View对象转化成bitmap
     * @param v view对象
     * @param width 位图宽度
     * @param height 位图高度
     */
    public Bitmap getViewBitmap(View v, int width, int height) {
        // Renders v off-screen at exactly width×height through its drawing cache. Returns null
        // when v is null or the cache cannot be built.
        Bitmap bmp = null;
        if (v != null) {
            v.clearFocus();
            v.setPressed(false);
            // The cache, color and alpha settings are saved so they can be restored once the copy
            // is taken.
            boolean willNotCache = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);
            int color = v.getDrawingCacheBackgroundColor();
            v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
            float alpha = v.getAlpha();
            v.setAlpha(1f);
            // A cache built with a non-transparent background color is discarded, so that the new
            // cache uses the transparent one.
            if (color != Color.TRANSPARENT) {
                v.destroyDrawingCache();
            }
            final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            // EXACTLY specs force the size regardless of the view's own layout params. The
            // WaterMark is not added to any parent in this class, so this measure and layout are
            // what size its grid.
            v.measure(widthSpec, heightSpec);
            v.layout(0, 0, width, height);
            v.buildDrawingCache();
            Bitmap cacheBmp = v.getDrawingCache();
            if (cacheBmp == null) {
                Log.e("cn.com.britevel.oa.commonsdk.view.ProcessImageToBlur", "failed getViewBitmap(" + v + ")", new Exception());
                return null;
            }
            // The pixels are copied because destroyDrawingCache below releases the cached bitmap.
            bmp = Bitmap.createBitmap(cacheBmp);
            // Restore the view
            v.setAlpha(alpha);
            v.destroyDrawingCache();
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
        }
        return bmp;
    }

    /**
     * 设置水印的文字内容
     */
    public void setWaterMarkTextContent(String[] waterMarkTextContent) {
        // Stores the value and re-applies it through show(). A bitmap already set on the target
        // comes from an earlier rendering and is not redrawn here. This needs mWaterMark, which
        // stays null when the constructor received a null activity. The setters below follow the
        // same pattern.
        mWaterMarkTextContent = waterMarkTextContent;
        mWaterMark.setText(waterMarkTextContent).show();
    }

    /**
     * 设置水印的文字大小
     * @param waterMarkTextSize
     */
    public void setWaterMarkTextSize(int waterMarkTextSize) {
        mWaterMarkTextSize = waterMarkTextSize;
        mWaterMark.setTextSize(waterMarkTextSize).show();
    }

    /**
     * 设置水印的文字颜色
     * @param waterMarkTextColor
     */
    public void setWaterMarkTextColor(int waterMarkTextColor) {
        mWaterMarkTextColor = waterMarkTextColor;
        mWaterMark.setColor(waterMarkTextColor).show();
    }

    /**
     * 设置水印的列数
     */
    public void setWaterMarkColumn(int waterMarkColumn) {
        mWaterMarkColumn = waterMarkColumn;
        mWaterMark.setColumn(waterMarkColumn).show();
    }

    /**
     * 设置水印的行数
     */
    public void setWaterMarkRow(int waterMarkRow) {
        mWaterMarkRow = waterMarkRow;
        mWaterMark.setRow(waterMarkRow).show();
    }

    /**
     * 设置水印的角度
     */
    public void setDegree(int degree) {
        mDegree = degree;
        // A new adapter creates fresh RotateTextViews, and each takes the new angle when
        // constructed.
        mWaterMark.setDegree(degree).show();

    }

    /**
     * 设置水印的背景色
     */
    public void setWaterMarkBackgroundColor(int waterMarkBackgroundColor) {
        mWaterMarkBackgroundColor = waterMarkBackgroundColor;
        mWaterMark.setWaterBackgroundColor(waterMarkBackgroundColor).show();
    }

    /**
     * 设置水印容器
     */
    public void setRootViewGroup(View rootViewGroup) throws Throwable {
        if (rootViewGroup == null) {
            // Throwable is checked, so callers must catch or declare it.
            throw new Throwable("要设置水印的容器不能为null");
        }
        mIsOtherView=true;
        mRootViewGroup = rootViewGroup;
        // Rebuilds the watermark with the stored settings; it is drawn when the new target next
        // completes a layout pass.
        createWaterMark(mActivity, mWaterMarkTextContent, mWaterMarkTextSize, mWaterMarkTextColor, mWaterMarkBackgroundColor, mWaterMarkRow, mWaterMarkColumn, mDegree);
    }

    /**
     * 设置是否要把其他子view都设置成透明背景色，包括字体背景色
     * @param childViewTransparent 是否把子view都设置成背景透明
     */
    public void setChildViewTransparent(boolean childViewTransparent) {
        mIsChildViewTransparent = childViewTransparent;
        // The new transparency value takes effect only when the listener registered by this call
        // fires on the next layout.
        createWaterMark(mActivity, mWaterMarkTextContent, mWaterMarkTextSize, mWaterMarkTextColor, mWaterMarkBackgroundColor, mWaterMarkRow, mWaterMarkColumn, mDegree);
    }

    /**
     * 设置需要不用改变背景的view的id，这些view可以自己设置背景，
     * 一般情况，如果需要用到了其它容器作为水印的容器，才需要设置
     * @param ignoreViewIds 不用改变背景色的view的id
     */
    private void setIgnoreViewIds(int[] ignoreViewIds) {
        mIgnoreViewIds = ignoreViewIds;
        // The cast requires mRootViewGroup to be a ViewGroup; a plain View throws
        // ClassCastException here, and null just returns inside the method.
        setViewBgColorTrans((ViewGroup) mRootViewGroup,ignoreViewIds);
    }

}
