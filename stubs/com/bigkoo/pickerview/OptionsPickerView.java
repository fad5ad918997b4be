// Stand-in for Android-PickerView (com.bigkoo.pickerview) 2.x: OptionsPickerView.
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.view.BasePickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks an option from a list, or with two lists an option and one of its sub-options (the second
 * wheel shows the sub-list of the first wheel's option when linked). Each option is shown by its
 * toString(). Confirm reports the picked indexes.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private boolean linkage;
    private boolean cyclic1;
    private boolean cyclic2;
    private int option1;
    private int option2;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
        wheel1 = new NumberPicker(context);
        wheel2 = new NumberPicker(context);
        wheelsView.addView(wheel1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        wheelsView.addView(wheel2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage && options2Items != null) {
                    fill(wheel2, secondItems(newVal), 0, cyclic2);
                }
            }
        });
    }

    public void setPicker(ArrayList<T> optionsItems) {
        setPicker(optionsItems, null, false);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.linkage = linkage;
    }

    /**
     * Whether each wheel runs on from its last option back to its first.
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        // cyclic3 is ignored because this stub has only two wheels; the library's picker applies
        // it to its third wheel.
        this.cyclic1 = cyclic1;
        this.cyclic2 = cyclic2;
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        this.option1 = option1;
        this.option2 = option2;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    protected void onShow() {
        option1 = fill(wheel1, options1Items, option1, cyclic1);
        if (options2Items != null) {
            wheel2.setVisibility(LinearLayout.VISIBLE);
            option2 = fill(wheel2, secondItems(option1), option2, cyclic2);
        } else {
            wheel2.setVisibility(LinearLayout.GONE);
        }
    }

    @Override
    protected void onConfirm() {
        if (options1Items == null || options1Items.isEmpty()) {
            return;
        }
        option1 = wheel1.getValue();
        option2 = options2Items != null ? wheel2.getValue() : 0;
        if (optionsSelectListener != null) {
            // This stub always reports 0 as the third index, unlike the library, which reports the
            // third wheel's pick.
            optionsSelectListener.onOptionsSelect(option1, option2, 0);
        }
    }

    private List<T> secondItems(int option1) {
        int index = linkage ? option1 : 0;
        if (options2Items == null || index < 0 || index >= options2Items.size()) {
            return null;
        }
        return options2Items.get(index);
    }

    /**
     * Puts items on the wheel with the given index selected (kept within the items) and returns
     * the index it selected.
     */
    private static int fill(NumberPicker wheel, List<?> items, int selected, boolean cyclic) {
        int count = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        int value = Math.max(0, Math.min(selected, labels.length - 1));
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(cyclic);
        return value;
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
