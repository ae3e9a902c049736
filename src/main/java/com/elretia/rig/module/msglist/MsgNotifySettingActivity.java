/*
 * Shows one row per notification channel. Tapping a row asks MyNotificationManager to open the
 * system notification settings page for that row's channel id, and the back row closes the screen.
 */
package com.elretia.rig.module.msglist;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.elretia.rig.R;
import com.elretia.rig.base.BaseActivity;
import com.elretia.rig.util.MyNotificationManager;

/**
 * Description：消息通知设置：按通知渠道打开系统设置
 */
public class MsgNotifySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_notify_setting);
        findViewById(R.id.vg_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Channel ids are read once here, while the listeners are built, so each row keeps the id
        // it got at creation.
        MyNotificationManager manager = MyNotificationManager.getInstance();
        findViewById(R.id.vg_high_channel).setOnClickListener(openChannel(manager.getHighChannelId()));
        findViewById(R.id.vg_default_channel).setOnClickListener(openChannel(manager.getDefaultChannelId()));
        findViewById(R.id.vg_low_channel).setOnClickListener(openChannel(manager.getLowChannelId()));
        findViewById(R.id.vg_foreground_channel).setOnClickListener(openChannel(manager.getForegroundChannelId()));
    }

    /**
     * Each call builds a separate listener. The final channelId is captured by the anonymous
     * class, so a click always opens the channel of the row it was attached to.
     */
    private View.OnClickListener openChannel(final String channelId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyNotificationManager.getInstance().openNotifySettingPage(MsgNotifySettingActivity.this, channelId);
            }
        };
    }
}
