/*
 * Shows a swipeable pager of images, either a list of RABImage objects or one Bitmap, in one of
 * three modes: preview only, select, or edit, and reports the outcome to a caller callback on
 * close. The static openActivity methods park the images, config and callback in static fields and
 * start the activity; initParams then moves them into instance fields and clears the statics, so
 * each launch needs its own openActivity call, and a second call before onCreate runs would
 * replace the first call's data. Mode flags travel as intent extras. Taps on the select box update
 * each RABImage check flag and mSelectRABImages, and the page listener refreshes the tick icon and
 * confirm label. Edit taps go to the EditImageCallback, whose bitmap comes back through
 * resultBitmap. finish(boolean) hands over either the selection or the edit map, chosen by the
 * callback's type.
 */
package cn.com.britevel.rabimagepreview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.com.britevel.commonlib.view.CustomWaterMarkView;
import cn.com.britevel.rabimagebaselib.RABImage;
import cn.com.britevel.rabimagebaselib.icallback.EditImageCallback;
import cn.com.britevel.rabimagebaselib.icallback.IResultCallback;
import cn.com.britevel.rabimagebaselib.icallback.OnImageClickListener;
import cn.com.britevel.rabimagebaselib.icallback.OnImageLongClickListener;
import cn.com.britevel.rabimagebaselib.icallback.ResultBitmapCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultListEditCallback;
import cn.com.britevel.rabimagebaselib.icallback.ResultListRABImageCallback;
import cn.com.britevel.rabimagebaselib.imageconfig.ImagePreviewConfig;
import cn.com.britevel.rabimagebaselib.util.FileUtils;
import cn.com.britevel.rabimagebaselib.util.ImageUtils;
import cn.com.britevel.rabimagepreview.adapter.RABImagePagerAdapter;
import cn.com.britevel.rabimagepreview2.R;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ResultBitmapCallback so it can pass itself to the edit callback and receive the
 * edited bitmap in resultBitmap.
 */
public class RABImagePreviewActivity extends Activity implements ResultBitmapCallback {
    private TextView tvIndicator;
    private TextView tvConfirm;
    private ViewPager vpImage;
    private FrameLayout btnConfirm;
    private ImageView ivSelect;
    private List<RABImage> mRABImages;
    private RABImagePagerAdapter mAdapter;

    private BitmapDrawable mSelectDrawable;
    private BitmapDrawable mUnSelectDrawable;

    private boolean mIsSelectAble;
    private boolean mIsPreviewOnly;
    private boolean mIsSingleSelect;
    private int mMaxCount;
    private RelativeLayout rlTopBar;
    private RelativeLayout rlBottomBar;
    /**
     * Whether the top and bottom bars are shown; an item tap flips it through hideBar and showBar.
     */
    private boolean isShowBar = true;
    private boolean isConfirm = false;

    private IResultCallback mImageResultListCallback;
    /**
     * Selected images in the order they were picked. It is seeded from pre-checked images in
     * initViewPager, and clickSelect keeps it in step with each image's check flag.
     */
    private ArrayList<RABImage> mSelectRABImages = new ArrayList<>();

    private OnImageLongClickListener mImageLongClickListener;
    private OnImageClickListener mImageClickListener;
    private EditImageCallback mEditImageCallback;
    private boolean mIsEditable;
    private int mCurrentPosition;
    private ImagePreviewConfig mImagePreviewConfig;

    private Bitmap mBitmap;
    /**
     * Maps page index to the file path of a saved edited bitmap; it is filled only when selection
     * is off.
     */
    private HashMap<Integer, String> mEditResult = new HashMap<>();
    /**
     * Static handoff slots, written by openActivity and read then nulled by initParams, so the
     * activity holds the only reference once it starts.
     */
    private static Bitmap tempBitmap;
    private static List<RABImage> tempRABImages;
    private static ImagePreviewConfig tempImageConfig;
    private static IResultCallback tempImageResultListCallback;
    private FrameLayout mFl_iv_select;
    private TextView tvEdit;
    /**
     * Time of the last accepted edit tap, used to drop repeat taps within one second; it starts at
     * 0, so the first tap always passes.
     */
    private long lastClickTime;

    /**
     * Derives the mode flags from the config. Preview-only means neither select nor edit is on;
     * for example, selectable false and editable true gives preview-only false, so the edit button
     * shows and the select controls stay hidden.
     */
    public static void openActivity(Context context, List<RABImage> rabImages, int position, ImagePreviewConfig imagePreviewConfig, IResultCallback imageResultListCallback) {
        tempRABImages = rabImages;
        tempImageConfig = imagePreviewConfig;
        tempImageResultListCallback = imageResultListCallback;
        // A null config is replaced by a default one so later getters such as getSelectConfig have
        // an object to read.
        if (tempImageConfig == null) {
            tempImageConfig = new ImagePreviewConfig();
        }

        boolean isSingle = tempImageConfig.getSelectConfig().isSingleSelect();
        boolean isSelectAble = tempImageConfig.isSelectAble();
        boolean isEditAble = tempImageConfig.isEditAble();
        boolean isPreviewOnly = !(isSelectAble || isEditAble);
        int maxSelectCount = tempImageConfig.getSelectConfig().getMaxSelectCount();
        Intent intent = new Intent(context, RABImagePreviewActivity.class);
        intent.putExtra("image_preview_is_select_mode", isSelectAble);
        intent.putExtra("is_single", isSingle);
        intent.putExtra("max_select_count", maxSelectCount);
        intent.putExtra("is_edit_able", isEditAble);
        intent.putExtra("is_Preview_only", isPreviewOnly);
        intent.putExtra("position", position);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not itself an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Bitmap launch sets only the preview-only extra, so initParams reads max count 0 and position
     * 0 from the defaults; no result callback is stored here.
     */
    public static void openActivity(Context context, Bitmap bitmap, ImagePreviewConfig imagePreviewConfig) {
        tempBitmap = bitmap;
        tempImageConfig = imagePreviewConfig;
        if (tempImageConfig == null) {
            tempImageConfig = new ImagePreviewConfig();
        }

        Intent intent = new Intent(context, RABImagePreviewActivity.class);
        intent.putExtra("is_Preview_only", true);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initParams must run first because every later init step reads the mode flags, config and
        // images it sets.
        setContentView(R.layout.activity_image_preview_rab);
        initParams();
        setStatusBarVisible(true);
        setStatusBarColor();
        initView();
        initListener();
        initViewPager();
        initWatermark();
        // In preview mode the indicator is hidden for a null list or a single image, which covers
        // the bitmap launch. The other branch requires a non-empty list, since it calls size() and
        // get(0).
        if (mIsPreviewOnly) {
            if (mRABImages == null || mRABImages.size() <= 1) {
                tvIndicator.setVisibility(View.GONE);
            } else {
                tvIndicator.setText(1 + "/" + mRABImages.size());
            }
        } else {
            tvIndicator.setText(1 + "/" + mRABImages.size());
            changeSelect(mRABImages.get(0));
        }
        // When the start position is not 0 this fires onPageSelected, which rewrites the indicator
        // and tick icon set above for page 0; for position 0 no page change happens and the page-0
        // text stays.
        vpImage.setCurrentItem(mCurrentPosition);
    }

    /**
     * Builds a CustomWaterMarkView from the config's JSON: texts, angle, then font size and color.
     * Each missing piece returns early, so with no font object the view keeps only its texts and
     * angle.
     */
    private void initWatermark() {
        //获取水印参数
        JSONObject mWaterMark = mImagePreviewConfig.getWaterMark();
        if (mWaterMark == null) return;
        String[] texts = mWaterMark.getObject("texts", String[].class);
        if (texts == null) return;
        int angle = mWaterMark.getIntValue("angle");
        JSONObject font = mWaterMark.getJSONObject("font");
        CustomWaterMarkView arc = new CustomWaterMarkView(this, CustomWaterMarkView.FOREGROUND, texts);
        arc.setDegree(angle);
        if (font == null) return;
        Integer size = font.getInteger("size");
        if (size == null) return;
        arc.setWaterMarkTextSize(size);
        String color = font.getString("color");
        // Only #RRGGBB or #AARRGGBB strings reach Color.parseColor; for example "#80FF0000"
        // passes, while "red" is skipped and the default color stays.
        if (!TextUtils.isEmpty(color) && color.matches("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$")) {
            arc.setWaterMarkTextColor(Color.parseColor(color));
        }
    }


    /**
     * Takes ownership of the static handoff values and nulls the statics. The config is non-null
     * here because both openActivity methods replace a null config, and its edit config is read
     * without a null check.
     */
    private void initParams() {
        mRABImages = tempRABImages;
        tempRABImages = null;
        mBitmap = tempBitmap;
        tempBitmap = null;
        mImagePreviewConfig = tempImageConfig;
        tempImageConfig = null;
        mImageResultListCallback = tempImageResultListCallback;
        tempImageResultListCallback = null;
        mImageLongClickListener = mImagePreviewConfig.getOnImageLongClickListener();
        mImageClickListener = mImagePreviewConfig.getOnImageClickListener();
        mEditImageCallback = mImagePreviewConfig.getEditConfig().getEditImageCallback();
        Intent intent = getIntent();
        mMaxCount = intent.getIntExtra("max_select_count", 0);
        // Integer.MAX_VALUE stands for no limit and is turned into the list size; with 5 images
        // the cap becomes 5 and the label reads like "确定(2/5)". The bitmap launch yields 0, so
        // size() is not called on a null list.
        mMaxCount = (mMaxCount == Integer.MAX_VALUE) ? mRABImages.size() : mMaxCount;
        mIsSingleSelect = intent.getBooleanExtra("is_single", false);
        mIsPreviewOnly = intent.getBooleanExtra("is_Preview_only", false);
        mIsSelectAble = intent.getBooleanExtra("image_preview_is_select_mode", false);
        mIsEditable = intent.getBooleanExtra("is_edit_able", false);
        mCurrentPosition = intent.getIntExtra("position", 0);

        Resources resources = getResources();
        // The tick and no-tick icons are decoded once, with bounds set to their pixel size, and
        // reused on every page change.
        Bitmap selectBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ico_photo_selecte);
        mSelectDrawable = new BitmapDrawable(resources, selectBitmap);
        mSelectDrawable.setBounds(0, 0, selectBitmap.getWidth(), selectBitmap.getHeight());

        Bitmap unSelectBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ico_photo_unselecte);
        mUnSelectDrawable = new BitmapDrawable(resources, unSelectBitmap);
        mUnSelectDrawable.setBounds(0, 0, unSelectBitmap.getWidth(), unSelectBitmap.getHeight());
    }

    private void initView() {
        vpImage = findViewById(R.id.vp_image_preview_viewpager);
        tvIndicator = findViewById(R.id.tv_indicator);
        tvConfirm = findViewById(R.id.tv_confirm);
        btnConfirm = findViewById(R.id.btn_confirm);
        ivSelect = findViewById(R.id.iv_select);
        mFl_iv_select = findViewById(R.id.fl_iv_select);
        rlTopBar = findViewById(R.id.rl_top_bar);
        rlBottomBar = findViewById(R.id.rl_bottom_bar);
        tvEdit = findViewById(R.id.tv_edit);

        // Preview-only hides the confirm button, select box, edit button and whole bottom bar;
        // otherwise edit and select controls follow their own flags.
        if (mIsPreviewOnly) {
            btnConfirm.setVisibility(View.GONE);
            mFl_iv_select.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);
            rlBottomBar.setVisibility(View.GONE);
        } else {
            if (mIsEditable) {
                tvEdit.setVisibility(View.VISIBLE);
            } else {
                tvEdit.setVisibility(View.GONE);
            }

            if (mIsSelectAble) {
                btnConfirm.setVisibility(View.VISIBLE);
                mFl_iv_select.setVisibility(View.VISIBLE);
            } else {
                btnConfirm.setVisibility(View.GONE);
                mFl_iv_select.setVisibility(View.GONE);
            }
        }


        // The window draws under the status bar (layout-fullscreen flag), so the top bar is pushed
        // down by the status bar height to stay clear of it.
        RelativeLayout.LayoutParams topBarLayoutParams = (RelativeLayout.LayoutParams) rlTopBar.getLayoutParams();
        topBarLayoutParams.topMargin = getStatusBarHeight(this);
        rlTopBar.setLayoutParams(topBarLayoutParams);
        // Sets the edit button again after the mode branch; since the config is non-null here,
        // only mIsEditable decides, and this overrides the preview-only hide above.
        if (mImagePreviewConfig != null && mIsEditable) {
            tvEdit.setVisibility(View.VISIBLE);
        } else {
            tvEdit.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes as a cancel, so a list callback receives false.
                finish(false);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });
        mFl_iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSelect();
            }
        });
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter == null) {
                    return;
                }
                // A tap less than 1000 ms after the last accepted one is dropped, so one edit
                // screen opens per burst of taps.
                long clickTime = System.currentTimeMillis() - lastClickTime;
                if (clickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                RABImage currentImage = mAdapter.getCurrentImage();
                if (mEditImageCallback != null && currentImage != null) {
                    // Passing this as the result target routes the edited bitmap into
                    // resultBitmap.
                    mEditImageCallback.editImage(currentImage.getPath(), mImagePreviewConfig.getEditConfig(), RABImagePreviewActivity.this);
                }
            }
        });
    }

    /**
     * Chooses the adapter. A bitmap with no list gets the single-bitmap adapter, a list gets the
     * list adapter with a preview flag, and a null list otherwise returns with mAdapter left null,
     * which the edit tap guards against.
     */
    private void initViewPager() {
        if (mIsPreviewOnly) {
            if (mBitmap != null && mRABImages == null) {
                mAdapter = new RABImagePagerAdapter(this, mBitmap);
            } else {
                if (mRABImages == null) {
                    return;
                }
                mAdapter = new RABImagePagerAdapter(this, mRABImages, true);
            }
        } else {
            if (mRABImages == null) {
                return;
            }
            // Pre-checked images seed the selection so the confirm label counts them from the
            // start; null entries are skipped.
            for (RABImage image : mRABImages) {
                if (image == null) {
                    continue;
                }
                if (!image.isCheck()) {
                    continue;
                }
                mSelectRABImages.add(image);
            }
            mAdapter = new RABImagePagerAdapter(this, mRABImages, false);
        }
        vpImage.setAdapter(mAdapter);
        // A caller's click listener takes the tap in place of the bar toggle, so with one set the
        // bars never hide on tap.
        mAdapter.setOnItemClickListener(new RABImagePagerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                if (mImageClickListener != null) {
                    mImageClickListener.onClick(view, mAdapter.getCurrentViewBitmap());
                    return;
                }
                if (isShowBar) {
                    hideBar();
                } else {
                    showBar();
                }
            }

            @Override
            public void onLongClick(View view) {
                if (mImageLongClickListener != null) {
                    mImageLongClickListener.onLongClick(view, mAdapter.getCurrentViewBitmap());
                }
            }
        });
        vpImage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Preview mode updates only the indicator; select and edit modes also refresh the
                // tick icon and confirm label for the new page. With no list, as in bitmap mode,
                // nothing changes.
                if (mIsPreviewOnly && mRABImages != null) {
                    tvIndicator.setText(position + 1 + "/" + mRABImages.size());
                    return;
                } else if (mRABImages == null) {
                    return;
                }
                tvIndicator.setText(position + 1 + "/" + mRABImages.size());
                changeSelect(mRABImages.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * On API 21 and later, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to
     * take effect.
     */
    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int colorPrimaryDark = Color.parseColor("#373c3d");
            window.setStatusBarColor(colorPrimaryDark);
        }
    }

    /**
     * Reads the platform status_bar_height dimension; if the resource id is not found the height
     * is 0 and the top bar gets no extra margin.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        //获取状态栏高度的资源id
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Both cases lay content out under the status bar; false also adds FULLSCREEN, which hides the
     * bar itself.
     */
    private void setStatusBarVisible(boolean isVisible) {
        if (isVisible) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Shows the status bar first, then after 100 ms slides both bars from their current offset
     * back to 0 over 300 ms. The top bar is made visible when its animation starts, because
     * hideBar left it GONE.
     */
    private void showBar() {
        isShowBar = true;
        setStatusBarVisible(true);
        rlTopBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator topObjectAnimator = ObjectAnimator.ofFloat(rlTopBar, "translationY", rlTopBar.getTranslationY(), 0)
                        .setDuration(300);
                topObjectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        rlTopBar.setVisibility(View.VISIBLE);
                    }
                });
                topObjectAnimator.start();
                ObjectAnimator bottomObjectAnimator = ObjectAnimator.ofFloat(rlBottomBar, "translationY", rlBottomBar.getTranslationY(), 0)
                        .setDuration(300);
                bottomObjectAnimator.start();
            }
        }, 100);
    }

    /**
     * Slides the top bar up by its height and the bottom bar down by its height over 300 ms. After
     * the top slide ends the bar becomes GONE and the status bar hides 5 ms later.
     */
    private void hideBar() {
        isShowBar = false;
        //平移动画：Y轴往上平移
        ObjectAnimator topObjectAnimator = ObjectAnimator.ofFloat(rlTopBar, "translationY", 0, -rlTopBar.getHeight())
                .setDuration(300);
        topObjectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rlTopBar.setVisibility(View.GONE);
                rlTopBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setStatusBarVisible(false);
                    }
                }, 5);
            }
        });
        topObjectAnimator.start();

        ObjectAnimator bottomObjectAnimator = ObjectAnimator.ofFloat(rlBottomBar, "translationY", 0, rlBottomBar.getHeight())
                .setDuration(300);
        bottomObjectAnimator.start();
    }

    /**
     * Toggles the current page's image. Unchecking removes it from the selection. Single-select
     * unchecks all others and keeps only this one. Multi-select adds it while under mMaxCount,
     * where a value of 0 or less means no limit.
     */
    private void clickSelect() {
        int currentItem = vpImage.getCurrentItem();
        if (mRABImages == null || mRABImages.size() <= currentItem) {
            return;
        }
        RABImage imageItem = mRABImages.get(currentItem);
        if (imageItem == null) {
            return;
        }
        if (imageItem.isCheck()) {
            imageItem.setCheck(false);
            mSelectRABImages.remove(imageItem);
        } else {
            if (mIsSingleSelect) {
                imageItem.setCheck(true);
                for (RABImage rabImage : mSelectRABImages) {
                    if (rabImage == null) {
                        continue;
                    }
                    rabImage.setCheck(false);
                }
                mSelectRABImages.clear();
                mSelectRABImages.add(imageItem);
            } else {
                // For example, with a cap of 3 and 3 already picked, a fourth tap shows the toast
                // and changes nothing, though changeSelect still refreshes the icon and label.
                if (mMaxCount <= 0 || mSelectRABImages.size() < mMaxCount) {
                    imageItem.setCheck(true);
                    mSelectRABImages.add(imageItem);
                } else {
                    Toast.makeText(getApplicationContext(), "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
                }
            }
        }
        changeSelect(imageItem);
    }

    /**
     * Sets the tick icon from the image's check flag and updates the confirm button from the
     * selection size; a null image leaves both unchanged.
     */
    private void changeSelect(RABImage imageItem) {
        if (imageItem == null) {
            return;
        }
        ivSelect.setImageDrawable(imageItem.isCheck() ? mSelectDrawable : mUnSelectDrawable);
        setSelectImageCount(mSelectRABImages.size());
    }

    /**
     * Zero selected disables confirm with the plain label. Otherwise single-select keeps the plain
     * label, and multi-select shows the count, with the cap when there is one: 2 of 9 reads
     * "确定(2/9)", and 2 with no cap reads "确定(2)".
     */
    private void setSelectImageCount(int count) {
        if (count == 0) {
            btnConfirm.setEnabled(false);
            tvConfirm.setText("确定");
            tvConfirm.setBackgroundResource(R.drawable.shap_bg_image_select_unconfirm);
        } else {
            btnConfirm.setEnabled(true);
            if (mIsSingleSelect) {
                tvConfirm.setText("确定");
            } else {
                if (mMaxCount > 0) {
                    tvConfirm.setText("确定(" + count + "/" + mMaxCount + ")");
                } else {
                    tvConfirm.setText("确定(" + count + ")");
                }
            }
            tvConfirm.setBackgroundResource(R.drawable.shap_bg_image_select_confirm);
        }
    }

    /**
     * The callback's type picks the payload. A list callback gets the selection plus the confirm
     * flag; an edit callback gets the index-to-path map whether or not the user confirmed; a null
     * or other callback gets nothing. The activity closes in every case.
     */
    public void finish(boolean isConfirm) {
        if (mImageResultListCallback instanceof ResultListRABImageCallback) {
            ResultListRABImageCallback imageResultCallback = (ResultListRABImageCallback) mImageResultListCallback;
            imageResultCallback.resultImageList(mSelectRABImages, isConfirm);
        } else if (mImageResultListCallback instanceof ResultListEditCallback) {
            ResultListEditCallback imageResultCallback = (ResultListEditCallback) mImageResultListCallback;
            imageResultCallback.resultEditList(mEditResult);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // System back is treated like the back button, as a cancel.
        finish(false);
    }

    /**
     * A null bitmap is ignored. In bitmap mode the adapter just shows the new bitmap. Otherwise
     * the bitmap is written to the default temp file and, if the write succeeds, the current
     * image's path is pointed at that file.
     */
    @Override
    public void resultBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        if (mRABImages == null && mBitmap != null) {
            mAdapter.setBitmap(bitmap);
        } else {
            File tempFile = FileUtils.getDefaultTempPath();
            boolean isSuccess = ImageUtils.saveBitmap(tempFile, bitmap);
            if (isSuccess) {
                mAdapter.getCurrentImage().setPath(tempFile.getPath());
            }
            if (isSuccess && !mIsSelectAble) {
                // In edit-only mode the map records a saved new path under the current page index;
                // editing the same page again overwrites the entry.
                mEditResult.put(mAdapter.getCurrentPosition(), tempFile.getPath());
            }
        }
        // Redraws the pages so the new bitmap or path shows on screen.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void resultException(Exception e) {

    }
}
