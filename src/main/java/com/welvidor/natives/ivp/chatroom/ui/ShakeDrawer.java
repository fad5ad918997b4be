/*
 * Builds the shake drawer's two lists inside a DrawerLayout: a three-column grid of top items
 * supplied by the server, and a vertical list of fixed bottom items read from resources, followed
 * by bottom items supplied by the server. The constructor creates the adapters first and then
 * loads items and binds listeners, so the item loads notify adapters that already exist. A click
 * on any item other than a top placeholder records a pending action and closes the drawer; the
 * action itself runs from onDrawerClosed, and then the activity refreshes the shake red dot. Each
 * item's red-dot flag comes from PreferenceHelper, is cleared and saved when the item is opened,
 * and hasNewItems combines all of them.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.welvidor.natives.ivp.chatroom.ChatRoomState;
import com.welvidor.natives.ivp.chatroom.RoomLayoutInitActivity;
import com.welvidor.natives.ivp.chatroom.entity.ShakeItemBean;
import com.welvidor.natives.ivp.chatroom.entity.ShakeResponse;
import com.welvidor.natives.ivp.chatroom.entity.ShakeResponse.ShakeActiveBean;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.IvpWebViewActivity;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.mobilegame.IvpFruitActivity;
import com.welvidor.natives.ivp.common.pay.IvpFirstChargeActivity;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.ToastUtils;
import com.welvidor.natives.ivp.sdk.R;
import com.tencent.qcloud.timchat.ImLoginHelper;

import java.util.ArrayList;
import java.util.List;

import adapter.ShakeBottomAdapter;
import adapter.ShakeTopAdapter;
import callback.ResponseCallback;
import listener.ViewClickListener;
import params.ApiRequestFactory;
import params.ServerUrls;
import request.ApiService;
import app.image.ImiSdkClient;

/**
 * 摇一摇抽屉，{@link DrawerLayout}的子view。
 */

public class ShakeDrawer extends RelativeLayout implements ViewClickListener {

    /**
     * Values compared with the clicked view's tag in onViewClicked to tell a top item (FIRST_KIND)
     * from a bottom item (SECOND_KIND).
     */
    public static final int FIRST_KIND = 0;
    public static final int SECOND_KIND = 1;
    public static final int THIRD_KIND = 3;

    private RoomLayoutInitActivity activity;
    private DrawerLayout drawerLayout;
    /**
     * Set on every click and cleared only after onDrawerClosed runs the action, so a click is
     * handled once the drawer has finished closing.
     */
    private boolean pendingAction; // 是否存在等待执行的动作

    /**
     * Index into topItems or bottomItems, chosen by pendingType, and replayed in onDrawerClosed.
     */
    private int pendingPosition;
    private int pendingType;
    //顶部
    private List<ShakeItemBean> topItems = new ArrayList<>();
    //底部
    private List<ShakeItemBean> bottomItems = new ArrayList<>();
    /**
     * Parallel arrays read together by index in buildFixedItems, so fixedDescs, fixedIcons and
     * fixedIds must be at least as long as fixedNames. The TypedArray is valid only until it is
     * recycled at the end of buildFixedItems.
     */
    private TypedArray fixedIcons;
    private String[] fixedNames;
    private String[] fixedDescs;
    private int[] fixedIds;

    private ChatRoomState roomData;
    private ShakeTopAdapter topAdapter;
    private ShakeBottomAdapter bottomAdapter;

    public ShakeDrawer(Context context) {
        this(context, null);
    }

    public ShakeDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShakeDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 初始化成员变量
        activity = (RoomLayoutInitActivity) context;
        // Adapters are created first because loadFixedItems notifies bottomAdapter and
        // bindListeners sets listeners on both adapters.
        initRecyclerViews();
        loadFixedItems();
        bindListeners();
    }

    private void initRecyclerViews() {
        // Inflated without attaching and then added, so the layout becomes a single child of this
        // RelativeLayout.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.ivp_chatroom_shake_drawer, this, false);
        addView(rootView);

        RecyclerView topRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_top);
        RecyclerView bottomRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_bottom);

        // Three columns, which is why addTopItems pads the top list to a multiple of three.
        topRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        topAdapter = new ShakeTopAdapter(topItems);
        topRecycler.setAdapter(topAdapter);

        bottomRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        bottomAdapter = new ShakeBottomAdapter(bottomItems);
        bottomRecycler.setAdapter(bottomAdapter);
    }

    private void loadFixedItems() {
        // Shared room state, read later for the login checks and the room id, and written by
        // addTopItems.
        roomData = activity.getRoomData();
        // 加载固定按钮信息
        fixedNames = getResources().getStringArray(R.array.imi_room_shake_fixed);
        fixedDescs = getResources().getStringArray(R.array.imi_room_shake_fixed_desc);

        fixedIcons = getResources().obtainTypedArray(R.array.ivp_chatroom_shake_fixed_icon);
        // Each id belongs to the string and icon at the same index, and these are the ids
        // onBottomItemClick switches on; for example, index 1 gets id 6, the private message
        // entry.
        fixedIds = new int[]{0, 6, 2, 4, 3, 1}; // 固定ID

        // Starts the server request. Its items are added to the lists when the callback runs,
        // while the fixed items are built right after this call.
        loadActiveItems(); // 加载服务端数据

        buildFixedItems(); // 构造固定按钮信息
    }

    private void buildFixedItems() {
        for (int i = 0; i < fixedNames.length; i++) {
            ShakeItemBean item = new ShakeItemBean();

            item.setShakeActiveBean(new ShakeResponse.ShakeActiveBean());
            ShakeResponse.ShakeActiveBean activeBean = item.getShakeActiveBean();

            activeBean.setName(fixedNames[i]);
            activeBean.setDesc(fixedDescs[i]);
            // 0 is the fallback when an entry holds no resource.
            item.setIconResId(fixedIcons.getResourceId(i, 0));
            item.setId(fixedIds[i]);

            bottomItems.add(item);
        }
        // Recycled once used; fixedIcons must not be read after this point.
        fixedIcons.recycle();

        //未打开IM的时候
        if (!CommonDataManager.isImOpen(activity)) {
            // Index 1 holds id 6, the private message entry, so it is dropped when IM is off. This
            // needs at least two fixed names.
            bottomItems.remove(1);
        }
        // 加载红点状态
        for (ShakeItemBean bottomItem : bottomItems) {
            // Only ids 6 and 4 load a saved red-dot flag; the other fixed entries are left unset
            // here.
            switch (bottomItem.getId()) {
                case 6: // 与主播私信
                    boolean privateHasNew = PreferenceHelper.getBoolean2("shake_pri_msg", activity);
                    bottomItem.setHasNew(privateHasNew);
                    break;
                case 4: // VIP礼包
                    boolean vipHasNew = PreferenceHelper.getBoolean2("shakeVipPkg", activity);
                    bottomItem.setHasNew(vipHasNew);
                    break;
                default:
                    break;
            }
        }
        // 手动刷新底部列表
        bottomAdapter.notifyDataSetChanged();
    }

    /**
     * 读取最新的顶部、底部配置信息，成功后配置RecyclerView
     */
    private void loadActiveItems() {
        RtHttpClient.create(activity).setObservable(
            ApiService.<ShakeResponse>requestEndpoint34(ApiRequestFactory.paramsWithUserId(), 2369)
        ).execute(
            new ResponseCallback<ShakeResponse>() {
                @Override
                public void onResult(ShakeResponse response) {
                    // Both lists from the response are appended, and the red dot is refreshed
                    // afterwards so it sees the new flags.
                    List<ShakeActiveBean> topBeens = response.getTop();
                    addTopItems(topBeens);
                    List<ShakeActiveBean> bottomBeens = response.getBottom();
                    addBottomItems(bottomBeens);
                    // 刷新摇一摇红点状态
                    activity.setShakeRedState();
                }
            }
        );
    }

    private void addBottomItems(List<ShakeActiveBean> bottomBeens) {
        for (int i = 0; i < bottomBeens.size(); i++) {
            ShakeActiveBean activeBean = bottomBeens.get(i);
            ShakeItemBean bottomBean = new ShakeItemBean();
            bottomBean.setShakeActiveBean(activeBean);
            // Server bottom items get ids from 9 upward by their response index: the first is 9,
            // the second 10 and the fifth 13. These are the ids onBottomItemClick handles for web
            // items and for the goddess mission.
            bottomBean.setId(i + 9);
            // The key is name plus type, with a default of true, so an item that was never opened
            // shows a red dot until a click stores false under the same key.
            boolean hasNew = PreferenceHelper.getBoolean3(activeBean.getName() + activeBean.getType(), true, activity);
            bottomBean.setHasNew(hasNew);
            bottomItems.add(bottomBean);
        }

        bottomAdapter.notifyDataSetChanged();
    }

    private void addTopItems(List<ShakeActiveBean> topBeens) {
        for (ShakeActiveBean topBean : topBeens) {
            int type = topBean.getType();
            // Only types 1, 2, 3, 6 and 7 have handlers in onTopItemClick; top items of any other
            // type are skipped.
            if (type == 1 ||
                type == 2 ||
                type == 3 ||
                type == 6 ||
                type == 7
                ) {
                ShakeItemBean item = new ShakeItemBean();
                item.setShakeActiveBean(topBean);
                boolean hasNew = PreferenceHelper.getBoolean3(topBean.getName() + topBean.getType(), true, activity);
                item.setHasNew(hasNew);
                topItems.add(item);
            }

            // A type 6 entry in the response also sets isMuted on the shared room state.
            if (type == 6) {
                roomData.isMuted = true;
            }

        }
        // 补齐非三的整数倍的项
        int remainder = topItems.size() % 3;
        if (remainder != 0) {
            for (int i = 0; i < 3 - remainder; i++) {
                ShakeItemBean item = new ShakeItemBean();
                item.setShakeActiveBean(new ShakeResponse.ShakeActiveBean());
                item.getShakeActiveBean().setName(getStringRes(R.string.imi_room_shake_inactive));
                topItems.add(item);
            }
        }

        topAdapter.notifyDataSetChanged();
    }


    private void bindListeners() {
        topAdapter.setOnItemClickListener(this);
        bottomAdapter.setOnItemClickListener(this);

        // The drawer layout is fetched on the first global layout, and this listener then removes
        // itself, so the drawer listener is set only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                drawerLayout = activity.getDrawerLayout();
                drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // 解除锁定
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // 锁定为关闭状态
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        // Runs the clicked item's action now that the drawer is shut, then clears
                        // the flag so a later close does not repeat it.
                        if (pendingAction) {
                            if (pendingType == ShakeDrawer.SECOND_KIND) {
                                onBottomItemClick(pendingPosition);
                            } else if (pendingType == ShakeDrawer.FIRST_KIND) {
                                onTopItemClick(pendingPosition);
                            }
                            pendingAction = false;
                        }
                        // 刷新摇一摇红点状态
                        activity.setShakeRedState();
                    }
                });
                //移除监听，避免重复执行
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    @Override
    public void onViewClicked(View v, int position) {
        pendingAction = true;
        pendingPosition = position;
        // The adapters store the item kind, FIRST_KIND or SECOND_KIND, as the view's tag.
        pendingType = (int) v.getTag();
        // 顶部占位项不处理
        if (pendingType != ShakeDrawer.FIRST_KIND ||
            !topItems.get(position).getShakeActiveBean().getName().equals(getStringRes(R.string.imi_room_shake_inactive))
            ) {
            // Closing the drawer triggers onDrawerClosed, which performs the pending action.
            drawerLayout.closeDrawer(this);
        }
    }

    public void onTopItemClick(int position) {
        ShakeItemBean sb = topItems.get(position);
        // 标记已读
        markRead(FIRST_KIND, sb);
        ShakeResponse.ShakeActiveBean bean = sb.getShakeActiveBean();
        // Saves the read state under the same name-plus-type key that addTopItems reads, so later
        // loads treat the item as read.
        PreferenceHelper.putBoolean(bean.getName() + bean.getType(), false, activity);

        switch (bean.getType()) {
            case 1:
            case 2:
                openItem(sb);
                break;
            case 3: // 水果机
                // 游客需先登录
                if (roomData.startCount < 0) {
                    activity.showLoginPromptDlg(2333);
                    break;
                }
                // A viewer whose startCount equals hostId gets the prohibit toast instead of the
                // game.
                if (roomData.startCount == roomData.hostId) {
                    ToastUtils.showToast(activity, R.string.imi_chatroom_fruit_prohibit);
                    break;
                }
                //用户身份开始弹出水果机
                activity.dochatFmsRel();
                // startCount and roomImageDir are passed as the "uid" and "nickname" extras, and
                // the result comes back with request code 1260.
                Intent intent = new Intent(activity, IvpFruitActivity.class);
                Bundle budle = new Bundle();
                budle.putInt("uid", roomData.startCount);
                budle.putString("nickname", roomData.roomImageDir);
                Logger2.debug("nickname: " + roomData.roomImageDir);
                intent.putExtras(budle);
                activity.startActivityForResult(intent, 1260);
                break;
            case 6: // 牛牛游戏
                activity.playNiuNiuGame();
                break;
            case 7:
                // The same login check as the fruit game, applied before the web panel for this
                // room opens.
                if (roomData.startCount < 0) {
                    activity.showLoginPromptDlg(2333);
                    break;
                }
                activity.showWebPanelByUrl(ServerUrls.getLiaoMeiUrl(roomData.roomId));
                break;
            default:
                break;
        }
    }

    public void onBottomItemClick(int position) {
        ShakeItemBean item = bottomItems.get(position);
        ShakeResponse.ShakeActiveBean sb = item.getShakeActiveBean();
        switch (item.getId()) {
            // Ids 9 and 10 are the first two server bottom items. They are marked read even when
            // openItem stops at the login prompt.
            case 9:
            case 10:
                openItem(item);
                // 标记已读
                markRead(SECOND_KIND, item);
                PreferenceHelper.putBoolean(sb.getName() + sb.getType(), false, activity);
                break;
            case 0: // 充值
                // A negative startCount shows the login prompt instead of starting payment, the
                // same check openItem uses.
                if (roomData.startCount < 0) {
                    activity.showLoginPromptDlg(2333);
                } else {
                    activity.doPay(roomData.roomId, 2336);
                }
                break;
            case 6: //与主播私信
                // 标记已读
                markRead(SECOND_KIND, item);
                // 保存更改
                PreferenceHelper.putBoolean("shake_pri_msg", false, activity);
                // ONLINE opens the conversation. OFFLINE starts a login and shows the toast. Any
                // other status only shows the toast.
                ImLoginHelper.STATUS imStatus = ImLoginHelper.getInstance().getStatus();
                if (imStatus == ImLoginHelper.STATUS.ONLINE) {
                    // 登录成功，显示会话窗口
                    activity.showConversation();
                    break;
                }
                if (imStatus == ImLoginHelper.STATUS.OFFLINE) {
                    // IM离线，执行重连
                    ImLoginHelper.getInstance().Login(activity);
                }
                ToastUtils.showToast(activity, getStringRes(R.string.imi_im_login_unfinish));
                break;
            case 1:
                ImiSdkClient.getInstance().openSkill(activity);
                break;
            case 2: //全服广播
                activity.onClickGlobalSpeaker();
                break;
            case 3:
                activity.getAudienceInfo(roomData.startCount, 2);
                break;
            case 4: //VIP礼包
                // Opens the charge activity with tap 1 and the room id; the result comes back with
                // request code 2336.
                Intent intent = new Intent(activity, IvpFirstChargeActivity.class);
                intent.putExtra("roomId", roomData.roomId);
                intent.putExtra("tap", 1);
                activity.startActivityForResult(intent, 2336);
                break;
            case 13: //女神任务
                activity.setDialogHeight();
                // Id 13 is the fifth server bottom item.
                GoddessMissionDialog goddessMissionDialog = GoddessMissionDialog.newInstance(roomData.roomId);
                goddessMissionDialog.show(activity.getSupportFragmentManager(), "SharkGoddnessMissionDialog");
                break;
            default:
                break;
        }
    }

    /**
     * Bottom items are matched by id, so every bottom entry with that id is cleared; a top item is
     * cleared on the bean itself. The adapter is notified only when a flag actually changes.
     */
    private void markRead(int type, ShakeItemBean bean) {
        if (type == SECOND_KIND) {
            for (ShakeItemBean item : bottomItems) {
                // 底部单点
                if (item.getId() == bean.getId() && item.hasNew()) {
                    item.setHasNew(false);
                    bottomAdapter.notifyDataSetChanged();
                }
            }
        } else if (type == FIRST_KIND) {
            if (bean.hasNew()) {
                bean.setHasNew(false);
                topAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 设置私信红点
     */
    public void setPrivateMsgRedState(boolean hasNew) {
        // Updates each bottom item with id 6. If IM was off when the list was built there is no
        // such item, and only the notify runs.
        for (ShakeItemBean item : bottomItems) {
            // 底部单点
            if (item.getId() == 6) {
                item.setHasNew(hasNew);
            }
        }
        bottomAdapter.notifyDataSetChanged();
    }

    /**
     * 设置VIP红点状态
     */
    public void setVipPkgRedState(boolean hasNew) {
        // Updates each bottom item with id 4, the VIP package entry.
        for (ShakeItemBean item : bottomItems) {
            // 底部单点
            if (item.getId() == 4) {
                item.setHasNew(hasNew);
            }
        }
        bottomAdapter.notifyDataSetChanged();
    }

    /**
     * 打开本地或者web
     */
    private void openItem(ShakeItemBean item) {
        ShakeResponse.ShakeActiveBean bean = item.getShakeActiveBean();
        int type = bean.getType();
        String url = bean.getUrl();

        // A negative startCount shows the login prompt, and nothing opens.
        if (roomData.startCount < 0) {
            activity.showLoginPromptDlg(2333);
            return;
        }

        // Type 1 opens a separate web activity with the room id, type 2 opens the in-room web
        // panel, and other types do nothing.
        if (type == 1) {
            Intent intent = new Intent(activity, IvpWebViewActivity.class);
            intent.putExtra("actUrl", url);
            intent.putExtra("roomId", roomData.roomId);
            activity.startActivity(intent);
        } else if (type == 2) { // H5
            activity.showWebPanelByUrl(url);
        }

    }

    private String getStringRes(@StringRes int resId) {
        return activity.getString(resId);
    }

    /**
     * Returns true at once when the saved VIP package flag is set; otherwise it returns true only
     * if some bottom or top item has its red dot on.
     */
    public boolean hasNewItems() {
        // 查看会员礼包是否有红点
        if (!PreferenceHelper.getBoolean2("shakeVipPkg", activity)) {
            for (ShakeItemBean item : bottomItems) {
                if (item.hasNew()) {
                    return true;
                }
            }
            for (ShakeItemBean item : topItems) {
                if (item.hasNew()) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

}
