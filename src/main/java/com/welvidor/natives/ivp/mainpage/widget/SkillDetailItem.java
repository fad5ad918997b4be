/*
 * Shows one skill cost row: an icon, a cost text and a button, inflated from a fixed layout into
 * this RelativeLayout by every constructor. Callers fill the row through the setters, and
 * setCostButton sets the button's text, background and click listener in one call.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

public class SkillDetailItem extends RelativeLayout{
	
	private ImageView iconIv;
	private TextView costTv;
	private Button costBtn;

	public SkillDetailItem(Context context) {
		super(context);
		init(context);
	}
	public SkillDetailItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SkillDetailItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void init(Context context) {
		// Using this as the root attaches the inflated children directly, so the lookups below
		// search them.
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.ivp_item_skill_detail, this);
		iconIv = (ImageView)view.findViewById(R.id.skill_detail_iv_count);
		costTv = (TextView)view.findViewById(R.id.skill_detail_consume_tv_count);
		costBtn = (Button) view.findViewById(R.id.skill_detail_btn_cost);
	}
	
	public void setIv(int resId) {
		// Sets the background rather than the image content.
		iconIv.setBackgroundResource(resId);
	}
	
	public void setCostTv(String text) {
		costTv.setText(text);
	}
	
	public void setCostButton(String txt, OnClickListener l, int drawableResId) {
		costBtn.setText(txt);
		costBtn.setBackgroundResource(drawableResId);
		costBtn.setOnClickListener(l);
	}
}
