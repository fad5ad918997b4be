package interpolator;

import android.view.animation.Interpolator;

/**
 * Easing for a view sliding out of the way when the chat input opens: fast at first, slowing to a
 * stop (a quadratic ease-out).
 */
public class SlideUpInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return 1.0f - (1.0f - input) * (1.0f - input);
    }
}
