/*
 * Ties an EditText to a clear button. When the field is empty and a clearable text is held, a
 * TextWatcher shows the button and widens the right padding; otherwise it hides the button and
 * sets equal padding on both sides. Clicking the button drops the held text, hides the button and
 * notifies the ClearListener.
 */
package app.gift3;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welvidor.natives.ivp.sdk.R;

/**
 * Shows the clear button while the edit text is empty and a clearable text is set.
 */
public class ClearableEditHelper {
    private EditText editText;
    private ClearListener listener;
    private Context context;
    private ImageView clearView;
    private String text;

    public ClearableEditHelper(EditText editText, ClearListener listener, Context context, ImageView clearView, String text) {
        this.editText = editText;
        this.listener = listener;
        this.context = context;
        this.clearView = clearView;
        this.text = text;
        // Listeners are attached here. Calling bindListeners again adds a second watcher and
        // replaces the click handler.
        bindListeners();
    }

    /**
     * Only stores the text. Visibility and padding change on the next edit, not immediately.
     */
    public void setClearText(String text) {
        this.text = text;
    }

    public void bindListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button shows only when both conditions hold, such as an empty field with
                // "abc" held. Typing one character, or holding null or "", hides it.
                if (s.length() <= 0 && !TextUtils.isEmpty(text)) {
                    clearView.setVisibility(View.VISIBLE);
                    // The right padding grows while the button shows. The else branch restores the
                    // smaller padding on both sides.
                    int paddingRight = context.getResources().getDimensionPixelOffset(R.dimen.imi_gap_40dp);
                    int paddingLeft = context.getResources().getDimensionPixelOffset(R.dimen.imi_padding_s);
                    editText.setPadding(paddingLeft, 0, paddingRight, 0);
                } else {
                    clearView.setVisibility(View.GONE);
                    int padding = context.getResources().getDimensionPixelOffset(R.dimen.imi_padding_s);
                    editText.setPadding(padding, 0, padding, 0);
                }
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the text set to null, later edits always hide the button until setClearText
                // supplies a non-empty text.
                text = null;
                clearView.setVisibility(View.GONE);
                listener.onClear();
            }
        });
    }

    public interface ClearListener {
        public void onClear();
    }
}
