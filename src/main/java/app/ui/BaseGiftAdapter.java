package app.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import com.welvidor.natives.ivp.common.bean.EntityInfo;

import java.util.ArrayList;

/**
 * Base of the grid and list adapters over EntityInfo lists (gifts, audiences). The list is kept
 * by reference, so changes the caller makes show after notifyDataSetChanged; subclasses build the
 * views.
 */
public abstract class BaseGiftAdapter extends BaseAdapter {

    protected Context mContext;
    protected ArrayList<? extends EntityInfo> infos;

    public BaseGiftAdapter(Context context, ArrayList<? extends EntityInfo> infos) {
        this.mContext = context;
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos == null ? 0 : infos.size();
    }

    @Override
    public EntityInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
