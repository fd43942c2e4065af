/*
 * Draws a faint full ring, then a white arc of 3.6 degrees per progress point starting at the top,
 * with the rounded value in the centre. The path it hands to the base animator decides whether a
 * run climbs and falls back or only climbs. Revert is read when the run starts, so it must be set
 * before startProgress.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * The maintenance ring. With revert on, a run is a check: it climbs to 100 and falls back to the
 * score, showing the problems found. With revert off it is the repair, ending at 100.
 */
public class BatteryHealthyProgressView extends BaseProgressView {
    public boolean revertEnabled;
    public int problemCount;
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryHealthyProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke and text sizes are given in dp and scaled by density, so 12 dp is 36 px at
        // density 3.
        ringPaint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(32 * getResources().getDisplayMetrics().density);
    }

    public void setRevertEnabled(boolean revertEnabled) {
        this.revertEnabled = revertEnabled;
    }

    public boolean isRevertEnabled() {
        return revertEnabled;
    }

    public void setProblemCount(int problemCount) {
        this.problemCount = problemCount;
    }

    @Override
    public float[] getProgressPath() {
        // From a start of 72, a check runs 72 → 100 → 72, each leg taking half the duration.
        // Without revert, the base path 72 → 100 is used.
        return revertEnabled ? new float[]{startProgress, 100, startProgress} : super.getProgressPath();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by a full stroke width keeps the centred stroke inside the view bounds.
        float inset = ringPaint.getStrokeWidth();
        ringPaint.setColor(Color.parseColor("#66FFFFFF"));
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.WHITE);
        // The arc starts at -90, which is twelve o'clock. 3.6 × 100 = 360, so progress 50 draws
        // half the ring.
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset, -90, 3.6f * progress, false, ringPaint);
        // %.0f rounds, so 99.6 shows as 100.
        canvas.drawText(String.format(Locale.getDefault(), "%.0f", progress), getWidth() / 2f, getHeight() / 2f, textPaint);
        if (revertEnabled && problemCount > 0) {
            // The size is halved for the problems line and doubled back after it, so the next
            // frame's number keeps full size. The line sits two small-text heights below the
            // centre.
            textPaint.setTextSize(textPaint.getTextSize() / 2);
            canvas.drawText("发现" + problemCount + "项问题", getWidth() / 2f, getHeight() / 2f + textPaint.getTextSize() * 2, textPaint);
            textPaint.setTextSize(textPaint.getTextSize() * 2);
        }
    }
}
