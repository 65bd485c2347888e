/*
 * Draws a spinner of five circles with shrinking radii, each centered above the middle of the view
 * and rotated about the middle by its own angle. onLayout builds the circle paths and a radial
 * gradient shader once, from the width. Each onDraw paints the circles at their current angles,
 * then moves the angles forward with constant-acceleration motion: every circle speeds up over its
 * first half-turn and slows over the second. The circles start one after another, and all reset to
 * zero once the last one reaches 360 degrees.
 */
package com.sf.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class LoadingView extends View {

    private Paint paint;
    private RadialGradient gradient;

    private final int pathCount = 5;

    /**
     * All per-circle arrays are indexed alike: angles holds the current rotation, phases the time
     * spent in the first half-turn, phaseOffsets the time spent in the second, and savedAngles the
     * angle where the second began.
     */
    private final Path[] arcPaths = new Path[pathCount];
    private final double[] angles = new double[pathCount];
    private final double[] savedAngles = new double[pathCount];
    private final float[] phases = new float[pathCount];
    private final float[] phaseOffsets = new float[pathCount];

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Distance under constant acceleration, v0*t + acc*t²/2; e.g. v0 0, acc 98, t 1 gives 49
     * degrees.
     */
    private double displacement(double v0, float acc, float t) {
        return v0 * t + 0.5f * acc * t * t;
    }

    private void advanceAnimation() {
        for (int i = 0; i < angles.length; i++) {
            // Circle i waits until circle i-1 has passed 12 - 2i degrees: 10 for i = 1, 8 for i =
            // 2, down to 4 for i = 4.
            if (i != 0 && angles[i - 1] < (12 - (i << 1))) {
                continue;
            }
            // Clamped at 360; when the last circle gets there, every array resets and the cycle
            // starts over on the next frame.
            if (angles[i] >= 360) {
                angles[i] = 360;
                if (i == arcPaths.length - 1) {
                    resetAngles();
                }
                continue;
            }
            // Speeding-up half: the angle is 49*t² with t growing 0.06 per frame, so it passes 180
            // at t = 1.92, after about 32 frames.
            if (angles[i] <= 180) {
                angles[i] = displacement(0, 98f, phases[i]);
                phases[i] += 0.06f;
                if (angles[i] > 180) {
                    phaseOffsets[i] += 0.06f;
                    savedAngles[i] = angles[i];
                }
            } else {
                // Slowing half: starts from the saved angle with speed 98*t taken from the final
                // phase value and acceleration -98, mirroring the first half; phases stops
                // advancing here, which fixes that starting speed.
                angles[i] = savedAngles[i] + displacement(phases[i] * 98f, -98f, phaseOffsets[i]);
                phaseOffsets[i] += 0.06f;
            }
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void resetAngles() {
        for (int i = 0; i < angles.length; i++) {
            angles[i] = 0;
            phases[i] = 0;
            phaseOffsets[i] = 0;
            savedAngles[i] = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < arcPaths.length; i++) {
            canvas.save();
            // Rotates about the point half the width across and half the width down.
            canvas.rotate((float) angles[i], getWidth() >> 1, getWidth() >> 1);
            canvas.drawPath(arcPaths[i], paint);
            canvas.restore();
        }
        // Drawing drives the animation: each frame advances the state and schedules the next
        // redraw 5 ms later, so it keeps running while the view is drawn.
        advanceAnimation();
        postInvalidateDelayed(5);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // E.g. width 400 gives 400 / 8 / 5 = 10, so the radii come out as 50, 40, 30, 20 and 10.
        int ringStep = (getWidth() >> 3) / pathCount;
        // The gradient is built only on the first layout, centered at half the width on both axes
        // with a radius of two thirds of the width; later size changes keep it.
        if (gradient == null) {
            int[] colors = new int[]{Color.parseColor("#FF1781F8"), Color.parseColor("#FF3E93F3")};
            gradient = new RadialGradient((getWidth() >> 1), getWidth() >> 1, getWidth() * 2.0f / 3, colors, null, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }
        // Paths are built once; stop at the first one that already exists
        for (int i = 0; i < arcPaths.length && arcPaths[i] == null; i++) {
            arcPaths[i] = new Path();
            arcPaths[i].addCircle(getWidth() >> 1, getWidth() >> 3, (getWidth() >> 3) - (i * ringStep), Path.Direction.CW);
        }
    }
}
