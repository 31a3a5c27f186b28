/*
 * Draws a filled bar whose width follows a progress value, which is either set at once or moved by
 * an animation that repaints on every frame. Both setters share one animator field, and each
 * cancels any running animation first. So only the latest call moves the bar, and only an
 * animation that runs to its end calls its end listener. onDraw reads the value as a percentage of
 * the view's width.
 */
package com.drabedex.module.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/***
 * HProgressBarLoading: a thin horizontal progress bar, 0 to 100
 ***/
public class HProgressBarLoading extends View {
    private final Paint paint = new Paint();
    private int progress;
    private ValueAnimator animator;

    public interface OnEndListener {
        void onEnd();
    }

    public HProgressBarLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FFB300"));
    }

    /**
     * Cancelling first keeps a running animation from overwriting this value on its next frame.
     */
    public void setNormalProgress(int progress) {
        if (animator != null) {
            animator.cancel();
        }
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Moves the bar from where it is to {@code to} in {@code duration} ms, then calls listener.
     */
    public void animateProgress(int to, long duration, final OnEndListener listener) {
        if (animator != null) {
            animator.cancel();
        }
        // The animation starts from the current progress, so a bar stopped partway through an
        // earlier animation continues from there rather than jumping.
        animator = ValueAnimator.ofInt(progress, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Each run gets its own flag. Because cancel() also fires onAnimationEnd, the flag
            // keeps a superseded run from calling its listener.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a view 480 px wide at progress 25 fills 480 * 25 / 100 = 120 px from the
        // left edge.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
