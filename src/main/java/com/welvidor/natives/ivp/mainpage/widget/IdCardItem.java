/*
 * Shows an ID-card slot with a title and a warning line from XML attributes, plus an image the
 * caller fills and a delete button whose click handling comes from outside. The warning's first
 * character is drawn red by a span. If this object is installed as a listener, onClick hides the
 * delete button and puts the default card image back.
 */
package com.welvidor.natives.ivp.mainpage.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

public class IdCardItem extends FrameLayout implements View.OnClickListener {

    private Context context;
    private TextView titleTv;
    private ImageView idCardIv;
    private Button deleteBtn;

    public IdCardItem(Context context) {
        super(context);
    }

    public IdCardItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdCardItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Index 0 holds the title and index 2 the warning text; both are read before recycling,
        // and index 1 is not read here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.imi_IdCardItem, defStyle, 0);
        String title = a.getString(0);
        String waring = a.getString(2);
        a.recycle();

        View view = inflate(context, R.layout.ivp_id_card, this);
        TextView warningTv = (TextView) view.findViewById(R.id.id_card_warning);
        titleTv = (TextView) view.findViewById(R.id.id_card_title);
        idCardIv = (ImageView) view.findViewById(R.id.id_card_img);
        deleteBtn = (Button) view.findViewById(R.id.imi_btn_delete);

        titleTv.setText(title);
        Spannable span = new SpannableString(waring);
        // The span covers index 0 to 1, so the warning text must contain at least one character or
        // setSpan throws.
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        warningTv.setText(span);
    }

    public void setIv(Drawable d) {
        idCardIv.setImageDrawable(d);
    }

    public void setIvClickListener(OnClickListener l) {
        idCardIv.setOnClickListener(l);
    }

    /**
     * Exposes the image view so callers can load into it or size it directly.
     */
    public ImageView getIdIv() {
        return idCardIv;
    }
    public void setDeleteListener(OnClickListener l) {
        deleteBtn.setOnClickListener(l);
    }

    @Deprecated
    public void setDeleteBtnVisible(boolean visible) {
        if (visible) {
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
        }
    }

    @Deprecated
    public void resetIdCardImage() {
        idCardIv.setImageDrawable(context.getResources().getDrawable(R.drawable.imi_step1_id_card_iv_default));
    }

    @Override
    public void onClick(View v) {
        // Only the delete button's id is handled; clicks on any other view do nothing.
        switch (v.getId()) {
        case R.id.imi_btn_delete:
            deleteBtn.setVisibility(GONE);
            resetIdCardImage();
            break;
        default:
            break;
        }
    }
}
