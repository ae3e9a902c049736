/*
 * ViewPager adapter that shows either one fixed Bitmap or a list of images loaded by path with
 * Glide, with one ImageView per page. setPrimaryItem records the page and view in front, and the
 * getters use them to report the current image and its bitmap. Clicks and long presses on every
 * page go to a single listener.
 */
package cn.com.britevel.rabimagepreview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.com.britevel.rabimagebaselib.RABImage;

/**
 * 图片翻页：每页一张图片（路径用 Glide 加载）或一张 Bitmap；记录当前页，点击与长按交给监听
 */
public class RABImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<RABImage> images;
    /**
     * The single-bitmap constructor always sets this to true.
     */
    private final boolean previewOnly;
    private Bitmap bitmap;
    private ImageView currentView;
    private int currentPosition;
    private OnItemClickListener listener;

    public RABImagePagerAdapter(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
        this.images = null;
        this.previewOnly = true;
    }

    /**
     * @param previewOnly 只浏览（不选择、不编辑）
     */
    public RABImagePagerAdapter(Context context, List<RABImage> images, boolean previewOnly) {
        this.context = context;
        this.images = images;
        this.previewOnly = previewOnly;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isPreviewOnly() {
        return previewOnly;
    }

    @Override
    public int getCount() {
        // In list mode this is the number of images; in single mode there is one page, or none
        // when the bitmap is null.
        return images == null ? (bitmap == null ? 0 : 1) : images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (images == null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // Glide loads asynchronously, so the page's drawable may not be a loaded bitmap
            // straight after the page is created.
            Glide.with(context).load(images.get(position).getPath()).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v);
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongClick(v);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
        // ViewPager calls this for the page in front, and the object is the ImageView that
        // instantiateItem returned.
        currentView = (ImageView) object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so changed paths or a new
        // bitmap show up.
        return POSITION_NONE;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public RABImage getCurrentImage() {
        // Returns null in single-bitmap mode or when the list is empty.
        return images == null || images.isEmpty() ? null : images.get(currentPosition);
    }

    /**
     * 当前页的图片：单图模式为该 Bitmap，否则为当前页显示的内容或其文件
     */
    public Bitmap getCurrentViewBitmap() {
        if (images == null) {
            return bitmap;
        }
        // The bitmap already on screen is preferred. Any other drawable, or none yet, falls back
        // to decoding the file at the current path, and that result can be null.
        if (currentView != null) {
            Drawable drawable = currentView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        RABImage image = getCurrentImage();
        return image == null ? null : BitmapFactory.decodeFile(image.getPath());
    }

    public void setBitmap(Bitmap bitmap) {
        // This does not refresh the pages itself; call notifyDataSetChanged to show the new
        // bitmap.
        this.bitmap = bitmap;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);

        void onLongClick(View view);
    }
}
