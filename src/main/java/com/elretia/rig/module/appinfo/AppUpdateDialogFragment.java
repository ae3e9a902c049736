/*
 * A non-cancelable upgrade prompt built from a VersionInfo that travels as JSON in the fragment
 * arguments, so it survives recreation. The version's force flag picks one of two modes. Forced
 * mode offers upgrade and close-app buttons, while optional mode offers upgrade and remind-later.
 * Clicks go through OnAppUpdateListener, a plain field the host must set again after recreation.
 * With no listener set, clicks do nothing.
 */
package com.elretia.rig.module.appinfo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseDialogFragment;
import com.elretia.rig.bean.VersionInfo;

public class AppUpdateDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private static final int STATE_FORCE_UPDATE = 1;       //强制升级 弹出无法关闭的升级提醒，按钮为立即升级以及关闭应用
    private static final int STATE_FREEWILL_UPDATE = 2; //自愿升级 弹出可以关闭的升级提醒，立即升级以及下次提醒
    public static final int UPDATE_SRC_LAUNCHER = 1;
    public static final int UPDATE_SRC_VERSION_CHECK = 2;
    /**
     * Keeps the default of UPDATE_SRC_LAUNCHER when no arguments are present.
     */
    private int updateSrc = 1;
    private int updateType = STATE_FORCE_UPDATE;
    private VersionInfo versionInfo;
    private OnAppUpdateListener onAppUpdateListener;

    public static AppUpdateDialogFragment newInstance(int updateSrc, VersionInfo versionInfo) {
        Bundle args = new Bundle();
        args.putInt("updateSrc", updateSrc);
        // Serialising to JSON keeps the argument a String. The instance rebuilt after recreation
        // parses it back in onCreate.
        args.putString("versionInfo", JSON.toJSONString(versionInfo));
        AppUpdateDialogFragment fragment = new AppUpdateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches never close the dialog. Closing is left to the listener,
        // which receives the fragment.
        setCancelable(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            updateSrc = bundle.getInt("updateSrc");
            String s = bundle.getString("versionInfo");
            versionInfo = JSON.parseObject(s, VersionInfo.class);
            // Only a flag of exactly 1 means forced; 0, 2 or any other value gives the optional
            // mode.
            updateType = versionInfo.getIsForceUpdate() == 1 ? STATE_FORCE_UPDATE : STATE_FREEWILL_UPDATE;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_update_dialog, container, false);
        TextView titleTv = view.findViewById(R.id.tv_title);
        TextView descriptionTv = view.findViewById(R.id.tv_description);
        TextView updateNowTv = view.findViewById(R.id.tv_upgrade_now);
        TextView promptNextTimeTv = view.findViewById(R.id.tv_prompt_next_time);
        // The second button's label here and its action in onClick both follow updateType, so the
        // two must change together.
        if (updateType != STATE_FORCE_UPDATE) {
            promptNextTimeTv.setText("下次提醒");
        } else {
            promptNextTimeTv.setText("关闭应用");
        }
        titleTv.setText("V" + versionInfo.getVersionName() + "更新内容：");
        descriptionTv.setText(versionInfo.getAppDesc());
        updateNowTv.setOnClickListener(this);
        promptNextTimeTv.setOnClickListener(this);
        // Removes the default title area and makes the window background transparent, so only the
        // inflated layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each button maps to one listener method per mode. Upgrade-now gives onForceUpgrade or
        // onUpgrade; the second button gives onCloseApp or onPromptNextTime.
        switch (v.getId()) {
            case R.id.tv_upgrade_now:
                if (onAppUpdateListener != null) {
                    if (updateType == STATE_FORCE_UPDATE) {
                        onAppUpdateListener.onForceUpgrade(this, versionInfo);
                    } else {
                        onAppUpdateListener.onUpgrade(this, versionInfo);
                    }
                }
                break;
            case R.id.tv_prompt_next_time:
                if (onAppUpdateListener != null) {
                    if (updateType == STATE_FORCE_UPDATE) {
                        onAppUpdateListener.onCloseApp(this, versionInfo);
                    } else {
                        onAppUpdateListener.onPromptNextTime(this, versionInfo);
                    }
                }
                break;
        }
    }

    public void setOnAppUpdateListener(OnAppUpdateListener onAppUpdateListener) {
        this.onAppUpdateListener = onAppUpdateListener;
    }

    public interface OnAppUpdateListener {
        void onUpgrade(AppUpdateDialogFragment fragment, VersionInfo versionInfo);

        void onPromptNextTime(AppUpdateDialogFragment fragment, VersionInfo versionInfo);

        void onForceUpgrade(AppUpdateDialogFragment appUpdateDialogFragment, VersionInfo versionInfo);

        void onCloseApp(AppUpdateDialogFragment appUpdateDialogFragment, VersionInfo versionInfo);
    }
}
