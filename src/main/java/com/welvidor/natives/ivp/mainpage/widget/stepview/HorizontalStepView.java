package com.welvidor.natives.ivp.mainpage.widget.stepview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.R;

import app.state.StatusHolder;

import java.util.List;

/**
 * Horizontal step indicator: one numbered circle per step with its text below, joined by lines.
 * A step in state StatusHolder.ACTIVE is done (tick, highlighted), StatusHolder.IDLE is the
 * current one (number, highlighted) and StatusHolder.NONE is still to come (number, grey). The
 * line before a step is highlighted once that step is reached.
 */
public class HorizontalStepView extends LinearLayout {

    private static final int CIRCLE_DP = 24;
    private static final int LINE_DP = 2;

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Rebuilds the indicator from the list, in list order. The list is read here only, so later
     * changes to it show after the next call.
     */
    public void setSteps(List<StatusHolder> steps) {
        removeAllViews();
        int onColor = ContextCompat.getColor(getContext(), R.color.imi_tab_tv_select);
        int offColor = ContextCompat.getColor(getContext(), R.color.imi_tab_tv_default);
        for (int i = 0; i < steps.size(); i++) {
            StatusHolder step = steps.get(i);
            boolean reached = step.getState() == StatusHolder.IDLE || step.getState() == StatusHolder.ACTIVE;
            int color = reached ? onColor : offColor;
            if (i > 0) {
                View line = new View(getContext());
                line.setBackgroundColor(color);
                LayoutParams lineParams = new LayoutParams(0, dp(LINE_DP), 1f);
                lineParams.bottomMargin = dp(CIRCLE_DP) / 2;
                addView(line, lineParams);
            }
            addView(createStep(i + 1, step, color), new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }

    private View createStep(int number, StatusHolder step, int color) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView circle = new TextView(getContext());
        circle.setGravity(Gravity.CENTER);
        circle.setTextColor(ContextCompat.getColor(getContext(), R.color.imi_white));
        circle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        circle.setText(step.getState() == StatusHolder.ACTIVE ? "\u2713" : String.valueOf(number));
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        circle.setBackgroundDrawable(shape);
        cell.addView(circle, new LayoutParams(dp(CIRCLE_DP), dp(CIRCLE_DP)));

        TextView label = new TextView(getContext());
        label.setTextColor(color);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setText(step.getText());
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = dp(4);
        cell.addView(label, labelParams);
        return cell;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
