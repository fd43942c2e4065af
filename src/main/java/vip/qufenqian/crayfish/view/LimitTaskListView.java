/*
 * Rebuilds its rows each time the manager's mission LiveData changes. Missions with status 2 are
 * skipped, and the rest are labelled with their title and coin reward.
 */
package vip.qufenqian.crayfish.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;

import app.power.PowerSavingManager;
import vip.qufenqian.crayfish.entities.power.DailyMissionListModel;

/**
 * A row for each daily mission whose reward is not claimed yet, following the mission list.
 */
public class LimitTaskListView extends LinearLayout {

    public LimitTaskListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void loadTasks() {
        // The context must be a LifecycleOwner or the cast throws. The observer stops with that
        // owner's lifecycle.
        PowerSavingManager.INSTANCE.missionsLiveData.observe((LifecycleOwner) getContext(), this::showTasks);
    }

    public final void showTasks(List<DailyMissionListModel.MissionItemModel> missions) {
        // Clearing first means a null list leaves the view empty rather than showing stale rows.
        removeAllViews();
        if (missions == null) {
            return;
        }
        for (DailyMissionListModel.MissionItemModel mission : missions) {
            // For example, six missions with one claimed give five rows.
            if (mission.status == 2) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setTextColor(Color.DKGRAY);
            row.setText(mission.title + "  +" + mission.coin + "金币");
            addView(row);
        }
    }
}
