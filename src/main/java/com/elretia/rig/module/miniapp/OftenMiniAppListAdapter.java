/*
 * Shows the user's frequently used mini apps as a RecyclerView list that ends with one extra "add"
 * tile. The constructor and setList each append a plain placeholder Object after the real items,
 * and getItemType maps the last position to the add provider and every earlier one to the mini app
 * provider. Tapping a mini app opens a bottom sheet whose delete action removes it through
 * MiniAppManager on an IO thread, drops the row and posts a ModifyOftenMiniAppEvent. Tapping the
 * add tile starts AddOftenMiniAppActivity.
 */
package com.elretia.rig.module.miniapp;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elretia.commonlib.widget.LoadingDialogFragment;
import com.elretia.rig.R;
import com.elretia.rig.bean.ModifyOftenMiniAppEvent;
import com.elretia.rig.bean.database.MiniAppInfo;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OftenMiniAppListAdapter extends BaseProviderMultiAdapter<Object> {

    /**
     * These values must match what each provider returns from getItemViewType, because the adapter
     * picks a provider by the type that getItemType returns.
     */
    private static final int VIEW_TYPE_MINI_APP = 0;
    private static final int VIEW_TYPE_ADD_APP = 1;

    public OftenMiniAppListAdapter(@Nullable List<Object> data) {
        super(data);
        addItemProvider(new MiniAppEditProvider());
        addItemProvider(new AddMiniAppProvider());
        // The placeholder goes after whatever data was passed in, so with empty data the only row
        // is the add tile.
        addData(new Object());
    }

    @Override
    protected int getItemType(@NonNull List<?> data, int position) {
        // Position alone decides the type, not the item's class. With three apps plus the
        // placeholder, size is 4, so positions 0 to 2 are mini apps and 3 is the add tile.
        if (position < data.size() - 1) {
            return VIEW_TYPE_MINI_APP;
        } else {
            return VIEW_TYPE_ADD_APP; /*最后一个位置加一个用来添加小程序的item*/
        }
    }

    @Override
    public void setList(@Nullable Collection<?> list) {
        // The caller's collection is cast and the placeholder is added to it in place, so it must
        // be a modifiable List and it will hold the extra Object afterwards.
        List<Object> listObj = (List<Object>) list;
        listObj.add(new Object());
        super.setList(listObj);
    }

    class MiniAppEditProvider extends BaseItemProvider<Object> {
        /**
         * Built once per provider and reused on every bind. Icons can come from the memory cache
         * but are never written to disk.
         */
        private RequestOptions requestOptions;

        public MiniAppEditProvider() {
            super();
            requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_workbench_mini_app_loading)/*占位图*/
                    .error(R.drawable.ic_workbench_mini_app_loading)/*错误图*/
                    .skipMemoryCache(false)/*不跳过内存缓存*/
                    .diskCacheStrategy(DiskCacheStrategy.NONE);/*不使用磁盘缓存*/
        }

        @Override
        public int getItemViewType() {
            return VIEW_TYPE_MINI_APP;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_often_mini_app_edit;
        }

        @Override
        public void convert(BaseViewHolder helper, Object data) {
            // The cast holds only because getItemType routes the trailing placeholder to the other
            // provider.
            MiniAppInfo miniAppInfo = (MiniAppInfo) data;
            Glide.with(helper.itemView.getContext())
                    .load(miniAppInfo.getIcon())
                    .apply(requestOptions)
                    .into((ImageView) helper.getView(R.id.iv_mini_app_icon));
            helper.setText(R.id.tv_mini_app_name, miniAppInfo.getAppName());
        }

        @Override
        public void onClick(@NonNull final BaseViewHolder helper, @NonNull View view, final Object data, final int position) {
            // A fresh bottom sheet is built on every tap, offering delete or cancel for the tapped
            // item.
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
            bottomSheetDialog.setContentView(R.layout.dialog_often_mini_edit);
            bottomSheetDialog.findViewById(R.id.tv_delete_mini_app).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                    LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.getInstance();
                    // The adapter's context must be a FragmentActivity, because the loading dialog
                    // is shown through its support fragment manager.
                    loadingDialogFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "LoadingDialogFragment");
                    MiniAppManager.getInstance().removeOftenMiniApp((MiniAppInfo) data)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<MiniAppInfo>() {
                                @Override
                                public void accept(MiniAppInfo miniAppInfo) throws Exception {
                                    // Uses the position captured when the item was tapped. The
                                    // event lets other screens update their own copy of the
                                    // often-used list.
                                    getAdapter().removeAt(position);
                                    Toast.makeText(getContext(), "已移除", Toast.LENGTH_SHORT).show();
                                    /*发布小程序删除事件*/
                                    ModifyOftenMiniAppEvent event = new ModifyOftenMiniAppEvent(ModifyOftenMiniAppEvent.ACTION_REMOVE, miniAppInfo);
                                    EventBus.getDefault().post(event);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                    // The loading dialog is closed here or in the completion
                                    // action, not in the success consumer, so on success it closes
                                    // only when the source completes.
                                    loadingDialogFragment.dismiss();
                                }
                            }, new Action() {
                                @Override
                                public void run() throws Exception {
                                    loadingDialogFragment.dismiss();
                                }
                            });
                }
            });
            bottomSheetDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                }
            });
            bottomSheetDialog.show();
        }

    }


    /**
     * The add tile has a static layout, so convert binds nothing and the placeholder's data is
     * never read.
     */
    class AddMiniAppProvider extends BaseItemProvider<Object> {
        @Override
        public int getItemViewType() {
            return VIEW_TYPE_ADD_APP;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_often_mini_app_add;
        }

        @Override
        public void convert(BaseViewHolder helper, Object data) {

        }

        @Override
        public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, Object data, int position) {
            // Only opens the add screen; this adapter's list is not changed here.
            Intent intent = new Intent(getContext(), AddOftenMiniAppActivity.class);
            getContext().startActivity(intent);
        }
    }
}
