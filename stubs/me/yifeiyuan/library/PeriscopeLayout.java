// Stand-in for PeriscopeLayout (me.yifeiyuan.library), the floating-hearts layout.
package me.yifeiyuan.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Floats hearts up the layout: each rises from the bottom centre along a random curve, growing in
 * at the start and fading out as it reaches the top, then is removed.
 */
public class PeriscopeLayout extends RelativeLayout {
    private static final long DURATION = 3000;

    /**
     * The heart drawables by index, the same seven (in the same order) that
     * me.yifeiyuan.library.R.drawable holds for the chat; taken by name, so this class needs no
     * generated R to compile.
     */
    private static final String[] HEART_NAMES = {
            "ivp_live_room_heart_purple", "ivp_live_room_heart_blue", "ivp_live_room_heart_green",
            "ivp_live_room_heart_orange", "ivp_live_room_heart_red", "ivp_live_room_heart_pink",
            "ivp_live_room_heart_yellow"
    };

    private final Random random = new Random();
    private final int[] hearts = new int[HEART_NAMES.length];

    public PeriscopeLayout(Context context) {
        this(context, null);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < HEART_NAMES.length; i++) {
            hearts[i] = context.getResources().getIdentifier(HEART_NAMES[i], "drawable", context.getPackageName());
        }
    }

    /**
     * A random index of a heart drawable, for showHeart.
     */
    public int getRandomDrawableIndex() {
        return random.nextInt(hearts.length);
    }

    /**
     * Floats one heart with the drawable of that index up the layout.
     */
    public void showHeart(int index) {
        if (index < 0 || index >= hearts.length || hearts[index] == 0) {
            return;
        }
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(hearts[index]);
        Drawable drawable = heart.getDrawable();
        final int heartWidth = Math.max(drawable.getIntrinsicWidth(), 0);
        final int heartHeight = Math.max(drawable.getIntrinsicHeight(), 0);
        addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        int width = getWidth();
        int height = getHeight();
        final PointF start = new PointF((width - heartWidth) / 2f, height - heartHeight);
        final PointF end = new PointF(random.nextInt(Math.max(width - heartWidth, 1)), 0);
        final PointF control1 = new PointF(random.nextInt(Math.max(width, 1)), height * 3 / 4f);
        final PointF control2 = new PointF(random.nextInt(Math.max(width, 1)), height / 4f);
        heart.setX(start.x);
        heart.setY(start.y);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float u = 1 - t;
                // Cubic Bezier from start to end through the two control points.
                float x = u * u * u * start.x + 3 * u * u * t * control1.x + 3 * u * t * t * control2.x + t * t * t * end.x;
                float y = u * u * u * start.y + 3 * u * u * t * control1.y + 3 * u * t * t * control2.y + t * t * t * end.y;
                heart.setX(x);
                heart.setY(y);
                float scale = t < 0.1f ? 0.2f + 8f * t : 1f;
                heart.setScaleX(scale);
                heart.setScaleY(scale);
                heart.setAlpha(1 - t);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
            }
        });
        animator.start();
    }
}
