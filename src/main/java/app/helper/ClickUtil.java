package app.helper;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.function.Consumer;

public class ClickUtil {

    /**
     * Hands each click on the view to the consumer, and reports it.
     */
    public static void bind(View view, Consumer<View> consumer) {
        view.setOnClickListener(v -> {
            consumer.accept(v);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
