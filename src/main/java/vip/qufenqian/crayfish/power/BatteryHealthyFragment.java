/*
 * Drives the battery-maintenance screen from the stored BatteryHealth. refreshStatus picks one of
 * two modes. When the score is not 100, the progress view runs twice: first as a check that offers
 * a one-tap extension, then, after the tap, as the fix that saves health and opens
 * BatteryHealthySuccessActivity. When the score is 100, a one-second countdown on the main-thread
 * handler runs until 120 seconds after the last stored maintenance time, then calls refreshStatus
 * again. populateInfoItems fills a list of level, current, voltage and temperature readings.
 */
package vip.qufenqian.crayfish.power;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;

import java.math.BigDecimal;
import java.util.Locale;

import app.ui.base.ToolbarFragment;
import app.power.PowerSavingManager;
import lib.common.core.util.PrefsUtil;
import core.battery.BatteryMonitor;
import lib.app.main.util.SpUtils;
import lib.app.main.util.StatUtils;

import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.crayfish.entities.power.BatteryHealth;
import vip.qufenqian.crayfish.view.BaseProgressView;
import vip.qufenqian.crayfish.view.BatteryHealthyProgressView;
import vip.qufenqian.powernurser.R;

@SensorsDataFragmentTitle(title = "BatteryHealthyFragment")
public class BatteryHealthyFragment extends ToolbarFragment {
    /**
     * Seconds left in the cooldown, lowered by one on each countdownTick.
     */
    public long remainingSeconds;
    /**
     * Kept as a single instance so countdownTick can repost the same Runnable.
     */
    public Runnable countdownRunnable;
    public Handler handler;
    public BatteryHealthyProgressView progressView;

    public static BatteryHealthyFragment newInstance() {
        Bundle args = new Bundle();
        BatteryHealthyFragment fragment = new BatteryHealthyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        inflateContent(R.layout.battery_fragment_battery_healthy);
        setupToolbar("电池保养", null, 0);
        handler = new Handler(Looper.getMainLooper());
        progressView = findView(R.id.batteryProgress);
        countdownRunnable = () -> countdownTick();
        // The coin menu is shown only when the SDK's isAppOpen reports true.
        findView(R.id.coinMenuView).setVisibility(!QfqSdkInnerApi.getApiManager().isAppOpen() ? View.GONE : View.VISIBLE);

        refreshStatus();
        populateInfoItems();

        StatUtils.trackEvent(getAppContext(), "保养页展示");
    }

    @Override
    public void onDestroy() {
        // Stops the progress run and drops any queued countdown tick before the views go away.
        if (progressView != null) progressView.stopProgress();
        if (handler != null) handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    public final View createDivider() {
        View divider = new View(getAppContext());
        divider.setBackgroundColor(Color.parseColor("#E8E8E8"));
        return divider;
    }

    /**
     * Adds one divider and then one row per reading, so four readings give eight children with a
     * divider on top; calling it again appends another set instead of replacing the first.
     */
    public final void populateInfoItems() {
        // Icons and itemContents are read by the same index, so their orders must match.
        int[] itemIcons = {
                R.drawable.battery_icon_battery_info_level,
                R.drawable.battery_icon_battery_info_electric_current,
                R.drawable.battery_icon_battery_info_voltage,
                R.drawable.battery_icon_battery_info_temperature
        };

        String[][] itemContents = {
                {"电量", BatteryMonitor.getInstance().getStatus().getLevelText()},
                {"电流", BatteryMonitor.getInstance().getStatus().getCurrentText()},
                {"电压", BatteryMonitor.getInstance().getStatus().getVoltageText()},
                {"温度", BatteryMonitor.getInstance().getStatus().getTemperatureText()}
        };

        LinearLayout parent = findView(R.id.batteryInfoPnl);
        // Only the dividers use these params: full width and divider_height tall.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.divider_height));

        for (int i = 0; i < itemContents.length; i++) {
            // Inflated with no parent, so the row's root layout attributes from XML are dropped
            // and addView gives it the LinearLayout defaults.
            View batteryInfoItem = LayoutInflater.from(getAppContext()).inflate(R.layout.battery_layout_battery_healthy_item, null);

            ImageView iconIv = batteryInfoItem.findViewById(R.id.imageIv);
            iconIv.setImageResource(itemIcons[i]);

            TextView titleTv = batteryInfoItem.findViewById(R.id.titleTv);
            titleTv.setText(itemContents[i][0]);

            TextView descTv = batteryInfoItem.findViewById(R.id.descTv);
            descTv.setText(itemContents[i][1]);

            parent.addView(createDivider(), layoutParams);
            parent.addView(batteryInfoItem);
        }
    }

    public final void refreshStatus() {
        BatteryHealth batteryHealth = PowerSavingManager.INSTANCE.getBatteryHealth();
        // Any score other than exactly 100 starts the check-and-fix run; a score of 100 shows the
        // cooldown instead.
        boolean healthyNeeded = batteryHealth.score != 100;

        setTextOfView(R.id.totalCountTv, batteryHealth.totalHealthyCount + "次");
        // Rounded to one decimal, and plain notation avoids exponent form, e.g. 12.34 becomes
        // "12.3小时". Locale.US keeps "." as the decimal mark that BigDecimal reads.
        setTextOfView(R.id.totalLifeTv, new BigDecimal(String.format(Locale.US, "%.1f", batteryHealth.totalLifespan)).toPlainString() + "小时");

        if (healthyNeeded) {
            TextView statusTv = findView(R.id.statusTv);
            statusTv.setText("检测中...");
            statusTv.setOnClickListener(null);

            // Revert-enabled marks the first pass; onProgressFinished reads it to tell the check
            // apart from the fix.
            progressView.setRevertEnabled(true);
            progressView.setProblemCount(batteryHealth.problemCount);
            progressView.setStartProgress(batteryHealth.score);
            progressView.setProgressViewUpdateListener(new BaseProgressView.ProgressViewUpdateListener() {
                @Override
                public void onProgressFinished(View view) {
                    float lifespan = batteryHealth.lifespan;
                    // Shows one decimal only below 1 hour: 2.6 shows "3" and 0.4 shows "0.4". The
                    // same string feeds both the button and the success page.
                    String lifespanStr = String.format(lifespan >= 1 ? "%.0f" : "%.1f", lifespan);
                    if (progressView.isRevertEnabled()) {
                        statusTv.setText(String.format("一键延长%s小时", lifespanStr));
                        // The listener clears itself first so repeated taps cannot restart the
                        // run, then turns off revert so the next finish takes the save branch.
                        statusTv.setOnClickListener(view1 -> {
                            statusTv.setOnClickListener(null);
                            progressView.setRevertEnabled(false);
                            progressView.startProgress();
                            StatUtils.trackEvent(getAppContext(), "一键延长");
                            SensorsDataAutoTrackHelper.trackViewOnClick(view1);
                        });
                    } else {
                        // problemCount is sent as a String because BatteryHealthySuccessActivity
                        // reads it with getStringExtra and measures its length.
                        PowerSavingManager.INSTANCE.saveBatteryHealth(getAppContext());
                        startActivity(new Intent(getActivity(), BatteryHealthySuccessActivity.class)
                                .putExtra("problemCount", String.valueOf(batteryHealth.problemCount))
                                .putExtra("life", lifespanStr));

                        // Inside BatteryHealthyActivity the whole screen closes; anywhere else the
                        // fragment reruns refreshStatus and redraws from whatever health the
                        // manager now returns.
                        if (getActivity() instanceof BatteryHealthyActivity) getActivity().finish();
                        else BatteryHealthyFragment.this.refreshStatus();
                    }
                }

                // These hooks are empty; only the finish event drives this screen.
                @Override
                public void onProgressChanged(View view, float progress) {

                }

                @Override
                public void onProgressStarted(View view) {

                }
            });
            // Starts the first pass, the check; onProgressFinished above fires when it completes.
            progressView.startProgress();
        } else {
            // For example, a stored time 30 s ago gives 120 - 30 = 90, so the panel counts down
            // from 90 and refreshStatus runs again at 0.
            remainingSeconds = 120 - (System.currentTimeMillis() - PrefsUtil.getLong(getAppContext(), "LATEST_BATTERY_HEALTHY_TIME", 0L)) / 1000;
            progressView.setStartProgress(batteryHealth.score);
            // Posted instead of run inline, so the first tick happens only after this method has
            // set the visibility at its end.
            handler.post(countdownRunnable);
        }

        updateStatusVisibility(!healthyNeeded);
    }

    private void countdownTick() {
        if (remainingSeconds <= 0) {
            // Hidden before refreshStatus, which then sets the final visibility for whichever mode
            // it chooses.
            findView(R.id.statusFinishedPnl).setVisibility(View.GONE);
            refreshStatus();
            return;
        }

        setTextOfView(R.id.statusFinishedTv, SpUtils.formatSeconds(remainingSeconds));
        remainingSeconds--;
        // Each tick posts the next one; onDestroy's removeCallbacksAndMessages ends the chain.
        handler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Switches between the check views (descTv, statusTv) and the finished panel; true means
     * cooldown mode.
     */
    public final void updateStatusVisibility(boolean showFinishedStatus) {
        findView(R.id.descTv).setVisibility(showFinishedStatus ? View.GONE : View.VISIBLE);
        findView(R.id.statusTv).setVisibility(showFinishedStatus ? View.GONE : View.VISIBLE);
        findView(R.id.statusFinishedPnl).setVisibility(showFinishedStatus ? View.VISIBLE : View.GONE);
    }
}
