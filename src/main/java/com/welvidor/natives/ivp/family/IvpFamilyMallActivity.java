/*
 * Shows the family mall: the list of goods, the user's points and remaining amount, the family
 * level tip and the goods of the next level. doEvent reads familyId from the extras and calls
 * loadGoods, whose response goes to bindMallData. bindMallData fills the header views, stores
 * familyBadgeWord and hands a fresh GoodsItem list to GoodsAdapter. Each row's buy button opens a
 * confirm dialog, and its OK button calls buyGoods for one unit. A successful purchase calls
 * loadGoods again, so all counts and amounts are redrawn from the server. familyBadgeWord is
 * written by bindMallData and read by GoodsAdapter.getView.
 */
package com.welvidor.natives.ivp.family;

import android.app.Dialog;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.BaseActivity;
import com.welvidor.natives.ivp.common.http.RtHttpClient;
import com.welvidor.natives.ivp.common.util.Logger2;

import callback.ResponseCallback;
import params.ApiRequestFactory;
import request.ChannelApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IvpFamilyMallActivity extends BaseActivity {
    private GoodsAdapter goodsAdapter;
    private TextView nextGoodsTitle;
    private TextView nextGoodsTips;
    private TextView remainedGoldView;
    private TextView buyingTipsView;
    private ImageView nextItemIcon;
    private int familyId = 0;
    private View nextGoodsLayout;
    private TextView familyLevelTips;
    /**
     * Set on each mall load and shown on rows that use a local icon.
     */
    private String familyBadgeWord;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.ivp_common_activity_family_donate_mall);
        getSupportActionBar().setTitle(R.string.imi_family_mall);
    }

    @Override
    public void getViewReference() {
        buyingTipsView = (TextView) findViewById(R.id.donate_buying_tips);

        // Html.fromHtml makes markup inside the string resource render as styled text.
        Spanned spanned = Html.fromHtml(getString(R.string.imi_donate_buying_tips));
        buyingTipsView.setText(spanned);
        ListView goodsList = (ListView) findViewById(R.id.donate_goods_listView);

        // The adapter starts with no list, so getCount is 0 until the first response arrives.
        goodsAdapter = new GoodsAdapter();
        goodsList.setAdapter(goodsAdapter);
        nextItemIcon = (ImageView) findViewById(R.id.next_item_icon_iv);
        nextGoodsTitle = (TextView) findViewById(R.id.next_buying_goods_title_tv);
        nextGoodsTips = (TextView) findViewById(R.id.next_buying_goods_tips_tv);
        remainedGoldView = (TextView) findViewById(R.id.remained_gold_tv);
        familyLevelTips = (TextView) findViewById(R.id.familyLevelTipsTv);
        nextGoodsLayout = findViewById(R.id.next_goods_layout);
    }

    @Override
    public void doEvent() {
        if (getIntent().getExtras() != null) {
            // getInt returns 0 when the key is absent, leaving the default familyId.
            familyId = getIntent().getExtras().getInt("familyId");
        }

        loadGoods();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void loadGoods() {
        // Only uid and familyId are sent, with no paging, so one response carries the whole mall.
        HashMap<String, Object> paramMap = ApiRequestFactory.familyParams(getUid(), familyId);
        RtHttpClient.create(this).setShowWaitDialog(true).setObservable(ChannelApi.requestFourth(paramMap, 2149))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object object) {
                        handleResponse((JSONObject) object);
                    }

                    public void handleResponse(JSONObject obj) {
                        Logger2.debug("AbsSupportActivity", obj.toString());
                        bindMallData(obj);
                    }
                });
    }

    private void bindMallData(JSONObject resultObj) {
        JSONArray itemsArray = resultObj.optJSONArray("goods");
        JSONArray nextlevelArray = resultObj.optJSONArray("nextLevelGoods");
        // optInt yields 0 for missing fields, so absent numbers show as 0 rather than failing.
        int amount = resultObj.optInt("amount");
        int userPoint = resultObj.optInt("userPoint");
        int familyLevel = resultObj.optInt("familyLevel");
        familyBadgeWord = resultObj.optString("familyBadgeWord");
        // Each of these three steps reads its own part of the response, so one missing part does
        // not stop the others.
        showRemainedAndLevel(amount, userPoint, familyLevel);
        showNextLevelGoods(nextlevelArray);
        setGoodsList(itemsArray);
    }

    private void setGoodsList(JSONArray itemsArray) {
        // A missing "goods" array gives length 0, so an empty list replaces the previous rows.
        int length = itemsArray != null ? itemsArray.length() : 0;
        ArrayList<GoodsItem> goodsItems = new ArrayList<GoodsItem>();
        for (int i = 0; i < length; i++) {
            GoodsItem goodsItem = new GoodsItem();
            JSONObject object = itemsArray.optJSONObject(i);
            goodsItem.imgUrl = object.optString("giftImgUrl");
            goodsItem.desc = object.optString("giftDesc");
            goodsItem.name = object.optString("giftName");
            goodsItem.giftSn = object.optInt("giftSn");
            // The server field "hasByNum" fills boughtNum, which getView shows against
            // buyRestrict.
            goodsItem.boughtNum = object.optInt("hasByNum");
            goodsItem.goldValue = object.optInt("goldValue");
            goodsItem.contributePoint = object.optInt("contributePoint");
            goodsItem.buyRestrict = object.optInt("buyRestrict");
            goodsItems.add(goodsItem);
        }

        // The old list is replaced, not appended to, so a reload after a purchase shows fresh
        // counts.
        goodsAdapter.setGoods(goodsItems);
    }

    private void showRemainedAndLevel(int amount, int userPoint, int familyLevel) {
        // Format arguments in order: userPoint, then amount.
        Spanned remiainedText = Html.fromHtml(String.format(getString(R.string.imi_donate_remained_text), userPoint,
                amount));
        // The tip shows one above familyLevel; for example, a familyLevel of 3 is shown as 4.
        String levelText = String.format(getString(R.string.imi_donate_family_level_tips), familyLevel + 1);

        remainedGoldView.setText(remiainedText);
        familyLevelTips.setText(levelText);
    }

    private void showNextLevelGoods(JSONArray nextlevelArray) {
        // Only the first element is shown; a null or empty array hides the whole section.
        if (nextlevelArray != null && nextlevelArray.length() > 0) {
            nextGoodsLayout.setVisibility(View.VISIBLE);
            String imgurl = nextlevelArray.optJSONObject(0).optString("giftImgUrl");
            String title = nextlevelArray.optJSONObject(0).optString("giftName");
            String tips = nextlevelArray.optJSONObject(0).optString("giftDesc");
            loadImageFromUrl(nextItemIcon, imgurl);
            nextGoodsTitle.setText(title);
            nextGoodsTips.setText(tips);
        } else {
            nextGoodsLayout.setVisibility(View.GONE);
        }
    }

    private void buyGoods(int giftSn, int giftNumber) {
        // giftNumber is the quantity; showConfirmBuyDialog always passes 1.
        HashMap<String, Object> paramMap = ApiRequestFactory.familyGiftParams(getUid(), familyId, giftSn, giftNumber);
        RtHttpClient.create(this).setShowWaitDialog(true).setObservable(ChannelApi.requestFourth(paramMap, 2150))
                .execute(new ResponseCallback() {

                    @Override
                    public void onNext(Object object) {
                        handleResponse((JSONObject) object);
                    }

                    public void handleResponse(JSONObject obj) {
                        Logger2.debug("AbsSupportActivity", obj.toString());
                        // Reloading refreshes the remaining amount, the bought counts and the
                        // next-level goods together after a purchase.
                        loadGoods();
                    }
                });
    }

    /**
     * One row of the mall, filled from a "goods" element in setGoodsList.
     */
    class GoodsItem {
        /**
         * A negative value makes getView show the no-limit text instead of bought/limit counts.
         */
        int buyRestrict;
        int giftSn;
        int contributePoint;
        int goldValue;
        int boughtNum;
        String imgUrl;
        String desc;
        String name;

    }

    /**
     * Displays the GoodsItem list and wires each row's buy button to showConfirmBuyDialog.
     */
    class GoodsAdapter extends BaseAdapter {

        ArrayList<GoodsItem> goods;

        @Override
        public Object getItem(int position) {
            return getGoodsAt(position);
        }

        public void setGoods(ArrayList<GoodsItem> goods) {
            // Keeps the given list object and redraws; setGoodsList passes a new list on every
            // load.
            this.goods = goods;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return goods != null ? goods.size() : 0;
        }

        public GoodsItem getGoodsAt(int i) {
            // Returns null only before the first setGoods; getCount is 0 then, so the list does
            // not ask for rows.
            return goods != null ? goods.get(i) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated and its views cached in a ViewHolder tag; a recycled view
            // reuses that holder and skips findViewById.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.ivp_common_item_family_donate_goods_item, null);
                holder = new ViewHolder();
                holder.buyButton = (Button) convertView.findViewById(R.id.goods_buy_btn);
                holder.iconView = (ImageView) convertView.findViewById(R.id.goods_item_icon_iv);
                holder.benefitTipsView = (TextView) convertView.findViewById(R.id.goods_benefit_tips);
                holder.priceView = (TextView) convertView.findViewById(R.id.goods_price_tv);
                holder.nameView = (TextView) convertView.findViewById(R.id.goods_title_tv);
                holder.buyLimitView = (TextView) convertView.findViewById(R.id.goods_buying_limit_tv);
                holder.badgeNameView = (TextView) convertView.findViewById(R.id.family_icon_badge_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(getGoodsAt(position).name);
            holder.benefitTipsView.setText(getGoodsAt(position).desc);
            // Example: buyRestrict 3 with boughtNum 1 formats the limit text with 1 and 3;
            // buyRestrict -1 shows the no-limit text.
            if (getGoodsAt(position).buyRestrict < 0) {
                holder.buyLimitView.setText(R.string.imi_donate_buy_no_limit_txt);
            } else {
                String limitText = String.format(getString(R.string.imi_donate_buy_limit_txt),
                        getGoodsAt(position).boughtNum, getGoodsAt(position).buyRestrict);
                holder.buyLimitView.setText(limitText);
            }

            String priceText = String.format(getString(R.string.imi_donate_buy_price), getGoodsAt(position).goldValue,
                    getGoodsAt(position).contributePoint);
            holder.priceView.setText(priceText);

            // 商品id大于3时使用网络图片，否则使用本地图。
            if (getGoodsAt(position).giftSn > 3) {
                loadImageFromUrl(holder.iconView, getGoodsAt(position).imgUrl);
                // INVISIBLE rather than GONE keeps the badge's space, so rows line up the same
                // with network and local icons.
                holder.badgeNameView.setVisibility(View.INVISIBLE);
            } else {
                holder.badgeNameView.setVisibility(View.VISIBLE);
                // The badge word is drawn over the local icons 1 to 3.
                holder.badgeNameView.setText(familyBadgeWord);
                switch (getGoodsAt(position).giftSn) {
                    case 1:
                        holder.iconView.setImageResource(R.drawable.ivp_common_family_mall_item_icon_1);
                        break;
                    case 2:
                        holder.iconView.setImageResource(R.drawable.ivp_common_family_mall_item_icon_2);
                        break;
                    case 3:
                        holder.iconView.setImageResource(R.drawable.ivp_common_family_mall_item_icon_3);
                        break;
                    default:
                        break;
                }
            }

            // The listener is set on every bind, so a recycled button acts on the row it now
            // shows, not the one it was created for.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showConfirmBuyDialog(getGoodsAt(position).giftSn, getGoodsAt(position).imgUrl,
                            getGoodsAt(position).name);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView priceView;
            TextView buyLimitView;
            TextView benefitTipsView;
            Button buyButton;
            TextView badgeNameView;
        }
    }

    /**
     * giftNumber receives the row's giftSn, not a count, and is passed to buyGoods as the serial
     * with a quantity of 1.
     */
    private void showConfirmBuyDialog(final int giftNumber, String imageurl, String goodsName) {
        final Dialog dialog = new Dialog(this, R.style.imi_dialog);
        View contentView = View.inflate(this, R.layout.ivp_common_dlg_buy_family_goods_dlg, null);
        ImageView itemIcon = (ImageView) contentView.findViewById(R.id.dialog_goods_icon_iv);
        TextView itemName = (TextView) contentView.findViewById(R.id.dialog_goods_name_tv);
        TextView messageContent = (TextView) contentView.findViewById(R.id.family_mall_confirm_buying_title_tv);
        messageContent.setText(Html.fromHtml(getString(R.string.imi_donate_family_buy_dialog_title)));
        // Same local icons as getView for serials 1 to 3; any other serial, including 0 or below,
        // loads the image from the URL.
        switch (giftNumber) {
            case 1:
                itemIcon.setImageResource(R.drawable.ivp_common_family_mall_item_icon_1);
                break;
            case 2:
                itemIcon.setImageResource(R.drawable.ivp_common_family_mall_item_icon_2);
                break;
            case 3:
                itemIcon.setImageResource(R.drawable.ivp_common_family_mall_item_icon_3);
                break;

            default:
                loadImageFromUrl(itemIcon, imageurl);
                break;
        }

        itemName.setText(goodsName);
        contentView.findViewById(R.id.family_mall_ok_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm dialog closes before the request, which shows its own wait dialog.
                dialog.dismiss();
                buyGoods(giftNumber, 1);
            }
        });
        contentView.findViewById(R.id.family_mall_cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(contentView);
        // Outside touches do not close the dialog, so it ends only through OK, Cancel, or the
        // dialog's default cancel behaviour.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
