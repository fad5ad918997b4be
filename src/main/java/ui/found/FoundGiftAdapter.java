/*
 * Lists gifts in a ListView, showing each name and passing taps on its action text to a listener
 * with the gift, its type and its pid. setGifts only swaps the list reference, so the rows change
 * once the caller notifies the adapter.
 */
package ui.found;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;
import com.welvidor.natives.ivp.common.bean.mainpage.FoundGiftBean;

import app.callback2.FocusGiftListener;

import java.util.ArrayList;
import java.util.List;

public class FoundGiftAdapter extends BaseAdapter
{
    private Context context;

    /**
     * Must be set before any action text is tapped, because the click handler in getView calls it
     * directly.
     */
    private FocusGiftListener giftListener;

    private List<FoundGiftBean> gifts;

    public FoundGiftAdapter(Context context, List<FoundGiftBean> gifts)
    {
        this.context = context;
        this.gifts = gifts;
    }

    public void setGifts(List<FoundGiftBean> gifts)
    {
        this.gifts = gifts;
    }

    public FocusGiftListener getGiftListener()
    {
        return giftListener;
    }

    public void setGiftListener(FocusGiftListener giftListener)
    {
        this.giftListener = giftListener;
    }

    @Override
    public int getCount()
    {
        if (gifts == null)
        {
            // A null list becomes an empty one here. The ListView asks for the count before it
            // asks for items, so getItem and getView never see null.
            gifts = new ArrayList<FoundGiftBean>();
        }
        return gifts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.ivp_found_gift_item, null);
            ViewHolder holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.imi_found_gift_iv);
            holder.nameView = (TextView) convertView.findViewById(R.id.imi_found_gift_tv_name);
            holder.actionView = (TextView) convertView.findViewById(R.id.imi_found_gift_tv_get);
            convertView.setTag(holder);
        }
        final FoundGiftBean gift = gifts.get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.nameView.setText(gift.getpName());
        // A new listener on every bind captures this position's gift, so a recycled row reports
        // the gift it now shows.
        holder.actionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                giftListener.onGiftFound(gift, gift.getType(), gift.getPid());
            }
        });

        return convertView;
    }

    public class ViewHolder
    {
        public ImageView iconView;

        public TextView  nameView;

        public TextView  actionView;
    }

}
