/*
 * Lists daily missions and pays out their rewards. The adapter, which has a header holding the
 * close icon, is filled from PowerSavingManager's missionsLiveData. Tapping a mission's reward
 * plays the "mission_reward" ad. On success, or in a debug build, claimMissionReward posts the
 * claim, asks the manager to refetch missions, loads a feed ad with the award, and refreshes the
 * coin balance when the reply carries one. Closing, by the icon or by tapping the root content
 * view, ends with the anim_bottom_out exit animation.
 */
package vip.qufenqian.crayfish.power;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.AppInfo;

import java.util.List;

import core.common.ad.AdRequest;
import app.power.PowerSavingManager;
import lib.app.main.util.DebugUtils;
import lib.app.main.widget.ListDividerDecoration;

import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.crayfish.base_abstract.BaseActivity;
import vip.qufenqian.powernurser.R;

public class DailyMissionListActivity extends BaseActivity {

    /**
     * Called by the adapter when a mission's reward is tapped, with that mission's id and award.
     */
    public interface RewardClickListener {
        void onRewardClick(int missionId, int missionAward);
    }

    public DailyMissionListActivityAdapter missionAdapter;

    @Override
    public void finish() {
        // The exit animation is set right after super.finish, so every close path, including both
        // click handlers, uses anim_bottom_out.
        super.finish();
        overridePendingTransition(0, R.anim.anim_bottom_out);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_activity_daily_mission);

        // Tapping the root content area closes the screen, the same as the close icon.
        findViewById(vip.qfq.sdk.R.id.content).setOnClickListener(v -> onBackClick(v));

        // Starts with no data; rows arrive through the missionsLiveData observer registered at the
        // end of onCreate.
        missionAdapter = new DailyMissionListActivityAdapter(null);
        missionAdapter.setListener((missionId, missionAward) -> QfqAdLoaderUtil.m(
                DailyMissionListActivity.this,
                "mission_reward",
                result -> {
                    // In a debug build the claim goes ahead even when the ad reports failure.
                    if (result || DebugUtils.isDebug()) {
                        claimMissionReward(missionId, missionAward, "mission_getreward_feed");
                    }
                }));

        View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.battery_layout_daily_mission_title, null);
        headerView.findViewById(R.id.closeIv).setOnClickListener(v -> onCloseButtonClick(v));
        missionAdapter.addHeaderView(headerView);

        RecyclerView recyclerView = findViewById(R.id.rv_mission_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new ListDividerDecoration(getApplicationContext()));
        recyclerView.setAdapter(missionAdapter);

        // Using this activity as the lifecycle owner stops updates once the activity is destroyed.
        PowerSavingManager.INSTANCE.missionsLiveData.observe(this, this::updateMissionList);
    }

    private void updateMissionList(List missions) {
        // A null list is ignored, and the current rows stay in place.
        if (missions == null) return;

        missionAdapter.replaceData(missions);
    }

    /**
     * Posts the mission id. On statuscode 0 it refetches missions and passes the award with
     * adCode to the loader. It updates coins only when ext carries "coin".
     */
    public final void claimMissionReward(int id, int missionAward, String adCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request body is just {"id": id}; the reply arrives in the listener below.
        QfqSdkInnerApi.getApiManager().postQfqDataWithPath(AppInfo.getApiHost(), "power-saving/mission-award", jsonObject, new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject == null) return;

                Log.i("PowerSaverDataStore", jsonObject.toString());
                try {
                    // A missing statuscode throws and is logged below, so nothing follows. A
                    // non-zero code or a null response also stops here.
                    if (jsonObject.getInt("statuscode") != 0) return;

                    // The refetch goes through the same manager whose missionsLiveData this screen
                    // observes.
                    PowerSavingManager.INSTANCE.fetchMissions();
                    AdRequest request = new AdRequest();
                    request.setAdCode(adCode);
                    request.setCoin(missionAward);
                    // Loads the feed ad with the mission award as its coin value.
                    QfqAdLoaderUtil.k(DailyMissionListActivity.this, request);
                    JSONObject ext = jsonObject.optJSONObject("ext");
                    if (ext == null || !ext.has("coin")) return;

                    // has("coin") rules out a missing key; optInt still returns 0 if the value is
                    // not a number.
                    QfqAdSdk.qfqInnerApiManager().refreshUserCoin(ext.optInt("coin"));
                } catch (Exception e) {
                    Log.i("PowerSaverDataStore", "error:" + e);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                // Network errors are only logged; no message is shown and no retry is made.
                Log.i("PowerSaverDataStore", "error:" + error);
            }
        });
    }

    @SensorsDataInstrumented
    private void onCloseButtonClick(View v) {
        finish();
        // Finishes first, then reports the click to the analytics SDK; onBackClick does the same.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
