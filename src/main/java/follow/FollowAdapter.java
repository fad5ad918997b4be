/*
 * Binds a list of FollowInfo records to list rows showing an avatar, level and VIP icons, a
 * nickname and a follow button. A tap on the button reads the row position from the button's tag
 * and calls toggleFollow, which sends a follow or unfollow request through RtHttpClient. The reply
 * callback packs the request kind, the row and the reply text into a Message and posts it to the
 * Handler. The handler then updates the cached row and the push subscription through
 * onFollowResult, shows a toast and rebinds the list. selectedPosition and newFollowState are the
 * fields shared between these steps.
 */
package follow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.image.ImageLoader;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.BaseActivity2;
import com.welvidor.natives.ivp.common.bean.mainpage.FollowInfo;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.push.Push;

import callback.ResponseCallback;

import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.List;

import org.json.JSONObject;

public class FollowAdapter extends BaseAdapter {

    private String tag = "FollowAdapter";

    /**
     * The context must be a BaseActivity2, because toggleFollow and the login callback cast it to
     * call doLogin.
     */
    private Context context;
    private List<FollowInfo> follows;
    /**
     * Also compared with each row's uid, so tapping one's own row shows a tip instead of sending a
     * request.
     */
    private int selfUid;
    private Toast toast;
    /**
     * These two fields hold the row and state of the reply being handled; the handler resets both
     * to 0 afterwards.
     */
    private int selectedPosition = 0;
    private int newFollowState = 0;
    /**
     * These are the arg1 codes that tell the handler which kind of request a reply answers.
     * Because they are final with constant initializers, they can serve as case labels, and the
     * handler ignores any other arg1.
     */
    private final int followResultCode = 2;
    private final int unfollowResultCode = 3;

    public FollowAdapter(Context context, List<FollowInfo> follows, int selfUid) {
        this.context = context;
        this.follows = follows;
        this.selfUid = selfUid;
    }

    @Override
    public int getCount() {
        return follows.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        FollowViewHolder holder;

        if (i > follows.size()) {
            return null;
        }
        // Views are inflated and looked up only when no recycled row is passed in; a recycled row
        // brings its holder back through its tag.
        if (convertView == null) {
            holder = new FollowViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ivp_common_follow_list_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_level);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_focus_name);
            holder.followText = (TextView) convertView.findViewWithTag("tv_attention");
            // Saves the button's drawables from the freshly inflated layout, so an unfollowed row
            // can restore them on a view that a followed row had cleared.
            holder.followDrawables = holder.followText.getCompoundDrawables();
            holder.followGroup = (RelativeLayout) convertView.findViewWithTag("attention_group");
            convertView.setTag(holder);
        } else {
            holder = (FollowViewHolder) convertView.getTag();
        }
        ImageLoader.loadWithTransform(context, holder.avatar, follows.get(i).getImageUrl());
        int res = 0;
        // The authentication value picks the icon set: 0 uses the rich level and 1 the host level.
        // Any other value leaves res at 0, which clears the image.
        int isAuth = Integer.valueOf(follows.get(i).getIsAuthentication());
        if (isAuth == 0) {
           res = LevelIconUtils.getRichLevelIcon(Integer.valueOf(follows.get(i).getRichLevel()));
        } else if (isAuth == 1) {
           res = LevelIconUtils.getHostLevelIcon(Integer.valueOf(follows.get(i).getLevel()));
        }
        holder.levelIcon.setImageResource(res);
        int vip= follows.get(i).getVip();
        // A VIP value above 0 shows its icon, and 0 or below hides it, so a recycled row does not
        // keep the previous user's badge.
        boolean vipVisible = vip> 0;
        if (vipVisible) {
            holder.vipIcon.setImageResource(LevelIconUtils.getVipIcon(vip));
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }
        holder.nameText.setText(follows.get(i).getNickName());
        final int uid = follows.get(i).getUid();
        // uids 101 and 100 get no follow button
        if (uid != 101 && uid != 100) {
            holder.followGroup.setVisibility(View.VISIBLE);
            // A value of 1 shows the cancel text with no drawables, and 0 shows the follow text
            // with the saved drawables. Any other value leaves the text and drawables the view
            // already had.
            int isFollowed = Integer.valueOf(follows.get(i).getIsFollowed());
            if (isFollowed == 1) {
                holder.followText.setText(R.string.imi_follow_cancel_attention);
                holder.followText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            } else if (isFollowed == 0) {
                holder.followText.setText(R.string.imi_follow_do_attention);
                holder.followText.setCompoundDrawablesWithIntrinsicBounds(holder.followDrawables[0],
                        holder.followDrawables[1], holder.followDrawables[2], holder.followDrawables[3]);
            }

            // The row position travels in the button's tag and is read back on click, so a
            // recycled button acts on the row it was last bound to.
            holder.followGroup.setTag(i);
            holder.followGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    toggleFollow(position);
                }
            });
        } else {
            holder.followGroup.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Positions at or past the end of follows are ignored. Example: a row with isFollowed 1 gives
     * newFollowState 0 and actionType 1026, while isFollowed 0, or any other value, gives state 1
     * and actionType 1025.
     */
    public void toggleFollow(int position) {
        if (position < follows.size()) {
            // 未登录自动跳转到登录界面
            if (selfUid <= 0) {
                ((BaseActivity2) context).doLogin();
                return;
            }
            this.selectedPosition = position;
            final int anotherUid = follows.get(selectedPosition).getUid();
            if (selfUid == anotherUid) {
                String tip = context.getResources().getString(R.string.imi_follow_self_tip);
                showToast(tip);
            } else {
                int isFollowed = follows.get(position).getIsFollowed();
                newFollowState = (isFollowed == 1) ? 0 : 1;
                // These final copies let the callback carry this request's state and row, even if
                // another tap changes the shared fields before the reply arrives.
                final int requestState = newFollowState;
                final int requestPosition = position;
                int actionType = 0;
                if (newFollowState == 1) {
                    actionType = 1025;
                } else if (newFollowState == 0) {
                    actionType = 1026;
                }
                RtHttpClient.create(context)
                    .setObservable(ChannelApi.requestSecond(ApiRequestFactory.followParams(selfUid, anotherUid), actionType))
                    .execute(new ResponseCallback() {
                        @Override
                        public void onNext(Object response) {
                            handleResponse((JSONObject) response);
                        }

                        public void handleResponse(JSONObject jsonObject) {
                            String result = jsonObject.toString();
                            // The message carries arg1 for the request kind (2 or 3), arg2 for the
                            // row, and what = 1 with the reply text in obj; what = 0 makes the
                            // handler show a network error toast.
                            Message followMsg = new Message();
                            if (requestState == 1) {
                                followMsg.arg1 = followResultCode;
                            } else if (requestState == 0) {
                                followMsg.arg1 = unfollowResultCode;
                            }
                            followMsg.arg2 = requestPosition;

                            if (result != null && result != "") {
                                followMsg.what = 1;
                                followMsg.obj = result;
                            } else {
                                followMsg.what = 0;
                            }
                            // Handing the message to the Handler makes the row update and the
                            // toast run on the thread whose looper the handler was built with.
                            handler.sendMessage(followMsg);
                        }

                        @Override
                        public void onNeedLogin() {
                            ((BaseActivity2) context).doLogin();
                        }
                    });
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the adapter, and that thread must have one.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
                case followResultCode:
                case unfollowResultCode:
                    switch (msg.what) {
                        case 0:
                            showToast(context.getString(R.string.imi_toast_common_net_error));
                            break;
                        case 1:
                            String result = (String) msg.obj;
                            Logger2.debug(tag, "attention: result = " + result);
                            // Row and state come back from the message rather than from the shared
                            // fields, which a later tap may have changed. Example: arg1 3 with
                            // arg2 4 sets row 4 to isFollowed 0.
                            selectedPosition = msg.arg2;
                            newFollowState = (msg.arg1 == followResultCode) ? 1 : 0;
                            onFollowResult(result);
                            break;
                    }
                    selectedPosition = 0;
                    newFollowState = 0;
            }


        }
    };

    /**
     * Updates the cached row in place, so notifyDataSetChanged rebinds the button with its new
     * text. The push call is given the uid as a string together with the new state.
     */
    private void onFollowResult(String result) {

        follows.get(selectedPosition).setIsFollowed(newFollowState);
        if (newFollowState == 1) {
            showToast(context.getString(R.string.imi_toast_attention_following_seccess));
            Push.getInstance().focusHostId("" + follows.get(selectedPosition).getUid(), true);
        } else {
            showToast(context.getString(R.string.imi_toast_attention_unfollowing_seccess));
            Push.getInstance().focusHostId("" + follows.get(selectedPosition).getUid(), false);
        }
        notifyDataSetChanged();
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the current toast instead of
     * creating another.
     */
    private void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Holds one row's view references and is stored in the row's tag, so recycled rows skip the
     * lookups. followDrawables keeps the button's original drawables.
     */
    public final class FollowViewHolder {
        public ImageView avatar;
        public ImageView levelIcon;
        public ImageView vipIcon;
        public TextView nameText;
        public TextView followText;
        public Drawable[] followDrawables;
        public RelativeLayout followGroup;
    }
}
