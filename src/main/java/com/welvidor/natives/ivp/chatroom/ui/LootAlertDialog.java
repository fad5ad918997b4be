/*
 * Shows a fixed-size modal alert whose HTML message may contain img tags that name drawable
 * resource ids. The message is parsed with DrawableImageGetter, and each resulting ImageSpan is
 * swapped for a VerticalCenterImageSpan so the icons line up with the text. The OK button
 * dismisses the dialog.
 */
package com.welvidor.natives.ivp.chatroom.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvidor.natives.ivp.common.CommonDataManager;
import com.welvidor.natives.ivp.common.util.DensityUtil;
import com.welvidor.natives.ivp.common.util.VerticalCenterImageSpan;
import com.welvidor.natives.ivp.sdk.R;

public class LootAlertDialog extends Dialog implements View.OnClickListener {

    String message;

    public LootAlertDialog(Context context, String message) {
        super(context, R.style.imi_GiftStarDialog);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivp_common_room_loot_alert);
        initViews();
    }

    private void initViews() {
        // Html.fromHtml calls DrawableImageGetter once for each img tag while it parses the
        // message.
        Spanned spanned = android.text.Html.fromHtml(message, new DrawableImageGetter(), null);

        // Spans can only be replaced on a mutable SpannableStringBuilder, so the swap runs only
        // when fromHtml returned one; otherwise the text keeps its original image spans.
        if (spanned instanceof SpannableStringBuilder) {
            ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
            for (ImageSpan span : spans) {
                int start = spanned.getSpanStart(span);
                int end = spanned.getSpanEnd(span);
                Drawable d = span.getDrawable();
                // Reuses the same drawable, with the bounds DrawableImageGetter gave it, and
                // covers the same character range as the span it replaces.
                VerticalCenterImageSpan imageVerticalSpan = new VerticalCenterImageSpan(d, 0,
                        DensityUtil.dip2px(getContext(), 10.0F));
                // 用垂直居中的图片样式替换原本的样式
                ((SpannableStringBuilder) spanned).setSpan(imageVerticalSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                ((SpannableStringBuilder) spanned).removeSpan(span);//移除原本的样式
            }
        }

        TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_msg.setText(spanned);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window size scales with CommonDataManager.screenScale; at a scale of 2.0 it becomes
        // 540 by 440 pixels.
        params.width = (int) (270.0F * CommonDataManager.screenScale);
        params.height = (int) (220.0F * CommonDataManager.screenScale);
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    /**
     * 将 img 标签的 src（drawable 资源 id）解析为图片
     */
    public class DrawableImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            // The img src must be the decimal text of a drawable resource id. Non-numeric text
            // makes Integer.valueOf throw NumberFormatException, and an unknown id makes
            // getDrawable throw Resources.NotFoundException.
            Drawable drawable = getContext().getResources().getDrawable(Integer.valueOf(source).intValue());
            if (drawable != null) {
                // Every icon gets the same 50 by 20 box scaled by screenScale, whatever the
                // drawable's own size; at a scale of 2.0 that is 100 by 40 pixels.
                drawable.setBounds(0, 0, (int) (50.0F * CommonDataManager.screenScale), (int) (20.0F * CommonDataManager.screenScale));
            }
            return drawable;
        }
    }
}
