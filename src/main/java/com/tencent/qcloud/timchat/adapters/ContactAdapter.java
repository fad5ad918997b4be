/*
 * Binds one IMFollowInfo to a recycled contact row: getView reuses or creates a ViewHolder, then
 * fills the avatar, the nickname and the defriend mark from the contact and its FollowInfo.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.timchat.model.IMFollowInfo;
import com.welvidor.natives.ivp.common.bean.mainpage.FollowInfo;
import com.welvidor.natives.ivp.sdk.R;

import java.util.List;

import app.image.ImageLoader;

/**
 * The rows of the contact list: avatar, nickname, and a mark on the contacts the user has defriended.
 */
public class ContactAdapter extends ArrayAdapter<IMFollowInfo> {

    private final int resourceId;

    public ContactAdapter(Context context, List<IMFollowInfo> objects, int resource) {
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

        IMFollowInfo contact = getItem(position);
        FollowInfo info = contact.getFollowInfo();
        // im_bg_btn_corner is passed as the placeholder, the same image ConversationAdapter falls
        // back to.
        ImageLoader.loadWithPlaceholder(getContext(), holder.avatar, info.getImageUrl(), R.drawable.im_bg_btn_corner);
        holder.name.setText(info.getNickName());
        // Set both ways because the row may have last shown a defriended contact.
        holder.defriend.setVisibility(contact.isDefriend() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Views of one row, found once when the row is inflated.
     */
    private static class ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView defriend;

        ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.iv_contact_avatar);
            name = (TextView) view.findViewById(R.id.tv_contact_name);
            defriend = (TextView) view.findViewById(R.id.tv_contact_defriend);
        }
    }
}
