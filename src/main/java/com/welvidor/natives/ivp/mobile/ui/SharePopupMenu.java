/*
 * A full-width, 48dp-tall, focusable popup with four share targets. Every tap closes the popup
 * first and then passes the clicked view to the caller's listener, which can tell the targets
 * apart by view id.
 */
package com.welvidor.natives.ivp.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welvidor.natives.ivp.sdk.R;

public class SharePopupMenu extends PopupWindow implements View.OnClickListener {

  private static final String TAG = "SharePopupMenu";

  private Context context;
  private View.OnClickListener listener;
  private View contentView;

  public SharePopupMenu(Activity context, View.OnClickListener listener) {
    super(context);
    this.context = context;
    this.listener = listener;

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    contentView = inflater.inflate(R.layout.ivp_live_popup_share, null);
    contentView.findViewById(R.id.menu_live_share_wxsession).setOnClickListener(this);
    contentView.findViewById(R.id.menu_live_share_wxtimeline).setOnClickListener(this);
    contentView.findViewById(R.id.menu_live_share_qq).setOnClickListener(this);
    contentView.findViewById(R.id.menu_live_share_qzone).setOnClickListener(this);

    setupWindow(this.context);
  }

  private void setupWindow(Context context) {
    setContentView(contentView);
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    // 48dp is converted to pixels; at a density of 3.0 the height is 144px.
    setHeight((int) (48 * context.getResources().getDisplayMetrics().density));

    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setFocusable(true);
  }

  @Override
  public void onClick(View view) {
    // The popup is dismissed before the caller's listener runs, so the handler starts with the
    // menu already closed.
    dismiss();
    if (listener != null) {
      listener.onClick(view);
    }
  }
}
