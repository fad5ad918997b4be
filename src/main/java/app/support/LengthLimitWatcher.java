/*
 * Watches an EditText: shows the optional button only while there is text, and when a limit is set
 * trims input back to it and refreshes an optional counter. Length is in weighted units from
 * computeLength unless setMaxCharCount switched to plain characters; computeLength also sets
 * hasWideChars, which updateCounter reads afterwards.
 */
package app.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入字符个数控制。
 * 
 */
public class LengthLimitWatcher implements TextWatcher {
	private EditText editText = null;
	private Button button = null;
	private TextView counterView = null;
	private int maxLength = 0;
	private boolean hasWideChars = false;
	private boolean countByChars = false;

	public LengthLimitWatcher(EditText et, Button bt) {
		editText = et;
		button = bt;
		maxLength = 0;
		counterView = null;

	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if (editText.length() != 0) {
			if (button != null) {
				button.setVisibility(View.VISIBLE);
			}
		} else {
			if (button != null) {
				button.setVisibility(View.GONE);
			}
		}

		if (maxLength > 0) {
			int sel = editText.getSelectionEnd();
			// The listener is detached while deleting so these edits don't call afterTextChanged
			// again. Characters are removed one at a time just before the cursor; if the cursor
			// reaches 0 the text may stay over the limit.
			editText.removeTextChangedListener(this);
			while (computeLength(s.toString()) > maxLength && sel > 0) {
				s.delete(sel - 1, sel);
				sel--;
			}

			editText.setSelection(sel);
			editText.addTextChangedListener(this);

			updateCounter();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/*
	 * Get actual input content length.
	 */
	private int computeLength(CharSequence text) {
		// ASCII counts 1 and others 2, but from the first wide char on everything counts 2 and the
		// earlier total doubles: "ab中" gives 1, 2, then 4+2=6.
		int count = 0;
		hasWideChars = false;
		if (!countByChars) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c > 0 && c < 127) {
					if (hasWideChars) {
						count += 2;
					} else {
						count += 1;
					}
				} else {
					if (!hasWideChars) {
						hasWideChars = true;
						count = count * 2;
					}
					count += 2;
				}
			}
		} else {
			count = text.length();
		}
		return count;
	}

	private void updateCounter() {
		if (counterView != null) {
			// If total input has wide chars, then just assume every char has two bytes.
			if (hasWideChars && !countByChars) {
				// Example: maxLength 10 with "ab中" shows 3/5.
				counterView.setText(editText.getText().toString().length()
						+ "/" + (maxLength / 2));
			} else {
				counterView.setText(editText.getText().toString().length()
						+ "/" + maxLength);
			}
		}
	}

	public void setMaxLength(int length) {
		maxLength = length;
	}

	/**
	 * set max char count.
	 */
	public void setMaxCharCount(int length) {
		maxLength = length;
		countByChars = true;
	}

	public void setCounterView(TextView counterView) {
		this.counterView = counterView;
		updateCounter();
	}

}
