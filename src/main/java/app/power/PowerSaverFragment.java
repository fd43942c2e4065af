/*
 * Runs the battery power-saving screen, switching between an idle look and a saving look whenever
 * PowerSavingManager's savingModeLiveData changes. While saving, a main-thread Handler ticks about
 * once a second, adding 1 to 5 random seconds to the shared manager.countdownSeconds, and a second
 * runnable refreshes the warning banner. Float-coin views are filled from floatCoinsLiveData. A
 * tap on a ready coin posts an award request to the server, which can lead to reward dialogs and
 * videos. The battery level reaches the wave ball through a BatteryMonitor listener, and the coin
 * and cash balance arrive through DataRequester. onDestroy removes both Handler runnables and the
 * battery listener.
 */
package app.power;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.bridge.TabSwitchEvent;
import app.helper.ClickUtil;
import app.helper.RewardHelper;
import app.ui.base.ToolbarFragment;
import app.config.AppInfo;
import core.battery.BatteryMonitor;
import core.common.ad.AdRequest;
import core.common.net.ImageLoader;
import core.common.util.JsonUtil;
import core.common.util.ToastUtil;
import core.track.EventTracker;
import lib.app.main.util.DebugUtils;
import lib.common.core.util.PrefsUtil;
import lib.device.battery.event.BatteryInfo;
import lib.device.battery.event.BatteryListener;
import lib.power.core.notify.PowerNotificationHelper;
import sdk.base.core.data.DataRequester;
import sdk.base.core.util.WebLauncher;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.component.storage.QfqBaseDataModel;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qfq.sdk.ad.inner.QfqInnerApiManager;
import vip.qfq.sdk.ad.inner.QfqSensorsUtil;
import vip.qufenqian.crayfish.entities.base.BaseDataModel;
import vip.qufenqian.crayfish.entities.power.FloatCoinAwardModel;
import vip.qufenqian.crayfish.entities.power.PowerSaverIndexModel;
import vip.qufenqian.crayfish.power.DailyMissionListActivity;
import vip.qufenqian.crayfish.power.PowerSavingActivity;
import vip.qufenqian.crayfish.view.LifecycleFloatCoinView;
import vip.qufenqian.crayfish.view.LimitTaskListView;
import vip.qufenqian.crayfish.view.MarqueeView;
import vip.qufenqian.crayfish.view.WaveBallProgress;
import vip.qufenqian.powernurser.R;

@SensorsDataFragmentTitle(title = "PowerSaverFragment")
public class PowerSaverFragment extends ToolbarFragment {

    /**
     * The view fields below are looked up in initViews or bindMoneyMarquee and must be set before
     * any state-update method runs.
     */
    public TextView timePerText;
    public TextView timeText;
    public TextView exitButton;
    public TextView actionButton;
    public TextView statusText;
    /**
     * Six slots, filled in list order by updateFloatCoins.
     */
    public LifecycleFloatCoinView[] floatCoinViews;
    public MarqueeView moneyMarquee;
    public MarqueeView tipsMarquee;
    public WaveBallProgress waveProgress;
    public TextView percentText;
    /**
     * Created on first use by showExitDialog and reused after that.
     */
    public ExitSavingDialog exitDialog;
    /**
     * Created on the first tick and reused for every later tick. showIdleState cancels it.
     */
    public ValueAnimator floatAnimator;
    /**
     * Runs tickRunnable and warnRunnable on the main thread. onDestroy clears everything queued on
     * it.
     */
    public Handler uiHandler;
    public View warnPanel;
    /**
     * The last level from getWarningType. Levels 0 to 3 fill the banner and any other value hides
     * it. onWarnClick reads the value at tap time.
     */
    public int warnLevel;
    /**
     * Kept as a field so onDestroy can remove the same listener object it added.
     */
    public BatteryListener powerListener;
    /**
     * The last percent shown, so readings that have not changed skip the redraw.
     */
    public int progressPercent;
    public Runnable warnRunnable;
    public final ForegroundColorSpan warnColorSpan = new ForegroundColorSpan(Color.parseColor("#FF3319"));
    public final RelativeSizeSpan largeSizeSpan = new RelativeSizeSpan(1.4f);
    /**
     * A second size span with the same scale as largeSizeSpan. In tickSavingTime the minutes and
     * the seconds sit in one builder, and setting one span object twice moves it, so each part
     * needs its own span.
     */
    public final RelativeSizeSpan secondsSizeSpan = new RelativeSizeSpan(1.4f);

    /**
     * Attaches an empty argument Bundle.
     */
    public static PowerSaverFragment newInstance() {
        Bundle bundle = new Bundle();
        PowerSaverFragment fragment = new PowerSaverFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(Bundle state) {
        super.initView(state);

        setContentLayout(R.layout.battery_fragment_power_saver);

        uiHandler = new Handler(Looper.getMainLooper());
        random = new Random();

        observeData();
        initViews();
        updateSavingEstimate();
        bindMoneyMarquee();

        PowerSavingManager manager = PowerSavingManager.INSTANCE;
        manager.fetchSavingIndex();
    }

    /**
     * Both observers are tied to the view lifecycle, so they stop delivering once the view is
     * gone.
     */
    public final void observeData() {
        PowerSavingManager manager = PowerSavingManager.INSTANCE;
        manager.floatCoinsLiveData.observe(getViewLifecycleOwner(), this::updateFloatCoins);
        manager.savingModeLiveData.observe(getViewLifecycleOwner(), this::onSavingChanged);
    }

    public final void initViews() {
        floatCoinViews = new LifecycleFloatCoinView[6];
        floatCoinViews[0] = findView(R.id.floatCoinTv1);
        floatCoinViews[1] = findView(R.id.floatCoinTv2);
        floatCoinViews[2] = findView(R.id.floatCoinTv3);
        floatCoinViews[3] = findView(R.id.floatCoinTv4);
        floatCoinViews[4] = findView(R.id.floatCoinTv5);
        floatCoinViews[5] = findView(R.id.floatCoinTv6);
        for (LifecycleFloatCoinView coinView : floatCoinViews) {
            // Each view's tap is routed with that same view, so the coin handler knows which slot
            // was tapped.
            ClickUtil.bind(coinView, v -> onCoinClick(coinView, v));
        }

        timeText = findView(R.id.powerSaverTimeTv);
        timePerText = findView(R.id.powerSaverTimePerTv);
        warnPanel = findView(R.id.batteryWarnPnl);
        statusText = findView(R.id.tv_power_saving_status);

        waveProgress = findView(R.id.progress);
        percentText = findView(R.id.tv_percent);
        tipsMarquee = findView(R.id.marquee_tips);
        exitButton = findView(R.id.exitPowerSaverTv);

        ClickUtil.bind(exitButton, this::onExitClick);

        actionButton = findView(R.id.powerSaverBtn);
        ClickUtil.bind(actionButton, this::onActionClick);

        ClickUtil.bind(waveProgress, this::onWaveClick);

        ImageLoader.load(getAppContext(), findView(R.id.advertIv), R.drawable.home_draw_redpacket_bubble);

        ClickUtil.bind(findView(R.id.ll_withdraw), this::onWithdrawClick);

        // 顶bar点击
        ClickUtil.bind(findView(R.id.iv_idiom), v -> EventBus.getDefault().post(new TabSwitchEvent("qfq_web_scrapcard")));
        ClickUtil.bind(findView(R.id.advertIv), v -> EventBus.getDefault().post(new TabSwitchEvent("qfq_web_draw_packet")));

        // 任务点击
        ClickUtil.bind(findView(R.id.iv_mission), this::onMissionClick);

        // A new this::onProgressUpdate would be a different object, so the one that was added is
        // stored for removal in onDestroy.
        powerListener = this::onProgressUpdate;
        BatteryMonitor.getInstance().addListener(powerListener);

        LimitTaskListView limitTaskView = findView(R.id.limitTaskView);
        limitTaskView.loadTasks();
    }

    @Override
    public void onDestroy() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (powerListener != null) {
            BatteryMonitor.getInstance().removeListener(powerListener);
        }
        QfqAdLoaderUtil.release(getClassName());
        super.onDestroy();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (!visible) {
            return;
        }
        PowerSavingManager manager = PowerSavingManager.INSTANCE;
        if (manager.isSavingMode()) {
            updateWarnBanner();
        }
        DataRequester.getInstance().refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 50010) {
            if (resultCode == Activity.RESULT_OK) {
                PowerSavingManager manager = PowerSavingManager.INSTANCE;
                manager.setSavingMode(getActivity(), true);
            }
        }
    }

    /**
     * Opens the mission list sliding up from the bottom. It does nothing when the fragment is
     * detached.
     */
    private void onMissionClick(Object data) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent newIntent = new Intent(activity, DailyMissionListActivity.class);
            activity.startActivity(newIntent);
            activity.overridePendingTransition(R.anim.anim_bottom_in, 0);
        }
    }

    public final void bindMoneyMarquee() {
        moneyMarquee = findView(R.id.marquee_money);
        // The fragment is the lifecycle owner, and each data update goes to updateMoney.
        DataRequester.getInstance().observe(this, this::updateMoney);
    }

    private void onProgressUpdate(BatteryInfo power) {
        // The level is cut to an int, so 57.9 shows as "57%".
        int percent = (int) power.getLevel();
        if (this.progressPercent == percent) {
            return;
        }
        this.progressPercent = percent;
        waveProgress.setProgress(percent);
        percentText.setText(String.format(Locale.getDefault(), "%d%%", progressPercent));
    }

    public final void onSavingChanged(boolean isSaving) {
        if (isSaving) {
            showSavingState();
        } else {
            showIdleState();
        }
    }

    public final void updateSavingEstimate() {
        // Estimates the saving from the level in 20-point steps, plus 5 and a random 1 to 5. A
        // level of 57 gives 57/20 = 2, times 10 is 20, plus 5 is 25, so the result is 26 to 30. A
        // level of 100 gives 56 to 60, and a level under 20 gives 6 to 10.
        int base = (int) BatteryMonitor.getInstance().getStatus().getLevel();
        int saving = base / 20 * 10 + 5 + (random.nextInt(5) + 1);
        actionButton.setText("立即省电");

        SpannableStringBuilder savingSpan = new SpannableStringBuilder();
        savingSpan.append("可节省").append(saving + "%", new RelativeSizeSpan(1.5f), Spanned.SPAN_INCLUSIVE_EXCLUSIVE).append("电量");
        // Marquee slot 0 holds the saving tip and slot 3 holds the money tip. The 1.5x size covers
        // only the number.
        tipsMarquee.setText(0, savingSpan);

        PowerSavingManager manager = PowerSavingManager.INSTANCE;
        // Each full hour of countdownSeconds adds 0.5 to the shown amount, starting from 0.5. A
        // value of 0 shows "0.5" and 3600 shows "1.0". The decimal separator follows the
        // default locale.
        int hour = (int) (manager.countdownSeconds / 3600 + 1);
        String timePer = String.format(Locale.getDefault(), "%.1f", hour * 0.5f);

        SpannableStringBuilder timeSpan = new SpannableStringBuilder();
        timeSpan.append("已节省").append(timePer, new RelativeSizeSpan(1.5f), Spanned.SPAN_INCLUSIVE_EXCLUSIVE).append("元电费");
        tipsMarquee.setText(3, timeSpan);

        tipsMarquee.setVisibility(View.VISIBLE);
        tipsMarquee.startScroll();
    }

    public final void showIdleState() {
        ImageView fingerAnim = findView(R.id.fingerAnimIv);
        // The image's drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable drawable = (AnimationDrawable) fingerAnim.getDrawable();
        drawable.start();
        fingerAnim.setVisibility(View.VISIBLE);

        View mainContainer = findView(R.id.mainContainer);
        mainContainer.setBackgroundResource(R.drawable.battery_bg_normal);

        View withdrawContainer = findView(R.id.ll_withdraw);
        withdrawContainer.setBackgroundResource(R.drawable.battery_bg_withdraw_normal);

        percentText.setTextColor(getResources().getColor(R.color.wave_ball_progress_text_color));

        TextView batteryText = findView(R.id.tv_cur_power_txt);
        batteryText.setTextColor(getResources().getColor(R.color.wave_ball_progress_text_color));

        Drawable batteryIcon = getResources().getDrawable(R.mipmap.ic_small_battery);
        // setCompoundDrawables draws with the drawable's current bounds, so without setBounds the
        // icon has no size.
        batteryIcon.setBounds(0, 0, batteryIcon.getMinimumWidth(), batteryIcon.getMinimumHeight());
        batteryText.setCompoundDrawables(batteryIcon, null, null, null);

        // 关闭动画
        if (floatAnimator != null) {
            floatAnimator.cancel();
        }
        // tickRunnable is null until saving mode has been shown once.
        if (tickRunnable != null) {
            uiHandler.removeCallbacks(tickRunnable);
        }
        if (warnRunnable != null) {
            uiHandler.removeCallbacks(warnRunnable);
        }

        timePerText.clearAnimation();

        // Fills in a fresh estimate and restarts the marquee for the idle screen.
        updateSavingEstimate();

        tipsMarquee.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        // The action button pulses only in idle. showSavingState clears this animation.
        actionButton.startAnimation(AnimationUtils.loadAnimation(getAppContext(), R.anim.ad_scale_reverse));
        exitButton.setVisibility(View.GONE);
        findView(R.id.powerSaveTimePnl).setVisibility(View.GONE);
        warnPanel.setVisibility(View.GONE);
        statusText.setText("高耗电");
        statusText.setBackgroundResource(R.drawable.battery_bg_orange_tips);

        // The five colors go to the dark wave, light wave, border start, border end and circle, in
        // that order.
        waveProgress.setWaveColor(
                getResources().getColor(R.color.wave_ball_progress_dark_wave_color),
                getResources().getColor(R.color.wave_ball_progress_light_wave_color),
                getResources().getColor(R.color.wave_ball_progress_border_start_color),
                getResources().getColor(R.color.wave_ball_progress_border_end_color),
                getResources().getColor(R.color.wave_ball_progress_circle_color));
    }

    /**
     * Mirrors showIdleState. It stops the finger animation and the tips marquee, switches to the
     * saving colors, and starts the tick chain by posting tickRunnable at once. tickSavingTime
     * then re-posts itself.
     */
    public final void showSavingState() {
        ImageView fingerAnim = findView(R.id.fingerAnimIv);
        AnimationDrawable drawable = (AnimationDrawable) fingerAnim.getDrawable();
        drawable.stop();
        fingerAnim.setVisibility(View.GONE);

        View mainContainer = findView(R.id.mainContainer);
        mainContainer.setBackgroundResource(R.drawable.battery_bg_saving);

        View withdrawContainer = findView(R.id.ll_withdraw);
        withdrawContainer.setBackgroundResource(R.drawable.battery_bg_withdraw_saving);

        // 正在省电状态下的文字颜色
        percentText.setTextColor(getResources().getColor(R.color.wave_ball_progress_text_color_saving));

        TextView batteryText = findView(R.id.tv_cur_power_txt);
        batteryText.setTextColor(getResources().getColor(R.color.wave_ball_progress_text_color_saving));

        Drawable batteryIcon = getResources().getDrawable(R.mipmap.ic_small_battery_saving);
        batteryIcon.setBounds(0, 0, batteryIcon.getMinimumWidth(), batteryIcon.getMinimumHeight());
        batteryText.setCompoundDrawables(batteryIcon, null, null, null);

        // The marquee is stopped before it is hidden.
        tipsMarquee.stopScroll();
        tipsMarquee.setVisibility(View.GONE);

        updateWarnBanner();

        if (tickRunnable == null) {
            tickRunnable = this::tickSavingTime;
        }
        uiHandler.post(tickRunnable);

        actionButton.clearAnimation();
        actionButton.setVisibility(View.GONE);

        exitButton.setVisibility(View.VISIBLE);
        findView(R.id.powerSaveTimePnl).setVisibility(View.VISIBLE);
        warnPanel.setVisibility(View.VISIBLE);

        statusText.setText("省电中");
        statusText.setBackgroundResource(R.drawable.battery_bg_green_tips);

        waveProgress.setWaveColor(
                getResources().getColor(R.color.wave_ball_progress_dark_wave_color_saving),
                getResources().getColor(R.color.wave_ball_progress_light_wave_color_saving),
                getResources().getColor(R.color.wave_ball_progress_border_start_color_saving),
                getResources().getColor(R.color.wave_ball_progress_border_end_color_saving),
                getResources().getColor(R.color.wave_ball_progress_circle_color_saving));
    }

    /**
     * Fills the warning banner for levels 0 to 3 and makes it tappable. Any other level hides the
     * banner and only schedules the next check.
     */
    public final void updateWarnBanner() {
        Context context = getAppContext();
        warnLevel = PowerNotificationHelper.getWarningType(context, false);
        SpannableStringBuilder msgBuilder = new SpannableStringBuilder();
        String title, btnText;
        switch (warnLevel) {
            case 0:
                msgBuilder.append("建议开启超级省电模式");
                title = "电量低于20%";
                btnText = "超级省电";
                break;
            case 1:
                msgBuilder.append("检测温度超过40℃");
                title = "电池温度预警!";
                btnText = "立即降温";
                // Offset 6 is the length of "检测温度超过", so the red, larger text covers "40℃".
                msgBuilder.setSpan(warnColorSpan, 6, msgBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                msgBuilder.setSpan(largeSizeSpan, 6, msgBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            case 2:
                {
                    float lifespan = PowerSavingManager.INSTANCE.getBatteryHealth().lifespan;
                    // Lifespans above 1 show no decimals, and others show one. 3.6 gives "4" and
                    // 0.8 gives "0.8".
                    String lifespanStr = String.format(Locale.getDefault(), lifespan > 1f ? "%.0f" : "%.1f", lifespan);
                    msgBuilder.append("保养可提升").append(lifespanStr).append("小时寿命");
                    title = "电池寿命预警!";
                    btnText = "立即保养";
                    // Offset 5 is the length of "保养可提升", so the span covers exactly the number. A
                    // lifespanStr of "4" gives the range 5 to 6.
                    msgBuilder.setSpan(warnColorSpan, 5, 5 + lifespanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    msgBuilder.setSpan(largeSizeSpan, 5, 5 + lifespanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                break;
            case 3:
            {
                // Uses the cached value from the manager, so the number stays the same between
                // banner refreshes.
                String randomStr = String.valueOf(PowerSavingManager.INSTANCE.getCachedRandom());
                msgBuilder.append("加速可提升").append(randomStr).append("小时寿命");
                title = "手机寿命预警!";
                btnText = "立即加速";
                // As in case 2, offset 5 skips "加速可提升" and the span covers only the number.
                msgBuilder.setSpan(warnColorSpan, 5, 5 + randomStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                msgBuilder.setSpan(largeSizeSpan, 5, 5 + randomStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
                break;
            default:
                warnPanel.setVisibility(View.GONE);
                scheduleWarnRefresh();
                return;
        }

        // "电池温度预警!" becomes "电池温度预警", which is sent as alarm_type when the banner is tapped.
        String warnType = title.replace("!", "");
        TextView warnTitle = findView(R.id.batteryWarnTitleTv);
        warnTitle.setText(title);

        TextView warnDesc = findView(R.id.batteryWarnDescTv);
        warnDesc.setText(msgBuilder);

        TextView warnOperate = findView(R.id.batteryWarnOperateTv);
        warnOperate.setText(btnText);

        warnPanel.setVisibility(View.VISIBLE);
        // warnType is captured when the listener is bound. warnLevel is read from the field when
        // the tap happens.
        warnPanel.setOnClickListener(v -> onWarnClick(warnType, v));
    }

    @SensorsDataInstrumented
    private void onWarnClick(String warnType, View view) {
        warnPanel.setVisibility(View.GONE);
        PowerNotificationHelper.markClicked(getContext(), warnLevel);
        scheduleWarnRefresh();

        // 神策上报
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("alarm_type", warnType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QfqSensorsUtil.track("alarmClick", jsonObject);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 报警信息5分钟刷新一次
     */
    public final void scheduleWarnRefresh() {
        PowerSavingManager manager = PowerSavingManager.INSTANCE;
        // In idle mode nothing is scheduled, and showIdleState also removes any pending refresh.
        if (!manager.isSavingMode()) {
            return;
        }
        long lastClickTime = PrefsUtil.getLong(getAppContext(), PowerNotificationHelper.LATEST_CLICK_WARNING_VIEW_TIME, 0L);
        // The wait is what is left of 5 minutes since the stored click time. A click 2 minutes ago
        // gives 180000 ms. A stored 0 (never clicked) or a click over 5 minutes ago gives a full 5
        // minutes: refreshing at once would find the same state and loop on the main thread.
        long delay = PowerNotificationHelper.QUIET_MILLIS - (System.currentTimeMillis() - lastClickTime);
        if (delay <= 0) {
            delay = PowerNotificationHelper.QUIET_MILLIS;
        }
        // The runnable is created once. After that, any pending refresh is removed before the new
        // one is posted, so only one refresh is ever queued.
        if (warnRunnable == null) {
            warnRunnable = this::updateWarnBanner;
        } else {
            uiHandler.removeCallbacks(warnRunnable);
        }
        uiHandler.postDelayed(warnRunnable, delay);
    }

    public Runnable tickRunnable;
    public Random random;

    private void tickSavingTime() {
        // Each tick adds a random 1 to 5 seconds.
        int seconds = 1 + random.nextInt(5);

        PowerSavingManager manager = PowerSavingManager.INSTANCE;
        long oldValue = manager.countdownSeconds;

        // 1天
        if (oldValue >= 86399) {
            seconds = 0;
        } else if (oldValue + seconds >= 86399) {
            seconds = (int) (86399 - oldValue);
        }

        manager.countdownSeconds = oldValue + seconds;

        // Minutes are not wrapped at an hour. 3725 seconds shows "62分05秒", and the cap shows
        // "1439分59秒".
        long minutes = (oldValue + seconds) / 60;
        long secs = (oldValue + seconds) % 60;

        SpannableStringBuilder builder = new SpannableStringBuilder("本次已增时长:");
        builder.append(String.format(Locale.getDefault(), "%02d", minutes), largeSizeSpan, Spanned.SPAN_INCLUSIVE_EXCLUSIVE).append("分");
        builder.append(String.format(Locale.getDefault(), "%02d", secs), secondsSizeSpan, Spanned.SPAN_INCLUSIVE_EXCLUSIVE).append("秒");
        timeText.setText(builder);

        // Shows the seconds just added, such as "+3s", or "+0s" at the cap.
        timePerText.setText(String.format(Locale.getDefault(), "+%ds", seconds));
        if (floatAnimator == null) {
            // The five values make four 250 ms steps over 1000 ms. The label rises from 100 px
            // below to rest, holds for 500 ms, then moves 100 px up.
            floatAnimator = ValueAnimator.ofFloat(100, 0, 0, 0, -100);
            floatAnimator.addUpdateListener(animation -> onFloatAnimUpdate(animation));
            floatAnimator.setInterpolator(new LinearInterpolator());
            floatAnimator.setDuration(1000);
        }
        // Cancelling first makes each tick restart the float from its first value.
        floatAnimator.cancel();
        if (seconds > 0) {
            floatAnimator.start();
            // The tick re-posts itself only while it still adds seconds. showIdleState and
            // onDestroy remove it from the Handler.
            uiHandler.postDelayed(tickRunnable, 1000);
        }
    }

    private void onFloatAnimUpdate(ValueAnimator animation) {
        // The animated value is used as a vertical translation in pixels.
        float y = (float) animation.getAnimatedValue();
        if (timePerText != null) {
            timePerText.setTranslationY(y);
        }
    }

    private void updateFloatCoins(List<PowerSaverIndexModel.FloatCoins> coins) {
        // Views are filled in list order. Every view past the list's end is hidden, so a shorter
        // list shows no stale coins. A null list hides them all.
        for (int i = 0; i < floatCoinViews.length; i++) {
            PowerSaverIndexModel.FloatCoins coin = (coins != null && coins.size() > i) ? coins.get(i) : null;
            if (coin == null) {
                floatCoinViews[i].setVisibility(View.GONE);
                continue;
            }
            floatCoinViews[i].setCoinData(coin.id, coin.type, coin.second, coin.isfinish, true);
        }
    }

    private void onCoinClick(LifecycleFloatCoinView coinView, Object data) {
        onFloatCoinClick(coinView);
    }

    /**
     * A coin that is not ready is ignored. A video coin plays a reward video first and requests
     * the award after it, while a timed coin requests it at once. Both kinds send a click event
     * with an empty coin number.
     */
    public void onFloatCoinClick(LifecycleFloatCoinView floatCoinView) {
        if (!floatCoinView.isReady()) {
            // 时段金币计时未结束
            return;
        }
        final boolean video = floatCoinView.isVideoCoin();
        if (video) {

            QfqAdLoaderUtil.showRewardVideo(getActivity(), "floatgold_reward", success ->  onFloatCoinReward(floatCoinView, success));

        } else {
            requestFloatAward(floatCoinView.getFloatId(), floatCoinView.isVideoCoin(), "floatgold_feed", "floatgold_double_reward");
        }
        trackFloatGold(floatCoinView.isVideoCoin(), true, "");
    }

    private void onFloatCoinReward(LifecycleFloatCoinView coinView, boolean success) {
        // A debug build skips the video's success check.
        if (success || DebugUtils.isDebug()) {
            requestFloatAward(coinView.getFloatId(), coinView.isVideoCoin(), "floatgold_feed", "floatgold_double_reward");
        }
    }

    /**
     * Posts the coin id to power-saving/float-coin-award. The reply counts only when statuscode is
     * 0 and model.result is true. It then shows a reward dialog using adKey as the ad code,
     * reloads the float coins, updates the stored user data, and tracks the awarded coin amount.
     */
    public final void requestFloatAward(int id, boolean isVideo, String adKey, String doubleKey) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QfqAdSdk.qfqInnerApiManager().postQfqDataWithPath(AppInfo.getApiHost(), "power-saving/float-coin-award", jsonObject,
                new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson can parse
                // the nested model.
                Type type = new TypeToken<BaseDataModel<FloatCoinAwardModel>>() {
                }.getType();
                BaseDataModel<FloatCoinAwardModel> baseDataModel = JsonUtil.fromJson(jsonObject.toString(), type);

                // 加个返回的数据是否有效的判断
                if (baseDataModel == null || baseDataModel.statuscode != 0) {
                    return;
                }

                if (baseDataModel.model == null || !baseDataModel.model.result) {
                    return;
                }

                AdRequest adRequest = new AdRequest();
                adRequest.setAdCode(adKey);
                adRequest.setCoin(baseDataModel.model.coin);
                // Doubling is enabled only when a multiple object is present and its value is
                // above 0.
                if (baseDataModel.model.mutiple != null) {
                    adRequest.setMultiple(baseDataModel.model.mutiple.mutiple);
                    adRequest.setDoubleEnabled(baseDataModel.model.mutiple.mutiple > 0);
                }
                QfqAdLoaderUtil.showRewardDialog(getActivity(), getClassName(), adRequest, adId -> checkAdId(adRequest, doubleKey, baseDataModel, adId));
                PowerSavingManager manager = PowerSavingManager.INSTANCE;
                manager.fetchSavingIndex();
                // 更新用户金币信息
                DataRequester.getInstance().update(baseDataModel.ext);
                trackFloatGold(isVideo, false, String.valueOf(baseDataModel.model.coin));
            }

            @Override
            public void onErrorResponse(String error) {
                // An empty error message shows no toast.
                if (!TextUtils.isEmpty(error)) {
                    ToastUtil.show(getAppContext(), error);
                }
            }

            private void checkAdId(AdRequest adRequest, String doubleKey, BaseDataModel<FloatCoinAwardModel> baseDataModel, String adId) {
                // Only the dialog callback whose id matches the request's action id leads on to
                // the doubling video. A successful video, or a debug build, then shows the double
                // reward using the model's key.
                if (adId.equals(adRequest.getActionId())) {
                        QfqAdLoaderUtil.showRewardVideo(getActivity(), doubleKey, success -> {
                            if (success || DebugUtils.isDebug()) {
                                RewardHelper.showDoubleReward(getActivity(), baseDataModel.model.mutiple.key, "floatgold_getreward_feed");
                            }
                        });
                    }
            }
        });
    }

    private void updateMoney(QfqBaseDataModel baseDataModel) {
        // Fills marquee slot 0 with the coin count and slot 1 with cash to two decimals, so 1.5
        // shows as "￥1.50". It returns early when detached or when data is missing, and any
        // exception is printed rather than thrown.
        try {
            if (!isAdded() || baseDataModel == null || baseDataModel.ext == null) {
                return;
            }
            int coin = baseDataModel.ext.getCoin();
            moneyMarquee.setText(0, String.valueOf(coin));
            moneyMarquee.setText(1, String.format(Locale.getDefault(), "￥%.2f", baseDataModel.ext.getCash()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onWithdrawClick(Object data) {
        WebLauncher.openWithdraw(getActivity());
    }

    /**
     * The wave ball and the action button both lead to openPowerSaving.
     */
    private void onWaveClick(Object data) {
        openPowerSaving();
    }

    private void onActionClick(Object data) {
        openPowerSaving();
    }

    private void onExitClick(Object data) {
        // The exit is tracked as user-initiated before the confirmation dialog opens.
        trackExitSaving(true);
        showExitDialog();
    }

    public final void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new ExitSavingDialog();
        }
        // The dialog is not shown again while it is already visible.
        if (exitDialog.isVisible()) {
            return;
        }

        exitDialog.show(getChildFragmentManager(), "ExitSavingModelDialog");
    }

    public final void trackExitSaving(boolean initiative) {
        EventTracker tracker = EventTracker.create("exitSaving");
        PowerSavingManager manager = PowerSavingManager.INSTANCE;
        // Whole minutes only, so 125 seconds is sent as 2.
        tracker.put("saving_times", manager.countdownSeconds / 60);
        tracker.put("initiative", initiative);
        tracker.send();
    }

    public final void openPowerSaving() {
        // The action button is hidden in saving mode, so in that mode both taps do nothing here.
        if (actionButton.getVisibility() != View.VISIBLE) {
            return;
        }
        Intent intent = new Intent(getActivity(), PowerSavingActivity.class);
        startActivityForResult(intent, 50010);
        // 用户点击【立即省电】按钮
        EventTracker tracker = EventTracker.create("savingClick");
        tracker.put("account_coins", QfqAdSdk.getUserManager().getUser().getCoin());
        tracker.put("saving_event", "点击立即省电");
        tracker.send();
    }

    public final void trackFloatGold(boolean isVideo, boolean clickGold, String coinNum) {
        // A click event uses "金币点击" as gold_event. An award event uses the coin type name instead
        // and carries the awarded coin amount.
        JSONObject jsonObject = new JSONObject();
        try {
            PowerSavingManager manager = PowerSavingManager.INSTANCE;
            jsonObject.put("power_save_status", manager.isSavingMode() ? "已省电" : "未省电");
            jsonObject.put("gold_number", coinNum);
            jsonObject.put("gold_type", isVideo ? "视频金币" : "时段金币");
            jsonObject.put("gold_event", clickGold ? "金币点击" : (isVideo ? "视频金币" : "时段金币"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QfqSensorsUtil.track("floatGold", jsonObject);
    }
}
