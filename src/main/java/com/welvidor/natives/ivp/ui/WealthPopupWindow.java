/*
 * Small fading popup offering day, week and month items. A tap on any item is handed to the
 * caller's listener, and then the popup closes. Both constructors inflate the same layout, and the
 * longer one can also relabel the three items.
 */
package com.welvidor.natives.ivp.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

public class WealthPopupWindow extends PopupWindow implements View.OnClickListener {
    private View.OnClickListener listener;
    private View contentView;

    public WealthPopupWindow(Activity context, View.OnClickListener selectListener) {
        this(context, selectListener, null);
    }

    /**
     * strings, when not null, must hold at least three entries, used in day, week, month order.
     * Null keeps the layout's own texts.
     */
    public WealthPopupWindow(Activity context, View.OnClickListener selectListener, String[] strings) {
        super(context);
        listener = selectListener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ivp_common_popup_wealth, null);
        // Fades the content in over 300 ms; fill-after keeps it fully opaque once the animation
        // ends.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        contentView.startAnimation(animation);
        
        setContentView(contentView);
        // 70 dp converted to pixels by screen density; for example, density 2.0 gives 140 px.
        setWidth((int) (70f * context.getResources().getDisplayMetrics().density));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);

        LinearLayout dayLayout = (LinearLayout) contentView.findViewById(R.id.ll_day);
        dayLayout.setOnClickListener(this);

        LinearLayout weekLayout = (LinearLayout) contentView.findViewById(R.id.ll_week);
        weekLayout.setOnClickListener(this);

        LinearLayout monthLayout = (LinearLayout) contentView.findViewById(R.id.ll_month);
        monthLayout.setOnClickListener(this);

        if (strings != null) {
            setItemText(dayLayout, strings[0]);
            setItemText(weekLayout, strings[1]);
            setItemText(monthLayout, strings[2]);
        }

    }

    private void setItemText(LinearLayout linearLayout, String string) {
        // Expects each item's first child to be the TextView that holds its label.
        final TextView textView = (TextView) linearLayout.getChildAt(0);
        textView.setText(string);

    }
    
    @Override
    public void onClick(View v) {
        // The caller's listener receives the clicked item view and tells the choice apart by its
        // id (ll_day, ll_week or ll_month). The popup closes after every pick.
        listener.onClick(v);
        dismiss();
    }
    
}
