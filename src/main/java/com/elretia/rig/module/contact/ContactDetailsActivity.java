/*
 * Shows one employee's contact card and turns its phone number and email into system intents.
 * onCreate reads the employee from the launching intent into a field, then initView binds the
 * back, SMS, call and email click handlers and fills the text views from that same object. Each
 * action handler first checks that the number or address is present, then starts an external
 * activity, either an SMS composer, the dialer or an email app.
 */
package com.elretia.rig.module.contact;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.bean.network.OrganizeTreeEmployee;

public class ContactDetailsActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller must put a Serializable OrganizeTreeEmployee.
     */
    public static final String KEY_CONTACT_INFO = "contact_info";
    private OrganizeTreeEmployee employee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);

        // The employee is read once here and shared by initView and all three action handlers,
        // which read it again on each click.
        employee = (OrganizeTreeEmployee) getIntent().getSerializableExtra(KEY_CONTACT_INFO);

        // Runs after setContentView because every findViewById in initView needs the inflated
        // layout.
        initView();
    }

    private void initView() {
        // The back icon and the back text both just close this screen.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms(v);
            }
        });
        findViewById(R.id.iv_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMobile();
            }
        });

        findViewById(R.id.vg_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmailClick(v);
            }
        });

        ImageView ivHead = findViewById(R.id.iv_head);
        TextView tvName = findViewById(R.id.tv_name);
        TextView tvOrganize = findViewById(R.id.tv_organize);
        TextView tvDepartment = findViewById(R.id.tv_department);
        TextView tvJob = findViewById(R.id.tv_job);
        TextView tvJob2 = findViewById(R.id.tv_job2);
        TextView tvEmail = findViewById(R.id.tv_email);


        // The avatar is always the same bundled drawable, whatever the employee.
        ivHead.setImageResource(R.drawable.ic_mine_head);
        // Each null field from the employee is shown as an empty string.
        tvOrganize.setText(employee.getUnitName() == null ? "" : employee.getUnitName());
        tvDepartment.setText(employee.getDeptName() == null ? "" : employee.getDeptName());
        tvJob.setText(employee.getPositionName() == null ? "" : employee.getPositionName());
        tvJob2.setText(employee.getPositionDesc() == null ? "" : employee.getPositionDesc());
        tvName.setText(employee.getName() == null ? "" : employee.getName());

        tvEmail.setText(employee.getEmail() == null ? "" : employee.getEmail());
    }

    private void sendSms(View v) {
        // TextUtils.isEmpty covers both null and "", so either case shows a toast and no intent is
        // built.
        if (TextUtils.isEmpty(employee.getMobil())) {
            showToast("没有电话号码，无法发送短信");
            return;
        }

        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        // The number goes in the "address" extra and the body starts empty, so the user writes the
        // message in the messaging app.
        intent.putExtra("address", employee.getMobil());
        intent.putExtra("sms_body", "");
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

    private void callMobile() {
        // Same guard as sendSms, with a call-specific toast message.
        if (TextUtils.isEmpty(employee.getMobil())) {
            showToast("没有电话号码，无法拨打电话");
            return;
        }

        Intent intent = new Intent();
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to press
        // call.
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + employee.getMobil()));
        startActivity(intent);
    }

    private void onEmailClick(View v) {
        // Unlike SMS and call, a missing email returns silently with no toast.
        if (TextUtils.isEmpty(employee.getEmail())) {
            return;
        }

        // ACTION_SENDTO with a mailto: URI targets apps that handle email addresses; subject and
        // body start empty.
        Intent data = new Intent(Intent.ACTION_SENDTO);
        data.setData(Uri.parse("mailto:" + employee.getEmail()));
        data.putExtra(Intent.EXTRA_SUBJECT, "");
        data.putExtra(Intent.EXTRA_TEXT, "");
        // When no app can take the intent, startActivity throws ActivityNotFoundException, and it
        // is caught here as a toast.
        try {
            startActivity(data);
        } catch (ActivityNotFoundException e) {
            showToast("未找到邮件应用");
        }
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
}
