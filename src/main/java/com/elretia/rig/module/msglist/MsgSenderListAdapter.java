/*
 * Binds each sender entry of the message list to an item_msg_sender row: sender name and icon,
 * overview of the last message, send time and an unread badge. The icon is loaded through Glide,
 * tied to the hosting activity.
 */
package com.elretia.rig.module.msglist;

import android.app.Activity;
import android.text.format.DateFormat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elretia.rig.R;
import com.elretia.rig.bean.MsgSenderAndLastMsg;

import java.util.List;

/**
 * Description：消息发送者列表：名称、图标、最后一条概述、时间、未读数
 */
public class MsgSenderListAdapter extends BaseQuickAdapter<MsgSenderAndLastMsg, BaseViewHolder> {
    /**
     * Glide requests are scoped to this activity, so icon loads follow its lifecycle.
     */
    private final Activity activity;

    public MsgSenderListAdapter(Activity activity, List<MsgSenderAndLastMsg> data) {
        super(R.layout.item_msg_sender, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgSenderAndLastMsg item) {
        helper.setText(R.id.tv_sender_name, item.getMsgSender().getSenderName());
        helper.setText(R.id.tv_msg_overview, item.getMsgOverview());
        // The time shows month, day, hours and minutes, with no year.
        helper.setText(R.id.tv_msg_time, DateFormat.format("MM-dd HH:mm", item.getSendTimeStamp()));
        long unRead = item.getUnReadMsgCount();
        // Counts of 100 or more collapse to "99+", so 100 and 250 both read "99+" while 99 reads
        // "99". A count of zero or less hides the badge on the next line.
        helper.setText(R.id.tv_un_read_count, unRead >= 100 ? "99+" : String.valueOf(unRead));
        helper.setGone(R.id.tv_un_read_count, unRead <= 0);
        // The app logo is shown while the icon loads and also when the URL is null or fails to
        // load.
        Glide.with(activity).load(item.getMsgSender().getSenderIconUrl())
                .placeholder(R.drawable.ic_app_logo)
                .error(R.drawable.ic_app_logo)
                .into((android.widget.ImageView) helper.getView(R.id.iv_sender_icon));
    }
}
