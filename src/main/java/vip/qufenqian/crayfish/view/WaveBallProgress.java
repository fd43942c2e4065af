/*
 * Draws a circular progress ball: a filled disc, two sliding wave layers clipped to it whose
 * baseline rises with progress, and a sweep-gradient ring around it. The constructor reads styled
 * attributes, then initView derives the fixed size, center, clip circle and gradient, starts the
 * infinite wave animator and hooks into the hosting lifecycle. Each animator frame stores
 * waveOffset and invalidates, and onDraw rebuilds both wave paths from it. Lifecycle events and
 * setProgress start or stop the animator.
 */
package vip.qufenqian.crayfish.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import sdk.base.core.util.DensityUtils;

import vip.qufenqian.powernurser.R;

/**
 * 小龙虾水球进度条
 */
public class WaveBallProgress extends View implements LifecycleEventObserver {
    /**
     * Loops waveOffset from 0 to size forever; it is created once in startAnimation and reused
     * after that, so its range stays at the size computed in initView.
     */
    public ValueAnimator waveAnimator;
    public int waveOffset;
    public float waveAmplitude = 80;
    public int darkWaveColor, lightWaveColor;
    public Paint wavePaint, circlePaint;
    public Path leftWavePath, rightWavePath, wallPath;
    public float borderWidth = 10;
    public float radius = 200;    // 半径
    public int animDuration = 800;
    /**
     * Fill level in percent; onDraw maps it to the wave baseline, so values outside 0..100 put the
     * water line outside the view.
     */
    public int progress;
    public SweepGradient borderGradient;
    public int borderStartColor;
    public int borderEndColor;
    public float centerX;
    public float centerY;
    public int size;
    public int circleColor;

    public WaveBallProgress(Context context) {
        this(context, null);
    }

    public WaveBallProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveBallProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor delegates here. Unset attributes fall back to a 7dp border, colors
     * from resources and the field defaults; initView runs last because it derives the geometry
     * from these values.
     */
    public WaveBallProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray arr = context.obtainStyledAttributes(attrs, vip.qufenqian.powersaver.R.styleable.WaveBallProgress);
        this.borderWidth = arr.getDimension(R.styleable.WaveBallProgress_wbp_border_width, DensityUtils.dp2px(getContext(), 7));
        this.borderStartColor = arr.getColor(R.styleable.WaveBallProgress_wbp_border_start_color, getResources().getColor(R.color.wave_ball_progress_border_start_color));
        this.borderEndColor = arr.getColor(R.styleable.WaveBallProgress_wbp_border_end_color, getResources().getColor(R.color.wave_ball_progress_border_end_color));

        this.waveAmplitude = (int) arr.getDimension(R.styleable.WaveBallProgress_wbp_wave_amplitude, waveAmplitude);
        this.darkWaveColor = arr.getColor(R.styleable.WaveBallProgress_wbp_dark_wave_color, getResources().getColor(R.color.wave_ball_progress_dark_wave_color));
        this.lightWaveColor = arr.getColor(R.styleable.WaveBallProgress_wbp_light_wave_color, getResources().getColor(R.color.wave_ball_progress_light_wave_color));
        this.circleColor = arr.getColor(R.styleable.WaveBallProgress_wbp_circle_color, getResources().getColor(R.color.wave_ball_progress_circle_color));

        this.animDuration = arr.getInteger(R.styleable.WaveBallProgress_wbp_wave_duration, animDuration);
        this.radius = arr.getDimension(R.styleable.WaveBallProgress_wbp_radius, radius);
        this.progress = arr.getInteger(R.styleable.WaveBallProgress_wbp_progress, progress);
        arr.recycle();
        initView();
    }

    public final void initView() {
        leftWavePath = new Path();
        rightWavePath = new Path();
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStrokeWidth(borderWidth);
        circlePaint.setColor(circleColor);

        // The square holds the disc plus a border on each side: radius 200 and border 10 give size
        // 420 and center 210.
        size = (int) (radius * 2 + borderWidth * 2);
        centerY = centerX = (float) size / 2;
        // The start color is repeated at the end so the ring has no hard color jump where the
        // sweep wraps around.
        borderGradient = new SweepGradient(centerX, centerY, new int[]{borderStartColor, borderEndColor, borderStartColor}, null);

        wallPath = new Path();
        // This inner circle is both the disc background and the clip for the waves, so the border
        // ring drawn later lies outside it.
        wallPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        startAnimation();
        registerLifecycle();
    }

    public final void registerLifecycle() {
        Context context = getContext();
        if (context instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) context).getLifecycle();
            // Removing first keeps the view from being registered twice if this runs again; a
            // context that is not a LifecycleOwner gets no automatic stop or restart.
            lifecycle.removeObserver(this);
            lifecycle.addObserver(this);
        }
    }

    public final void startAnimation() {
        if (null == waveAnimator) {
            waveAnimator = ValueAnimator.ofInt(0, size);
        } else {
            waveAnimator.cancel();
        }

        if (waveAnimator.isRunning()) {
            return;
        }

        // Clamped to at least 1ms so a zero or negative attribute value never reaches setDuration.
        waveAnimator.setDuration(Math.max(1, animDuration));
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        // Clearing listeners first keeps repeated starts from stacking duplicate frame callbacks.
        waveAnimator.removeAllUpdateListeners();
        waveAnimator.addUpdateListener(this::updateWaveOffset);
        waveAnimator.start();
    }

    public final void stopAnimation() {
        if (null != waveAnimator && waveAnimator.isRunning()) {
            waveAnimator.cancel();
        }
    }

    private void updateWaveOffset(ValueAnimator valueAnimator) {
        waveOffset = (int) valueAnimator.getAnimatedValue();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircleBackground(canvas);
        canvas.save();
        canvas.clipPath(wallPath);
        //水球的高度
        float ballHeight = size * (1 - (float) progress / 100);
        // The baseline is measured down from the top across the full size: with size 420, progress
        // 30 gives 420 × 0.7 = 294, progress 0 gives the bottom edge and 100 the top. The dark
        // layer is drawn first so the light one covers it.
        drawLeftWave(canvas, ballHeight);
        drawRightWave(canvas, ballHeight);
        canvas.restore();
        drawBorder(canvas);
    }

    public final void drawCircleBackground(Canvas canvas) {
        circlePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(wallPath, circlePaint);
    }

    public final void drawBorder(Canvas canvas) {
        canvas.save();
        // A SweepGradient starts at 3 o'clock; turning the canvas by -90 degrees moves its start
        // to 12 o'clock.
        canvas.rotate(-90, centerX, centerY);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setShader(borderGradient);
        float offset = borderWidth / 2;
        // Insetting by half the stroke keeps the ring inside the view: with size 420 and border 10
        // the arc spans 5..415, so the stroke covers radii 200 to 210.
        canvas.drawArc(offset, offset, size - offset, size - offset, -180, 360, false, circlePaint);
        // circlePaint is shared with drawCircleBackground, so the shader is cleared to leave the
        // next background fill a plain color.
        circlePaint.setShader(null);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always reports size by size, fixed at
        // construction.
        setMeasuredDimension(size, size);
    }

    // 绘制左边波浪
    public final void drawLeftWave(Canvas canvas, float centerY) {
        // The dark layer is shifted an extra 120px so its crests do not line up with the light
        // layer's.
        int offset = waveOffset + 120;
        // Rebuilt every frame: two wavelengths of width size from -size+offset to size+offset,
        // each a crest rising by waveAmplitude over its first half and a trough dipping by it over
        // the second, around the baseline passed in as centerY.
        leftWavePath.reset();
        // 第一个周期:向右半个周期 + 向左半个周期
        leftWavePath.moveTo(-size + offset, centerY);
        leftWavePath.quadTo(-size + size / 4f + offset, centerY - waveAmplitude, -size + offset + size / 2f, centerY);
        leftWavePath.moveTo(-size + offset + size / 2f, centerY);
        leftWavePath.quadTo(-size + size / 4f * 3 + offset, centerY + waveAmplitude, -size + size + offset, centerY);
        // 第2个周期:向右半个周期+向左半个周期
        leftWavePath.moveTo(0 + offset, centerY);
        leftWavePath.quadTo(0 + size / 4f + offset, centerY - waveAmplitude, 0 + size / 2f + offset, centerY);
        leftWavePath.moveTo(0 + size / 2f + offset, centerY);
        leftWavePath.quadTo(0 + size / 4f * 3 + offset, centerY + waveAmplitude, 0 + size + offset, centerY);
        // 形成一个闭合的波浪路径，让波浪闭合于底部成为阴影部分
        leftWavePath.lineTo(0 + size + offset, size);
        leftWavePath.lineTo(0 - size + offset, size);
        leftWavePath.lineTo(0 - size + offset, centerY);
        wavePaint.setColor(darkWaveColor);
        canvas.drawPath(leftWavePath, wavePaint);
    }

    // 绘制右边波浪
    public final void drawRightWave(Canvas canvas, float centerY) {
        rightWavePath.reset();
        // 第一个周期
        rightWavePath.moveTo(-size + waveOffset, centerY);
        rightWavePath.quadTo(-size + size / 4f + waveOffset, centerY - waveAmplitude, -size + waveOffset + size / 2f, centerY);
        rightWavePath.moveTo(-size + waveOffset + size / 2f, centerY);
        rightWavePath.quadTo(-size + size / 4f * 3 + waveOffset, centerY + waveAmplitude, -size + size + waveOffset, centerY);
        // 第2个周期
        rightWavePath.moveTo(0 + waveOffset, centerY);
        rightWavePath.quadTo(0 + size / 4f + waveOffset, centerY - waveAmplitude, 0 + size / 2f + waveOffset, centerY);
        rightWavePath.moveTo(0 + size / 2f + waveOffset, centerY);
        rightWavePath.quadTo(0 + size / 4f * 3 + waveOffset, centerY + waveAmplitude, 0 + size + waveOffset, centerY);
        // 形成一个闭合的波浪路径，让波浪闭合于底部成为阴影部分
        rightWavePath.lineTo(0 + size + waveOffset, size);
        rightWavePath.lineTo(0 - size + waveOffset, size);
        rightWavePath.lineTo(0 - size + waveOffset, centerY);
        wavePaint.setColor(lightWaveColor);
        canvas.drawPath(rightWavePath, wavePaint);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, @NonNull Lifecycle.Event event) {
        // The infinite animator is stopped once the owner stops or is destroyed and started again
        // on ON_RESUME; other events are ignored.
        if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_DESTROY) {
            stopAnimation();
        } else if (event == Lifecycle.Event.ON_RESUME) {
            startAnimation();
        }
    }
    // 设置进度
    public void setProgress(int progress) {
        // While the animator runs, the new level shows on its next frame. With it stopped, the
        // view is redrawn here.
        this.progress = progress;
        // 只有在进度大于0，小于100的时候才会开启动画
        if (progress > 0 && progress < 100) {
            // startAnimation cancels and restarts the animator, so each in-range update begins the
            // wave slide again from offset 0.
            startAnimation();
        } else {
            stopAnimation();
            invalidate();
        }
    }

    // 设置波浪颜色
    public void setWaveColor(@ColorInt int darkColor, @ColorInt int lightColor, @ColorInt int startColor, @ColorInt int endColor, @ColorInt int circleColor) {
        this.darkWaveColor = darkColor;
        this.lightWaveColor = lightColor;
        this.borderStartColor = startColor;
        this.borderEndColor = endColor;
        this.circleColor = circleColor;
        this.circlePaint.setColor(circleColor);
        // The gradient's colors are fixed when it is built, so it is recreated around the same
        // center to pick up the new border colors.
        borderGradient = new SweepGradient(centerX, centerY, new int[]{this.borderStartColor, this.borderEndColor, this.borderStartColor}, null);
        // A running animator already invalidates every frame, so the explicit redraw is only
        // needed while it is stopped.
        if (waveAnimator != null && waveAnimator.isRunning()) {
            return;
        }
        invalidate();
    }
}
