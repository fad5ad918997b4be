package com.welvidor.natives.ivp.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

/**
 * This feature simply helps dynamically create spannable by appending/formatting
 */
public final class SpanUtils {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Marks an unset colour; passing exactly this value to a colour setter applies no span.
     */
    private static final int NO_COLOR = 0x12000000;

    private SpannableStringBuilder builder;

    /**
     * Create an SpanUtils instance
     * 
     * @param context context
     */
    public SpanUtils(final Context context) {
        this.context = context;
        this.builder = new SpannableStringBuilder();
        this.text = "";
        reset();
    }

    /**
     * Reserves a gap of a fixed width in px whatever text it replaces, and fills it with color;
     * the default 0 is fully transparent.
     */
    class SpaceSpan extends ReplacementSpan {
        private final int width;
        private final int color;

        SpaceSpan(int width) {
            this(width, 0);
        }

        SpaceSpan(int width, int color) {
            this.width = width;
            this.color = color;
        }

        @Override
        public int getSize(@NonNull Paint paint,
                           CharSequence text,
                           @IntRange(from = 0) int start,
                           @IntRange(from = 0) int end,
                           @Nullable Paint.FontMetricsInt fm) {
            return width;
        }

        @Override
        public void draw(@NonNull Canvas canvas,
                         CharSequence text,
                         @IntRange(from = 0) int start,
                         @IntRange(from = 0) int end,
                         float x,
                         int top,
                         int y,
                         int bottom,
                         @NonNull Paint paint) {
            // The paint's style and colour are saved and restored afterwards, so text drawn after
            // this span keeps its own paint.
            Paint.Style style = paint.getStyle();
            int oldColor = paint.getColor();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawRect(x, top, x + width, bottom, paint);
            paint.setStyle(style);
            paint.setColor(oldColor);
        }
    }

    private Context context;

    private CharSequence text;
    private int type;

    private final int TYPE_TEXT = 0;
    private final int TYPE_IMAGE = 1;
    private final int TYPE_SPACE = 2;

    private int flags;
    private int foregroundColor;
    private int backgroundColor;
    private int fontSize;
    private boolean fontSizeInDip;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private String fontFamily;
    private Typeface typeface;
    private ClickableSpan clickSpan;
    private Object[] spans;

    private Drawable drawable;
    private int drawableRes;
    private int spaceWidth;
    private int spaceColor;

    /**
     * Called after every flush, so each style setting applies to one piece only. Text and type are
     * not cleared here.
     */
    private void reset() {
        flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        foregroundColor = NO_COLOR;
        backgroundColor = NO_COLOR;
        fontSize = -1;
        bold = false;
        italic = false;
        underline = false;
        fontFamily = null;
        typeface = null;
        clickSpan = null;
        spans = null;

        drawable = null;
        drawableRes = -1;
        spaceWidth = -1;
    }

    /**
     * Sets the flags of span
     * <p/>
     * Default flag is {@link Spanned#SPAN_EXCLUSIVE_EXCLUSIVE}.
     * <p/>
     * Other options: {@link Spanned#SPAN_INCLUSIVE_INCLUSIVE}
     * <p/>
     * {@link Spanned#SPAN_INCLUSIVE_EXCLUSIVE} {@link Spanned#SPAN_EXCLUSIVE_INCLUSIVE}
     * 
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    /**
     * Set the foreground color of span
     * 
     * @param color The color of foreground
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils setForegroundColor(@ColorInt int color) {
        this.foregroundColor = color;
        return this;
    }
    
    /**
     * Set the background color of span
     *
     * @param color The color of background
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils setBackgroundColor(@ColorInt int color) {
        this.backgroundColor = color;
        return this;
    }

    /**
     * Set the size of font
     * @param size The size in px
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils setFontSize(@IntRange(from = 0) int size) {
        return setFontSizeWithUnit(size, false);
    }

    /**
     * Set the size of font
     * 
     * @param size The size
     * @param isSpInsteadOfPx True to use dip for unit of {@code size}, false to use px.
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils setFontSizeWithUnit(@IntRange(from = 0) int size, final boolean isSpInsteadOfPx) {
        this.fontSize = size;
        this.fontSizeInDip = isSpInsteadOfPx;
        return this;
    }

    /**
     * Set the font style to bold of font
     * 
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils setBold() {
        this.bold = true;
        return this;
    }

    /**
     * Set the font style to italic of font
     * 
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils setItalic() {
        this.italic = true;
        return this;
    }

    /**
     * Set the underline of font
     * 
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils setUnderline() {
        this.underline = true;
        return this;
    }

    /**
     * Set the font family of font
     * 
     * @param fontFamily The font family, such as sans-serif
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils setFontFamily(@NonNull String fontFamily) {
        this.fontFamily = fontFamily;
        return this;
    }

    /**
     * Set the typeface of font
     * 
     * @param typeface The typeface
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils setTypeface(@NonNull Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /**
     * Set ClickableSpan of font
     * 
     * @param clickSpan The instance of ClickableSpan
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils setClickSpan(@NonNull ClickableSpan clickSpan) {
        this.clickSpan = clickSpan;
        return this;
    }

    /**
     * Append text
     *
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils appendText(@NonNull CharSequence text) {
        setType(TYPE_TEXT);
        this.text = text;
        return this;
    }

    /**
     * Append trimmed text, cut with an ellipsis when longer than {@code ellipsisCount}
     *
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils appendEllipsized(@NonNull CharSequence text, int ellipsisCount) {
        setType(TYPE_TEXT);
        String textStr = text.toString().trim();

        if (textStr.length() > ellipsisCount) {
            // Keeps ellipsisCount - 1 characters plus "...": with 5, "abcdefg" becomes "abcd...".
            // The text is trimmed before its length is checked.
            this.text = textStr.subSequence(0, ellipsisCount - 1) + "...";
        } else {
            this.text = textStr;
        }

        return this;
    }

    /**
     * Append an blank line
     * 
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils appendNewLine() {
        setType(TYPE_TEXT);
        this.text = LINE_SEPARATOR;
        return this;
    }

    /**
     * Append an image
     * 
     * @param drawable The image drawable
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils appendImage(Drawable drawable) {
        // A null drawable is ignored and does not flush the pending piece.
        if (drawable != null) {
            setType(TYPE_IMAGE);
            this.drawable = drawable;
        }
        return this;
    }

    /**
     * Append an image with the specified bounds
     * 
     * @param drawable The drawable of image
     * @param width Image width
     * @param height Image height
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils appendImageSized(Drawable drawable, final int width, final int height) {
        if (drawable != null) {
            // Bounds are set on the caller's drawable object itself.
            drawable.setBounds(0, 0, width, height);
            appendImage(drawable);
        }
        return this;
    }

    /**
     * Append an image
     * 
     * @param resourceId The resource identifier of drawable
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils appendImageRes(@DrawableRes int resourceId) {
        setType(TYPE_IMAGE);
        this.drawableRes = resourceId;
        return this;
    }

    /**
     * Append a space
     * 
     * @param width Space width
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils appendSpace(@IntRange(from = 0) final int width) {
        return appendSpaceColored(width, 0);
    }

    /**
     * Append a space
     * 
     * @param width Space width
     * @param color Space color
     * @return the single {@link SpanUtils} instance
     */
    public SpanUtils appendSpaceColored(@IntRange(from = 0) final int width, @ColorInt final int color) {
        setType(TYPE_SPACE);
        this.spaceWidth = width;
        this.spaceColor = color;
        return this;
    }

    /**
     * Flush the pending content and switch to the given type
     * 
     * @param type The type of the next content
     */
    private void setType(int type) {
        // Setters style the piece appended most recently. Each append first flushes the previous
        // piece with its settings and then resets them, so setters called before an append are
        // discarded.
        flush();
        this.type = type;
    }

    /**
     * Create the spanned text
     * 
     * @return The spanned text
     */
    public SpannableStringBuilder getSpannedText() {
        // Flushes the pending piece before the builder is returned.
        flush();
        return builder;
    }

    private void flush() {
        if (type == TYPE_TEXT) {
            flushText();
        } else if (type == TYPE_IMAGE) {
            flushImage();
        } else if (type == TYPE_SPACE) {
            flushSpace();
        }

        reset();
    }

    private void flushText() {
        // Empty text adds neither characters nor spans. This covers the initial state, where the
        // type is text and the text is empty.
        if (text.length() == 0) {
            return;
        }

        int start = builder.length();
        builder.append(text);
        int end = builder.length();

        if (foregroundColor != NO_COLOR) {
            builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flags);
        }

        if (backgroundColor != NO_COLOR) {
            builder.setSpan(new BackgroundColorSpan(backgroundColor), start, end, flags);
        }

        // -1 marks an unset size; any other value, 0 included, is applied.
        if (fontSize != -1) {
            builder.setSpan(new AbsoluteSizeSpan(fontSize, fontSizeInDip), start, end, flags);
        }

        if (bold) {
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
        }

        if (italic) {
            builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, flags);
        }

        if (underline) {
            builder.setSpan(new UnderlineSpan(), start, end, flags);
        }

        if (fontFamily != null) {
            builder.setSpan(new TypefaceSpan(fontFamily), start, end, flags);
        }

        if (typeface != null) {
            builder.setSpan(new CustomTypefaceSpan(typeface), start, end, flags);
        }

        if (clickSpan != null) {
            builder.setSpan(clickSpan, start, end, flags);
        }

        if (spans != null) {
            for (Object span : spans) {
                builder.setSpan(span, start, end, flags);
            }
        }
    }

    private void flushImage() {
        int start = builder.length();
        // The five-character placeholder is covered by the image span. If neither a drawable nor a
        // resource id was given, it stays as literal text.
        builder.append("<img>");
        int end = start + "<img>".length();

        if (drawable != null) {
            // A drawable takes precedence over a resource id.
            builder.setSpan(new ImageSpanCompat(drawable), start, end, flags);
        } else if (drawableRes != -1) {
            builder.setSpan(new ImageSpanCompat(context, drawableRes), start, end, flags);
        }
    }

    private void flushSpace() {
        int start = builder.length();
        // The three placeholder characters match the end offset start + 3 used for the SpaceSpan.
        builder.append("< >");
        builder.setSpan(new SpaceSpan(spaceWidth, spaceColor), start, start + 3, flags);
    }

    @SuppressLint("ParcelCreator")
    class CustomTypefaceSpan extends TypefaceSpan {
        private final Typeface typeface;

        CustomTypefaceSpan(Typeface typeface) {
            // The family name is never used, because both update methods are overridden to set the
            // typeface directly.
            super("");
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyTypeface(ds, typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyTypeface(paint, typeface);
        }

        private void applyTypeface(Paint paint, Typeface typeface) {
            Typeface oldTypeface = paint.getTypeface();
            int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
            // Styles the current paint asks for but the new typeface lacks are emulated. An old
            // BOLD_ITALIC over a NORMAL typeface gives fake bold and a -0.25 skew.
            int fake = oldStyle & ~typeface.getStyle();

            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.getShader();
            paint.setTypeface(typeface);
        }
    }
}
