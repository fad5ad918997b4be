/*
 * Fills a gift grid from a list of GiftInfo and turns taps into Messages sent through GiftSender.
 * getView binds each cell through GiftViewHolder.bind, which picks the icon, name, price text and
 * tag, shows a progress ring for gift 1921, and may auto-select a pending gift once.
 * onSeatStateChanged, from SeatStateListener, stores the progress and a store count (kept in
 * CommonDataManager.storeGiftList), then rebinds the first visible cell if it holds gift 1921.
 * freeGiftRequested, pendingGiftId and freeGiftProgress live on the adapter, not the holders, so
 * their values survive cell recycling. bind sends message 1032, carrying the adapter itself, at
 * most once per adapter instance.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;
import app.ui.BaseGiftAdapter;
import com.welvidor.natives.ivp.chatroom.EmotionUtil;
import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.EntityInfo;
import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.util.PreferenceHelper;
import com.welvidor.natives.ivp.common.widget.NumberCircleProgressBar;
import com.welvidor.natives.ivp.sdk.R;
import listener.GiftSender;
import listener.SeatStateListener;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends BaseGiftAdapter implements SeatStateListener {

    private static final String TAG = "GiftAdapter";
    private GiftSender messageSender;
    private List<GiftInfo> gifts;
    /**
     * Set on the first bind of gift 1921 outside category 6 while a sender exists; nothing here
     * resets it, so message 1032 is sent only once.
     */
    private boolean freeGiftRequested;
    /**
     * Gift id to select on its first bind, or -1 for none; it is set to 1106 when firstSelectGift
     * is true and reset after the auto-select fires.
     */
    private int pendingGiftId = -1;
    /**
     * Progress for the gift 1921 cell; a negative value hides the progress ring.
     */
    private int freeGiftProgress = -1;
    private GridView gridView;

    public GiftAdapter(Context context, GridView gridView, ArrayList<? extends EntityInfo> newsInfos,
            GiftSender messageSender, boolean firstSelectGift) {
        super(context, newsInfos);
        this.mContext = context;
        // Unchecked cast: the list is assumed to hold GiftInfo elements.
        this.gifts = (List<GiftInfo>) newsInfos;
        this.messageSender = messageSender;
        if (firstSelectGift) {
            pendingGiftId = 1106;
        }
        this.gridView = gridView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.ivp_common_gift_gridview_item, null);
            // A new holder gets its gift in the constructor; a reused holder has its gift replaced
            // below before bind, so clicks report the gift at the current position.
            holder = new GiftViewHolder(convertView, gifts.get(position));
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
            holder.gift = gifts.get(position);
        }
        holder.bind();

        return convertView;
    }

    /**
     * Replaces the list that getView and onSeatStateChanged read, then asks the grid to rebind.
     */
    public void setGifts(List<GiftInfo> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    private void sendMessage(int what, Object msgObj, Bundle data) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = msgObj;
        msg.setData(data);
        messageSender.onSendMsg(msg);
    }

    @Override
    public void onSeatStateChanged(int progress, int storeNum, boolean updateList) {
        // A negative storeNum leaves the saved count unchanged; the progress is stored every time.
        if (storeNum >= 0) {
            saveFreeGiftStoreNum(storeNum);
        }
        this.freeGiftProgress = progress;
        // Child 0 of the grid is the view for position 0 only when the first visible position is
        // 0, so only in that case is the gift 1921 cell rebound on the spot. The instanceof test
        // skips a child that has no GiftViewHolder tag.
        if (updateList && gifts.get(0).getGiftId() == 1921
                && gridView.getFirstVisiblePosition() == 0) {
            View view1 = gridView.getChildAt(0);

            if (view1 != null && view1.getTag() instanceof GiftViewHolder) {
                GiftViewHolder holder = (GiftViewHolder) view1.getTag();
                holder.bind();
            }

        }
    }

    /**
     * Returns the saved count for gift 1921, or 0 when the shared list is null or has no such
     * entry.
     */
    private int getFreeGiftStoreNum() {
        int freeGiftStoreNum = 0;
        if (CommonDataManager.storeGiftList != null) {
            for (int i = 0; i < CommonDataManager.storeGiftList.size(); i++) {
                if (CommonDataManager.storeGiftList.get(i).getGiftId() == 1921) {
                    freeGiftStoreNum = CommonDataManager.storeGiftList.get(i).getStoreNum();
                    break;
                }
            }
        }
        return freeGiftStoreNum;
    }

    /**
     * Updates the gift 1921 entry, or appends a new category 6 entry once the loop reaches the
     * last element without a match. With ids [1001, 1002]: i=1 is the last index, so an entry is
     * appended; the list grows to 3, i=2 finds the new entry, sets its count again and breaks. A
     * null or empty list gets no entry.
     */
    private void saveFreeGiftStoreNum(int storeNum) {
        if (CommonDataManager.storeGiftList != null) {
            for (int i = 0; i < CommonDataManager.storeGiftList.size(); i++) {
                if (CommonDataManager.storeGiftList.get(i).getGiftId() == 1921) {
                    CommonDataManager.storeGiftList.get(i).setStoreNum(storeNum);
                    break;
                } else if (i == CommonDataManager.storeGiftList.size() - 1) {
                    GiftInfo info = new GiftInfo();
                    info.setGiftId(1921);
                    info.setStoreNum(storeNum);
                    info.setGiftCategoryType(6);
                    info.setGiftName("玫瑰花雨");
                    CommonDataManager.storeGiftList.add(info);
                }
            }
        }
    }

    /**
     * Holds one grid cell's views and the gift it shows; it is the touch and click listener for
     * the whole cell.
     */
    class GiftViewHolder implements View.OnClickListener, View.OnTouchListener {
        private View itemLayout;
        private ImageView giftImage;
        private TextView nameView;
        private TextView priceView;
        private TextView tagView;
        private ImageView selectIcon;//原有选中状态
        private ImageView quickSelectIcon;//连送状态
        private GiftInfo gift;
        private NumberCircleProgressBar freeProgress;

        GiftViewHolder(View view, GiftInfo gift) {

            this.gift = gift;
            this.giftImage = (ImageView) view.findViewById(R.id.iv_gift);
            this.nameView = (TextView) view.findViewById(R.id.tv_giftName);
            this.priceView = (TextView) view.findViewById(R.id.tv_giftPrice);
            this.itemLayout = view.findViewById(R.id.rl_giftItem);
            this.selectIcon = (ImageView) view.findViewById(R.id.iv_giftselect);
            this.quickSelectIcon = (ImageView) view.findViewById(R.id.iv_giftQuickSelect);
            this.freeProgress = (NumberCircleProgressBar) view.findViewById(R.id.pb_freegift);
            tagView = (TextView) view.findViewById(R.id.tv_tag);

            // Cell sizes are fixed once, when the holder is created; recycled cells keep them.
            setLayoutSize();
            view.setOnTouchListener(this);
            view.setOnClickListener(this);
        }

        void bind() {
            if (gift != null) {
                String fileName = gift.getFileName();
                // A non-empty file name is loaded from pngUrlDir. Without one, package type 100099
                // uses a local drawable, and any other gift loads pngUrlDir plus the gift id and
                // ".png".
                if (fileName != null && !fileName.equals("")) {
                    ImageLoader.load(mContext, giftImage,
                            CommonDataManager.pngUrlDir + gift.getFileName());
                } else {
                    if (gift.getPackageType() == 100099) {
                        giftImage.setImageResource(R.drawable.ivp_common_loot_storage);
                    } else {
                        ImageLoader.load(mContext, giftImage, CommonDataManager.pngUrlDir + gift.getGiftId() + ".png");
                    }
                }
                if (gift.getGiftCategoryType() == 6) {
                    String giftName = gift.getGiftName();
                    String rewardName = "";
                    if (giftName != null && giftName.length() > 2 && giftName.substring(giftName.length() - 2,
                            giftName.length()).equals(mContext.getString(R.string.imi_first_charge_reward_gift))) {
                    }
                    if (!rewardName.equals("")) {
                        this.nameView.setText(rewardName);
                        priceView.setText(mContext.getString(R.string.imi_first_charge_reward_gift));
                        priceView.setTextColor(mContext.getResources().getColor(R.color.imi_text_color));
                    } else {
                        nameView.setText(giftName);
                    }
                } else {
                    nameView.setText(gift.getGiftName());
                }
                // Category 6 shows its store count, for example "x5" for a count of 5, or nothing
                // when packageType is above 0. Category 12 shows its price with the conch icon,
                // and every other category shows its price with the gold icon. Each branch sets
                // the compound drawable, so a recycled cell never keeps the previous icon.
                if (gift.getGiftCategoryType() == 6) {
                    if (gift.getPackageType() > 0) {
                        priceView.setText("");
                        priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        priceView.setText("x" + gift.getStoreNum());
                        priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else if (gift.getGiftCategoryType() == 12) {
                    priceView.setText("" + gift.getGiftPrice());
                    priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ivp_common_conch_small, 0);
                } else {
                    priceView.setText("" + gift.getGiftPrice());
                    priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ivp_common_gold_small, 0);
                }
                // Runs after the price branch, so for gift 1921 outside category 6 the free label
                // and saved count replace whatever price text was just set.
                if (gift.getGiftId() == 1921 && gift.getGiftCategoryType() != 6) {
                    if (messageSender != null && !freeGiftRequested) {
                        freeGiftRequested = true;
                        sendMessage(1032, GiftAdapter.this, null);
                    }
                    // The progress ring appears only after onSeatStateChanged has stored a value
                    // of 0 or more.
                    if (freeGiftProgress >= 0) {
                        freeProgress.setVisibility(View.VISIBLE);
                        freeProgress.setProgress(freeGiftProgress);
                    } else {
                        freeProgress.setVisibility(View.GONE);
                    }

                    priceView.setText(mContext.getString(R.string.imi_gift_free) + getFreeGiftStoreNum() + mContext.getString(R.string.imi_rank_gift_nums_desc));
                    priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                } else {
                    freeProgress.setVisibility(View.GONE);
                }

                // Tags are checked in priority order: guard level 2, guard level 3, new-user gift,
                // VIP level, rich level, then membership of the gift id in
                // EmotionUtil.cachedNames. The first match wins, and a gift with no match hides
                // the tag. Image-only tags clear their text, so a recycled cell's VIP or rich text
                // does not linger.
                if (gift.getDeamonLevel() == 2) {
                    tagView.setBackgroundResource(R.drawable.ivp_chatroom_giftpanel_item_tag_guard_silver);
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText("");
                } else if (gift.getDeamonLevel() == 3) {
                    tagView.setBackgroundResource(R.drawable.ivp_chatroom_giftpanel_item_tag_guard_gold);
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText("");
                } else if (gift.getIsNewUserGift() == 1) {
                    tagView.setBackgroundResource(R.drawable.ivp_chatroom_giftpanel_item_tag_new_bg);
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText("");
                } else if (gift.getVipLevel() > 0) {
                    tagView.setBackgroundResource(R.drawable.ivp_chatroom_giftpanel_item_tag_limited_bg);
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText(LevelIconUtils.getVipLevelText(gift.getVipLevel()));
                } else if (gift.getRichLevel() > 0) {
                    tagView.setBackgroundResource(R.drawable.ivp_chatroom_giftpanel_item_tag_limited_bg);
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText(LevelIconUtils.getRichLevelName(gift.getRichLevel()));
                } else if (EmotionUtil.cachedNames.contains(String.valueOf(gift.getGiftId()))) {
                    tagView.setBackgroundResource(R.drawable.ivp_chatroom_giftpanel_item_tag_weekstar_bg);
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText("");
                } else {
                    tagView.setVisibility(View.GONE);
                }

                // Fires at most once, because pendingGiftId is reset. It only fires while quick
                // mode is off; otherwise the id stays pending and can fire on a later bind after
                // quick mode is turned off. Message 1025 carries the select icon and the gift
                // under "giftInfo".
                if (pendingGiftId > 0 && gift.getGiftId() == pendingGiftId && !PreferenceHelper.getBoolean2("quickMode", mContext)) {
                    Logger2.info(TAG, "mInfo.getGiftId(): " + gift.getGiftId() + "; 默认选中");
                    selectIcon.setVisibility(View.VISIBLE);
                    pendingGiftId = -1;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("giftInfo", gift);
                    sendMessage(1025, selectIcon, bundle);
                }

            }
        }

        /**
         * Cells are a quarter of the screen width minus 25 scaled units, and 85 scaled units tall.
         * With screenWidth 1080 and screenScale 3, the width is (1080 - 75) / 4 = 251.25, cut to
         * 251, and the height is 255. One params object is shared by all three views.
         */
        private void setLayoutSize() {
            int iconWidth = (int) (85 * CommonDataManager.screenScale);
            int viewWidth = (int) ((CommonDataManager.screenWidth - 25 * CommonDataManager.screenScale) / 4);
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(viewWidth, iconWidth);
            itemLayout.setLayoutParams(iconParams);
            quickSelectIcon.setLayoutParams(iconParams);
            selectIcon.setLayoutParams(iconParams);
        }

        /**
         * In quick mode, the quick-select overlay shows while the cell is pressed and hides on
         * release or cancel. It returns false so the click listener still receives the tap.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (PreferenceHelper.getBoolean2("quickMode", mContext)) {
                View quickModeLayout = view.findViewById(R.id.iv_giftQuickSelect);
                if (quickModeLayout != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            quickModeLayout.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            quickModeLayout.setVisibility(View.GONE);
                            break;
                    }
                }
            }
            return false;
        }

        /**
         * Quick mode sends 1012 with no view; otherwise 1011 carries selectIcon. Both send the
         * gift under "giftInfo".
         */
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("giftInfo", gift);
            if (PreferenceHelper.getBoolean2("quickMode", mContext)) {
                sendMessage(1012, null, bundle);
            } else {
                sendMessage(1011, selectIcon, bundle);
            }
        }
    }


}
