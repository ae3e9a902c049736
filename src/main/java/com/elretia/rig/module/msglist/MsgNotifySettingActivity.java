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
        View.OnClickListener openChannel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyNotificationManager manager = MyNotificationManager.getInstance();
                String channelId;
                if (v.getId() == R.id.vg_high_channel) {
                    channelId = manager.getHighChannelId();
                } else if (v.getId() == R.id.vg_default_channel) {
                    channelId = manager.getDefaultChannelId();
                } else if (v.getId() == R.id.vg_low_channel) {
                    channelId = manager.getLowChannelId();
                } else {
                    channelId = manager.getForegroundChannelId();
                }
                manager.openNotifySettingPage(MsgNotifySettingActivity.this, channelId);
            }
        };
        findViewById(R.id.vg_high_channel).setOnClickListener(openChannel);
        findViewById(R.id.vg_default_channel).setOnClickListener(openChannel);
        findViewById(R.id.vg_low_channel).setOnClickListener(openChannel);
        findViewById(R.id.vg_foreground_channel).setOnClickListener(openChannel);
    }
}
