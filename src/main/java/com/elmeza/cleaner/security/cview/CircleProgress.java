/*
 * Draws a percentage as a white arc over a faint full ring, with the number in the centre, and can
 * animate between two values. While an animation runs, updateProgress calls are dropped so that
 * periodic refreshes do not fight it.
 */
package com.elmeza.cleaner.security.cview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows a percentage, with the number in its middle.
 */
public class CircleProgress extends View {
    private int progress = 0;
    /**
     * True from startProgressAnimation until its animator ends; read by updateProgress and
     * isAnimating.
     */
    private boolean animating = false;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * No clamping: the value goes straight into the sweep, so above 100 the arc is drawn as a full
     * ring and the text shows the raw number.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The periodic refresh; an animation in progress keeps the ring.
     */
    public void updateProgress(int progress) {
        if (!animating) {
            setProgress(progress);
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startProgressAnimation(int from, int to) {
        animating = true;
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        // Runs for 1.5 seconds, and each frame goes through setProgress, so the ring redraws as
        // the value moves.
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws in a square of the smaller side at the top-left; for a 120 px view the stroke is
        // 10, the ring's path runs from 10 to 110, a progress of 75 sweeps 270 degrees clockwise
        // from the top, and the text is 30 px with its baseline at 70.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        bounds.set(stroke, stroke, size - stroke, size - stroke);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.argb(0x60, 0xff, 0xff, 0xff));
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.WHITE);
        canvas.drawArc(bounds, -90, 360f * progress / 100, false, ringPaint);
        textPaint.setTextSize(size / 4);
        canvas.drawText(progress + "%", size / 2, size / 2 + size / 12, textPaint);
    }
}
