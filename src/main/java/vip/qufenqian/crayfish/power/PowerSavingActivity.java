/*
 * Plays a power-saving sequence: it shows the current battery level and inflates five optimisation
 * rows with spinning icons. Every 800 ms it stops one spinner and marks that row done. After the
 * last row it shows a success tip. 500 ms later it either offers a reward video, when
 * PowerSavingManager has coins for it, or reports the saving and finishes with RESULT_OK. Back
 * presses are ignored, and pending callbacks are dropped on destroy.
 */
package vip.qufenqian.crayfish.power;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import core.track.EventTracker;
import core.battery.BatteryMonitor;
import lib.device.battery.event.BatteryInfo;
import app.power.PowerSavingManager;
import lib.app.main.util.DebugUtils;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qufenqian.crayfish.base_abstract.BaseActivity;
import vip.qufenqian.crayfish.view.WaveBallProgress;
import vip.qufenqian.powernurser.R;

public class PowerSavingActivity extends BaseActivity {

    /**
     * Index of the next row the runnable finishes; it runs from 0 up to the row count.
     */
    public int animIndex = 0;
    public Runnable animRunnable;
    public Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_activity_power_saving);

        WaveBallProgress progress = findViewById(R.id.progress);
        TextView percentTv = findViewById(R.id.tv_percent);

        BatteryInfo event = BatteryMonitor.getInstance().getStatus();
        int level = (int) event.getLevel();
        progress.setProgress(level);
        percentTv.setText(String.format(Locale.getDefault(), "%d%%", level));

        List<ImageView> ivList = new ArrayList<>();

        handler = new Handler(Looper.getMainLooper());

        // Each entry is a title and description pair; adding a pair adds a row and lengthens the
        // sequence by one tick.
        String[][] titles = new String[][]{
                {"屏幕亮度优化", "调整屏幕亮度"},
                {"自动同步功能", "减少流量消耗"},
                {"锁屏省电优化", "减少锁屏期间电量消耗"},
                {"后台耗电优化", "关闭不必要的后台应用"},
                {"充电保养", "保养电池，提高电池寿命"}
        };

        LinearLayout contentPnl = findViewById(R.id.contentPnl);
        for (int i = 0; i < titles.length; i++) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.battery_layout_power_saving_item, contentPnl, false);

            TextView infoText = view.findViewById(R.id.infoTv);
            infoText.setText(titles[i][0]);
            TextView descText = view.findViewById(R.id.descTv);
            descText.setText(titles[i][1]);

            ImageView iv = view.findViewById(R.id.animIv);
            Animation operatingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.battery_power_saving_rotate_anim);
            iv.startAnimation(operatingAnim);
            ivList.add(iv);

            contentPnl.addView(view, contentPnl.getChildCount());
        }

        // Finishes one item per tick, then reports success
        animRunnable = () -> {
            ImageView imageView = ivList.get(animIndex);
            Animation animation = imageView.getAnimation();
            if (animation != null) {
                animation.cancel();
            }
            imageView.clearAnimation();
            imageView.setImageResource(R.drawable.battery_icon_power_saving_item_finish);
            animIndex++;

            if (animIndex < ivList.size()) {
                // Reposts itself until every row is finished.
                handler.postDelayed(animRunnable, 800);
            } else {
                setTitleById(R.id.tipsTv, "开启成功");
                handler.postDelayed(() -> onSavingDone(), 500);
            }
        };
        // The first tick comes after 800 ms; with five rows, the last row finishes at 4000 ms and
        // onSavingDone runs at about 4500 ms.
        handler.postDelayed(animRunnable, 800);
    }

    private void onSavingDone() {
        PowerSavingManager manager = PowerSavingManager.INSTANCE;
        int coins = manager.powerSaveAdCoins;
        // Zero or negative coins skip the video and count the saving as a success straight away.
        if (coins > 0) {
            QfqAdLoaderUtil.loadRewardVideo(PowerSavingActivity.this, 4, "savingclick_reward", "+", coins, "金币",
                    (valid) -> {
                        finishSaving(valid);
                    });
        } else {
            EventTracker tracker = EventTracker.create("savingClick");
            tracker.put("account_coins", QfqAdSdk.getUserManager().getUser().getCoin());
            tracker.put("saving_event", "省电成功");
            tracker.send();

            setResult(RESULT_OK);
            finish();
        }
    }

    private void finishSaving(boolean valid) {
        EventTracker tracker = EventTracker.create("savingClick");
        tracker.put("account_coins", QfqAdSdk.getUserManager().getUser().getCoin());
        tracker.put("saving_event", valid ? "省电看视频有效" : "省电看视频无效");
        tracker.send();

        // Debug builds return RESULT_OK even for an invalid view; otherwise an invalid view
        // finishes with no result set.
        if (valid || DebugUtils.isDebug()) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Left empty so Back cannot interrupt the sequence before a result is set.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops pending ticks and the done callback so none of them runs after the activity is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
