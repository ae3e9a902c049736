/*
 * Loading spinner shown as a dialog: the fragment's whole view is one ProgressBar on a transparent
 * window. Back presses and outside taps do not close it, so the caller must dismiss it.
 */
package com.elretia.commonlib.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Description：加载中对话框，每次 getInstance 得到新实例
 */
public class LoadingDialogFragment extends DialogFragment {

    public static LoadingDialogFragment getInstance() {
        return new LoadingDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set while the view is built, so it is in force before the dialog appears.
        setCancelable(false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background means only the spinner shows, without the default
            // dialog frame.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return new ProgressBar(requireContext());
    }
}
