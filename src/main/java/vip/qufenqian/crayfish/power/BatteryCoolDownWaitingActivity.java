/*
 * Shows a two-minute wait after a battery cooling run before another run may start. onCreate reads
 * the time and temperature that BatteryCoolingActivity stores, and goes straight to
 * BatteryCoolDownActivity once more than 120 seconds have passed. Otherwise a single Runnable on
 * the main thread ticks once a second and rewrites the countdown until it reaches zero. It then
 * shows a two-second notice and opens the cooling page. onDestroy drops any pending tick.
 */
package vip.qufenqian.crayfish.power;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import androidx.annotation.Nullable;

import lib.common.core.util.PrefsUtil;
import lib.app.main.util.SpUtils;
import lib.app.main.util.StatUtils;

import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qufenqian.crayfish.base_abstract.BaseActivity;
import vip.qufenqian.powernurser.R;

public class BatteryCoolDownWaitingActivity extends BaseActivity {

    public Handler handler;
    public SpannableStringBuilder countdownText;
    /**
     * Holds the elapsed seconds at first, then the seconds left; -99 is the state after the
     * closing notice has been shown.
     */
    public long remainingSeconds;

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_activity_battery_cooldown_waiting);

        setupToolbar("手机降温", null, 0, true, 0);
        QfqAdLoaderUtil.g(this,
                findViewById(R.id.ad_container),
                "cooling_after_feed",
                null);

        handler = new Handler(Looper.getMainLooper());
        // Elapsed whole seconds since the last stored cooling time; for example, a run 45.8 s ago
        // gives 45.
        remainingSeconds = (System.currentTimeMillis() - PrefsUtil.getLong(getApplicationContext(), "LATEST_BATTERY_COOLING_TIME")) / 1000;
        // More than two minutes have passed, so no wait is shown and none of the views below are
        // filled.
        if (remainingSeconds > 120) {
            goToCoolDownPage();
            finish();
            return;
        }

        SpannableStringBuilder temperature =  new SpannableStringBuilder(String.format("当前温度：%.1f℃", PrefsUtil.getFloat(getApplicationContext(), "LATEST_BATTERY_COOLING_TEMPERATURE", 0f)));
        // Index 5 is just after the five-character label "当前温度：", so only the number and ℃ get the
        // 23dp size.
        temperature.setSpan(new AbsoluteSizeSpan(23, true), 5, temperature.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        setTitleById(R.id.infoTv1, temperature);

        countdownText = new SpannableStringBuilder("02:00 后可以再次降温");
        countdownText.setSpan(new AbsoluteSizeSpan(23, true), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        countdownText.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // For example, 45 s elapsed leaves 75: the first tick shows 75 s, and after 75 ticks the
        // count reaches 0. Exactly 120 s elapsed gives 0, and the first tick goes straight to the
        // notice.
        remainingSeconds = 120 - remainingSeconds;

        Runnable countdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (remainingSeconds <= 0) {
                    // -99 marks that the 2-second notice has already been shown
                    if(remainingSeconds == -99){
                        goToCoolDownPage();
                    }else {
                        setTitleById(R.id.infoTv2, "2秒后自动前往降温页面...");
                        // Posting before setting -99 is harmless, because the repost runs on this
                        // same main thread only after run returns.
                        handler.postDelayed(this, 2000);
                        remainingSeconds = -99;
                    }
                    return;
                }

                // The first five characters start as the "02:00" placeholder and are replaced on
                // each tick with the formatted remaining time.
                countdownText.replace(0, 5, SpUtils.formatSeconds(remainingSeconds));
                setTitleById(R.id.infoTv2, countdownText);
                handler.postDelayed(this, 1000);
                remainingSeconds--;
            }
        };
        // 开始倒计时
        handler.post(countdownRunnable);

        StatUtils.trackEvent(getApplicationContext(), "降温保护期页展示");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every pending tick, including the two-second notice, so no page is started after
        // this activity is gone.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public final void goToCoolDownPage(){
        startActivity(new Intent(this, BatteryCoolDownActivity.class));
        finish();
    }
}
