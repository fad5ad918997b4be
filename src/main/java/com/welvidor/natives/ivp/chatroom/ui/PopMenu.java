/*
 * Shows a fixed-height list of strings in a PopupWindow above an anchor view and reports the
 * tapped position to an OnItemSelectListener. The height is set once in the constructor from
 * constants, so adding items never resizes the window. showAt records the string to highlight and
 * shows the window. MenuAdapter compares each row's text with that string using equals, and a row
 * tap notifies the listener and then dismisses.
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

import com.welvidor.natives.ivp.sdk.R;

import java.util.ArrayList;

public class PopMenu implements AdapterView.OnItemClickListener {
    private final static String TAG = "PopMenu";
    private int offsetY;
    private Context context;
    private MenuAdapter adapter;
    private ListView listView;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    private PopupWindow popupWindow;
    private View contentView;
    private OnItemSelectListener listener;
    private String selectedItem;

    public PopMenu(Context context, int PopWidth) {
        this.context = context;
        items = new ArrayList<String>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ivp_common_chatroom_popmenu, null);
        listView = (ListView) contentView.findViewWithTag("listView");
        // The window must exist before calculateSize runs, since that method sets the window's
        // height and the offset that showAt uses.
        popupWindow = new PopupWindow(contentView, PopWidth, 0);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        calculateSize();
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setFastScrollEnabled(false);
        listView.setOnItemClickListener(this);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setWidth(int Width) {
        if (popupWindow != null) {
            popupWindow.setWidth(Width);
        }
    }

    public void calculateSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Height is a fixed 150 dp list plus 10 dp of padding. At density 3 this is 160*3 = 480
        // px. The local named width is used as the height.
        int width = (int) (150 * dm.density + 10 * dm.density);
        // A negative offset places the popup above the anchor by its height plus 35 dp, giving
        // -480 - 105 = -585 at density 3.
        offsetY = (int) (0 - width - 35 * dm.density);
        popupWindow.setHeight(width);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is an index into items. The window dismisses even when no listener is set.
        if (listener != null) {
            listener.onItemSelect(position);
        }
        dismiss();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * No resize happens here. The highlight string is stored before showing so that getView sees
     * it when the rows are laid out.
     */
    public void showAt(View anchor, String selectItem) {
        selectedItem = selectItem;
        listView.setSelection(0);
        popupWindow.showAsDropDown(anchor, 0, offsetY);
        // The focus and outside-touch flags are applied after showing, which is why update()
        // follows.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void addItems(String[] items) {
        for (String item : items) {
            this.items.add(item);
        }
    }

    public void addItem(String item) {
        items.add(item);
    }

    public void setItems(ArrayList<String> items) {
        // The adapter reads this field on each call, so the new list is used from its next layout
        // pass.
        this.items = items;
    }

    public MenuAdapter getAdapter() {
        return adapter;
    }

    public final class MenuAdapter extends BaseAdapter {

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
            // Rows are recycled through a ViewHolder kept in the view tag, so each row view is
            // inflated only once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ivp_common_chatroom_popmenu_item, null);
                holder.textView = (TextView) convertView.findViewWithTag("tv_item");
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(items.get(position));
            // Rows whose text equals selectedItem get one text color, and the rest get another.
            // selectedItem is only set by showAt, so showAt must run before the rows are drawn.
            if (selectedItem.equals(items.get(position))) {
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
