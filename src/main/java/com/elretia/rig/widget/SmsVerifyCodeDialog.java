/*
 * A dialog fragment that runs a two-step check for one username: on open it fetches an image code,
 * and once the user types that code it requests an SMS code and starts a 60-second resend
 * countdown. Both requests run on the io scheduler and report back on the main thread, and each
 * subscription goes into one CompositeDisposable that onDestroyView clears, along with cancelling
 * the timer. An image-code response must have arrived before an SMS request, because its id is
 * sent with the typed code. Confirm only passes the typed SMS code to the listener and never
 * checks it itself.
 */
package com.elretia.rig.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.facedetect.face.utils.PreferenceUtil;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseDialogFragment;
import com.elretia.rig.bean.network.GetGraphicVerifyCodeResponse;
import com.elretia.rig.bean.network.GetSmsVerifyCodeResponse;
import com.elretia.rig.util.NetworkUtil;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class SmsVerifyCodeDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Stays null until the first successful SMS send, and a new timer is made for each send;
     * onDestroyView cancels the current one.
     */
    private SmsVerifyCodeCountDownTimer countDownTimer;
    /**
     * Holds every request subscription so all of them can be dropped at once when the views go
     * away.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private String username;
    private String password;
    private String mobile;
    private ImageView ivGraphicVerifyCode;
    private EditText etGraphicVerifyCode;
    private TextView tvGraphicVerifyCodeLoading;
    private TextView tvGraphicVerifyCodeFail;
    private ProgressBar pbSms;
    private EditText etSmsVerifyCode;
    private TextView tvGetSmsVerifyCode;

    /**
     * The latest image-code response, replaced on each refresh; its id is read on the io thread
     * when an SMS code is requested.
     */
    private GetGraphicVerifyCodeResponse getGraphicVerifyCodeResponse;
    /**
     * Set as soon as an SMS response arrives, before its own success check, and used by confirm to
     * tell whether a code was ever requested.
     */
    private GetSmsVerifyCodeResponse getSmsVerifyCodeResponse;
    private SmsVerifyCodeDialogListener smsVerifyCodeDialogListener;
    /**
     * Id of the image code used in the last SMS attempt, read by the error handler for its log
     * entry. If the request fails before this is assigned, it keeps the earlier value, or empty on
     * the first attempt.
     */
    private String imageIdG = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created: no title, with the Holo
        // light minimum-width dialog theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        // The arguments come from getInstance; without them all three strings stay null.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            username = bundle.getString("username");
            password = bundle.getString("password");
            mobile = bundle.getString("mobile");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content view is set, which
        // happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_sms_verify_code, container);
        initView(view);
        return view;
    }

    /**
     * A null mobile is stored as an empty string, so the mobile label shows blank instead of null;
     * username and password are stored as given.
     */
    public static SmsVerifyCodeDialog getInstance(String username, String password, String mobile) {
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("password", password);
        bundle.putString("mobile", mobile == null ? "" : mobile);
        SmsVerifyCodeDialog smsVerifyCodeDialog = new SmsVerifyCodeDialog();
        smsVerifyCodeDialog.setArguments(bundle);
        return smsVerifyCodeDialog;
    }

    public void setSmsVerifyCodeDialogListener(SmsVerifyCodeDialogListener smsVerifyCodeDialogListener) {
        this.smsVerifyCodeDialogListener = smsVerifyCodeDialogListener;
    }

    /**
     * This dialog is the click listener for five views: the image, the failure label, the send
     * button, confirm and cancel.
     */
    private void initView(View view) {
        ivGraphicVerifyCode = view.findViewById(R.id.iv_graphic_verify_code);
        ivGraphicVerifyCode.setOnClickListener(this);
        etGraphicVerifyCode = view.findViewById(R.id.et_graphic_verify_code);
        tvGraphicVerifyCodeLoading = view.findViewById(R.id.tv_graphic_verify_code_loading);
        tvGraphicVerifyCodeFail = view.findViewById(R.id.tv_graphic_verify_code_fail);
        tvGraphicVerifyCodeFail.setOnClickListener(this);

        TextView tvMobile = view.findViewById(R.id.tv_mobile);
        tvMobile.setText(mobile);

        etSmsVerifyCode = view.findViewById(R.id.et_sms_verify_code);
        pbSms = view.findViewById(R.id.pb_sms);
        // The progress bar stays hidden until an SMS send starts.
        pbSms.setVisibility(View.GONE);
        tvGetSmsVerifyCode = view.findViewById(R.id.btn_get_sms_verify_code);
        tvGetSmsVerifyCode.setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        // An image code is requested as soon as the views exist, so the user can type it before
        // asking for an SMS.
        refreshGraphicVerifyCode();
    }

    private void refreshGraphicVerifyCode() {
        tvGraphicVerifyCodeLoading.setVisibility(View.VISIBLE);
        ivGraphicVerifyCode.setVisibility(View.GONE);
        tvGraphicVerifyCodeFail.setVisibility(View.GONE);
        // Observable.just("") only provides a value so the blocking NetworkUtil call can run
        // inside map on the io thread. A response that is not successful is turned into an
        // exception carrying the server's message, so the error consumer handles it the same way
        // as a network failure.
        compositeDisposable.add(Observable.just("").map(new Function<String, GetGraphicVerifyCodeResponse>() {
                    @Override
                    public GetGraphicVerifyCodeResponse apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                        BaseNetworkResponse<GetGraphicVerifyCodeResponse, String> response = NetworkUtil.getInstance().getGraphicVerifyCode(username);
                        if (response.isSuccess()) {
                            return response.getData();
                        } else {
                            throw new Exception(response.getErrorMsg());
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetGraphicVerifyCodeResponse>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull GetGraphicVerifyCodeResponse response) throws Exception {
                        // Kept so its id can go out with the SMS request.
                        getGraphicVerifyCodeResponse = response;
                        tvGraphicVerifyCodeLoading.setVisibility(View.GONE);
                        ivGraphicVerifyCode.setVisibility(View.VISIBLE);
                        // Neither disk nor memory cache is used, so each refreshed image is
                        // decoded from the new data and never served from an earlier load.
                        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
                        // The base64 payload is wrapped in a data URI so Glide decodes it
                        // directly, with no further request.
                        Glide.with(getActivity()).load("data:image/jpg;base64," + response.getImageBase64())
                                .apply(options)
                                .into(new CustomTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        ivGraphicVerifyCode.setImageDrawable(resource);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }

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
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        // The failure label is clickable and calls refreshGraphicVerifyCode again;
                        // the toast shows the server's error message when the response was
                        // unsuccessful.
                        tvGraphicVerifyCodeLoading.setVisibility(View.GONE);
                        tvGraphicVerifyCodeFail.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }));
    }

    private void getSmsVerifyCode() {
        final String inputGraphicVerifyCode = etGraphicVerifyCode.getText().toString();
        // An empty image code is rejected before the button is disabled, so the button stays
        // usable.
        if (TextUtils.isEmpty(inputGraphicVerifyCode)) {
            Toast.makeText(getActivity(), "请输入图片验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled from here until either the error consumer or the countdown's
        // onFinish enables it again.
        setSmsSendButtonEnable(false);
        pbSms.setVisibility(View.VISIBLE);
        tvGetSmsVerifyCode.setText("发送中");
        compositeDisposable.add(Observable.just("").map(new Function<String, GetSmsVerifyCodeResponse>() {
                    @Override
                    public GetSmsVerifyCodeResponse apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                        // If no image-code response has arrived, this throws on the io thread and
                        // the error consumer restores the button.
                        String imageId = getGraphicVerifyCodeResponse.getId();
                        imageIdG = imageId;
                        BaseNetworkResponse<GetSmsVerifyCodeResponse, String> response = NetworkUtil.getInstance().getSmsVerifyCode(username, imageId, inputGraphicVerifyCode);
                        if (response.isSuccess()) {
                            return response.getData();
                        } else {
                            throw new Exception(response.getErrorMsg());
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetSmsVerifyCodeResponse>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull GetSmsVerifyCodeResponse response) throws Exception {
                        getSmsVerifyCodeResponse = response;
                        // A second success check on the payload itself. In RxJava 2, an exception
                        // thrown here goes to the error consumer below, which resets the button
                        // and shows the message.
                        if (getSmsVerifyCodeResponse.isSuccess()) {
                            pbSms.setVisibility(View.GONE);
                            // The button is left disabled and its label is taken over by the
                            // countdown, which enables it again after 60 seconds.
                            countDownTimer = new SmsVerifyCodeCountDownTimer();
                            countDownTimer.start();
                            Toast.makeText(getActivity(), "已发送", Toast.LENGTH_LONG).show();
                        } else {
                            throw new Exception(getSmsVerifyCodeResponse.getErrorMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        pbSms.setVisibility(View.GONE);
                        setSmsSendButtonEnable(true);
                        tvGetSmsVerifyCode.setText("获取验证码");
                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                        // Builds a log entry from the username, the image id, the typed image
                        // code, a fixed type "3", the current time in milliseconds and the error
                        // message. It is serialized to JSON with Gson and handed to
                        // PreferenceUtil.setLogInfo.
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("username", username);
                        hashMap.put("imageId", imageIdG);
                        hashMap.put("imageCode", inputGraphicVerifyCode);
                        hashMap.put("type", "3");
                        hashMap.put("time", System.currentTimeMillis() + "");
                        hashMap.put("error", throwable.getMessage());
                        PreferenceUtil.setLogInfo(new Gson().toJson(hashMap));
                    }
                }));
    }

    private void setSmsSendButtonEnable(boolean enable) {
        tvGetSmsVerifyCode.setEnabled(enable);
        // Blue when enabled and semi-transparent black when disabled, so the disabled state can be
        // seen during sending and the countdown.
        int color = enable ? Color.parseColor("#4573F5") : Color.parseColor("#42000000");
        tvGetSmsVerifyCode.setTextColor(color);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests still running and the countdown stop with the dialog's views.
        compositeDisposable.clear();
        // The timer is null if no SMS send has succeeded yet.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Tapping the image and tapping the failure label both load a fresh image code.
        if (id == R.id.iv_graphic_verify_code) {
            refreshGraphicVerifyCode();
        } else if (id == R.id.tv_graphic_verify_code_fail) {
            refreshGraphicVerifyCode();
        } else if (id == R.id.btn_get_sms_verify_code) {
            getSmsVerifyCode();
        } else if (id == R.id.tv_confirm) {
            // Confirm needs an SMS response to have been received and a non-empty code. The dialog
            // does not dismiss itself; the listener gets the dialog instance to do that.
            if (getSmsVerifyCodeResponse == null) {
                Toast.makeText(getActivity(), "请先获取短信验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            String smsCode = etSmsVerifyCode.getText().toString();
            if (TextUtils.isEmpty(smsCode)) {
                Toast.makeText(getActivity(), "请输入短信验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (smsVerifyCodeDialogListener != null) {
                smsVerifyCodeDialogListener.onConfirm(this, v, smsCode);
            }
        } else if (id == R.id.tv_cancel) {
            if (smsVerifyCodeDialogListener != null) {
                smsVerifyCodeDialogListener.onCancel(this, v);
            }
        }
    }

    /**
     * The host receives the dialog, the clicked view and, on confirm, the typed SMS code.
     * Dismissing the dialog and checking the code are left to the host.
     */
    public interface SmsVerifyCodeDialogListener {
        void onConfirm(SmsVerifyCodeDialog dialog, View v, String inputVerifyCode);

        void onCancel(SmsVerifyCodeDialog dialog, View v);
    }

    /**
     * An inner class so the ticks can reach the send button. It runs for 60000 ms with 1000 ms
     * ticks.
     */
    private class SmsVerifyCodeCountDownTimer extends CountDownTimer {

        public SmsVerifyCodeCountDownTimer() {
            super(60000, 1000);
        }

        /**
         * Integer division truncates: a tick at 59,400 ms left shows "59", and the value falls by
         * one on each tick after that.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // 获取到的最新的秒数
            String val = String.valueOf((int) (millisUntilFinished / 1000));
            if (tvGetSmsVerifyCode != null) {
                tvGetSmsVerifyCode.setText(val + "秒");
            }
        }

        @Override
        public void onFinish() {
            if (tvGetSmsVerifyCode != null) {
                setSmsSendButtonEnable(true);
                tvGetSmsVerifyCode.setText("获取验证码");
            }
            cancel();
        }
    }
}
