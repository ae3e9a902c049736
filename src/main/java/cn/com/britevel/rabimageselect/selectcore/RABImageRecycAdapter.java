/*
 * Shows images in a RecyclerView, each row loading its picture by path with Glide under a tappable
 * select icon and a mask. Selection is held twice and kept in step: in each image's check flag and
 * in the adapter's selected list. setItemSelect is the one path that reconciles the two, redraws
 * the icon and mask, and reports the new count to the select listener. Tapping the icon toggles an
 * image, while tapping the row goes to the item click listener.
 */
package cn.com.britevel.rabimageselect.selectcore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.britevel.rabimagebaselib.RABImage;
import cn.com.britevel.rabimagepreview2.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RABImageRecycAdapter extends RecyclerView.Adapter<RABImageRecycAdapter.ViewHolder> {

    /**
     * Cap on selections in multi mode; zero or below means no cap.
     */
    private int mMaxCount;
    /**
     * When true, a new pick first clears the existing selection instead of adding to it.
     */
    private boolean isSingle;
    private LayoutInflater mInflater;
    private OnImageSelectListener mSelectListener;
    private OnItemClickListener mItemClickListener;
    private ArrayList<RABImage> mRABImages;
    /**
     * Images currently selected, in the order they were added; membership checks use equals on the
     * image.
     */
    private ArrayList<RABImage> mSelectRABImages = new ArrayList<>();

    private Context mContext;
    /**
     * Read only at bind time, so setSelectAble changes rows only as they are rebound.
     */
    private boolean isSelectAble = true;

    public RABImageRecycAdapter(Context context, int maxCount, boolean isSingle) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mMaxCount = maxCount;
        this.isSingle = isSingle;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.adapter_item_images_selector_rab, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (mRABImages != null && mRABImages.size() > 0) {
            final RABImage rabImage = mRABImages.get(position);
            if (rabImage == null) {
                return;
            }
            Glide.with(mContext).load(rabImage.getPath()).into(holder.ivImage);

            // Binding also syncs state: an image whose flag was set elsewhere joins the selected
            // list when it is bound, and the listener hears about every bound row, not only taps.
            setItemSelect(holder, rabImage);

            if (isSelectAble) {
                holder.fl_ivSelectIcon.setVisibility(View.VISIBLE);
                holder.ivMasking.setVisibility(View.VISIBLE);
            } else {
                holder.fl_ivSelectIcon.setVisibility(View.GONE);
                holder.ivMasking.setVisibility(View.GONE);
            }
            holder.fl_ivSelectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected image is unchecked here, and setItemSelect then drops it from the
                    // list.
                    if (mSelectRABImages.contains(rabImage)) {
                        rabImage.setCheck(false);
                        setItemSelect(holder, rabImage);
                    } else {
                        if (isSingle) {
                            // 单选模式：先取消之前选中的图片
                            rabImage.setCheck(true);
                            // This runs before setItemSelect, while the new image is not yet in
                            // the list, so the list still holds only the previous pick and that is
                            // the one cleared.
                            clearImageSelect();
                            setItemSelect(holder, rabImage);
                        } else {
                            // Example: with a cap of 9 and 9 selected, 9 < 9 fails and the tap is
                            // ignored with no callback; with a cap of 0 every tap selects.
                            if (mMaxCount <= 0 || mSelectRABImages.size() < mMaxCount) {
                                rabImage.setCheck(true);
                                setItemSelect(holder, rabImage);
                            }
                        }
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // The position is read at click time, so it reflects moves made since the
                        // row was bound.
                        mItemClickListener.OnItemClick(rabImage, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    private void selectImage(RABImage rabImage) {
        mSelectRABImages.add(rabImage);
        if (mSelectListener != null) {
            mSelectListener.OnImageSelect(rabImage, true, mSelectRABImages.size());
        }
    }

    private void unSelectImage(RABImage rabImage) {
        mSelectRABImages.remove(rabImage);
        if (mSelectListener != null) {
            mSelectListener.OnImageSelect(rabImage, false, mSelectRABImages.size());
        }
    }

    @Override
    public int getItemCount() {
        return mRABImages == null ? 0 : mRABImages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        ImageView ivSelectIcon;
        ImageView ivMasking;
        FrameLayout fl_ivSelectIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            ivSelectIcon = itemView.findViewById(R.id.iv_select);
            fl_ivSelectIcon = itemView.findViewById(R.id.fl_iv_select_image_adapter);
            ivMasking = itemView.findViewById(R.id.iv_masking);
        }
    }

    /**
     * Returns the adapter's own list, not a copy; edits show only after a refresh or notify call.
     */
    public ArrayList<RABImage> getData() {
        return mRABImages;
    }

    /**
     * The selected list is not cleared here; each rebound row adds or drops its image according to
     * its check flag.
     */
    public void refresh(ArrayList<RABImage> data) {
        this.mRABImages = data;
        notifyDataSetChanged();
    }

    /**
     * Selected rows get the selected icon and a 0.5 mask alpha, others the unselected icon and
     * 0.2; the contains checks keep duplicates out of the list.
     */
    private void setItemSelect(ViewHolder holder, RABImage rabImage) {
        if (rabImage.isCheck()) {
            if (!mSelectRABImages.contains(rabImage)) {
                mSelectRABImages.add(rabImage);
            }
            holder.ivSelectIcon.setImageResource(R.mipmap.ico_photo_selecte);
            holder.ivMasking.setAlpha(0.5f);
        } else {
            if (mSelectRABImages.contains(rabImage)) {
                mSelectRABImages.remove(rabImage);
            }
            holder.ivSelectIcon.setImageResource(R.mipmap.ico_photo_unselecte);
            holder.ivMasking.setAlpha(0.2f);
        }

        if (mSelectListener != null) {
            mSelectListener.OnImageSelect(rabImage, rabImage.isCheck(), mSelectRABImages.size());
        }
    }

    private void clearImageSelect() {
        if (mRABImages != null) {
            // Acts only when exactly one image is selected; with none there is nothing to clear.
            if (mSelectRABImages.size() != 1) {
                return;
            }
            RABImage rabImage = mSelectRABImages.get(0);
            if (rabImage == null) {
                return;
            }
            int index = mRABImages.indexOf(rabImage);
            // The previous selection is cleared even when its image is no longer in the current
            // data list, so single mode never ends up with two selections.
            mSelectRABImages.clear();
            rabImage.setCheck(false);
            if (index != -1) {
                // Rebinding that row runs setItemSelect with the cleared flag, which redraws it
                // unselected and tells the listener.
                notifyItemChanged(index);
            }
        }
    }

    public boolean isSelectAble() {
        return isSelectAble;
    }

    public void setSelectAble(boolean selectAble) {
        isSelectAble = selectAble;
    }

    public ArrayList<RABImage> getSelectRABImages() {
        return mSelectRABImages;
    }

    /**
     * 图片选中的监听
     */
    public interface OnImageSelectListener {
        /**
         * Gets the image, its new state and the size of the selected list after each sync.
         */
        void OnImageSelect(RABImage rabImage, boolean isSelect, int selectCount);
    }

    /**
     * 设置图片选中的监听
     */
    public void setOnImageSelectListener(OnImageSelectListener listener) {
        this.mSelectListener = listener;
    }

    public interface OnItemClickListener {
        void OnItemClick(RABImage rabImage, int index);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

}
