/*
 * Full-width popup, 120 dp tall, that offers four share targets. Every tap on a target closes the
 * popup and then hands the tapped view to the caller's click listener, which tells the targets
 * apart by view id.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.welvidor.natives.ivp.sdk.R;

public class SharePopupMenu extends PopupWindow implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "SharePopupMenu";

	private View contentView;
	private Context context;
	private View.OnClickListener listener;

	public SharePopupMenu(Activity context, View.OnClickListener listener) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		// 设置布局文件
		this.contentView = inflater.inflate(R.layout.ivp_chatroom_popup_share, null);
		this.contentView.findViewById(R.id.menu_chatroom_share_wxsession).setOnClickListener(this);
		this.contentView.findViewById(R.id.menu_chatroom_share_wxtimeline).setOnClickListener(this);
		this.contentView.findViewById(R.id.menu_chatroom_share_qq).setOnClickListener(this);
		this.contentView.findViewById(R.id.menu_chatroom_share_qzone).setOnClickListener(this);
		setupPopup(this.context);
	}

	@SuppressWarnings("deprecation")
	private void setupPopup(Context context) {

		setContentView(this.contentView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 120 dp converted to pixels with the display density; at density 2 this is 240 pixels.
		setHeight((int) (120 * context.getResources().getDisplayMetrics().density));

		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
	}

	/**
	 * 注意,所有的点击都会触发此回调.
	 */
	@Override
	public void onClick(View v) {
		// The popup is dismissed before the callback, so anything the listener opens appears after
		// the popup has closed.
		dismiss();
		if (this.listener != null) {
			this.listener.onClick(v);
		}
	}

}
