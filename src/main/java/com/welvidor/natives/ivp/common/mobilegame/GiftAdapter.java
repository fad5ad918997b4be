/*
 * Binds a list of GiftItem objects to list rows that show each gift's icon, count and price.
 * getView inflates a row only when no recycled view is offered. It keeps the row's three child
 * views in a ViewHolder stored as the row's tag, so reused rows skip the findViewById lookups.
 */
package com.welvidor.natives.ivp.common.mobilegame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;

public class GiftAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GiftItem> gifts;

    public GiftAdapter(Context c, ArrayList<GiftItem> gifts) {
        this.context = c;
        this.gifts = gifts;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView and getItem are not called for it.
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it follows the row's place in the list, not the gift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ivp_common_fruit_item, null);
            holder = new ViewHolder();

            holder.setIcon((ImageView) convertView.findViewById(R.id.iv_gift));
            holder.setNumView((TextView) convertView.findViewById(R.id.tv_num));
            holder.setPriceView((TextView) convertView.findViewById(R.id.tv_price));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon is chosen by the gift's serial. The count gets an "x " prefix, so 3 shows as "x
        // 3", and the price gets a fixed suffix appended.
        holder.getIcon().setBackgroundResource(LevelIconUtils.getGiftIconRes(gifts.get(position).getGiftSn()));
        holder.getNumView().setText("x " + gifts.get(position).getCount());
        holder.getPriceView().setText(gifts.get(position).getPrice() + "\u91d1\u8c46");

        return convertView;
    }

    /**
     * Holds the three child views of a row so that a recycled row can be refilled without looking
     * them up again.
     */
    public class ViewHolder {
        private ImageView icon;
        private TextView numView;
        private TextView priceView;

        public void setIcon(ImageView imageView) {
            this.icon = imageView;
        }

        public ImageView getIcon() {
            return icon;
        }

        public void setNumView(TextView numView) {
            this.numView = numView;
        }

        public TextView getNumView() {
            return numView;
        }

        public void setPriceView(TextView priceView) {
            this.priceView = priceView;
        }

        public TextView getPriceView() {
            return priceView;
        }
    }
}
