/*
 * Shows a list of GiftUserInfo entries in a PopupWindow above an anchor view and reports the
 * tapped position to an OnItemSelectListener. The constructor inflates the popup layout, wires a
 * GiftUserAdapter to its ListView and creates the window with zero height. Items are filled
 * through addItem, addItems or setItems before showAt. showAt stores the user id to highlight,
 * sizes the window from the item count and shows it, and a row tap notifies the listener and
 * dismisses the window. The adapter reads the outer items list and selectedUserId on every call,
 * so the menu and its rows share that state.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvidor.natives.ivp.chatroom.entity.GiftUserInfo;
import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class GiftUserPopMenu implements AdapterView.OnItemClickListener {
    private final static String TAG = "PopMenu";
    private int offsetY;
    private Context context;
    private GiftUserAdapter adapter;
    private ListView listView;
    private LayoutInflater inflater;
    private int selectedUserId;
    private List<GiftUserInfo> items;
    private PopupWindow popupWindow;
    private View contentView;
    private OnItemSelectListener listener;

    public GiftUserPopMenu(Context context, final int PopWidth) {
        this.context = context;
        items = new ArrayList<GiftUserInfo>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ivp_common_chatroom_popmenu, null);
        listView = (ListView) contentView.findViewWithTag("listView");
        adapter = new GiftUserAdapter();
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setFastScrollEnabled(false);
        listView.setOnItemClickListener(this);
        // The window starts with height 0, and calculateSize sets the real height once the items
        // are known. The transparent ColorDrawable is set as the background of the window itself.
        popupWindow = new PopupWindow(contentView, PopWidth, 0);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setWidth(int Width) {
        if (popupWindow != null) {
            popupWindow.setWidth(Width);
        }
    }

    /**
     * 计算size只能在用户信息加载完成后才能计算
     */
    public void calculateSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Height is 25 dp per row plus 10 dp of padding, converted with the screen density. For
        // example, 4 items at density 2 give 4*25*2 + 10*2 = 220 px. The local named width is used
        // as the height.
        int width = (int) (items.size() * 25 * dm.density + 10 * dm.density);
        // A negative offset lifts the popup above the anchor by its own height plus 35 dp. In the
        // example above this is -220 - 70 = -290.
        offsetY = (int) (0 - width - 35 * dm.density);
        popupWindow.setHeight(width);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is optional, and position is an index into items. The window closes whether
        // or not a listener is set.
        if (listener != null) {
            listener.onItemSelect(position);
        }
        dismiss();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void showAt(View anchor, int selectItem) {
        selectedUserId = selectItem;
        // The size is recomputed on every show, so items added since the last show are counted
        // before showAsDropDown runs.
        calculateSize();
        listView.setSelection(0);
        popupWindow.showAsDropDown(anchor, 0, offsetY);
        // The focus and outside-touch flags are set after the window is showing, so update() is
        // needed to apply them to the live window.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void addItems(GiftUserInfo[] items) {
        for (GiftUserInfo item : items) {
            this.items.add(item);
        }
    }

    public void addItem(GiftUserInfo item) {
        items.add(item);
    }

    public void setItems(List<GiftUserInfo> items) {
        // The list reference is replaced. The adapter reads this field on each call, so the new
        // list is used from its next layout pass.
        this.items = items;
    }

    public GiftUserAdapter getAdapter() {
        return adapter;
    }

    public final class GiftUserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a new row is inflated once, and its TextView is cached in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ivp_common_chatroom_popmenu_item, null);
                holder.textView = (TextView) convertView.findViewWithTag("tv_item");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(items.get(position).getUserName());
            // The row whose user id equals the id given to showAt gets one text color, and every
            // other row gets a second color.
            if (selectedUserId == items.get(position).getUserId()) {
                holder.textView.setTextColor(0xFFFB596D);
            } else {
                holder.textView.setTextColor(0xFFADADAE);
            }
            return convertView;
        }

        private final class ViewHolder {
            TextView textView;
        }

    }

    public static interface OnItemSelectListener {
        void onItemSelect(int position);
    }

}
