/*
 * Shows a privacy-agreement prompt that the user cannot dismiss without choosing. Type 1 shows the
 * full notice, with a tappable policy title that opens the agreement page. Cancelling type 1 opens
 * a second dialog of type 2 that carries the same listener. Agreeing in either dialog stores
 * status "1" and reports agree(true); only cancelling type 2 reports agree(false).
 */
package com.elretia.rig.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elretia.facedetect.face.utils.PreferenceUtil;
import com.elretia.rig.R;
import com.elretia.rig.module.AgreementActivity;
import com.elretia.rig.span.MyLinkMovementMethod;

public class AgreementDialog extends Dialog {

    private Activity mContext;
    private TextView mCancel;
    private TextView mOk;
    private TextView mTitle;
    private TextView mInfo;
    /**
     * 1 selects the full notice layout; any other value selects the short confirmation layout.
     */
    private int mType;
    /**
     * Must be set before the cancel button of a type 1 dialog is pressed, because that handler
     * copies it into the follow-up dialog.
     */
    private AgreeProtocolListener mAgreeProtocolListener;

    public AgreementDialog(Activity context, int type) {
        super(context);
        mContext = context;
        mType = type;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            //将Dialog的背景设置为透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Both builders call setContentView here, so the layout chosen by mType is in place before
        // any view is looked up.
        if (mType == 1) {
            buildType1();
        } else {
            buildType2();
        }

        // Back press and outside taps are ignored, so the only way out is one of the two buttons.
        setCancelable(false);
    }

    private void buildType1() {
        setContentView(R.layout.dialog_agreementl_layout);
        //获取默认的显示器
        Display d = mContext.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        //设置宽度
        p.width = d.getWidth() * 85 / 100;   //宽度设置为屏幕的0.85
        getWindow().setAttributes(p);

        mCancel = findViewById(R.id.cancel);
        mOk = findViewById(R.id.ok);
        mTitle = findViewById(R.id.title);
        mInfo = findViewById(R.id.info);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                    // The replacement dialog gets the same listener, so the caller hears only the
                    // final choice made in this second dialog.
                    AgreementDialog dialog = new AgreementDialog(mContext, 2);
                    dialog.setAgreeProtocolListener(mAgreeProtocolListener);
                    dialog.show();
                } catch (Exception e) {

                }
            }
        });

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Agreement is saved before the callback, so a listener that reads
                    // PreferenceUtil already sees "1".
                    PreferenceUtil.setAgreementStatus("1");
                    //执行同意回调
                    if (mAgreeProtocolListener != null) {
                        mAgreeProtocolListener.agree(true);
                    }
                    dismiss();
                } catch (Exception e) {

                }
            }
        });

        // Only the type 1 layout looks up mInfo, so the span text is built only on this path.
        buildInfo();
    }

    private void buildType2() {
        setContentView(R.layout.dialog_agreement_check);
        //获取默认的显示器
        Display d = mContext.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        //设置宽度
        p.width = d.getWidth() * 85 / 100;   //宽度设置为屏幕的0.85
        getWindow().setAttributes(p);

        mCancel = findViewById(R.id.cancel);
        mOk = findViewById(R.id.ok);
        mTitle = findViewById(R.id.title);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dismiss();
                    if (mAgreeProtocolListener != null) {
                        // The dialog is dismissed before the refusal is reported, so the listener
                        // never sees it on screen.
                        mAgreeProtocolListener.agree(false);
                    }
                } catch (Exception e) {

                }
            }
        });

        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PreferenceUtil.setAgreementStatus("1");
                    //执行同意回调
                    if (mAgreeProtocolListener != null) {
                        mAgreeProtocolListener.agree(true);
                    }
                    dismiss();
                } catch (Exception e) {

                }
            }
        });
    }

    private void buildInfo() {
        SpannableString spInfo = new SpannableString("易作业尊重并保护所有用户的个人隐私权。感谢您使用本产品，您使用本产品前应当仔细阅读并同意《易作业隐私保护指引》。当您点击同意并开始使用产品服务时，即表示你已理解并同意该条款内容，该条款将对您产生法律约束力。如您拒绝，将无法更好的体验产品。");
        //深蓝色
        int deepSkyBlue = Color.parseColor("#288CFF");
        // Offsets 44 to 55 (end exclusive) cover the eleven characters of the bracketed policy
        // title, counted from the first character. Any edit to the text before or inside the title
        // means both span ranges must be recounted.
        spInfo.setSpan(new ForegroundColorSpan(deepSkyBlue), 44, 55, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //点击《易作业隐私保护指引》打开协议页面
        spInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, AgreementActivity.class);
                mContext.startActivity(intent);
            }

            // An empty override skips ClickableSpan's default link colour and underline. The title
            // keeps only the blue set by the ForegroundColorSpan above.
            @Override
            public void updateDrawState(TextPaint ds) {

            }
        }, 44, 55, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mInfo.setText(spInfo);
        // Without a movement method the ClickableSpan receives no touch events.
        mInfo.setMovementMethod(MyLinkMovementMethod.getInstance());//开始响应点击事件
    }

    public void setAgreeProtocolListener(AgreeProtocolListener listener) {
        mAgreeProtocolListener = listener;
    }

    public interface AgreeProtocolListener {
        void agree(boolean agree);
    }
}
