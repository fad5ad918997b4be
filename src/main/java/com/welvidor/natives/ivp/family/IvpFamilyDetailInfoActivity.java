/*
 * Displays one family's details: header, owner, deputies and a member grid. It also lets the
 * current user leave the family. doEvent reads familyId and the isVIP and isMember flags from the
 * intent extras, then requests the details. The response is split by bindFamilyInfo into the
 * header, owner, deputy and member binders. bindOwner sets isOwner and rebuilds the options menu,
 * whose exit item depends on isOwner, isMember and isVip. Choosing that item opens
 * ExitFamilyPopup. Its click is forwarded to this activity's onClick, which shows a confirmation
 * dialog before exitFamily sends the leave request and sets the activity result.
 */
package com.welvidor.natives.ivp.family;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvidor.natives.ivp.IvpProfileActivity;
import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.BaseActivity;
import com.welvidor.natives.ivp.common.http.ApiException;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IvpFamilyDetailInfoActivity extends BaseActivity {
    private ImageView familyIcon;
    private ImageView familyLevelImage;

    private TextView familyNameText;
    private TextView familyDescText;
    private TextView badgeMembersTitle;

    private ProgressBar levelProgress;

    private GridView membersGrid;
    private MemberAdapter membersAdapter;

    private LinearLayout assistantsGroup;

    /**
     * familyId stays 0, and the three flags stay false, unless extras supply them or bindOwner
     * sets isOwner.
     */
    private int familyId = 0;
    private boolean isVip;
    private boolean isMember;
    private boolean isOwner;

    PopupWindow popupMenu = new PopupWindow();

    @Override
    public void setContentLayout() {
        setContentView(R.layout.ivp_common_activity_family_detail_info);
        getSupportActionBar().setTitle(R.string.imi_family_detatil_activity_title);
    }

    @Override
    public void getViewReference() {
        familyIcon = (ImageView) findViewById(R.id.family_icon);
        familyLevelImage = (ImageView) findViewById(R.id.family_home_level);
        familyNameText = (TextView) findViewById(R.id.family_home_name);
        familyDescText = (TextView) findViewById(R.id.family_description_tv);
        // Selecting the TextView is what lets a marquee-ellipsized text scroll; the layout decides
        // whether it is marquee.
        familyDescText.setSelected(true);
        badgeMembersTitle = (TextView) findViewById(R.id.family_badge_members_title_tv);
        levelProgress = (ProgressBar) findViewById(R.id.family_level_progress);
        assistantsGroup = (LinearLayout) findViewById(R.id.assistants_group);
        membersGrid = (GridView) findViewById(R.id.members_gridView);
        View emptyView = findViewById(R.id.grid_empty_view);
        // The grid shows this empty view while the adapter count is 0, which covers the time
        // before the response arrives and an empty member list.
        membersGrid.setEmptyView(emptyView);
        membersAdapter = new MemberAdapter();
        membersGrid.setAdapter(membersAdapter);
        membersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MemberInfo member = membersAdapter.getMember(position);
                openProfile(member.userId, member.nickname);
            }
        });
    }

    @Override
    public void doEvent() {
        if (getIntent().getExtras() != null) {
            // Bundle.getInt and getBoolean return 0 and false for absent keys, so missing extras
            // leave the defaults in place.
            familyId = getIntent().getExtras().getInt("familyId");
            isVip = getIntent().getExtras().getBoolean("isVIP");
            isMember = getIntent().getExtras().getBoolean("isMember");
        }
        loadFamilyDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.family_detatil_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // 这里动态更改菜单显示
        // 如果是家族会长或者不是vip不是队员不显示退出家族
        if (isOwner || (!isMember && !isVip)) {
            menu.findItem(R.id.exit_family).setVisible(false);
        }
        // 如果是vip则显示为vip，不是队员
        if (!isMember && isVip) {
            menu.findItem(R.id.exit_family).setTitle(R.string.imi_exit_family_vip);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.exit_family) {
            // ExitFamilyPopup is given this activity as its listener, so a tap on the popup's item
            // reaches onClick below.
            new ExitFamilyPopup(findViewById(R.id.exit_family), this).showAtAnchor();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Popup with a single text item; a click is forwarded to clickListener and the popup then
     * dismisses itself.
     */
    class ExitFamilyPopup extends PopupWindow implements OnClickListener {
        View anchorView;
        OnClickListener clickListener;

        ExitFamilyPopup(View v, OnClickListener listener) {
            anchorView = v;
            clickListener = listener;
            initMenu();
        }

        void initMenu() {
            setFocusable(true);

            // 100 dp is converted to pixels (200 px at density 2.0). The width set from it is
            // replaced by WRAP_CONTENT further down, so the popup sizes to its item.
            int squareWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
                    .getDisplayMetrics());
            setWidth(squareWidth);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.ivp_common_family_popup_bottom_dark));
            TextView itemView = (TextView) View.inflate(anchorView.getContext(), R.layout.ivp_common_item_text_item,
                    null);
            // These padding values are raw pixels, not dp.
            itemView.setPadding(30, 20, 30, 20);
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setText(R.string.imi_exit_family);
            itemView.setOnClickListener(this);
            setContentView(itemView);
        }

        public void showAtAnchor() {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // The top of the visible display frame is the status bar height. Adding the action bar
            // height puts the popup just under the action bar, 10 px from the right edge; for
            // example, 50 + 112 gives a y offset of 162.
            int statusBarHeight = rect.top;
            int contentViewTop = statusBarHeight + getSupportActionBar().getHeight();
            showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, 10, contentViewTop);
        }

        @Override
        public void onClick(View v) {
            // The listener runs before dismiss, so the activity handles the click while the popup
            // is still showing.
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            dismiss();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only a view with id item_text leads to the exit confirmation; other ids fall through and
        // do nothing.
        case R.id.item_text:
            popupMenu.dismiss();
            showExitConfirmDialog();
            break;

        default:
            break;
        }
    }

    class MemberInfo {
        String nickname;
        String avatarUrl;
        int userId;
    }

    /**
     * members stays null until setMembers runs, and getCount reports 0 for that case.
     */
    class MemberAdapter extends BaseAdapter {
        ArrayList<MemberInfo> members;

        public void setMembers(ArrayList<MemberInfo> members) {
            this.members = members;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return members != null ? members.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        public IvpFamilyDetailInfoActivity.MemberInfo getMember(int position) {
            // Only a null list is handled here; a position outside the list throws from
            // ArrayList.get.
            return members != null ? members.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder;
            // A new row is inflated only when there is no view to recycle; recycled rows reuse the
            // holder kept in their tag.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.ivp_common_item_vip_item, null);
                holder = new MemberViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.settled_vip_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.settled_vip_name);
                holder.nameView.setSelected(true);
                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
            }
            loadImageFromUrl(holder.avatarView, getMember(position).avatarUrl, true,
                    R.drawable.ivp_common_family_default_avatar);
            holder.nameView.setText(getMember(position).nickname);
            return convertView;
        }

        class MemberViewHolder {
            ImageView avatarView;
            TextView nameView;
        }

    }

    private void showExitConfirmDialog() {
        // The dialog is final so both button listeners can dismiss it; the OK button dismisses it
        // before starting the exit request.
        final Dialog exitFamilyComfirmDialog = new Dialog(this, R.style.imi_dialog);
        View contentView = View.inflate(this, R.layout.ivp_common_dlg_exit_family_comfirm_dlg, null);

        TextView messageTV = (TextView) contentView.findViewById(R.id.dialog_msg_tv);
        // Html.fromHtml renders any markup in the message string as styled text.
        messageTV.setText(Html.fromHtml(getString(R.string.imi_exit_family_dlg_msg)));

        contentView.findViewById(R.id.family_ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFamilyComfirmDialog.dismiss();
                exitFamily();
            }
        });

        contentView.findViewById(R.id.family_cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFamilyComfirmDialog.dismiss();
            }
        });

        exitFamilyComfirmDialog.setContentView(contentView);
        exitFamilyComfirmDialog.show();
    }

    private void loadFamilyDetail() {
        HashMap<String, Object> params = ApiRequestFactory.familyParams(getUid(), familyId);
        // The details request goes out with code 2145 and the familyParams for the current uid and
        // familyId; a successful response is bound through onFamilyInfo.
        RtHttpClient.create(this).setShowWaitDialog(true).setObservable(ChannelApi.requestFourth(params, 2145))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        onFamilyInfo((JSONObject) response);
                    }

                    @Override
                    protected void onResultError(ApiException e) {
                        // Error code 701 shows a no-details toast; every other error goes to the
                        // default ResponseCallback handling.
                        if (e.getCode() == 701) {
                            IvpFamilyDetailInfoActivity.this.showToast(R.string.imi_no_family_detatil_info);
                        } else {
                            super.onResultError(e);
                        }
                    }

                    public void onFamilyInfo(JSONObject response) {
                        Logger2.debug("AbsSupportActivity", response.toString());
                        bindFamilyInfo(response);
                    }
                });
    }

    private void bindFamilyInfo(JSONObject response) {
        // optString and optInt give an empty string and 0 for missing keys, while optJSONObject
        // and optJSONArray give null. The owner, deputy and members binders dereference their
        // arguments, so the response has to carry all three.
        String name = response.optString("familyName");
        int level = response.optInt("familyLevel");
        String url = response.optString("familyImgUrl");
        String desc = response.optString("familyDesc");

        JSONObject owner = response.optJSONObject("owner");
        JSONArray deputy = response.optJSONArray("deputy");
        JSONArray members = response.optJSONArray("members");
        bindHeader(name, level, url, desc);
        bindOwner(owner);
        bindAssistants(deputy);
        bindMembers(members);
    }

    private void bindHeader(String name, int level, String url, String desc) {
        loadImageFromUrl(familyIcon, url);
        familyNameText.setText(name);
        familyDescText.setText(desc);
        // The same level drives both the level-list image and the progress value; how it displays
        // depends on the layout's drawable levels and progress maximum.
        familyLevelImage.setImageLevel(level);
        levelProgress.setProgress(level);
    }

    private void bindAssistants(JSONArray deputy) {
        int count = deputy.length();
        // With no deputies, one unfilled item view is added as a placeholder. Views are appended
        // to assistantsGroup without clearing it first.
        if (count == 0) {
            View contentView = View.inflate(this, R.layout.ivp_common_item_vip_item, null);
            assistantsGroup.addView(contentView, createAssistantParams());
        } else if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = deputy.optJSONObject(i);

                // nickname and userId are final so each row's click listener can open that
                // deputy's profile.
                final String nickname = jsonObject.optString("userNickname");
                String url = jsonObject.optString("avatarUrl");
                final int userId = jsonObject.optInt("userId");

                View contentView = View.inflate(this, R.layout.ivp_common_item_vip_item, null);
                ImageView avatarImageView = (ImageView) contentView.findViewById(R.id.settled_vip_avatar);
                TextView nameTextView = (TextView) contentView.findViewById(R.id.settled_vip_name);

                loadImageFromUrl(avatarImageView, url, true, R.drawable.ivp_common_family_default_avatar);
                nameTextView.setText(nickname);
                nameTextView.setSelected(true);
                contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProfile(userId, nickname);
                    }
                });
                assistantsGroup.addView(contentView, createAssistantParams());
            }
        }
    }

    private LinearLayout.LayoutParams createAssistantParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 20 dp left margin is converted to pixels and truncated by the cast, for example 60
        // px at density 3.0.
        int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                .getDisplayMetrics());
        params.setMargins(leftMargin, 0, 0, 0);
        return params;
    }

    private void bindMembers(JSONArray members) {
        int count = members.length();
        ArrayList<MemberInfo> list = new ArrayList<MemberInfo>();
        for (int i = 0; i < count; i++) {
            MemberInfo member = new MemberInfo();
            JSONObject jsonObject = members.optJSONObject(i);
            member.nickname = jsonObject.optString("userNickname");
            member.avatarUrl = jsonObject.optString("avatarUrl");
            member.userId = jsonObject.optInt("userId");
            list.add(member);
        }
        // The title uses the array length, so 12 entries put "12" into the imi_badge_members
        // format.
        String title = String.format(getString(R.string.imi_badge_members), String.valueOf(count));
        badgeMembersTitle.setText(title);

        membersAdapter.setMembers(list);
    }

    private void bindOwner(JSONObject owner) {
        final String nickname = owner.optString("userNickname");
        String url = owner.optString("avatarUrl");
        final int userId = owner.optInt("userId");

        ViewGroup ownerContainer = (ViewGroup) findViewById(R.id.master_vg);
        ownerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(userId, nickname);
            }
        });
        // The owner container's first two children must be an ImageView and a TextView in that
        // order, or the casts throw ClassCastException.
        ImageView avatarImageView = (ImageView) ownerContainer.getChildAt(0);
        TextView nickNameTextView = (TextView) ownerContainer.getChildAt(1);
        nickNameTextView.setSelected(true);
        nickNameTextView.setText(nickname);
        loadImageFromUrl(avatarImageView, url, true, R.drawable.ivp_common_family_default_avatar);

        // The menu is rebuilt only when isOwner is true, because its default of false is already
        // reflected in the current menu.
        isOwner = userId == getUid();
        if (isOwner) {
            supportInvalidateOptionsMenu();
        }

    }

    private void openProfile(int userId, String nickname) {
        Intent intent = new Intent(this, IvpProfileActivity.class);
        Bundle data = new Bundle();
        data.putInt("uid", userId);
        data.putString("nickname", nickname);
        intent.putExtras(data);
        startActivity(intent);
    }

    private void exitFamily() {
        HashMap<String, Object> params = ApiRequestFactory.familyParams(getUid(), familyId);
        // The leave request goes out with code 2146 and the same uid and familyId parameters as
        // the details request.
        RtHttpClient.create(this).setShowWaitDialog(true).setObservable(ChannelApi.requestSecond(params, 2146))
                .execute(new ResponseCallback() {
                    @Override
                    public void onNext(Object response) {
                        onExitResponse((JSONObject) response);
                    }

                    public void onExitResponse(JSONObject response) {
                        Logger2.debug("AbsSupportActivity", response.toString());
                        // Membership is checked before VIP status, and only one flag is cleared.
                        // Example: a user who is both member and VIP gets the member toast and
                        // still has isVip set, so after the menu rebuild the exit item remains
                        // with the VIP title.
                        if (isMember) {
                            IvpFamilyDetailInfoActivity.this.showToast(R.string.imi_exit_family_success);
                            isMember = false;
                        } else if (isVip) {
                            IvpFamilyDetailInfoActivity.this.showToast(R.string.imi_exit_family_vip_success);
                            isVip = false;
                        }

                        // setResult
                        Intent data = new Intent();
                        Bundle extra = new Bundle();
                        // The caller receives RESULT_OK with exit_family_result set to true.
                        extra.putBoolean("exit_family_result", true);
                        data.putExtras(extra);
                        setResult(Activity.RESULT_OK, data);

                        supportInvalidateOptionsMenu();
                    }
                });
    }
}
