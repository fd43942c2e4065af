/*
 * Reserves a gap below each list row except the last and paints a rectangle into it.
 * getItemOffsets sizes the gap from the adapter position, while onDraw paints under the attached
 * children.
 */
package lib.app.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import vip.qufenqian.powernurser.R;

/**
 * A thin line under every row but the last.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint();
    public final int height;

    public ListDividerDecoration(Context context) {
        paint.setColor(Color.parseColor("#E8E8E8"));
        // Pixel thickness from divider_height, used both for the gap and for the painted
        // rectangle.
        height = context.getResources().getDimensionPixelOffset(R.dimen.divider_height);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get a bottom gap and position 4 none; a removed view
        // reports -1 and so still gets the gap.
        outRect.set(0, 0, 0, position < state.getItemCount() - 1 ? height : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Skips the last attached child, which is the bottom visible row.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
        }
    }
}
