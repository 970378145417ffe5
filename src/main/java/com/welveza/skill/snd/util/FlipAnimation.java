package com.welveza.skill.snd.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates about the horizontal centre line and swaps which view is visible at the halfway point.
 * The views trade places only through visibility changes.
 */
public class FlipAnimation extends Animation {
    private Camera camera;

    private View fromView;
    private View toView;

    private float centerX;
    private float centerY;

    private boolean forward = true;

    /**
     * Creates a 3D flip animation between two views.
     *
     * @param fromView First view in the transition.
     * @param toView   Second view in the transition.
     */
    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;

        setDuration(700);
        // Fill-after is off, so the rotation is dropped when the animation ends. The visibility
        // swap made at the midpoint stays in place.
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Swaps the views and sets the direction to backward. Calling it twice swaps the views back,
     * but forward stays false.
     */
    public void reverse() {
        forward = false;
        View swapView = toView;
        toView = fromView;
        fromView = swapView;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Integer division: a width of 101 gives a centre of 50, not 50.5.
        centerX = width / 2;
        centerY = height / 2;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Angle around the x-axis of the rotation at the given time. It is
        // calculated both in radians and in the equivalent degrees.
        final double radians = Math.PI * interpolatedTime;
        // Worked values: t=0 gives 0, t=0.5 gives -90 and t=1 gives -180, before the adjustments
        // below.
        float degrees = (float) (radians * -180.0f / Math.PI);

        // Once we reach the midpoint in the animation, we need to hide the
        // source view and show the destination view. We also need to change
        // the angle by 180 degrees in order to make the flip appear as a
        // flip of the end result instead of a flip of the original view.
        if (interpolatedTime >= 0.5f) {
            // At t=1 this gives 0, so the destination ends flat. At t=0.5 the edge-on angle jumps
            // from -90 to 90.
            degrees += 180.f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }

        // If the animation is played forward, then we want the animation to
        // start as if were rotating the current view. If the animation is
        // played backward, then we are unwinding a previously executed
        // animation. So we want to simulate a "forward" rotation, even
        // though the animation is actually playing backwards. Because of
        // this, the angle must actually be inverted (i.e. multiplied by -1).
        if (forward) {
            degrees = -degrees;
        }

        final Matrix matrix = t.getMatrix();

        camera.save();
        camera.rotateX(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // The pre and post translations move the rotation pivot from the top-left corner to the
        // view centre.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
