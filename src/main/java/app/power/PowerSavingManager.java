/*
 * Process-wide singleton, reached through INSTANCE, that keeps the power-saving feature's state.
 * It produces a simulated battery health result whose values depend on how long ago the last
 * result was saved to preferences. setSavingMode starts or stops saving mode, may claim the award
 * for mission 1 and schedules or cancels a main-thread timer that completes mission 2, then
 * refreshes server data. Server responses are parsed with Gson and published through LiveData, and
 * updateMissions merges the locally counted mission 2 progress into each refresh.
 * LiveData.setValue needs the main thread, so the publishing methods must run there.
 */
package app.power;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;

import app.config.AppInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import core.track.EventTracker;
import core.common.ad.AdRequest;
import app.core.util.ApiRequest;
import core.common.util.JsonUtil;
import lib.common.core.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.crayfish.application.MyApplication;
import vip.qufenqian.crayfish.entities.power.BatteryHealth;
import vip.qufenqian.crayfish.entities.power.DailyMissionListModel;
import vip.qufenqian.crayfish.entities.power.MissionAwardModel;
import vip.qufenqian.crayfish.entities.power.PowerSaverIndexModel;

public class PowerSavingManager {

    public static final String TAG = "b1";
    public static final PowerSavingManager INSTANCE = new PowerSavingManager();

    /**
     * Runs the mission timer on the main thread, which lets completeSavingMission call setValue
     * directly.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MutableLiveData<List<PowerSaverIndexModel.FloatCoins>> floatCoinsLiveData = new MutableLiveData<>();
    public MutableLiveData<List<DailyMissionListModel.MissionItemModel>> missionsLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> savingModeLiveData = new MutableLiveData<>(false);
    /**
     * Ad coin amount from the last index response; 0 when the field is absent.
     */
    public int powerSaveAdCoins;

    public final Random random = new Random();

    /**
     * Lazily rebuilds the cached result from the saved string
     * score,problems,lifespan,totalCount,totalLifespan. With nothing saved, the empty string
     * splits into one element, so both totals start at 0. Shares the instance lock with
     * saveBatteryHealth.
     */
    public synchronized BatteryHealth getBatteryHealth() {
        if (batteryHealth == null) {
            batteryHealth = new BatteryHealth();
            String latestInfo = PrefsUtil.getString(
                    MyApplication.getInstance().getApplicationContext(),
                    "LATEST_BATTERY_HEALTHY_SCORE_INFO", "");
            String[] keys = latestInfo.split(",");
            batteryHealth.totalHealthyCount = keys.length > 3 ? Integer.valueOf(keys[3]) : 0;
            // keys[4] was written with %.1f under Locale.US, so the dot parses and setScale(1)
            // needs no rounding.
            batteryHealth.totalLifespan = keys.length > 4 ? new BigDecimal(keys[4]).setScale(1).floatValue() : 0;
        }

        long time = System.currentTimeMillis();
        long latestTime = PrefsUtil.getLong(MyApplication.getInstance(), "LATEST_BATTERY_HEALTHY_TIME", 0L);
        // Seconds since the last save; with no save recorded, the default 0 makes this very large
        // and lands in the over-10-minute band.
        long duration = (time - latestTime) / 1000;

        // Each band rerolls only when the score is unset or above that band's range, so repeated
        // calls in one band keep their values. E.g. a score of 100 read 7 minutes after a save
        // becomes 80-89, and a later 85 stays.
        if (duration > 600) {// 10min
            if (batteryHealth.score > 65 || batteryHealth.score == 0) {
                //电量健康评分
                batteryHealth.score = random.nextInt(11) + 55;
                //发现问题
                batteryHealth.problemCount = random.nextInt(11) + 15;
                //预计延长寿命
                batteryHealth.lifespan = random.nextInt(11) + 20;
            }
        } else if (duration > 300) {// 5min
            if (batteryHealth.score > 89 || batteryHealth.score == 0) {
                //电量健康评分
                batteryHealth.score = random.nextInt(10) + 80;
                //发现问题
                batteryHealth.problemCount = random.nextInt(6) + 5;
                //预计延长寿命
                batteryHealth.lifespan = random.nextInt(8) + 3;
            }
        } else if (duration > 120) {// 2min
            if (batteryHealth.score > 97 || batteryHealth.score == 0) {
                //电量健康评分
                batteryHealth.score = random.nextInt(8) + 90;
                //发现问题
                batteryHealth.problemCount = random.nextInt(3) + 3;
                //预计延长寿命
                batteryHealth.lifespan = new BigDecimal(0.5f + random.nextInt(6) * 0.1f).setScale(1, RoundingMode.HALF_UP).floatValue();
            }
        } else {
            batteryHealth.score = 100;
            batteryHealth.problemCount = 0;
            batteryHealth.lifespan = 0;
        }

        return batteryHealth;
    }

    /**
     * Adds one to the total count and adds lifespan to the total lifespan, e.g. totals 2 and 10.0
     * with a lifespan of 25 save as 3 and 35.0. It then stamps the time and drops the cached
     * object so the next read reloads the new totals.
     */
    public void saveBatteryHealth(Context context) {
        synchronized (this) {
            if (batteryHealth != null) {
                String value = String.format(Locale.US, "%s,%d,%.1f,%d,%.1f",
                        batteryHealth.score,
                        batteryHealth.problemCount,
                        batteryHealth.lifespan,
                        batteryHealth.totalHealthyCount + 1,
                        batteryHealth.lifespan + batteryHealth.totalLifespan);
                PrefsUtil.putLong(context, "LATEST_BATTERY_HEALTHY_TIME", System.currentTimeMillis());
                PrefsUtil.putString(context, "LATEST_BATTERY_HEALTHY_SCORE_INFO", value);
                batteryHealth = null;
            }
        }
    }

    public BatteryHealth batteryHealth;
    public long savingStartTime; //开启省电模式
    /**
     * Saved time in seconds, 300 to 540. It is chosen when saving starts while none is set and
     * reset to 0 on exit.
     */
    public long countdownSeconds;
    /**
     * Length of the last saving session, overwritten on each exit; it shortens the next mission
     * timer.
     */
    public long elapsedMillis; //计时任务消耗时间
    /**
     * 0 means not yet chosen; otherwise it holds a value from 10 to 15 until resetCachedRandom.
     */
    public int cachedRandom;

    public int getCachedRandom() {
        if (cachedRandom == 0) {
            cachedRandom = random.nextInt(6) + 10;
        }
        return cachedRandom;
    }

    public void resetCachedRandom() {
        cachedRandom = 0;
    }

    /**
     * 任务未完成
     */
    public boolean isMissionPending(int missionId) {
        // The first mission with the id decides; a missing list or id counts as not pending.
        List<DailyMissionListModel.MissionItemModel> missions = missionsLiveData.getValue();
        if (missions != null && !missions.isEmpty()) {
            for (DailyMissionListModel.MissionItemModel missionItem : missions) {
                if (missionItem.missionId == missionId) {
                    return missionItem.completionCount < missionItem.needTheNumber;
                }
            }
        }
        return false;
    }

    public boolean isSavingMode() {
        return savingModeLiveData.getValue() != null && savingModeLiveData.getValue();
    }

    public void setSavingMode(Activity activity, boolean isSavingMode) {
        if (isSavingMode) {
            savingStartTime = System.currentTimeMillis();
            // Only the first enable since the last exit picks a countdown, and it claims the type
            // 6 award only while mission 1 is pending.
            if (countdownSeconds == 0) {
                countdownSeconds = 60 * (new Random().nextInt(5) + 5);

                // 开启省电模式任务
                if (isMissionPending(1)) {
                    Log.i(TAG, "记录开启省电模式");
                    requestAward(activity, 6);
                }
            }
            // 记录省电模式
            if (isMissionPending(2)) {
                // The Runnable is created once and reused, because removeCallbacks on exit cancels
                // only that same instance.
                if (pendingTask == null) {
                    pendingTask = () -> completeSavingMission();
                }
                // The 5-minute target is reduced by the previous session's length, e.g. a 2-minute
                // session leaves 180000 ms. A session over 5 minutes gives a negative remainder,
                // and then no timer is posted.
                final long remain = 300000 - elapsedMillis;
                if (remain >= 0) {
                    Log.i(TAG, "开始省电模式计时任务:" + remain);
                    mainHandler.postDelayed(pendingTask, remain);
                }
            }

        } else {
            // Records this session's length before cancelling the timer and clearing the
            // countdown.
            elapsedMillis = System.currentTimeMillis() - savingStartTime;
            if (pendingTask != null) {
                Log.i(TAG, "取消省电模式计时任务");
                mainHandler.removeCallbacks(pendingTask);
            }
            countdownSeconds = 0;
        }
        savingModeLiveData.setValue(isSavingMode);

        // 刷新省电数据
        fetchSavingIndex();
    }

    /**
     * Fetches power-saving/index and uses only a response with statuscode 0; errors are only
     * logged. It reads float coins, then missions from model.mission.mission, then the ad coin
     * amount. A JSONException partway, such as a missing mission object, leaves the earlier values
     * published and the later ones unchanged.
     */
    public void fetchSavingIndex() {
        QfqSdkInnerApi.getApiManager().getQfqDataWithPath(
                AppInfo.getApiHost(),
                "power-saving/index", null,
                new QfqInnerApiManager.QfqRespListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        Log.e(TAG, "error:" + error);
                    }

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return;
                        }
                        Log.i(TAG, jsonObject.toString());
                        try {
                            if (jsonObject.getInt("statuscode") != 0) {
                                return;
                            }

                            JSONObject modelObj = jsonObject.getJSONObject("model");
                            JSONArray floatCoinsArray = modelObj.getJSONArray("floatcoins");
                            List<PowerSaverIndexModel.FloatCoins> floatCoinsList = JsonUtil.fromJson(
                                    floatCoinsArray.toString(), new TypeToken<List<PowerSaverIndexModel.FloatCoins>>() {
                                    }.getType());
                            if (floatCoinsList != null) {
                                floatCoinsLiveData.setValue(floatCoinsList);
                            }

                            JSONObject taskObj = modelObj.getJSONObject("mission");
                            JSONArray taskArray = taskObj.getJSONArray("mission");
                            List<DailyMissionListModel.MissionItemModel> missionList = JsonUtil.fromJson(
                                    taskArray.toString(),
                                    new TypeToken<List<DailyMissionListModel.MissionItemModel>>() {
                                    }.getType());
                            updateMissions(missionList);

                            if (modelObj.has("powersaveadcoin")) {
                                powerSaveAdCoins = modelObj.optInt("powersaveadcoin", 0);
                            } else {
                                powerSaveAdCoins = 0;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Same flow as fetchSavingIndex but for power-saving/mission, whose mission array sits
     * directly under model.
     */
    public void fetchMissions() {
        QfqAdSdk.qfqInnerApiManager().getQfqDataWithPath(
                AppInfo.getApiHost(),
                "power-saving/mission", null,
                new QfqInnerApiManager.QfqRespListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        Log.e(TAG, "error:" + error);
                    }

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return;
                        }
                        Log.i(TAG, jsonObject.toString());
                        try {
                            if (jsonObject.getInt("statuscode") != 0) {
                                return;
                            }

                            JSONObject modelObj = jsonObject.getJSONObject("model");
                            JSONArray taskArray = modelObj.getJSONArray("mission");
                            List<DailyMissionListModel.MissionItemModel> missionList = JsonUtil.fromJson(
                                    taskArray.toString(),
                                    new TypeToken<List<DailyMissionListModel.MissionItemModel>>() {
                                    }.getType());
                            updateMissions(missionList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    //领取奖励
    public void requestAward(Activity activity, int type) {
        // Claims the award of the given type. On a true result it refreshes missions. When coins
        // were granted, it also logs a tracking event with the user's balance and passes an ad
        // request carrying the coin amount, with the activity, to the ad loader utility.
        ApiRequest req = ApiRequest.create();
        req.setHost(AppInfo.getApiHost());
        req.setPath("power-saving/award");
        req.addParam("type", type);
        req.enqueue(new ApiRequest.ApiCallback<MissionAwardModel>(MissionAwardModel.class) {
            @Override
            public void onSuccess(MissionAwardModel model) {
                super.onSuccess(model);
                if (model != null && model.result) {
                    // 刷新任务列表
                    fetchMissions();

                    if (model.coin > 0) {
                        EventTracker tracker = EventTracker.create("savingClick");
                        tracker.put("account_coins", QfqAdSdk.getUserManager().getUser().getCoin());
                        tracker.put("saving_event", "获得金币弹窗展示");
                        tracker.send();

                        AdRequest adRequest = new AdRequest();
                        adRequest.setAdCode("savingclick_feed");
                        adRequest.setCoin(model.coin);

                        QfqAdLoaderUtil.k(activity, adRequest);
                    }
                }
            }
        });
    }

    /**
     * Forces mission 2 to need one completion and copies its completion count from the currently
     * published list, so progress counted locally by the timer survives server refreshes. If
     * several items have id 2, the last one is used.
     */
    public final void updateMissions(List<DailyMissionListModel.MissionItemModel> missionList) {
        if (missionList == null) {
            return;
        }
        DailyMissionListModel.MissionItemModel savingMissionItem = null;
        for (DailyMissionListModel.MissionItemModel m : missionList) {
            if (m.missionId == 2) {
                m.needTheNumber = 1;
                savingMissionItem = m;
            }
        }

        List<DailyMissionListModel.MissionItemModel> origin = missionsLiveData.getValue();
        if (savingMissionItem != null && origin != null) {
            // 同步数据
            for (DailyMissionListModel.MissionItemModel m : origin) {
                if (m.missionId == savingMissionItem.missionId) {
                    savingMissionItem.completionCount = m.completionCount; // 以本地为准
                }
            }
        }

        missionsLiveData.setValue(missionList);
    }

    /**
     * Shared by the posts and removals in setSavingMode; null until saving mode first starts with
     * mission 2 pending.
     */
    public Runnable pendingTask;

    /**
     * 完成开启省电模式任务（设置状态，本地展示）
     */
    public final void completeSavingMission() {
        // Runs from the timer. It finds the first mission 2 item, skips it when its status is 2,
        // and raises its completion count by one up to needTheNumber. E.g. 0 of 1 becomes 1 of 1,
        // after which isMissionPending(2) is false.
        List<DailyMissionListModel.MissionItemModel> missionList = missionsLiveData.getValue();
        if (missionList == null || missionList.isEmpty()) {
            return;
        }
        DailyMissionListModel.MissionItemModel savingMissionItem = null;
        for (DailyMissionListModel.MissionItemModel m : missionList) {
            if (m.missionId == 2) {
                savingMissionItem = m;
                break;
            }
        }
        if (savingMissionItem == null) {
            return;
        }

        if (savingMissionItem.status == 2) {
            return;
        }

        if (savingMissionItem.completionCount < savingMissionItem.needTheNumber) {
            savingMissionItem.completionCount++;
            Log.i(TAG, "更新省电模式计时任务为完成状态");
            // The same list instance is set again so observers are told that an item changed.
            missionsLiveData.setValue(missionList);
        }
    }
}
