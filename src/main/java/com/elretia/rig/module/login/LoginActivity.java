/*
 * Drives the sign-in screen: once the user agreement is accepted it tries a stored session and
 * jumps to the main screen, otherwise it collects account and password and signs in online. A
 * login tap first asks the server whether this device and account need extra verification, then
 * either logs in directly or shows an image-captcha or SMS-code dialog whose confirm callback
 * calls login with the extra code. Background work runs on the io scheduler and results come back
 * on the main thread, all held in one CompositeDisposable that is disposed in onDestroy. Failures
 * of either request are shown to the user and saved as a JSON record through PreferenceUtil, which
 * a hidden log panel, revealed by tapping the header, can display and copy.
 */
package com.elretia.rig.module.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elretia.commonlib.CommonUtil;
import com.elretia.commonlib.bean.BaseNetworkResponse;
import com.elretia.commonlib.widget.LoadingDialogFragment;
import com.elretia.facedetect.face.utils.PreferenceUtil;
import com.elretia.rig.AppInfo;
import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.network.DoubleFactorVerifyResponse;
import com.elretia.rig.bean.network.GetGraphicVerifyCodeResponse;
import com.elretia.rig.module.AgreementActivity;
import com.elretia.rig.module.main.MainActivity;
import com.elretia.rig.module.webview.OnlineWebViewActivity;
import com.elretia.rig.util.DeviceIdUtil;
import com.elretia.rig.util.NetworkUtil;
import com.elretia.rig.widget.AgreementDialog;
import com.elretia.rig.widget.GraphicCodeDialog;
import com.elretia.rig.widget.PermissionsUtils;
import com.elretia.rig.widget.SmsVerifyCodeDialog;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {

    //用户名输入框
    private EditText etUsername;

    //密码输入框
    private EditText etPassword;

    //登录按钮
    private Button btnLogin;

    //LoadingDialogFragment
    private LoadingDialogFragment loadingDialogFragment;

    /**
     * Collects every Rx subscription started here (last-login lookup, verification query, login)
     * so onDestroy can cancel them all at once.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Whether the agreement tick is set; starts false on each creation, so the user must tap the
     * tick before the login button does anything.
     */
    private boolean checkStatus;

    private ImageView check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must exist before initData and the login flow, because each of them adds its
        // subscription to it.
        compositeDisposable = new CompositeDisposable();
        // initView runs before initData because the last-login callback writes into etUsername,
        // which initView looks up.
        initView();
        initData();
        // A stored agreement status of "1" skips the agreement dialog; any other value, including
        // none, shows it first.
        if ("1".equals(PreferenceUtil.getAgreementStatus())) {
            enterWithSession();
        } else {
            AgreementDialog agreementDialog = new AgreementDialog(this, 1);
            agreementDialog.setAgreeProtocolListener(new AgreementDialog.AgreeProtocolListener() {
                @Override
                public void agree(boolean agree) {
                    // Accepting tries the stored session; declining closes the screen, so the
                    // login form is never usable without agreement.
                    if (agree) {
                        enterWithSession();
                    } else {
                        finish();
                    }
                }
            });
            agreementDialog.show();
        }
    }

    /**
     * 有未过期、令牌未被清除的登录信息时直接进入主页，否则停留在登录页
     */
    private void enterWithSession() {
        // Uses the stored session only when autoLogin returns normally and its access token is
        // non-empty; any exception or empty token leaves the user on the already built login form.
        // On success AppInfo.checkHw receives the login info before MainActivity starts, and
        // finish removes this screen from the back stack.
        LoginInfo loginInfo;
        try {
            loginInfo = LoginManager.getInstance().autoLogin();
        } catch (Exception e) {
            return;
        }
        if (TextUtils.isEmpty(loginInfo.getAccessToken())) {
            return;
        }
        AppInfo.checkHw(loginInfo);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * The next five fields back the hidden log panel: clickTimes counts header taps inside the
     * current window and clickTime is when that window began.
     */
    private View topLayout;
    private View copyLayout;
    private TextView logView;
    private int clickTimes;
    private long clickTime;


    private void initView(){
        String appName = getResources().getString(R.string.app_name);
        ((TextView)findViewById(R.id.tv_welcome)).setText("欢迎使用" + appName);

        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        btnLogin = findViewById(R.id.btn_login);

        topLayout = findViewById(R.id.top_layout);
        copyLayout = findViewById(R.id.copy);
        logView = findViewById(R.id.log);
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window start is recorded only on the first tap, so all later taps are
                // measured against that first tap rather than the previous one.
                if(clickTimes == 0){
                    clickTime = System.currentTimeMillis();
                }

                // Example: taps at 0, 1, 2 and 2.5 s raise clickTimes to 1, 2, 3 and 4, and the
                // fourth reveals the log and copy views. A tap more than 3 s after the window
                // start only resets the count to 0 and is not counted itself; the next tap opens a
                // new window.
                if(Math.abs(System.currentTimeMillis() - clickTime) > 3000){
                    clickTimes = 0;
                } else {
                    clickTimes++;
                    if(clickTimes >= 4){
                        logView.setVisibility(View.VISIBLE);
                        copyLayout.setVisibility(View.VISIBLE);
                    }

                    // The log text is refreshed on every counted tap, so once visible it shows the
                    // latest stored failure record.
                    logView.setText(PreferenceUtil.getLogInfo());
                }
            }
        });

        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the same stored record the log view shows.
                CommonUtil.copyString(LoginActivity.this, PreferenceUtil.getLogInfo());
            }
        });

        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                String psw = etPassword.getText().toString();
                // Enables login only while both fields are non-empty; each watcher reads the other
                // field because only its own text is passed in.
                btnLogin.setEnabled(!(TextUtils.isEmpty(txt) || TextUtils.isEmpty(psw)));
            }
        });

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                String txt = etUsername.getText().toString();
                btnLogin.setEnabled(!(TextUtils.isEmpty(txt) || TextUtils.isEmpty(psw)));
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The agreement tick is checked first, so with it unset no empty-field message or
                // network call happens.
                if(!checkStatus){
                    showToast("请先同意用户协议~");
                    return;
                }
                String username = etUsername.getText().toString();
                String password = etPassword.getText().toString();
                // Guards for empty input are repeated here even though the watchers already
                // disable the button when a field is empty.
                if(TextUtils.isEmpty(username)){
                    showToast("请输入账号");
                    return;
                }
                if(TextUtils.isEmpty(password)){
                    showToast("请输入密码");
                    return;
                }
                // run is called directly, so the verification query starts synchronously on the
                // main thread, which is where showLoading must run.
                new Runnable() {
                    @Override
                    public void run() {
                        queryDoubleFactorVerify(username,  password);
                    }
                }.run();
            }
        });

        ToggleButton toggle = findViewById(R.id.toggle_password);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                if (isChecked) {
                    //EditText 中显示明文
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    btn.setBackgroundResource(R.drawable.ic_login_show_psw);
                } else {
                    //EditText 中显示密文
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    btn.setBackgroundResource(R.drawable.ic_login_hidden_psw);
                }
                // After swapping the transformation method the caret is put back after the last
                // character; an empty password is skipped because there is nothing to select past.
                String pwd = etPassword.getText().toString();
                if (!TextUtils.isEmpty(pwd)) {
                    etPassword.setSelection(pwd.length());
                }
            }
        });

        TextView tvForgot = findViewById(R.id.tv_forget_psw);
        tvForgot.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //设置下划线
        tvForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A retrieve-password URL from the app configuration wins when the configuration
                // is loaded and the URL is non-empty; otherwise a fixed fallback address is
                // opened.
                String url = null;
                if (AppInfo.sAppConfig != null && !TextUtils.isEmpty(AppInfo.sAppConfig.getRetrievePasswordUrl())) {
                    url = AppInfo.sAppConfig.getRetrievePasswordUrl();
                    Log.e("debug_app","url = "+url);
                } else {
                    url = "https://appstore.vendor.example/#/forgot-password/selfbuild";
                }
                OnlineWebViewActivity.startWebViewActivity(LoginActivity.this, url);
            }
        });

        check = findViewById(R.id.check);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the agreement state and updateCheck swaps the tick image to
                // match.
                checkStatus = !checkStatus;
                updateCheck();
            }
        });

        findViewById(R.id.agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, AgreementActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Keeps the tick image in step with checkStatus; it must follow every change of that flag.
     */
    private void updateCheck(){
        if(checkStatus){
            check.setImageResource(R.drawable.agreement_1);
        } else {
            check.setImageResource(R.drawable.agreement_0);
        }
    }

    private void initData(){
        // The empty string only starts the chain, so the stored last-login lookup runs on the io
        // scheduler and its result reaches the view on the main thread.
        Disposable disposable = Observable.just("")
                .map(new Function<String, LoginInfo>() {
                    @Override
                    public LoginInfo apply(String s) throws Exception {
                        return LoginManager.getInstance().getLastLoginInfo();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginInfo>() {
                    @Override
                    public void accept(LoginInfo loginInfo) throws Exception {
                        // Pre-fills the account and puts the caret after it; setting the text also
                        // fires the username watcher, so the button state is recomputed.
                        String username = loginInfo.getUsername();
                        if(!TextUtils.isEmpty(username)){
                            etUsername.setText(username);
                            etUsername.setSelection(username.length());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are swallowed, including the NullPointerException RxJava 2 raises
                    // when map returns null, so a missing last login just leaves the field empty.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Shows loading first, then asks the server on the io scheduler whether this device id and
     * username need a second factor; the password is only carried along for the later login call.
     */
    private void queryDoubleFactorVerify(String username, String password) {
        showLoading();
        // Read on the calling main thread before the chain starts, so the background map only uses
        // captured values.
        String deviceId = DeviceIdUtil.getDeviceId();

        Disposable d = Observable.just("")
                .map(new Function<String, DoubleFactorVerifyResponse>() {
                    @Override
                    public DoubleFactorVerifyResponse apply(String s) throws Exception {
                        BaseNetworkResponse<DoubleFactorVerifyResponse, String> response = NetworkUtil.getInstance().queryDoubleFactorVerify(deviceId, username);
                        DoubleFactorVerifyResponse doubleFactorVerifyResponse;
                        if (response.isSuccess()) {
                            doubleFactorVerifyResponse = response.getData();
                        } else {
                            // A non-success response becomes an exception carrying the server
                            // message, which routes it to the error consumer below instead of the
                            // success branch.
                            throw new Exception(response.getErrorMsg());
                        }
                        return doubleFactorVerifyResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DoubleFactorVerifyResponse>() {
                    @Override
                    public void accept(DoubleFactorVerifyResponse doubleFactorVerifyResponse) throws Exception {
                        // No second factor needed means login is called straight away with all
                        // three code arguments null; loading stays visible because login's own
                        // callbacks hide it.
                        if (!doubleFactorVerifyResponse.isVerifyResult()) {
                            login(username, password, null, null,null);
                        } else {
                            // Loading is hidden before either dialog opens, since the dialog
                            // confirm handlers show it again when the login request starts.
                            if (DoubleFactorVerifyResponse.AUTH_METHOD_CAPTCHA.equals(doubleFactorVerifyResponse.getAuthMethod())) {
                                hideLoading();
                                showGraphicCode(username, password);
                            } else {
                                hideLoading();
                                // The response is passed on so the SMS dialog can show the last
                                // four digits of the phone number.
                                showSmsVerify(username, password, doubleFactorVerifyResponse);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        showToast(throwable.getMessage());

                        // The failure record is tagged type "1" for this verification step; login
                        // failures use "2". It is serialised with Gson and handed to
                        // PreferenceUtil for the hidden log panel.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("username", username);
                        map.put("type", "1");
                        map.put("time", System.currentTimeMillis() + "");
                        map.put("error", throwable.getMessage());
                        PreferenceUtil.setLogInfo(new Gson().toJson(map));
                    }

                });
        compositeDisposable.add(d);
    }

    /**
     * 弹出图片验证码弹窗
     *
     * @param username
     * @param password
     */
    private void showGraphicCode(String username, String password) {
        // Confirming dismisses the dialog and logs in with the captcha id from the dialog's image
        // response plus the text typed; cancelling only dismisses, leaving the form as it was.
        GraphicCodeDialog dialog = GraphicCodeDialog.getInstance(username);
        dialog.setGraphicCodeDialogListener(new GraphicCodeDialog.GraphicCodeDialogListener() {
            @Override
            public void onConfirm(GraphicCodeDialog dlg, View v, GetGraphicVerifyCodeResponse graphicVerifyCodeResponse, String captcha) {
                dlg.dismiss();
                showLoading();
                login(username, password, graphicVerifyCodeResponse.getId(), captcha, null);
            }

            @Override
            public void onCancel(GraphicCodeDialog dlg, View v) {
                dlg.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "GraphicCodeDialog");
    }

    /**
     * 弹出短信验证码弹窗
     *
     * @param username
     * @param password
     * @param response
     */
    private void showSmsVerify(String username, String password, DoubleFactorVerifyResponse response) {
        // Confirming dismisses the dialog and logs in with only the SMS code set; cancelling only
        // dismisses it.
        SmsVerifyCodeDialog dialog = SmsVerifyCodeDialog.getInstance(username, password, response.getMobileLast4());
        dialog.setSmsVerifyCodeDialogListener(new SmsVerifyCodeDialog.SmsVerifyCodeDialogListener() {
            @Override
            public void onConfirm(SmsVerifyCodeDialog dlg, View v, String smsCode) {
                dlg.dismiss();
                showLoading();
                login(username, password, null, null, smsCode);
            }

            @Override
            public void onCancel(SmsVerifyCodeDialog dlg, View v) {
                dlg.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "GraphicCodeDialog");
    }

    /**
     * 点击登录请求接口
     *
     * @param username
     * @param password
     * @param imageId
     * @param imageCode
     * @param verificationCode
     */
    private void login(String username, String password, String imageId, String imageCode, String verificationCode) {
        // Exactly one of three argument shapes reaches here: all codes null, image id plus captcha
        // text, or SMS code only. On success it hides loading, passes the login info to
        // AppInfo.checkHw and replaces this screen with MainActivity; on failure it shows a dialog
        // the user must close with its button, since it cannot be cancelled.
        String deviceId = DeviceIdUtil.getDeviceId();
        Disposable disposable = LoginManager.getInstance()
                .loginOnline(username, password, deviceId, imageId, imageCode, verificationCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginInfo>() {
                    @Override
                    public void accept(LoginInfo loginInfo) throws Exception {
                        hideLoading();
                        AppInfo.checkHw(loginInfo);
                        //跳转到主页
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        new AlertDialog.Builder(LoginActivity.this).setCancelable(false).setTitle("登录异常")
                                .setMessage(throwable.getMessage())
                                .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        // The codes that were not used on this path are null, and Gson leaves null
                        // map entries out of its output by default, so the saved record only lists
                        // the codes actually sent.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("username", username);
                        map.put("imageId", imageId);
                        map.put("imageCode", imageCode);
                        map.put("verificationCode", verificationCode);
                        map.put("type", "2");
                        map.put("time", System.currentTimeMillis() + "");
                        map.put("error", throwable.getMessage());
                        PreferenceUtil.setLogInfo(new Gson().toJson(map));
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * 显示loading
     */
    private void showLoading() {
        // Looks the dialog up by tag first so a second call while it is showing does not add
        // another copy.
        loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (loadingDialogFragment == null) {
            loadingDialogFragment = LoadingDialogFragment.getInstance();
            loadingDialogFragment.show(getSupportFragmentManager(), "LoadingDialogFragment");
        }
    }

    /**
     * 隐藏loading
     */
    private void hideLoading() {
        // Dismisses only when a dialog with that tag is found, so calling this with nothing
        // showing does nothing.
        loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment");
        if (loadingDialogFragment != null) {
            loadingDialogFragment.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every pending request after the superclass teardown, so no success or error
        // callback touches this screen's views afterwards.
        compositeDisposable.dispose();
    }


    private void showToast(String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void checkPermission() {
        // Runs immediately on the calling thread; the real check is posted on the inherited
        // handler and skipped entirely when that handler is null.
        new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // By the time the 600 ms delay ends the screen may already be closing,
                            // for example after a stored session sent the user to MainActivity, so
                            // the check is dropped.
                            if (isFinishing()) {
                                return;
                            }
                            // When isGrantNotification returns true onPermissionReady runs at
                            // once; the Runnable handed over also calls onPermissionReady, so that
                            // path leads to the same method.
                            boolean request = PermissionsUtils.isGrantNotification(LoginActivity.this,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            onPermissionReady();
                                        }
                                    });
                            if (request) {
                                onPermissionReady();
                            }
                        }
                    }, 600);
                }
            }
        }.run();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only forwards the result to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
