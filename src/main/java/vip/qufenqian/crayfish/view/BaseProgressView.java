/*
 * Drives a progress value with a linear ValueAnimator over the points from getProgressPath, which
 * subclasses may override. Each frame stores the value, redraws and notifies the listener.
 * startProgress first cancels any run in progress, and a cancelled run reports no finish. So
 * onProgressFinished fires only for a run that reaches its end.
 */
package vip.qufenqian.crayfish.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

/**
 * A progress that runs from its start value along getProgressPath() and tells its listener when
 * it starts, changes and finishes.
 */
public abstract class BaseProgressView extends View {

    public interface ProgressViewUpdateListener {
        void onProgressFinished(View view);

        void onProgressChanged(View view, float progress);

        void onProgressStarted(View view);
    }

    public float startProgress;
    public float progress;
    /**
     * Milliseconds for the whole path. A linear multi-point path gives each leg an equal share, so
     * three points take 1500 ms per leg.
     */
    public long duration = 3000;
    public ValueAnimator animator;
    public ProgressViewUpdateListener listener;

    public BaseProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressViewUpdateListener(ProgressViewUpdateListener listener) {
        this.listener = listener;
    }

    public void setStartProgress(float startProgress) {
        this.startProgress = startProgress;
        // Setting progress as well lets the view draw the start value before any animation runs.
        this.progress = startProgress;
        invalidate();
    }

    /**
     * The values the progress passes through, the first being the start.
     */
    public float[] getProgressPath() {
        // With a start of 30, the default run climbs 30 → 100.
        return new float[]{startProgress, 100};
    }

    public void startProgress() {
        // Cancelling the old animator first keeps two runs from writing progress. The cancel sets
        // that run's own flag, so it does not report a finish.
        stopProgress();
        animator = ValueAnimator.ofFloat(getProgressPath());
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Each run has its own flag, because onAnimationEnd is also called after
            // onAnimationCancel.
            public boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onProgressFinished(BaseProgressView.this);
                }
            }
        });
        // The listener hears of the start before start() can deliver the first change.
        if (listener != null) {
            listener.onProgressStarted(this);
        }
        animator.start();
    }

    public void stopProgress() {
        if (animator != null) {
            animator.cancel();
            // Nulling the field makes a second stop a no-op.
            animator = null;
        }
    }
}
