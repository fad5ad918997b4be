/*
 * Bottom tab view that inflates icon, name and count views into itself. It chooses a default icon
 * and label for one of five tab types from the imi_ItemTab styleable attributes. Only the
 * two-argument constructor, used when inflating from XML, inflates and binds the child views. The
 * public setters afterwards change the icon, text colours and count visibility on those bound
 * views.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

/**
 * 底部Tab基类
 *
 */
public class TabItem extends LinearLayout implements View.OnClickListener {

	private Activity activity;

	private View rootView;

	// tab图标
	private ImageView ivIcon;

	// tab名称
	private TextView tvName;
	// 新增数量
	private TextView tvCount;
	// 模式 0：按类型设置图标和文字
	private int mode;

	private int type = 0;
	private final int tabIndex = 0;

	public TabItem(Context context) {
		super(context);
	}

	public TabItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context is cast to Activity, so this view must be inflated with an activity context.
		activity = (Activity) context;
		rootView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.ivp_item_tab, this);

		ivIcon = (ImageView) rootView.findViewById(R.id.tab_iv);
		tvName = (TextView) rootView.findViewById(R.id.tab_tv_name);
		tvCount = (TextView) rootView.findViewById(R.id.tab_tv_count);
		tvCount.setVisibility(View.GONE);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.imi_ItemTab);
		// Index 0 of the styled array is the tab type and index 1 the mode; both default to 0. The
		// array is recycled right after the two reads.
		type = a.getInt(0, 0);
		mode = a.getInt(1, 0);
		a.recycle();

		// initExtras runs after the views are bound but before the type defaults below are
		// applied.
		initExtras();

		// Only mode 0 applies the per-type defaults; any other mode keeps what the layout
		// provides. For example, type 1 in mode 0 gets the rank-off icon and the rank label. A
		// type outside 0–4 matches no case and changes nothing.
		switch (mode) {
		case 0:
			switch (type) {
			case 0:
				ivIcon.setImageResource(R.drawable.ivp_iv_live_off);
				tvName.setText(context.getResources().getString(
						R.string.imi_tab_live));
				break;
			case 1:
				ivIcon.setImageResource(R.drawable.ivp_iv_rank_off);
				tvName.setText(context.getResources().getString(
						R.string.imi_tab_rank));

				break;
			case 2:
				// Type 2 differs from the other types: it uses an "on" icon and hides the name
				// view instead of setting a label.
				ivIcon.setImageResource(R.drawable.ivp_iv_host_on);
				tvName.setVisibility(View.GONE);
				break;
			case 3:
				ivIcon.setImageResource(R.drawable.ivp_iv_found_off);
				tvName.setText(context.getResources().getString(
						R.string.imi_tab_found));

				break;
			case 4:
				ivIcon.setImageResource(R.drawable.ivp_iv_mine_off);
				tvName.setText(context.getResources().getString(
						R.string.imi_tab_mine));
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Empty hook that a subclass can override to adjust the views before the type defaults are
	 * applied.
	 */
	public void initExtras() {

	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		tvName.requestFocus();
		tvCount.requestFocus();
		super.setOnClickListener(l);
	}

	public void setIv(int resId) {
		ivIcon.setImageResource(resId);
	}

	public void setNameTvColor(int colorId) {
		tvName.setTextColor(colorId);
	}

	public ImageView getIv() {
		return ivIcon;
	}

	public void setCountTvColor(int colorId) {
		tvCount.setTextColor(colorId);
	}

	/**
	 * vis is a View visibility constant such as View.VISIBLE or View.GONE. The count view starts
	 * GONE from the constructor.
	 */
	public void setRedPointVisible(int vis) {
		tvCount.setVisibility(vis);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		}
	}
}
