/*
 * Binds one chat message to a recycled row view. getView reuses or creates the row's ViewHolder,
 * shows the time header, hides all three bodies and drops the notice listener, then hands a
 * TextMessage to bindSys, bindRight or bindLeft. The two side binders share bindContent for the
 * gift-or-text body. Every click handler captures the row position and calls the ChatView given
 * through setChatView, doing nothing while none is set.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.TIMMessageStatus;
import com.tencent.qcloud.presentation.viewfeatures.ChatView;
import com.tencent.qcloud.timchat.model.Message;
import com.tencent.qcloud.timchat.model.TextMessage;
import com.welvidor.natives.ivp.chatroom.EmotionUtil;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.sdk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.image.ImageLoader;

/**
 * The rows of a private chat: the peer's messages on the left, the user's on the right, the app's
 * notices across the middle, with a time header where Message.hasTime says. Taps go to the ChatView: a
 * failed message is sent again, the user's own gift plays again, a received gift is claimed, and the
 * shield notice lifts the shield.
 */
public class ChatAdapter extends ArrayAdapter<Message> {

    /**
     * Layout inflated for each new row; it must contain every id that ViewHolder looks up.
     */
    private final int resourceId;

    /** The peer: every message not the user's own is from them. */
    private final String identify;

    /**
     * Receives every tap; it is null until setChatView is called, and each listener checks it at
     * tap time, so it can be set after rows are already bound.
     */
    private ChatView chatView;

    public ChatAdapter(Context context, int resource, List<Message> objects, String identify) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.identify = identify;
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row handed back by the list already carries its ViewHolder in its tag, so views are
        // looked up only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Message message = getItem(position);
        // Visibility is set both ways on every bind because the row may have shown another message
        // before.
        holder.time.setVisibility(message.hasTime() ? View.VISIBLE : View.GONE);
        if (message.hasTime()) {
            holder.time.setText(formatTime(message.getMessage().timestamp()));
        }
        // All three bodies are hidden and the notice listener is dropped first, so a reused row
        // keeps nothing from its last message; each binder then shows only its own panel.
        holder.sys.setVisibility(View.GONE);
        holder.leftPanel.setVisibility(View.GONE);
        holder.rightPanel.setVisibility(View.GONE);
        holder.sys.setOnClickListener(null);

        // A message that is not a TextMessage gets a row with at most its time header.
        if (!(message instanceof TextMessage)) {
            return convertView;
        }
        TextMessage textMessage = (TextMessage) message;
        // The notice check comes first, so a system notice is drawn in the middle whatever isSelf
        // says.
        if (textMessage.isSys()) {
            bindSys(holder, textMessage);
        } else if (message.isSelf()) {
            bindRight(holder, textMessage, position);
        } else {
            bindLeft(holder, textMessage, position);
        }
        return convertView;
    }

    private void bindSys(ViewHolder holder, TextMessage message) {
        holder.sys.setVisibility(View.VISIBLE);
        holder.sys.setText(message.getContent());
        // The shield notice is the way to lift the shield on the peer.
        if (message.getContent().equals(getContext().getString(R.string.im_chat_can_not_reach_shield))) {
            // The listener is set only when the text equals the shield notice string exactly; any
            // other notice keeps the null listener set in getView.
            holder.sys.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatView != null) {
                        chatView.cancelShield();
                    }
                }
            });
        }
    }

    private void bindLeft(ViewHolder holder, TextMessage message, final int position) {
        holder.leftPanel.setVisibility(View.VISIBLE);
        bindContent(holder.leftText, holder.leftGift, message);
        // Only a gift row is clickable; a text row gets a null listener, so a reused row does not
        // keep one from a gift. The final position tells the ChatView the index the row had when
        // it was bound.
        holder.leftPanel.setOnClickListener(message.isGift() ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatView != null) {
                    chatView.receiveGiftByWeb(position);
                }
            }
        } : null);
    }

    private void bindRight(ViewHolder holder, TextMessage message, final int position) {
        holder.rightPanel.setVisibility(View.VISIBLE);
        bindContent(holder.rightText, holder.rightGift, message);
        holder.rightPanel.setOnClickListener(message.isGift() ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatView != null) {
                    chatView.clickRightMsg(position);
                }
            }
        } : null);

        TIMMessageStatus status = message.getMessage().status();
        // The spinner shows only while the status is Sending and the error mark only on SendFail;
        // any other status hides both.
        holder.sending.setVisibility(status == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
        holder.sendError.setVisibility(status == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
        // The resend listener is set on every bind, but it can only be tapped while the error mark
        // is visible.
        holder.sendError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatView != null) {
                    chatView.resend(position);
                }
            }
        });
        // The note is hidden when empty, but its text is still replaced so a hidden view holds no
        // stale text.
        holder.desc.setVisibility(TextUtils.isEmpty(message.getDesc()) ? View.GONE : View.VISIBLE);
        holder.desc.setText(message.getDesc());
    }

    /**
     * A gift shows its picture and name; a chat line its text with the emotions drawn in.
     */
    private void bindContent(TextView text, ImageView gift, TextMessage message) {
        if (message.isGift()) {
            gift.setVisibility(View.VISIBLE);
            // The picture URL is the gift directory followed by the gift sn and .png, so sn 12
            // loads pngUrlDir + "12.png"; the gift name stands in for the text.
            ImageLoader.load(getContext(), gift, CommonDataManager.pngUrlDir + message.getGiftSn() + ".png");
            text.setText(message.getGiftName());
        } else {
            // Hiding the gift view matters on reused rows that last showed a gift.
            gift.setVisibility(View.GONE);
            text.setText(EmotionUtil.buildSpannableText(getContext(), message.getContent()));
        }
    }

    /**
     * "HH:mm" for today, "MM-dd HH:mm" for an earlier day.
     */
    private static String formatTime(long seconds) {
        // The timestamp is in seconds, so it is scaled to milliseconds for Date.
        Date date = new Date(seconds * 1000);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        // Same year and same day of year, in the device's time zone, means today; a message from
        // 31 December seen on 1 January differs in year and gets the form with the date.
        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Holds the views of one row so getView does not search the layout on each bind; an id absent
     * from the layout leaves its field null.
     */
    public static class ViewHolder {
        final TextView time;
        final TextView sys;
        final View leftPanel;
        final TextView leftText;
        final ImageView leftGift;
        final View rightPanel;
        final TextView rightText;
        final ImageView rightGift;
        final View sending;
        final View sendError;
        final TextView desc;

        ViewHolder(View view) {
            time = (TextView) view.findViewById(R.id.im_msg_time);
            sys = (TextView) view.findViewById(R.id.im_msg_sys);
            leftPanel = view.findViewById(R.id.im_msg_left);
            leftText = (TextView) view.findViewById(R.id.im_msg_left_text);
            leftGift = (ImageView) view.findViewById(R.id.im_msg_left_gift);
            rightPanel = view.findViewById(R.id.im_msg_right);
            rightText = (TextView) view.findViewById(R.id.im_msg_right_text);
            rightGift = (ImageView) view.findViewById(R.id.im_msg_right_gift);
            sending = view.findViewById(R.id.im_msg_sending);
            sendError = view.findViewById(R.id.im_msg_send_error);
            desc = (TextView) view.findViewById(R.id.im_msg_desc);
        }
    }
}
