/*
 * Shows a titleless dialog with a progress bar and two text labels, for download progress. The
 * caller creates it through getInstance with an integer maximum, which is passed through the
 * fragment arguments. Once the view exists, the caller pushes values with setMaxProgress and
 * setProgress.
 */
package com.elretia.rig.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elretia.rig.R;
import com.elretia.rig.base.BaseDialogFragment;

public class DownloadDialogFragment extends BaseDialogFragment {
    private TextView tvProgress, tvMaxProgress;
    private ProgressBar progressBar;

    /**
     * @param maxProgress 最大进度
     */
    public static DownloadDialogFragment getInstance(int maxProgress) {
        DownloadDialogFragment dialogFragment = new DownloadDialogFragment();
        Bundle args = new Bundle();
        // Passing the value through arguments keeps it when the system recreates the fragment; a
        // plain field would be lost.
        args.putInt("maxProgress", maxProgress);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE
                , android.R.style
                        .Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_fragment_download, container, false);
        tvProgress = rootView.findViewById(R.id.tv_progress);
        tvMaxProgress = rootView.findViewById(R.id.tv_max_progress);
        progressBar = rootView.findViewById(R.id.progress_bar);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // When the key is missing the bar maximum falls back to 0, and setProgress then
            // accepts only 0 until setMaxProgress is called.
            progressBar.setMax(arguments.getInt("maxProgress", 0));
        }
        return rootView;
    }

    /**
     * Call only after onCreateView, while the views are non-null. The label keeps two decimals,
     * but the bar truncates: 12.75 shows "12.75" and sets the maximum to 12.
     */
    public void setMaxProgress(double maxProgress) {
        tvMaxProgress.setText(String.format("%.2f", maxProgress));
        progressBar.setMax((int) maxProgress);
    }

    public void setProgress(double progress) {
        // Values outside 0 to the truncated integer maximum are ignored without an update. With a
        // maximum of 12.75 stored as 12, a progress of 12.5 is dropped.
        if (progress < 0 || progress > progressBar.getMax()) {
            return;
        }
        tvProgress.setText(String.format("%.2f", progress));
        progressBar.setProgress((int) progress);
    }
}
