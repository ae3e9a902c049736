/*
 * Binds each PushMsg to a list row showing a relative send time, the title, an absolute time, the
 * overview, the handler icon and the handler name. It implements LoadMoreModule so the activity
 * can drive paging through getLoadMoreModule. The Calendar and SimpleDateFormat fields are created
 * once and mutated on every bind, so convert and getMsgSendTimeText share state between calls.
 */
package com.elretia.rig.module.msglist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elretia.rig.R;
import com.elretia.rig.bean.database.PushMsg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MsgListAdapter extends BaseQuickAdapter<PushMsg, MsgListAdapter.SenderHolder> implements LoadMoreModule {

    private Activity activity;
    /**
     * These three calendars are overwritten on every call to getMsgSendTimeText and hold no state
     * between rows.
     */
    private Calendar currentCalendar;
    private Calendar msgCalendar;
    private Calendar yesterday;
    /**
     * Its pattern is replaced with applyPattern on every call, so the format it ends with depends
     * on the last row bound.
     */
    private SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat msgDetailSimpleDateFormat;
    private RequestOptions requestOptions;

    public MsgListAdapter(Activity context, List<PushMsg> data) {
        super(R.layout.item_msg_list, data);
        activity = context;
        // The app logo serves as both placeholder and error image; disk caching is disabled, so
        // icons not in the memory cache are fetched again.
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_app_logo)
                .error(R.drawable.ic_app_logo)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        msgCalendar = Calendar.getInstance();
        currentCalendar = Calendar.getInstance();
        yesterday = Calendar.getInstance();
        simpleDateFormat = new SimpleDateFormat();
        msgDetailSimpleDateFormat = new SimpleDateFormat("MM月dd日HH:mm");
    }

    @Override
    protected void convert(MsgListAdapter.SenderHolder holder, PushMsg item) {
        // Parsed once and passed as milliseconds to both formatters; a non-numeric timestamp
        // throws here.
        Long msgSendTime = Long.parseLong(item.getSendTimeStamp());
        holder.tvMsgSendTime.setText(getMsgSendTimeText(msgSendTime));
        holder.tvMsgTitle.setText(TextUtils.isEmpty(item.getMsgTitle()) ? "" : item.getMsgTitle());
        // SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds.
        String time = "时间：" + msgDetailSimpleDateFormat.format(msgSendTime);
        holder.tvMsgTime.setText(time);
        holder.tvMsgOverview.setText(TextUtils.isEmpty(item.getMsgOverview()) ? "" : item.getMsgOverview());

        Glide.with(activity).load(item.getHandlerIconUrl()).apply(requestOptions).into(holder.ivSenderIcon);

        holder.tvSenderName.setText(item.getHandlerName());
    }

    /**
     * 显示 13:00, 昨天 22:12, 04月02日 08:00, 20年04月02日 08:00
     */
    private String getMsgSendTimeText(Long msgSendTime) {
        // Picks the pattern by comparing calendar fields: same date as now gives time only, same
        // date as 24 hours ago gives the yesterday form, same year gives month and day, and
        // anything else adds a two-digit year. Example: now is day 5 at 10:00 and the message is
        // day 4 at 22:12; 24 hours ago is day 4, so the yesterday pattern applies.
        msgCalendar.setTimeInMillis(msgSendTime);
        long currentTime = System.currentTimeMillis();
        currentCalendar.setTimeInMillis(currentTime);

        String pattern;

        if (msgCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR) &&
                msgCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH) &&
                msgCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH)) {
            pattern = "HH:mm";
        } else {
            // 24 * 60 * 60 * 1000 is 86,400,000, which fits in int before being subtracted from
            // the long current time.
            yesterday.setTimeInMillis(currentTime - 24 * 60 * 60 * 1000);
            if (msgCalendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                    msgCalendar.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH) &&
                    msgCalendar.get(Calendar.DAY_OF_MONTH) == yesterday.get(Calendar.DAY_OF_MONTH)) {
                pattern = "昨天 HH:mm";
            } else {
                if (msgCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
                    pattern = "MM月dd日 HH:mm";
                } else {
                    pattern = "yy年MM月dd日 HH:mm";
                }
            }
        }
        simpleDateFormat.applyPattern(pattern);
        return simpleDateFormat.format(msgSendTime);
    }


    /**
     * Looks up each row view once when the holder is created, so convert only sets values.
     */
    class SenderHolder extends BaseViewHolder {
        TextView tvMsgSendTime;
        TextView tvMsgTitle;
        TextView tvMsgTime;
        TextView tvMsgOverview;
        ImageView ivSenderIcon;
        TextView tvSenderName;

        private SenderHolder(View itemRootView) {
            super(itemRootView);

            tvMsgSendTime = itemRootView.findViewById(R.id.tv_msg_send_time);
            tvMsgTitle = itemRootView.findViewById(R.id.tv_msg_title);
            tvMsgTime = itemRootView.findViewById(R.id.tv_msg_time);
            tvMsgOverview = itemRootView.findViewById(R.id.tv_msg_overview);
            ivSenderIcon = itemRootView.findViewById(R.id.iv_sender_icon);
            tvSenderName = itemRootView.findViewById(R.id.tv_sender_name);

        }
    }
}
