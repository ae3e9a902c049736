/*
 * Shows a graphic verification-code prompt for a username passed in through the fragment
 * arguments. Opening the view starts a background fetch of the code image. The response is kept so
 * that it can be handed back, with the typed code, to the listener on confirm. Tapping the image
 * or the failure text fetches again. Confirm and cancel only notify the listener; the dialog never
 * dismisses itself.
 */
package com.elretia.rig.widget;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseDialogFragment;
import com.elretia.rig.bean.network.GetGraphicVerifyCodeResponse;
import com.elretia.rig.util.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * @Description: 图形验证码弹框
 */
public class GraphicCodeDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate, before onCreateView starts the first fetch that sends
     * it.
     */
    private String username;
    private ImageView ivGraphicVerifyCode;
    private TextView tvGraphicVerifyCodeLoading;
    private TextView tvGraphicVerifyCodeFail;
    private EditText etGraphicVerifyCode;

    private GraphicCodeDialogListener graphicCodeDialogListener;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Holds the most recent successful fetch and is null until one completes. A confirm before
     * that passes null to the listener.
     */
    private GetGraphicVerifyCodeResponse getGraphicVerifyCodeResponse;

    public static GraphicCodeDialog getInstance(String username) {
        Bundle args = new Bundle();
        args.putString("username", username);
        GraphicCodeDialog dialogFragment = new GraphicCodeDialog();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public void setGraphicCodeDialogListener(GraphicCodeDialogListener graphicCodeDialogListener) {
        this.graphicCodeDialogListener = graphicCodeDialogListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE
                , android.R.style
                        .Theme_Holo_Light_Dialog_MinWidth);
        if (getArguments() != null) {
            username = getArguments().getString("username");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container
            , @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_graphic_code, container);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        ivGraphicVerifyCode = rootView.findViewById(R.id.iv_graphic_verify_code);
        ivGraphicVerifyCode.setOnClickListener(this);
        tvGraphicVerifyCodeLoading = rootView.findViewById(R.id.tv_graphic_verify_code_loading);
        tvGraphicVerifyCodeFail = rootView.findViewById(R.id.tv_graphic_verify_code_fail);
        tvGraphicVerifyCodeFail.setOnClickListener(this);
        etGraphicVerifyCode = rootView.findViewById(R.id.et_graphic_verify_code);
        rootView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);

        // The fetch starts only after every view is bound, because its callbacks show and hide
        // them.
        refreshGraphicVerifyCode();
    }

    private void refreshGraphicVerifyCode() {
        tvGraphicVerifyCodeLoading.setVisibility(View.VISIBLE);
        ivGraphicVerifyCode.setVisibility(View.GONE);
        tvGraphicVerifyCodeFail.setVisibility(View.GONE);

        // The emitted value is ignored; it only triggers the map step, which runs the blocking
        // network call on the io scheduler.
        compositeDisposable.add(Observable.just("")
                .map(new Function<String, GetGraphicVerifyCodeResponse>() {
                    @Override
                    public GetGraphicVerifyCodeResponse apply(String o) throws Exception {
                        BaseNetworkResponse<GetGraphicVerifyCodeResponse, String> response = NetworkUtil.getInstance().getGraphicVerifyCode(username);
                        if (!response.isSuccess()) {
                            // Throwing sends the server's error text to the error consumer, which
                            // shows it in a toast.
                            throw new Exception(response.getErrorMsg());
                        } else {
                            return response.getData();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetGraphicVerifyCodeResponse>() {
                    @Override
                    public void accept(GetGraphicVerifyCodeResponse response) throws Exception {
                        // Stored before the image loads, so a later confirm pairs the typed code
                        // with this response even if decoding the image fails.
                        getGraphicVerifyCodeResponse = response;
                        tvGraphicVerifyCodeLoading.setVisibility(View.GONE);
                        ivGraphicVerifyCode.setVisibility(View.VISIBLE);

                        // Caching is disabled because each refresh returns a new image in the same
                        // data-URI form. A cached copy could otherwise show an old code.
                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)//禁用磁盘缓存
                                .skipMemoryCache(true);//跳过内存缓存
                        // The Base64 payload is wrapped in a data URI so Glide decodes it locally
                        // without another request.
                        Glide.with(getActivity())
                                .load("data:image/jpg;base64," + response.getImageBase64())
                                .apply(options).into(new CustomTarget<Drawable>() {

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                ivGraphicVerifyCode.setImageDrawable(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            // A fetch that succeeded but whose image fails to decode ends in the
                            // same tappable failure state as a failed request.
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                ivGraphicVerifyCode.setImageDrawable(null);
                                ivGraphicVerifyCode.setVisibility(View.GONE);
                                tvGraphicVerifyCodeFail.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The image view was already hidden by refreshGraphicVerifyCode, so only
                        // the loading and failure labels need changing.
                        tvGraphicVerifyCodeLoading.setVisibility(View.GONE);
                        tvGraphicVerifyCodeFail.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A code request still running when the dialog closes must not reach its views.
        compositeDisposable.clear();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the shown image and tapping the failure text both fetch a new code.
        if (id == R.id.iv_graphic_verify_code) {
            refreshGraphicVerifyCode();

        } else if (id == R.id.tv_graphic_verify_code_fail) {
            refreshGraphicVerifyCode();

        } else if (id == R.id.tv_confirm) {
            String graphicVerifyCode = etGraphicVerifyCode.getText().toString();
            // An empty entry is rejected with a toast, and the listener is not called.
            if (TextUtils.isEmpty(graphicVerifyCode)) {
                Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }

            if (graphicCodeDialogListener != null) {
                // The listener decides what happens next, such as verifying the code, dismissing
                // the dialog or calling for a new code.
                graphicCodeDialogListener.onConfirm(this, v, getGraphicVerifyCodeResponse, graphicVerifyCode);
            }

        } else if (id == R.id.tv_cancel) {
            if (graphicCodeDialogListener != null) {
                graphicCodeDialogListener.onCancel(this, v);
            }

        }
    }

    public interface GraphicCodeDialogListener {
        void onConfirm(GraphicCodeDialog dialogFragment, View v
                , GetGraphicVerifyCodeResponse getGraphicVerifyCodeResponse, String inputGraphicVerifyCode);

        void onCancel(GraphicCodeDialog dialogFragment, View v);

    }
}
