/*
 * Builds a full-width popup of live camera actions from a layout, showing or hiding items and
 * choosing the flash and beauty icons and labels from the constructor flags. Any item click closes
 * the popup and is forwarded to the caller's listener.
 */
package com.welvidor.natives.ivp.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvidor.natives.ivp.sdk.R;

public class OverflowPopupMenu extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "OverFlowPopupMenu";

    private Context context;
    private View contentView;
    private View.OnClickListener listener;

    public OverflowPopupMenu(Activity context, int cameraCount, boolean isFL, boolean isSB,
                          View.OnClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        // 填充布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = inflater.inflate(R.layout.ivp_live_popup_camera, null);

        contentView.findViewById(R.id.menu_live_flash).setOnClickListener(this);
        contentView.findViewById(R.id.menu_live_camera_toggle).setOnClickListener(this);
        // With 0 or 1 cameras the toggle item is set to GONE, so it takes no space.
        if(cameraCount <= 1) {
            contentView.findViewById(R.id.menu_live_camera_toggle).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.menu_live_beauty).setOnClickListener(this);
        // The beauty item is hidden whatever isSB is, though its icon and label are still set
        // below.
        contentView.findViewById(R.id.menu_live_beauty).setVisibility(View.GONE);

        // isFL picks one of two icon and label pairs for the flash item.
        if(isFL) {
            ((ImageView) contentView.findViewById(R.id.iv_live_flash)).setImageResource(R.drawable.ivp_live_room_pop_flash_open);
            ((TextView) contentView.findViewById(R.id.tv_live_flash)).setText(R.string.imi_live_room_flash_close);
        } else {
            ((ImageView) contentView.findViewById(R.id.iv_live_flash)).setImageResource(R.drawable.ivp_live_room_pop_flash_close);
            ((TextView) contentView.findViewById(R.id.tv_live_flash)).setText(R.string.imi_live_room_flash_open);
        }

        if(isSB) {
            ((ImageView) contentView.findViewById(R.id.iv_live_beauty)).setImageResource(R.drawable.ivp_live_room_pop_beauty_open);
            ((TextView) contentView.findViewById(R.id.tv_live_beauty)).setText(R.string.imi_live_room_beauty_close);
        } else {
            ((ImageView) contentView.findViewById(R.id.iv_live_beauty)).setImageResource(R.drawable.ivp_live_room_pop_beauty_close);
            ((TextView) contentView.findViewById(R.id.tv_live_beauty)).setText(R.string.imi_live_room_beauty_open);
        }

        applyWindowSettings(this.context);
    }

    private void applyWindowSettings(Context context){
        this.setContentView(this.contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is 48 dp in pixels, so a density of 2.0 gives 96.
        this.setHeight((int) (48*(context.getResources().getDisplayMetrics().density)));
        // Uses a fully transparent background drawable. Focusable lets the popup take input focus
        // while it is shown.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before forwarding, so the listener runs with the popup already closed and gets
        // the clicked item to switch on its id. With no listener, a click only closes the popup.
        dismiss();
        if(listener != null)
            listener.onClick(v);
    }
}
