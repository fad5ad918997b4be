package interpolator;

import android.view.animation.Interpolator;

/**
 * Easing for a view sliding back when the chat input closes: slow at both ends (a cosine
 * ease-in-out).
 */
public class SlideDownInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0) + 0.5f;
    }
}
