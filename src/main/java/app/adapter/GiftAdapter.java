/*
 * Fills one GridView page of gifts, showing an icon, a name and a price in each cell. Cells for
 * gift id 1921 that are not category 6 also show a progress bar and a free count. The free count
 * lives in the shared CommonDataManager.storeGiftList. Outgoing events are Messages passed
 * straight to the MessageHandler. Message 1011 carries the chosen gift in a bundle under
 * "giftInfo" and is sent on tap or on default selection. Message 1032 is sent once per adapter for
 * the first free-gift cell. onSeatStateChanged updates the free count and the progress, then
 * rebinds the first visible cell if it holds gift 1921.
 */
package app.adapter;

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

import app.gift.callback.MessageHandler;
import app.image.ImageLoader;
import app.ui.BaseGiftAdapter;
import com.welvidor.natives.ivp.chatroom.entity.GiftInfo;
import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.bean.EntityInfo;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.common.widget.NumberCircleProgressBar;
import com.welvidor.natives.ivp.sdk.R;
import listener.SeatStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物列表mAdapter
 */
public class GiftAdapter extends BaseGiftAdapter implements SeatStateListener {
    private final static String TAG = "GiftAdapter";

    /**
     * A value of zero or less means no default selection. The value is set to -1 after the first
     * matching cell selects itself, or once the last position has been drawn.
     */
    private int defaultGiftId = -1; // 默认选中的礼物ID
    private MessageHandler callback; // handler
    private List<GiftInfo> gifts;
    private GridView gridView;
    /**
     * A negative value hides the progress bar on the 1921 cell. Zero or more shows the bar with
     * this value.
     */
    private int progress; //进度条进度 (根据是否在坐席位决定)
    /**
     * Makes sure message 1032 goes out only from the first bind of a qualifying cell for the
     * lifetime of this adapter.
     */
    private boolean freeGiftSent = false; // 是否已发送过免费礼物请求

    public GiftAdapter(Context context,
                       GridView gridView,
                       ArrayList<? extends EntityInfo> infos,
                       MessageHandler callback,
                       boolean hasDefaultGift) {
        super(context, infos);
        this.mContext = context;
        // This is an unchecked cast, so every element of infos must really be a GiftInfo.
        gifts = (List<GiftInfo>) infos;
        this.callback = callback;
        // The callback must be non-null here, because getCount is called without a check. A
        // positive count becomes the default gift id.
        defaultGiftId = callback.getCount();
        // If getCount returns 0 and hasDefaultGift is true, the default becomes 1106. If
        // hasDefaultGift is false, the value stays at 0, which means no default.
        if (defaultGiftId <= 0) {
            if (hasDefaultGift) {
                defaultGiftId = 1106;
            }
        }
        this.gridView = gridView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        // A fresh view gets its holder and its touch and click listeners only once. A recycled
        // view reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ivp_live_room_gift_gridview_item, null);
            holder = new GiftViewHolder(convertView, gifts.get(position));
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }

        // The holder is given the gift of the current position each time the view is drawn.
        holder.gift = gifts.get(position);
        holder.bind();

        // Drawing the last cell clears any pending default selection. For example, with 8 gifts,
        // drawing position 7 sets the default to -1 even when no cell matched, so later redraws
        // never select it.
        if (position == gifts.size() - 1) {
            defaultGiftId = -1;
        }
        return convertView;
    }

    public void setGifts(List<GiftInfo> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    /**
     * The Message is built directly and handed to handleMessage synchronously on the calling
     * thread, without going through a message queue.
     */
    private void sendMessage(int what, Object obj, Bundle data) {
        Message m = new Message();
        m.what = what;
        m.obj = obj;
        m.setData(data);
        callback.handleMessage(m);
    }

    @Override
    public void onSeatStateChanged(int progress, int ribbonCount, boolean update) {
        // A negative ribbonCount leaves the stored free count unchanged. The progress value is
        // always stored.
        if (ribbonCount >= 0)
            setFreeGiftCount(ribbonCount);
        this.progress = progress;
        if (update) {
            // The gift list must be non-empty when update is true. getChildAt(0) is the first
            // visible child, so it matches position 0 only when the grid is scrolled to the top.
            if (gifts.get(0).getGiftId() == 1921) {
                if (gridView.getFirstVisiblePosition() == 0) {
                    View v = gridView.getChildAt(0);
                    if (v != null) {
                        Object tag = v.getTag();
                        if (tag instanceof GiftViewHolder) {
                            GiftViewHolder item = (GiftViewHolder) tag;
                            item.bind();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the storeNum of the first 1921 entry in the shared list. If the list is null or has
     * no 1921 entry, it returns 0.
     */
    private int getFreeGiftCount() {
        int count = 0;
        if (CommonDataManager.storeGiftList != null) {
            for (int i = 0; i < CommonDataManager.storeGiftList.size(); i++) {
                if (CommonDataManager.storeGiftList.get(i).getGiftId() == 1921)
                    return (CommonDataManager.storeGiftList.get(i).getStoreNum());
            }
        }
        return count;
    }

    /**
     * Updates every 1921 entry. A new one is appended only when the list holds no 1921 entry; a
     * null or empty list is left untouched.
     */
    private void setFreeGiftCount(int count) {
        if (CommonDataManager.storeGiftList != null) {
            boolean found = false;
            for (int i = 0; i < CommonDataManager.storeGiftList.size(); i++) {
                if (CommonDataManager.storeGiftList.get(i).getGiftId() == 1921) {
                    CommonDataManager.storeGiftList.get(i).setStoreNum(count);
                    found = true;
                } else {
                    // The append happens only when the last index is reached and no 1921 entry was
                    // found. Trace for the list [5]: at i=0 nothing is found and i is the last
                    // index, so an entry is appended. The size grows, so at i=1 the new entry
                    // matches and its count is set again. For the list [1921, 5], found is already
                    // true at i=1, so nothing is added.
                    if (!found && i == CommonDataManager.storeGiftList.size() - 1) {
                        GiftInfo responseInfo = new GiftInfo();
                        responseInfo.setGiftId(1921);
                        responseInfo.setStoreNum(count);
                        // In bind, category 6 makes the price show as "x" + storeNum rather than a
                        // coin price.
                        responseInfo.setGiftCategoryType(6); // 设置storeNum后, 此项必须设置为6
                        responseInfo.setGiftName("玫瑰花雨");
                        CommonDataManager.storeGiftList.add(responseInfo);
                    }
                }
            }
        }
    }

    /**
     * The holder is stored as the cell view's tag. It handles touch and click events for the whole
     * cell.
     */
    class GiftViewHolder implements View.OnTouchListener, View.OnClickListener {
        private ImageView icon;
        private TextView nameView;
        private TextView priceView;
        private ImageView selectMark;
        private ImageView quickSelectMark;
        private View itemView;

        private NumberCircleProgressBar progressBar;

        /**
         * getView replaces this gift before each bind, so one holder serves whichever position its
         * view is recycled into.
         */
        private GiftInfo gift;

        GiftViewHolder(View view, GiftInfo gifts) {
            gift = gifts;
            icon = (ImageView) view.findViewById(R.id.iv_gift);
            nameView = (TextView) view.findViewById(R.id.tv_giftName);
            priceView = (TextView) view.findViewById(R.id.tv_giftPrice);
            itemView = view.findViewById(R.id.rl_giftItem);
            selectMark = (ImageView) view.findViewById(R.id.iv_giftselect);
            quickSelectMark = (ImageView) view.findViewById(R.id.iv_giftQuickSelect);
            progressBar = (NumberCircleProgressBar) view.findViewById(R.id.pb_freegift);
            // With screenScale 2 and screenWidth 1080, height is (420 - 40) / 2 = 190 and width is
            // (1080 - 50) / 4 = 257.
            setupSize();

            view.setOnTouchListener(this);
            view.setOnClickListener(this);
        }

        /**
         * Reads the adapter-level values progress, defaultGiftId and freeGiftSent, so a rebind
         * shows the latest seat state.
         */
        void bind() {
            if (gift != null) {
                // The icon source is chosen in this order. First, a non-empty fileName under
                // pngUrlDir. Next, package type 100099 uses a local drawable. Otherwise the URL is
                // pngUrlDir + giftId + ".png"; for example, id 1106 gives "1106.png".
                if (gift.getFileName() != null && !gift.getFileName().equals(""))
                    ImageLoader.load(mContext, icon, CommonDataManager.pngUrlDir + gift.getFileName());
                else if (gift.getPackageType() == 100099)
                    icon.setImageResource(R.drawable.ivp_common_loot_storage);
                else
                    ImageLoader.load(mContext, icon, CommonDataManager.pngUrlDir + gift.getGiftId() + ".png");

                if (gift.getGiftCategoryType() == 6) { // 礼包礼物gift.getGiftCategoryType()--->>-6
                    String giftName = gift.getGiftName();
                    if (giftName != null && giftName.length() > 2) {
                        if (giftName.substring(giftName.length() - 2, giftName.length())
                                .equals(mContext.getString(R.string.imi_first_charge_reward_gift))) {
                        }
                    }
                    String tMark = "";
                    if (!tMark.equals("")) {
                        nameView.setText(tMark);
                        priceView.setText(mContext.getString(R.string.imi_first_charge_reward_gift));
                        priceView.setTextColor(mContext.getResources().getColor(R.color.imi_text_color));
                    } else
                        nameView.setText(giftName);
                } else {
                    nameView.setText(gift.getGiftName());
                }

                // For category 6, a packageType above 0 gives a blank price, and otherwise the
                // price is "x" + storeNum, for example "x3". Other categories show the price
                // followed by the coin name, for example 100 followed by that string.
                if (gift.getGiftCategoryType() == 6) {
                    if (gift.getPackageType() > 0)
                        priceView.setText("");
                    else
                        priceView.setText("x" + gift.getStoreNum());
                } else
                    priceView.setText(gift.getGiftPrice() + mContext.getString(R.string.imi_coin_name));

                // A 1921 entry of category 6 is shown as a stored gift with a count. Only a 1921
                // entry of any other category gets the free-gift treatment here.
                if (gift.getGiftId() == 1921 && gift.getGiftCategoryType() != 6) {
                    // 认定为免费礼物类型, 请求指定接口
                    if (callback != null && !freeGiftSent) {
                        freeGiftSent = true;
                        sendMessage(1032, GiftAdapter.this, null);
                    }
                    if (progress >= 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                    } else
                        progressBar.setVisibility(View.GONE);

                    // Overwrites the price text set above. It shows the free label, the count read
                    // from storeGiftList, then the count suffix.
                    priceView.setText(mContext.getString(R.string.imi_gift_free) + getFreeGiftCount() + mContext.getString(R.string.imi_rank_gift_nums_desc));
                } else
                    progressBar.setVisibility(View.GONE);

                // Only the first cell whose id matches is marked, because the default is cleared
                // right away. Message 1011 is sent with the selectMark view as obj, the same as a
                // tap.
                if (defaultGiftId > 0 && gift.getGiftId() == defaultGiftId) {
                    Logger2.info(TAG, "mInfo.getGiftId(): " + gift.getGiftId() + "; 默认选中");
                    selectMark.setVisibility(View.VISIBLE);
                    defaultGiftId = -1;
                    Bundle resp = new Bundle();
                    resp.putSerializable("giftInfo", gift);
                    sendMessage(1011, selectMark, resp);
                }
            }
        }

        /**
         * Divides the scaled desired height by 2 and the remaining screen width by 4. Two cells
         * stack within the height and four span the width.
         */
        private void setupSize() {
            int desireHeight = (int) (210 * CommonDataManager.screenScale);
            int itemHeight = (int) ((desireHeight - 20 * CommonDataManager.screenScale) / 2.f);
            int itemWidth = (int) ((CommonDataManager.screenWidth - 25 * CommonDataManager.screenScale) / 4.0f);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            itemView.setLayoutParams(layoutParams);

            // Shares one params object so the quick-select overlay is exactly the same size as the
            // cell.
            quickSelectMark.setLayoutParams(layoutParams);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the event reach the click listener, so the tap still fires
            // onClick.
            return false;
        }

        @Override
        public void onClick(View v) {
            // A tap sends the holder's current gift, which getView most recently assigned. It does
            // not send the gift the holder was constructed with.
            Bundle resp = new Bundle();
            resp.putSerializable("giftInfo", gift);
            sendMessage(1011, selectMark, resp);
        }
    }
}
