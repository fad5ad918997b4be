/*
 * Lists one-to-one chat conversations supplied by a ConversationPresenter, which calls back into
 * this view through initView, updateMessage and refresh. Peers found in the im_not_friend_list
 * preference set are left out. Every callback edits mList, notifies the adapter and lets
 * switchViews toggle the empty view. With a positive host id, that host's conversation is pinned
 * first. A long-press menu removes a conversation and posts the peer to the server blacklist, and
 * the head button reports clicks to an OnPriMsgListener.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;
import com.tencent.qcloud.presentation.presenter.ConversationPresenter;
import com.tencent.qcloud.presentation.viewfeatures.ConversationView;
import com.tencent.qcloud.timchat.adapters.ConversationAdapter;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.model.CustomMessage;
import com.tencent.qcloud.timchat.model.MessageFactory;
import com.tencent.qcloud.timchat.model.NomalConversation;

import request.ApiClient;

import params.ServerUrls;

import callback.ResponseCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationFragment extends Fragment implements View.OnClickListener, ConversationView {

    private Context mContext;
    private ListView mConversationListView;
    private ConversationPresenter mConversationPresenter;
    /**
     * Passed to the adapter. Only NomalConversation instances are ever added, and the cast in
     * onContextItemSelected relies on this.
     */
    private List<Conversation> mList = new LinkedList<Conversation>();
    private ConversationAdapter mConversationAdapter;
    private View mRlConversationHead;
    private View mEmptyView;

    /**
     * Host id from the arguments. A value above zero turns on room mode, which shows the head and
     * pins that host's conversation.
     */
    private int mHostId;

    /**
     * Must be set through setOnPriMsgListener before the head button is clicked, because onClick
     * calls it directly.
     */
    private OnPriMsgListener mOnPriMsgListener;

    public static ConversationFragment newInstance(int hostId) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("host_id", hostId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken from getActivity and used for preferences, toasts and the blacklist request.
        mContext = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            mHostId = args.getInt("host_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ivp_im_fragment_conversation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mRlConversationHead = view.findViewById(R.id.rl_conversation_head);
        view.findViewById(R.id.tv_launch_pri_msg).setOnClickListener(this);
        mConversationListView = (ListView) view.findViewById(R.id.list_conversation);

        TextView tvEmpty = (TextView) view.findViewById(R.id.tv_empty_hint);
        tvEmpty.setText(R.string.imi_im_hint_conversation_empty);
        mEmptyView = view.findViewById(R.id.view_empty);
        // Registering the list makes a long press open the context menu built in
        // onCreateContextMenu.
        registerForContextMenu(mConversationListView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int resId;
        if (mHostId > 0) {
            mRlConversationHead.setVisibility(View.VISIBLE);
            resId = R.layout.ivp_im_item_conversation_room;
        } else {
            resId = R.layout.ivp_im_item_conversation;
        }
        mConversationAdapter = new ConversationAdapter(getActivity(), mList, resId);
        mConversationListView.setAdapter(mConversationAdapter);
        // The presenter is created after the adapter exists, and onResume then asks it for
        // conversations.
        mConversationPresenter = new ConversationPresenter(this);
        mConversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening a conversation also marks its messages read, and refresh then re-sorts
                // and redraws the list.
                Conversation conversation = mList.get(position);
                conversation.navToDetail(getActivity());
                conversation.readAllMessage();
                refresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Conversations are requested again on every resume.
        mConversationPresenter.getConversation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // This is the only item, with id 1, so onContextItemSelected does not check the item id.
        menu.add(0, 1, 0, R.string.imi_im_defriend);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo
                = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The cast holds because only NomalConversation objects are put into mList.
        NomalConversation conversation = (NomalConversation) mList.get(menuInfo.position);
        String identify = conversation.getIdentify();
        // The conversation is deleted through the presenter and removed locally. The empty view is
        // switched in when the list becomes empty, and the peer is then sent to the blacklist.
        mConversationPresenter.delConversation(conversation.getType(), identify);
        mList.remove(conversation);
        if (mList.size() == 0) {
            switchViews();
        }
        mConversationAdapter.notifyDataSetChanged();
        saveToBlackList(identify);
        return super.onContextItemSelected(item);
    }

    private void saveToBlackList(String identify) {
        String token = CommonDataManager.getUserInfo(mContext).imToken;
        // Builds the request parameters from the IM token, an empty string and the peer identify.
        HashMap params = ServerUrls.blacklistParams(token, "", identify);
        RtHttpClient.create(mContext)
                .setObservable(ApiClient.request(params, "user/blacklist/do",  7))
                .execute(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onNext(JSONObject data) {
                        try {
                            // A result of 0 shows the success toast and a parse error shows the
                            // failure toast. Any other result shows no toast.
                            if (data.getInt("result") == 0) {
                                ToastUtils.showToast(mContext, getString(R.string.imi_im_defriend_success));
                            }
                        } catch (JSONException e) {
                            ToastUtils.showToast(mContext, getString(R.string.imi_im_defriend_fail));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_launch_pri_msg) {
            mOnPriMsgListener.onPriButtonClick();
        }
    }

    @Override
    public void initView(List<TIMConversation> conversationList) {
        // The list is rebuilt from scratch, so this call replaces the current rows rather than
        // merging into them.
        mList.clear();
        Logger2.debug(String.format(Locale.CHINA, "%1$d", conversationList.size()));
        for (TIMConversation item : conversationList) {
            // The hidden-peer set is read for each conversation, and any peer in it is skipped.
            Set<String> set = PreferenceHelper.getStringSet("im_not_friend_list", mContext);
            if (set.contains(item.getPeer())) {
                continue;
            }
            // Only C2C conversations are kept, and every other type falls through to default and
            // is dropped.
            switch (item.getType()) {
                case C2C:
                    mList.add(new NomalConversation(getActivity(), item));
                    break;
                default:
                    break;
            }
        }
        mConversationAdapter.notifyDataSetChanged();
        // initView does not sort, so the order is that of the given list until refresh runs.
        switchViews();
    }

    /**
     * 在消息界面新增一条消息
     */

    @Override
    public void updateMessage(TIMMessage message) {
        // A null message only redraws the current rows.
        if (message == null) {
            mConversationAdapter.notifyDataSetChanged();
            return;
        }
        if (message.getConversation().getType() == TIMConversationType.System) {
            //系统会话不显示到会话列表
            return;
        }
        // Custom messages leave the list unchanged.
        if (MessageFactory.getMessage(message) instanceof CustomMessage) {
            return;
        }
        //收到新消息时，更新对应会话的最后一条消息
        NomalConversation conversation =
                new NomalConversation(getActivity(), message.getConversation());
        Iterator<Conversation> iterator = mList.iterator();
        while (iterator.hasNext()) {
            Conversation c = iterator.next();
            if (conversation.equals(c)) {
                conversation = (NomalConversation) c;
                iterator.remove();
                break;
            }
        }
        // The message becomes the conversation's last message even when its peer is hidden, but a
        // hidden peer is not put back in the list.
        conversation.setLastMessage(MessageFactory.getMessage(message));
        Set<String> set = PreferenceHelper.getStringSet("im_not_friend_list", mContext);
        if (!set.contains(message.getConversation().getPeer())) {
            mList.add(conversation);
        }
        refresh();
    }

    @Override
    public void updateFriendshipMessage() {

    }

    @Override
    public void removeConversation(String identify) {

    }

    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {

    }

    @Override
    public void refresh() {
        // Conversations are sorted by their natural order. In room mode the host's conversation is
        // then moved to index 0: with mHostId 42, the entry whose identify is "42" comes first and
        // the rest keep their sorted order.
        Collections.sort(mList);
        if (mHostId > 0) {
            List<Conversation> list = new LinkedList<>();
            Conversation roomConversation = null;
            for (Conversation con : mList) {
                if (con.getIdentify().equals(String.valueOf(mHostId))) {
                    roomConversation = con;
                } else {
                    list.add(con);
                }
            }
            Collections.sort(list);
            if (roomConversation != null) {
                list.add(0, roomConversation);
            }
            // mList is refilled in place, so the object given to the adapter is the one that holds
            // the new order.
            mList.clear();
            mList.addAll(list);
        }
        mConversationAdapter.notifyDataSetChanged();
        switchViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter created in onActivityCreated.
        mConversationPresenter.stop();
    }

    private void switchViews() {
        if (mList.size() == 0) {
            mConversationListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mConversationListView.setVisibility(View.VISIBLE);
        }
    }

    public void setOnPriMsgListener(OnPriMsgListener onPriMsgListener) {
        mOnPriMsgListener = onPriMsgListener;
    }

    /**
     * Callback for the head button, supplied through setOnPriMsgListener.
     */
    public interface OnPriMsgListener {
        void onPriButtonClick();
    }
}
