package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import java.util.TreeMap;

/**
 * Scrolls through its texts one at a time, in the order of their indexes.
 */
public class MarqueeView extends ViewFlipper {
    public final TreeMap<Integer, TextView> items = new TreeMap<>();

    public MarqueeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
    }

    public void setText(int index, CharSequence text) {
        TextView item = items.get(index);
        if (item == null) {
            item = new TextView(getContext());
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setTextColor(getResources().getColor(android.R.color.white));
            addView(item, items.headMap(index).size());
            items.put(index, item);
            // A new text starts the scroll over from the first one.
            setDisplayedChild(0);
        }
        item.setText(text);
    }

    public void startScroll() {
        startFlipping();
    }

    public void stopScroll() {
        stopFlipping();
    }
}
