/*
 * The Builder only stores what it is given; create then builds a white vertical LinearLayout in
 * code and sets it as the dialog's content. Parts go in fixed order: the title, then the content
 * view or else the message, then a divider and a button row, added only when at least one button
 * text is set. Each button is a TextView from createButton that captures the dialog and its
 * DialogInterface which-value. The window animation is applied before the empty-dialog return, so
 * an empty dialog still gets it.
 */
package com.welvidor.natives.ivp.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvidor.natives.ivp.sdk.R;

/**
 * The app's alert dialog: a title, a message or a custom content view, and up to two buttons
 * (negative on the left, positive on the right). Made with CustomAlertDialog.Builder. A button
 * calls its listener, if one was given, and then dismisses the dialog. A dialog created with
 * nothing set is empty, for callers that set their own content view.
 */
public class CustomAlertDialog extends Dialog {

    /**
     * The theme goes straight to Dialog; create always passes R.style.imi_dialog.
     */
    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters only store values and return the builder for chaining; nothing is built until
     * create.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private int animStyle;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            // getText keeps any styling in the string resource, so a styled title or message is
            // shown as styled.
            this.title = context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Shown in place of the message.
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // Resolves the resource and delegates, so both overloads leave the builder in the same
            // state.
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * A window animation style for showing and hiding the dialog.
         */
        public Builder setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return this;
        }

        public CustomAlertDialog create() {
            final CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.imi_dialog);
            if (animStyle != 0) {
                // 0 is the unset value and keeps the theme's own window animation.
                dialog.getWindow().setWindowAnimations(animStyle);
            }
            // A listener without button text does not count here, so a builder holding only
            // listeners still gives an empty dialog.
            if (title == null && message == null && contentView == null
                    && positiveText == null && negativeText == null) {
                return dialog;
            }

            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (16 * density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            // The 280dp minimum keeps a dialog with short text from shrinking to the width of that
            // text.
            root.setMinimumWidth((int) (280 * density));

            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextColor(Color.BLACK);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(padding, padding, padding, 0);
                root.addView(titleView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // The content view takes precedence: when both it and a message are set, the message
            // is not shown.
            if (contentView != null) {
                root.addView(contentView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextColor(Color.DKGRAY);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                messageView.setGravity(Gravity.CENTER);
                messageView.setPadding(padding, padding, padding, padding);
                root.addView(messageView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            if (positiveText != null || negativeText != null) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.LTGRAY);
                root.addView(divider, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                // The negative button is added first, so it sits on the left; with only one button
                // set, its weight lets it fill the whole row.
                if (negativeText != null) {
                    buttons.addView(createButton(dialog, negativeText, negativeListener,
                            DialogInterface.BUTTON_NEGATIVE, Color.DKGRAY), buttonParams());
                }
                if (positiveText != null) {
                    buttons.addView(createButton(dialog, positiveText, positiveListener,
                            DialogInterface.BUTTON_POSITIVE, 0xFFF87B00), buttonParams());
                }
                root.addView(buttons, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            dialog.setContentView(root);
            return dialog;
        }

        /**
         * Width 0 and weight 1 give each button that is present an equal share of the row.
         */
        private LinearLayout.LayoutParams buttonParams() {
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        }

        private TextView createButton(final CustomAlertDialog dialog, CharSequence text,
                                      final DialogInterface.OnClickListener listener,
                                      final int which, int color) {
            // 12dp converted to pixels by truncation, applied on all four sides of the button.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            TextView button = new TextView(context);
            button.setText(text);
            button.setTextColor(color);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener receives the dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE,
                        // so a single listener can tell which of the two buttons was pressed.
                        listener.onClick(dialog, which);
                    }
                    // Dismissing runs after the listener in every case, so a listener cannot keep
                    // the dialog open.
                    dialog.dismiss();
                }
            });
            return button;
        }
    }
}
