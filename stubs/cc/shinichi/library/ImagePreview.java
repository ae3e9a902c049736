/*
 * Replacement for the BigImageViewPager image preview library (cc.shinichi.library), which no
 * reachable registry serves: the settings of a preview, and start() opening ImagePreviewActivity
 * on them.
 */
package cc.shinichi.library;

import android.content.Context;
import android.content.Intent;

import cc.shinichi.library.bean.ImageInfo;
import cc.shinichi.library.view.ImagePreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class ImagePreview {
    public enum LoadStrategy { Default, AlwaysOrigin, AlwaysThumb, NetworkAuto, Auto }

    private static final ImagePreview INSTANCE = new ImagePreview();
    private Context context;
    private int index;
    private List<ImageInfo> imageInfoList = new ArrayList<>();
    private boolean enableClickClose = true;
    private boolean showIndicator = true;

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) { this.context = context; return this; }
    public ImagePreview setIndex(int index) { this.index = index; return this; }
    public ImagePreview setImageInfoList(List<ImageInfo> imageInfoList) { this.imageInfoList = imageInfoList; return this; }
    /**
     * setLoadStrategy, setFolderName, setZoomTransitionDuration and the drag-close setters keep
     * nothing in this stub, while the library stores them for its preview.
     */
    public ImagePreview setLoadStrategy(LoadStrategy loadStrategy) { return this; }
    public ImagePreview setFolderName(String folderName) { return this; }
    public ImagePreview setZoomTransitionDuration(int duration) { return this; }
    public ImagePreview setEnableClickClose(boolean enable) { this.enableClickClose = enable; return this; }
    public ImagePreview setShowIndicator(boolean show) { this.showIndicator = show; return this; }
    public ImagePreview setEnableDragClose(boolean enable) { return this; }
    public ImagePreview setEnableUpDragClose(boolean enable) { return this; }

    public List<ImageInfo> getImageInfoList() { return imageInfoList; }
    public int getIndex() { return index; }
    public boolean isEnableClickClose() { return enableClickClose; }
    public boolean isShowIndicator() { return showIndicator; }

    public void start() {
        if (context == null || imageInfoList == null || imageInfoList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
