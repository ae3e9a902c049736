/*
 * Shows a list of image file paths as thumbnail views in a RecyclerView, loading each one with
 * Glide. The adapter keeps the caller's list itself, so setImagePaths and addImage work on that
 * very list, and each change redraws every item. A tap hands the whole list and the tapped
 * position to the preview callback in the multi configuration, which must first be given through
 * setRABCameraConfig. A long press reports its position to the adapter's own OnLongClickListener.
 */
package cn.com.britevel.rabimagecamera.cameracore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.britevel.rabimagebaselib.icallback.OnImageClickListener;
import cn.com.britevel.rabimagebaselib.icallback.PreviewImageCallback;
import cn.com.britevel.rabimagebaselib.imageconfig.CameraConfig;
import cn.com.britevel.rabimagebaselib.imageconfig.ImagePreviewConfig;
import cn.com.britevel.rabimagecamera.RABCameraCaptureActivity;
import cn.com.britevel.rabimagepreview2.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CaptureMultiThumbAdapter extends RecyclerView.Adapter<CaptureMultiThumbAdapter.ImageViewHolder> {
    private List<String> mImagePaths;
    private Context mContext;
    private OnLongClickListener onLongClickListener;
    private OnImageClickListener mOnImageClickListener;
    private CameraConfig.MultiConfig mRABCameraConfig;

    public CaptureMultiThumbAdapter(Context mContext, List<String> mImagePaths) {
        this.mImagePaths = mImagePaths;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView mImageView = new ImageView(mContext);
        // Width comes from the x120 dimension resource and height is -1 (MATCH_PARENT), so every
        // thumbnail fills the row height. Center crop trims each image to that box.
        mImageView.setLayoutParams(new RecyclerView.LayoutParams(mContext.getResources().getDimensionPixelOffset(R.dimen.x120), -1));
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageViewHolder(mImageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        Glide.with(mContext)
                .load(mImagePaths.get(position))
                .into(holder.getImageView());

        holder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within one second of the last accepted tap are dropped. The timestamp is a
                // single field for the whole adapter, so this applies across all thumbnails, and
                // only accepted taps move it: taps at 0, 600 and 1100 ms accept the first and
                // third.
                if (System.currentTimeMillis() - lastClickTime < 1000)
                    return;
                lastClickTime = System.currentTimeMillis();

                // Preview only runs when the adapter's context is the capture activity. It also
                // needs a config that has a preview config, and a non-empty list.
                if (mContext instanceof RABCameraCaptureActivity) {
                    if (mRABCameraConfig == null || mRABCameraConfig.getImagePreviewConfig() == null)
                        return;
                    if ((mImagePaths == null) || mImagePaths.size() <= 0)
                        return;
                    ImagePreviewConfig imagePreviewConfig = mRABCameraConfig.getImagePreviewConfig();
                    // A preview config without a click listener of its own gets this adapter's,
                    // and the preview callback is called either way.
                    if (imagePreviewConfig.getOnImageClickListener() == null) {
                        // This writes into the shared config, so once a listener is set it stays
                        // there, and a listener given to the adapter later will not replace it.
                        imagePreviewConfig.setOnImageClickListener(mOnImageClickListener);
                    }
                    PreviewImageCallback previewImageCallback = mRABCameraConfig.getImagePreviewConfig().getPreviewImageCallback();
                    if (previewImageCallback != null) {
                        // The previewable flag is only checked when a callback exists; without a
                        // callback, nothing happens at all.
                        if (!mRABCameraConfig.isPreviewAble())
                            return;
                        previewImageCallback.previewImage(mImagePaths, position, imagePreviewConfig);
                    }
                }
            }
        });
        holder.getImageView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLongClickListener != null) {
                    onLongClickListener.onLongClick(v, position);
                }
                // Returning true consumes the long press even when no listener is set, so it is
                // not also handled as a tap.
                return true;
            }
        });
    }

    private long lastClickTime = 0L;

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public OnImageClickListener getOnImageClickListener() {
        return mOnImageClickListener;
    }

    public void setOnImageClickListener(OnImageClickListener mOnImageClickListener) {
        this.mOnImageClickListener = mOnImageClickListener;
    }

    @Override
    public int getItemCount() {
        return mImagePaths == null ? 0 : mImagePaths.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;

        public ImageViewHolder(@NonNull ImageView mImageView) {
            super(mImageView);
            this.mImageView = mImageView;
        }

        public ImageView getImageView() {
            return mImageView;
        }
    }

    public CameraConfig.MultiConfig getRABCameraConfig() {
        return mRABCameraConfig;
    }

    public void setRABCameraConfig(CameraConfig.MultiConfig mRABCameraConfig) {
        this.mRABCameraConfig = mRABCameraConfig;
    }

    /**
     * The list is stored as given, not copied, and the whole data set is redrawn.
     */
    public void setImagePaths(List<String> mImagePaths) {
        this.mImagePaths = mImagePaths;
        notifyDataSetChanged();
    }

    public List<String> getImagePaths() {
        return mImagePaths;
    }

    /**
     * Creates the list if there is none, then inserts. Position must be from 0 to the current
     * size, or List.add throws. addImage(0, path) on a list of two puts the new image first.
     */
    public void addImage(int position, String filePath) {
        if (mImagePaths == null)
            mImagePaths = new ArrayList<>();
        mImagePaths.add(position, filePath);
        notifyDataSetChanged();
    }


    public interface OnLongClickListener {
        void onLongClick(View v, int position);
    }
}
