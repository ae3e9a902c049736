/*
 * Shows a titleless logout confirmation dialog with confirm and cancel buttons. Each tap is
 * forwarded to a listener that receives this fragment and the tapped view. The fragment never
 * dismisses itself, so closing it is left to the listener.
 */
package com.elretia.rig.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elretia.rig.R;

public class LoginOutDialogFragment extends DialogFragment {

    /**
     * Held only in a field, not in the arguments, so it must be set again if the system recreates
     * the fragment.
     */
    private LoginOutConfirmListener listener;

    public static LoginOutDialogFragment getInstance() {
        return new LoginOutDialogFragment();
    }

    public void setListener(LoginOutConfirmListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_login_out, container);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing and the dialog stays open.
                if (listener == null) {
                    return;
                }
                // Passing this fragment lets the listener dismiss it after acting.
                listener.onConfirm(LoginOutDialogFragment.this, v);
            }
        });
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onCancel(LoginOutDialogFragment.this, v);
            }
        });
    }


    public interface LoginOutConfirmListener {
        void onConfirm(LoginOutDialogFragment dialogFragment, View v);

        void onCancel(LoginOutDialogFragment dialogFragment, View v);
    }
}
