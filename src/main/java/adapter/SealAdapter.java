/*
 * Fills a grid with one seal icon per id in the given array. LevelIconUtils maps each id to a
 * drawable resource. Recycled cells are reused through a holder kept in each view's tag. A null
 * array yields no cells.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvidor.natives.ivp.common.util.LevelIconUtils;
import com.welvidor.natives.ivp.common.util.Logger2;
import com.welvidor.natives.ivp.sdk.R;

public class SealAdapter extends BaseAdapter {

    private int[] sealIds;
    private Context context;

    public SealAdapter(Context context, int[] sealIds) {
        this.context = context;
        this.sealIds = sealIds;

        Logger2.info("SealAdapter", "init uSealAdapter,sealids: " + sealIds);
    }

    @Override
    public int getCount() {
        return sealIds == null ? 0 : sealIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the seal id boxed as an Integer, not its icon resource; unlike getCount, it does
        // not guard against a null array.
        return sealIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SealViewHolder holder = null;
        // A cell is inflated only when no recycled view is offered. Its holder caches the
        // ImageView, so rebinding skips the findViewById lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ivp_common_room_seal_gridview_item, null);

            holder = new SealViewHolder();
            holder.setIcon((ImageView) convertView.findViewById(R.id.iv_sealItem));
            convertView.setTag(holder);
        } else {
            holder = (SealViewHolder) convertView.getTag();
        }
        // The icon is set on every call, for new and recycled cells alike, so a reused cell never
        // keeps the previous seal's image.
        holder.getIcon().setImageResource(LevelIconUtils.getSealIcon(sealIds[position]));
        Logger2.info("SealAdapter", "sealId: " + LevelIconUtils.getSealIcon(sealIds[position]));
        return convertView;
    }

    public class SealViewHolder {
        private ImageView icon;

        public void setIcon(ImageView icon) {
            this.icon = icon;
        }

        public ImageView getIcon() {
            return icon;
        }
    }
}
