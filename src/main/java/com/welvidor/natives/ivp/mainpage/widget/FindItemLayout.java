/*
 * Builds a settings-style row by inflating a fixed layout into this frame and setting it up from
 * XML attributes read by position. Each optional view is made visible only when its attribute text
 * is non-empty. The divider lines and the arrow follow boolean attributes. Afterwards the setters
 * reveal and fill the same views. The gift and auth-state setters share nameTv and countTv, so
 * whichever ran last decides their text and visibility.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

public class FindItemLayout extends FrameLayout {

    private Context context;
    private View arrowIv;
    private TextView countTv;
    private TextView detailTv;
    private TextView nameTv;
    private TextView rightTv;
    private EditText detailEt;

    public FindItemLayout(Context context) {
        super(context);
    }

    public FindItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // 获取自定义属性和默认值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.imi_FindItemLayout, defStyle, 0);
        String text = a.getString(1);
        String rightTxt = a.getString(2);
        String metaStr = a.getString(3);
        String hintStr = a.getString(4);
        Drawable icon = a.getDrawable(0);
        Boolean showTopLine = a.getBoolean(5, false);
        Boolean hideArrow = a.getBoolean(6, false);
        Boolean showBottomLine = a.getBoolean(7, false);

        // Passing this as the root attaches the inflated children directly to the frame, so
        // findLayout is this view and the lookups below search its new subtree.
        View findLayout = inflate(context, R.layout.ivp_main_activity_find_item, this);
        TextView itemText = (TextView) findLayout.findViewById(R.id.item_text);
        detailTv = (TextView) findLayout.findViewById(R.id.imi_tv_detail);
        rightTv = (TextView) findLayout.findViewById(R.id.imi_right_tv);
        detailEt = (EditText) findLayout.findViewById(R.id.imi_et_detail);
        countTv = (TextView) findLayout.findViewById(R.id.tab_tv_count);
        arrowIv = findLayout.findViewById(R.id.imi_found_iv_arrow);
        nameTv = (TextView) findLayout.findViewById(R.id.imi_tv_name);
        View topLine = findLayout.findViewById(R.id.top_line);
        View bottomLine = findLayout.findViewById(R.id.bottom_line_long);

        itemText.setText(text);
        // metaStr becomes the EditText hint, while hintStr below is the hint of the read-only
        // detail text.
        if (!TextUtils.isEmpty(metaStr)) {
            detailEt.setVisibility(VISIBLE);
            detailEt.setHint(metaStr);
        }
        if (!TextUtils.isEmpty(rightTxt)) {
            rightTv.setVisibility(VISIBLE);
            rightTv.setText(rightTxt);
        }
        if (!TextUtils.isEmpty(hintStr)) {
            detailTv.setVisibility(VISIBLE);
            detailTv.setHint(hintStr);
        }
        itemText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        topLine.setVisibility(showTopLine ? View.VISIBLE : View.GONE);
        arrowIv.setVisibility(hideArrow ? View.GONE : View.VISIBLE);
        bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);

        // Released only after every attribute has been read; the array must not be touched after
        // this.
        a.recycle();
    }

    public void setDetailTv(String detail) {
        detailTv.setVisibility(View.VISIBLE);
        detailTv.setText(detail);
    }

    /**
     * Puts the cursor after the new text; detail must be non-null because its length is read
     * directly.
     */
    public void setDetailEt(String detail) {
        detailEt.setVisibility(View.VISIBLE);
        detailEt.setText(detail);
        detailEt.setSelection(detail.length());
    }

    public void setFoundGiftVisible(int visibility) {
        countTv.setVisibility(visibility);
        nameTv.setVisibility(visibility);
        nameTv.setText(context.getResources().getString(R.string.find_item_gift));

    }

    /**
     * A state above 0 shows the label, and exactly 1 also shows the count. For example, 2 shows
     * only the label, while 0 or a negative value hides both; INVISIBLE keeps their space in the
     * layout.
     */
    public void setAristocratAuthState(int state) {
        if (state > 0) {
            nameTv.setVisibility(VISIBLE);
        } else {
            nameTv.setVisibility(View.INVISIBLE);
        }
        if (state == 1) {
            countTv.setVisibility(VISIBLE);
        } else {
            countTv.setVisibility(View.INVISIBLE);
        }
        nameTv.setText(context.getResources().getString(R.string.imi_found_aristocrat_auth_tip));
    }

    public EditText getDetailEt() {
        return detailEt;
    }

    public String getDetailEtString() {
        return detailEt.getText().toString();
    }

    public String getDetailTvString() {
        return detailTv.getText().toString();
    }

    public String getRightTvString() {
        return rightTv.getText().toString();
    }

    public void setRightTvString(String string) {
        rightTv.setVisibility(VISIBLE);
        rightTv.setText(string);
    }


}
