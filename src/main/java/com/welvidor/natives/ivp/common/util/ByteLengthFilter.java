package com.welvidor.natives.ivp.common.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * An EditText input filter limiting the total length, counting characters
 * below 0x80 as one and all other characters as two.
 */
public class ByteLengthFilter implements InputFilter {
    private int maxLength;

    public ByteLengthFilter(int total) {
        maxLength = total;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        int destIndex = 0;
        int sum = 0;

        // Weighs the existing text: chars below 128 count 1, all others count 2. The range from
        // dstart to dend being replaced is skipped.
        while (sum <= maxLength && destIndex < dest.length()) {
            char c = dest.charAt(destIndex++);
            if (destIndex > dstart && destIndex <= dend) {
                continue;
            } else if (c < 128) {
                sum += 1;
            } else {
                sum += 2;
            }
        }
        if (sum > maxLength) {
            return dest.subSequence(0, destIndex - 1);
        }
        int sourceIndex = 0;
        while (sum <= maxLength && sourceIndex < source.length()) {
            char c = source.charAt(sourceIndex++);
            if (c < 128) {
                sum += 1;
            } else {
                sum += 2;
            }
        }
        if (sum > maxLength) {
            // The last char pushed the sum over the limit and is dropped. For example, with max 5,
            // dest "abc" and source "中文": 中 makes 5 and 文 makes 7, so only "中" is kept.
            sourceIndex--;
        }
        return source.subSequence(0, sourceIndex);
    }
}
