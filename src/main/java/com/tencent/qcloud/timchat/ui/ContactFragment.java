/*
 * Shows the current user's contact list, loaded page by page from a server, with blacklisted
 * entries marked. After the activity is created it reads the user type and uid and builds the
 * adapter over mContacts. It then fetches the blacklist, and only inside that response does it
 * request the first contact page, so the blacklist is filled before entries are marked. Each page
 * is filtered by user type and appended, and load-more requests the next page. A sticky EventBus
 * event replaces the blacklist and re-marks every loaded contact, and tapping a row opens a
 * one-to-one chat dialog.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.mainpage.FollowInfo;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.JsonUtils;
import com.welvidor.natives.ivp.common.util.LoadingAnimator;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.AutoLoadListView;
import com.welvidor.natives.ivp.sdk.R;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.adapters.ContactAdapter;
import com.tencent.qcloud.timchat.model.IMFollowInfo;
import com.tencent.qcloud.timchat.utils.ShieldUtil;

import com.google.gson.reflect.TypeToken;

import params.ApiRequestFactory;
import params.ServerUrls;

import request.ApiClient;
import request.ChannelApi;

import callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment implements AutoLoadListView.OnRefreshLoadListener {

    /**
     * Argument key that carries showHead from newInstance to onAttach.
     */
    private static final String SHOW_HEAD = "show_head";
    /**
     * Page size, also used as the step between pages, so page n is requested with 20*n as the
     * offset value (page 2 passes 40).
     */
    private static final int PAGE_LIMIT = 20;

    /**
     * When true the title is shown and rows use the room item layout; read from the arguments in
     * onAttach.
     */
    private boolean showHead;
    private Context mContext;
    private int mLayoutRes;// 列表Item的布局文件

    private ViewSwitcher mViewSwitcher;
    private ImageView mIvLoading;
    private TextView mTvTitle;
    private TextView mTvEmpty;
    private AutoLoadListView mContactsListView;
    private ContactAdapter mContactAdapter;

    private List<IMFollowInfo> mContacts;
    /**
     * Uids of blacklisted users as strings, compared against String.valueOf(uid) in addContacts
     * and updateShield.
     */
    private List<String> mBlackList;
    private int mUid;
    private int isAuthenticated;// 0-用户 1-主播
    /**
     * Zero-based page index. onLoadMore increments it before requesting, and onError rolls it back
     * by one when it is above zero.
     */
    private int mPageNum = 0;

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // Because the subscription is sticky, an event posted while the fragment was stopped is
        // delivered here on the next start.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so updateShield runs only while the fragment is
        // started.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores showHead in the arguments Bundle so onAttach can read it again when the fragment is
     * recreated.
     */
    public static ContactFragment newInstance(boolean showHead) {
        ContactFragment fragment = new ContactFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_HEAD, showHead);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is used by the blacklist request and by its callback.
        mContext = context;
        Bundle args = getArguments();
        if (args != null) {
            showHead = args.getBoolean(SHOW_HEAD);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ivp_im_fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mContactsListView = (AutoLoadListView) view.findViewById(R.id.listview_contacts);
        mIvLoading = (ImageView) view.findViewById(R.id.iv_loading_contacts);
        mTvTitle = (TextView) view.findViewById(R.id.tv_contacts_title);
        mViewSwitcher = (ViewSwitcher) view.findViewById(R.id.switcher_contacts);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty_hint);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The item layout must be chosen before initEvent builds the adapter with mLayoutRes.
        if (showHead) {
            mTvTitle.setVisibility(View.VISIBLE);
            mLayoutRes = R.layout.ivp_im_item_contacts_room;
        } else {
            mLayoutRes = R.layout.ivp_im_item_contacts;
        }
        // Order matters. initData sets isAuthenticated, which setEmptyHint reads inside initEvent,
        // and initEvent creates the mContacts and mBlackList lists that the requests then fill.
        initData();
        initEvent();
        getBlackAndContacts();
    }

    private void initData() {
        isAuthenticated = CommonDataManager.getUserInfo(getActivity()).userType;// 0-用户 1-主播
        mUid = CommonDataManager.getUid(getActivity());
    }

    private void initEvent() {
        setEmptyHint();
        mContacts = new ArrayList<IMFollowInfo>();
        mBlackList = new ArrayList<String>();

        // Pull-to-refresh is disabled here, and paging goes through onLoadMore.
        mContactsListView.setXListViewListener(this);
        mContactsListView.setPullRefreshEnable(false);

        // Later appends to mContacts are shown by calling notifyDataSetChanged on this adapter.
        mContactAdapter = new ContactAdapter(getActivity(), mContacts, mLayoutRes);
        mContactsListView.setAdapter(mContactAdapter);
        mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are indexed one below the list position, so position 1 reads mContacts
                // index 0. The contact's uid as a string becomes the chat peer id.
                String identify = String.valueOf(
                        mContacts.get(position - 1).getFollowInfo().getUid());
                // The chat dialog is shown only when the hosting context is a FragmentActivity,
                // because it needs that activity's support fragment manager.
                if (getContext() instanceof FragmentActivity) {
                    FragmentActivity activity = (FragmentActivity) getContext();
                    ChatFragmentDialog fragment = ChatFragmentDialog.newInstance(identify, TIMConversationType.C2C);
                    fragment.show(activity.getSupportFragmentManager(), "chatFragmentDialog");
                }
            }
        });
    }

    private void getBlackAndContacts() {
        // This animation is stopped by either callback of the contact-page request or by this
        // request's onError.
        LoadingAnimator.getInstance(getActivity()).start(mIvLoading);
        String token = CommonDataManager.getUserInfo(mContext).imToken;
        RtHttpClient.create(mContext)
                .setObservable(ApiClient.request(ServerUrls.tokenParams(token), "user/blacklist", 7))
                .execute(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onNext(JSONObject data) {
                        Logger2.debug(data.toString());
                        String str = "";
                        try {
                            // Only a result of 0 fills the blacklist. With any other result, or
                            // when a parse error stops the loop early, contacts are still loaded
                            // with whatever was added.
                            if (data.getInt("result") == 0) {
                                JSONArray results = data.getJSONArray("data");
                                for (int i = 0; i < results.length(); i++) {
                                    str = (String) results.get(i);
                                    mBlackList.add(str);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Contacts are requested from inside this callback so blacklist marks are
                        // known when addContacts runs. On first load mPageNum is 0.
                        getContacts(mPageNum);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // On failure no contact page is requested, so the list stays empty and
                        // only the spinner stops.
                        LoadingAnimator.getInstance(getActivity()).stop(mIvLoading);
                    }
                });
    }

    private void getContacts(int pageNum) {
        // Passes PAGE_LIMIT*pageNum and PAGE_LIMIT as the last two list parameters, so pageNum 1
        // passes 20 and 20.
        RtHttpClient.create(getActivity())
                .setObservable(
                        ChannelApi.requestFourth(ApiRequestFactory.listParams(mUid, mUid, 1, PAGE_LIMIT*pageNum,
                                PAGE_LIMIT), 1017))
                .execute(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onNext(JSONObject responseData) {
                        try {
                            LoadingAnimator.getInstance(getActivity()).stop(mIvLoading);
                            mContactsListView.stopLoadMore();
                            // fansList is read as a string and then parsed into a JSON array.
                            JSONArray array = new JSONArray(responseData.getString("fansList"));
                            // A full page of 20 keeps load-more on, and 19 or fewer entries turn
                            // it off.
                            if (array.length() == PAGE_LIMIT) {
                                mContactsListView.setPullLoadEnable(true);
                            } else {
                                mContactsListView.setPullLoadEnable(false);
                            }
                            // An empty page leaves the list and the adapter untouched. It shows the
                            // empty view only when no contacts have been loaded.
                            if (array.length() != 0) {
                                List<FollowInfo> followInfoList = JsonUtils.fromJsonList(
                                        array.toString(),
                                        new TypeToken<List<FollowInfo>>() {
                                        }.getType());
                                // With isAuthenticated 1, only entries whose isAuthentication is
                                // not 1 are kept. Otherwise entries with either of two fixed
                                // nicknames are dropped, and only those whose isAuthentication is
                                // not 0 are kept.
                                if (isAuthenticated == 1) {
                                    for (FollowInfo item : followInfoList) {
                                        if (item.getIsAuthentication() != 1) {
                                            addContacts(item);
                                        }
                                    }
                                } else {
                                    for (FollowInfo item : followInfoList) {
                                        if (!item.getNickName().equals("示例助手") && !item.getNickName().equals("示例动态")) {
                                            if (item.getIsAuthentication() != 0) {
                                                addContacts(item);
                                            }
                                        }
                                    }
                                }
                                // Filtering can drop every entry of a non-empty page, so the
                                // switcher moves to the empty hint when nothing has been kept at
                                // all.
                                if (mContacts.size() == 0) {
                                    mViewSwitcher.showNext();
                                }
                                mContactAdapter.notifyDataSetChanged();
                            } else if (mContacts.size() == 0) {
                                mViewSwitcher.showNext();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        LoadingAnimator.getInstance(getActivity()).stop(mIvLoading);
                        mContactsListView.stopLoadMore();
                        // Rolling the page back makes the next load-more request the failed page
                        // again, and the index never goes below 0.
                        if (mPageNum > 0) {
                            mPageNum -= 1;
                        }
                    }
                });
    }

    /**
     * Wraps a server entry, flags it as defriended when its uid string is in mBlackList, and
     * appends it to mContacts.
     */
    private void addContacts(FollowInfo followInfo) {
        IMFollowInfo info = new IMFollowInfo();
        info.setFollowInfo(followInfo);
        String uidStr = String.valueOf(followInfo.getUid());
        if (mBlackList.contains(uidStr)) {
            info.setDefriend(true);
        }
        mContacts.add(info);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page index is advanced before the request, and getContacts' onError undoes this on
        // failure.
        mPageNum += 1;
        getContacts(mPageNum);
    }

    private void setEmptyHint() {
        // The hint text depends on isAuthenticated, so this must run after initData.
        if (isAuthenticated == 1) {
            mTvEmpty.setText(R.string.imi_im_hint_contacts_empty_host);
        } else {
            mTvEmpty.setText(R.string.imi_im_hint_contacts_empty_user);
        }
    }

    @Subscribe(sticky = true)
    public void updateShield(ShieldUtil.RefreshShieldListEvent event) {
        // The sticky copy is removed so it is not delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
        // The event's list replaces mBlackList, and every loaded contact is re-marked in both
        // directions, so users taken off the list lose their flag.
        mBlackList = event.getBlackList();
        for (IMFollowInfo followInfo : mContacts) {
            FollowInfo info = followInfo.getFollowInfo();
            if (mBlackList.contains(String.valueOf(info.getUid()))) {
                followInfo.setDefriend(true);
            } else {
                followInfo.setDefriend(false);
            }
        }
        mContactAdapter.notifyDataSetChanged();
    }
}
