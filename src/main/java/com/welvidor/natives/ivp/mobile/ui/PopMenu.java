/*
 * A dropdown list menu inside a PopupWindow. The constructor inflates the layout, finds the
 * ListView by its tag, attaches a PopMenuAdapter that reads the outer items list, and creates a
 * window of fixed width and height. Callers add strings, set an OnMenuItemSelectedListener, and
 * call showAtAnchor, which applies the padding and shows the list below the anchor at the given
 * offsets. Tapping a row reports its position and closes the menu.
 */
package com.welvidor.natives.ivp.mobile.ui;

import android.content.Context;
import android.graphics.Color;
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

/**
 * 直播间弹出的菜单
 */
public class PopMenu implements AdapterView.OnItemClickListener {

    private static final String TAG = "MobPopMenu";

    DisplayMetrics displayMetrics;

    private Context context;
    private ArrayList<String> items;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private ListView listView;
    private PopMenuAdapter adapter;
    private OnMenuItemSelectedListener listener;

    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    /**
     * Order is left, top, right, bottom, as setPadding takes them; the constructor replaces this
     * array with the caller's, which needs at least four elements.
     */
    private int[] padding = new int[4];
    private View contentView;

    public PopMenu(Context context, int width, int height, int offsetX, int offsetY, int[] padding) {

        this.context = context;
        items = new ArrayList<>();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ivp_live_room_popmenu, null);

        // The list and its rows are found by view tags, so the layouts must keep the tags
        // "listView" and "tv_item".
        listView = (ListView) contentView.findViewWithTag("listView");
        adapter = new PopMenuAdapter();
        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setFastScrollEnabled(false);
        listView.setOnItemClickListener(this);

        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.padding = padding;

        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void applyPadding() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        listView.setPadding(padding[0],
                            padding[1],
                            padding[2],
                            padding[3]);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The listener is optional; the menu closes after any row is tapped either way.
        if (listener != null) {
            listener.onItemSelected(position);
        }

        dismiss();
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Padding is applied before showing. Focus and outside touch are set after showAsDropDown, and
     * update() then applies them to the window already on screen.
     */
    public void showAtAnchor(View anchor) {
        applyPadding();

        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Appends without notifying the adapter; callers can use getAdapter() to refresh a menu that
     * is already shown.
     */
    public void addItems(String[] items) {
        for (String item : items) {
            this.items.add(item);
        }
    }

    public void addItem(String item) {
        this.items.add(item);
    }

    /**
     * Replaces the list reference; the adapter reads PopMenu.this.items on every call, so it uses
     * the new list.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public PopMenuAdapter getAdapter() {
        return adapter;
    }

    public interface OnMenuItemSelectedListener {

        void onItemSelected(int position);
    }

    /**
     * Row ids are the positions themselves, and each row shows the string at that position.
     */
    public final class PopMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return PopMenu.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return PopMenu.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            // Recycled rows keep their holder in the view tag, so the label lookup runs only once
            // per inflated row.
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                convertView = inflater.inflate(R.layout.ivp_live_room_popmenu_item, null);
                viewHolder.label = (TextView) convertView.findViewWithTag("tv_item");
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            viewHolder.label.setText(items.get(position));
            return convertView;
        }

        private final class ItemViewHolder {

            TextView label;
        }
    }
}
