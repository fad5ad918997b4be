// Stand-in for Android-PickerView (com.bigkoo.pickerview) 2.x: TimePickerView.
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date on year, month and day wheels; confirm reports that day at 00:00 local time.
 */
public class TimePickerView extends BasePickerView {
    public enum Type {
        YEAR_MONTH_DAY
    }

    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private int startYear = 1900;
    private int endYear = 2100;
    private final Calendar selected = Calendar.getInstance();
    private OnTimeSelectListener timeSelectListener;

    /**
     * This stub ignores type and always shows year, month and day wheels, unlike the library,
     * where the type chooses which wheels show.
     */
    public TimePickerView(Context context, Type type) {
        super(context);
        yearWheel = new NumberPicker(context);
        monthWheel = new NumberPicker(context);
        dayWheel = new NumberPicker(context);
        wheelsView.addView(yearWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        wheelsView.addView(monthWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        wheelsView.addView(dayWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        monthWheel.setMaxValue(12);
        monthWheel.setMinValue(1);
        dayWheel.setMaxValue(31);
        dayWheel.setMinValue(1);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearWheel.setOnValueChangedListener(onChange);
        monthWheel.setOnValueChangedListener(onChange);
    }

    /**
     * The years offered, both ends included.
     */
    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /**
     * The date the wheels show when the picker opens.
     */
    public void setTime(Date date) {
        selected.setTime(date == null ? new Date() : date);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    @Override
    protected void onShow() {
        yearWheel.setMaxValue(endYear);
        yearWheel.setMinValue(startYear);
        yearWheel.setValue(Math.max(startYear, Math.min(endYear, selected.get(Calendar.YEAR))));
        monthWheel.setValue(selected.get(Calendar.MONTH) + 1);
        updateDays();
        dayWheel.setValue(selected.get(Calendar.DAY_OF_MONTH));
    }

    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        dayWheel.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onConfirm() {
        selected.clear();
        selected.set(yearWheel.getValue(), monthWheel.getValue() - 1, dayWheel.getValue());
        if (timeSelectListener != null) {
            timeSelectListener.onTimeSelect(selected.getTime());
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
