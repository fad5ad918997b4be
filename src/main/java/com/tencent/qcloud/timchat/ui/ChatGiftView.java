/*
 * Gift panel shown under the chat input: on creation it copies up to eight gifts from the shared
 * gift list into a grid, preselects the first one, and asks the server for the account balance.
 * Tapping a grid cell records the chosen gift, moves the selection marker and shows the gift's
 * small picture and price text. The send button and the balance and charge texts only forward to a
 * GiftAction set by the host. The adapter holds the same gifts list as the view, so
 * refreshGiftData refills it in place and the grid shows the new gifts after notifyDataSetChanged.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.common.bean.EntityInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.sdk.R;

import app.ui.BaseGiftAdapter;
import app.image.ImageLoader;
import request.ChannelApi;
import params.ApiRequestFactory;
import callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 会话界面下方礼物布局
 */
public class ChatGiftView extends FrameLayout implements View.OnClickListener {

    /**
     * Upper bound on how many gifts the grid shows, whatever the size of the shared list.
     */
    private static final int ITEM_NUM = 8;
    private TextView mTvBalance;
    private TextView mTvCharge;
    private ImageView mIvGiftDes;
    private TextView mTvGiftDes;
    private Button mBtnSend;
    private GridView mGridView;
    private View chargeView;
    private Context mContext;
    private GiftAdapter mGiftAdapter;
    private GiftAction mGiftAction;
    private GiftInfo mSelectedGiftInfo;
    private View mSelectedView;

    public interface GiftAction {
        void sendGift(GiftInfo giftInfo);

        void doPay();
    }

    public ChatGiftView(Context context) {
        super(context);
        initWithContext(context);
    }

    public ChatGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public ChatGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    /**
     * Field initializers run before the constructor body, so this list exists when initWithContext
     * fills it; the adapter keeps this same list object, and refreshGiftData relies on that.
     */
    ArrayList<GiftInfo> gifts = new ArrayList<>();

    private void initWithContext(Context context) {
        mContext = context;
        // Must run before the adapter is built, because the default selected id is taken from the
        // first loaded gift.
        initGiftData();
        View rootView = LayoutInflater.from(context).inflate(R.layout.ivp_im_chat_gift_view, null);

        mIvGiftDes = (ImageView) rootView.findViewById(R.id.iv_gift_des);
        mTvGiftDes = (TextView) rootView.findViewById(R.id.tv_gift_des);
        mTvBalance = (TextView) rootView.findViewById(R.id.tv_balance);
        mTvCharge = (TextView) rootView.findViewById(R.id.tv_charge);
        mTvCharge.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mBtnSend = (Button) rootView.findViewById(R.id.btn_sendGift);

        mGridView = (GridView) rootView.findViewById(R.id.gv_gift);
        // With no gifts the default id is -1; otherwise show() preselects the cell whose gift id
        // matches the first gift.
        mGiftAdapter = new GiftAdapter(mContext, gifts, gifts.size() > 0 ? gifts.get(0).getGiftId() : -1);
        mGridView.setAdapter(mGiftAdapter);

        // The root view gets this listener too, and onClick ignores its id, so taps on empty panel
        // space do nothing.
        rootView.setOnClickListener(this);
        mTvBalance.setOnClickListener(this);
        mTvCharge.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);

        addView(rootView);

        // The balance text stays as laid out until the asynchronous request answers.
        getBalance();
    }

    private void initGiftData() {
        // Takes min(list size, 8): 12 shared gifts give the first 8, 5 give all 5, and a null list
        // leaves gifts empty.
        int giftNum = ITEM_NUM; //默认限制8个礼物

        if (CommonDataManager.imGiftList != null) {
            if (CommonDataManager.imGiftList.size() <= giftNum) {
                giftNum = CommonDataManager.imGiftList.size();
            }
            for (int i = 0; i < giftNum; i++) {
                gifts.add(CommonDataManager.imGiftList.get(i));
            }
        }
    }

    /**
     * Clears and refills the existing list rather than replacing it, since the adapter reads the
     * same object; resetting the default id makes show() select the first gift again.
     */
    public void refreshGiftData() {
        gifts.clear();
        initGiftData();
        mGiftAdapter.setDefaultSelectedId(gifts.size() > 0 ? gifts.get(0).getGiftId() : -1);
        mGiftAdapter.notifyDataSetChanged();
    }

    public void setGiftAction(GiftAction giftAction) {
        mGiftAction = giftAction;
    }

    /**
     * Subtracts the selected gift's price from the shared user balance locally and shows the
     * result; it expects a gift to have been selected, either by the default preselection or a
     * tap.
     */
    public void updateBalance(long talk) {
        CommonDataManager.getUserInfo(getContext()).balance = CommonDataManager.getUserInfo(getContext()).balance - mSelectedGiftInfo.getGiftPrice();
        mTvBalance.setText(CommonDataManager.getUserInfo(getContext()).balance + "");
    }

    /**
     * Posts the user id with request code 1033 and stores the response field jdnumber as the
     * shared balance; optLong yields 0 when that field is absent.
     */
    private void getBalance() {
        RtHttpClient.create(getContext())
                .setObservable(ChannelApi.requestSecond(ApiRequestFactory
                        .uidStrParams(String.valueOf(CommonDataManager.getUserInfo(getContext()).userId)), 1033))
                .execute(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        CommonDataManager.getUserInfo(getContext()).balance = jsonObject.optLong("jdnumber");//账户余额
                        mTvBalance.setText(CommonDataManager.getUserInfo(getContext()).balance + "");
                    }
                });
    }

    /**
     * Only one marker is visible at a time: the previous cell's marker is hidden before the new
     * one is shown and remembered.
     */
    private void onGiftSelected(GiftInfo giftInfo, View selectedView) {
        mSelectedGiftInfo = giftInfo;
        if (mSelectedView != null) {
            mSelectedView.setVisibility(GONE);
        }
        selectedView.setVisibility(VISIBLE);
        mSelectedView = selectedView;

        ImageLoader.load(mContext, mIvGiftDes,
                CommonDataManager.pngSmallUrlDir + giftInfo.getGiftId() + ".png");
        int giftPrice = giftInfo.getGiftPrice();
        // The second format value is the price times 0.72 truncated to int; a price of 100 gives
        // 72, and a price of 15 gives 10 (10.8 cut down).
        mTvGiftDes.setText(mContext.getString(R.string.imi_im_gift_des, giftPrice, (int) (giftPrice * 0.72)));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_sendGift) {
            // Sending needs both a host listener and a selected gift; otherwise the tap is
            // ignored.
            if (mGiftAction != null && mSelectedGiftInfo != null) {
                mGiftAction.sendGift(mSelectedGiftInfo);
            }
        } else if (id == R.id.tv_charge || id == R.id.tv_balance) {
            if (mGiftAction != null) {
                mGiftAction.doPay();
            }
        }
    }

    /**
     * Grid adapter whose default selected id is used once: the first bound cell with that gift id
     * gets selected, then the id is cleared.
     */
    class GiftAdapter extends BaseGiftAdapter {
        int mDefaultSelectedId;
        private List<GiftInfo> mInfos;

        public GiftAdapter(Context context, ArrayList<? extends EntityInfo> infos, int defaultSelectedId) {
            super(context, infos);
            mContext = context;
            mInfos = (List<GiftInfo>) infos;
            mDefaultSelectedId = defaultSelectedId;
        }

        public void setDefaultSelectedId(int selectedId) {
            mDefaultSelectedId = selectedId;
        }

        /**
         * Recycled views keep their holder in the tag; mInfo is rebound on every call because a
         * reused view may now show a different position.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.ivp_common_gift_gridview_item,
                        null);
                holder = new ViewHolder(view, mInfos.get(position));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.mInfo = mInfos.get(position);
            holder.show();
            return view;
        }

        /**
         * Binds one grid cell and selects its gift when tapped.
         */
        class ViewHolder implements View.OnClickListener {
            private ImageView mIvGift;
            private TextView mTvGiftName;
            private TextView mTvGiftPrice;
            private View mRlItem;
            private ImageView mIvSelect;
            private GiftInfo mInfo;

            ViewHolder(View rootView, GiftInfo giftInfo) {
                mInfo = giftInfo;
                mIvGift = (ImageView) rootView.findViewById(R.id.iv_gift);
                mTvGiftName = (TextView) rootView.findViewById(R.id.tv_giftName);
                mTvGiftPrice = (TextView) rootView.findViewById(R.id.tv_giftPrice);
                mRlItem = rootView.findViewById(R.id.rl_giftItem);
                mIvSelect = (ImageView) rootView.findViewById(R.id.iv_giftselect);
                // The loading indicator in the shared item layout is always hidden in this grid.
                rootView.findViewById(R.id.pb_freegift).setVisibility(GONE);
                setItemLayout();
                rootView.setOnClickListener(this);
            }

            void show() {
                ImageLoader.load(mContext, mIvGift,
                        CommonDataManager.pngUrlDir + mInfo.getGiftId() + ".png");
                mTvGiftName.setText(mInfo.getGiftName());
                mTvGiftPrice.setText(mInfo.getGiftPrice() + mContext.getString(R.string.imi_coin_name));
                // Selection fires once for the default gift; setting the id to -1 stops later
                // rebinds, such as scrolling, from overriding a gift the user picked.
                if (mDefaultSelectedId == mInfo.getGiftId()) {
                    onGiftSelected(mInfo, mIvSelect);
                    mDefaultSelectedId = -1;
                }
            }

            private void setItemLayout() {
                // Item size scales with screenScale. For example, screenScale 3 and screenWidth
                // 1080 give a height of 270 and a width of (1080 - 75) / 4 = 251.
                int height = (int) (180 * CommonDataManager.screenScale / 2.0F);
                int width = (int) ((CommonDataManager.screenWidth - 25 * CommonDataManager.screenScale) / 4.0F);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                mRlItem.setLayoutParams(params);
                // The item and the selection marker get identical size, so the marker covers the
                // whole cell.
                mIvSelect.setLayoutParams(params);
            }

            @Override
            public void onClick(View v) {
                // Routes the tap to the outer view so the marker and description follow this
                // cell's gift.
                onGiftSelected(mInfo, mIvSelect);
            }
        }
    }
}
