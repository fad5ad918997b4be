/*
 * Binds one Conversation to a recycled list row. getView reuses or creates a ViewHolder, takes the
 * avatar from the profile cached in FriendshipInfo for the conversation's peer, and fills the
 * name, summary, time and unread badge from the Conversation itself. Only the avatar depends on
 * the friend cache.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.model.FriendshipInfo;
import com.welvidor.natives.ivp.sdk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.image.ImageLoader;

/**
 * The rows of the conversation list: avatar, name, latest message, its time and the unread count.
 */
public class ConversationAdapter extends ArrayAdapter<Conversation> {

    private final int resourceId;

    public ConversationAdapter(Context context, List<Conversation> objects, int resource) {
        super(context, resource, objects);
        this.resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so views are looked up only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Conversation conversation = getItem(position);
        // getProfile returns null for a peer not in the friend cache, for example before the
        // friend list has loaded after login or after logout has cleared it.
        FriendProfile profile = FriendshipInfo.getInstance().getProfile(conversation.getIdentify());
        // A missing profile, or a null or empty avatar URL, falls back to the fixed corner
        // background instead of the profile's own placeholder.
        if (profile != null && profile.getAvatarUrl() != null && profile.getAvatarUrl().length() > 0) {
            ImageLoader.loadWithPlaceholder(getContext(), holder.avatar, profile.getAvatarUrl(), profile.getAvatarRes());
        } else {
            holder.avatar.setImageResource(R.drawable.im_bg_btn_corner);
        }
        holder.name.setText(conversation.getName());
        holder.lastMessage.setText(conversation.getLastMessageSummary());
        // The time is in seconds and 0 means no message yet, which leaves the field empty; the
        // date is always shown with month and day, unlike the chat rows.
        long time = conversation.getLastMessageTime();
        holder.time.setText(time > 0
                ? new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time * 1000)) : "");
        long unread = conversation.getUnreadNum();
        // The badge is hidden at zero or below and is capped, so 100 unread shows 99+ while 99
        // shows 99.
        if (unread > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Views of one row, found once when the row is inflated.
     */
    private static class ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView lastMessage;
        final TextView time;
        final TextView unread;

        ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.iv_conversation_avatar);
            name = (TextView) view.findViewById(R.id.tv_conversation_name);
            lastMessage = (TextView) view.findViewById(R.id.tv_conversation_last_msg);
            time = (TextView) view.findViewById(R.id.tv_conversation_time);
            unread = (TextView) view.findViewById(R.id.tv_conversation_unread);
        }
    }
}
