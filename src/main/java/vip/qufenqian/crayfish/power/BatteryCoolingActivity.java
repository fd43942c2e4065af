/*
 * Plays a two-stage cooling animation and records the result. The cup animation plays first. When
 * it ends, the main animation starts together with a two-second count from the old temperature to
 * the new one, both taken from the intent. When the main animation ends, the time and new
 * temperature are stored for BatteryCoolDownWaitingActivity, and 200 ms later the success page
 * opens and this one closes. The back key is ignored.
 */
package vip.qufenqian.crayfish.power;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import lib.common.core.util.PrefsUtil;

import vip.qufenqian.crayfish.base_abstract.BaseActivity;
import vip.qufenqian.powernurser.R;

public class BatteryCoolingActivity extends BaseActivity {

    public LottieAnimationView cupAnimView;
    public LottieAnimationView mainAnimView;
    public ValueAnimator temperatureAnimator;  // 温度动画

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_activity_battery_cooling);

        // Both extras default to 0, so a missing one makes the count start from, or end at, 0.0℃.
        float temperature = getIntent().getFloatExtra("temperature", 0f);
        float newTemperature = getIntent().getFloatExtra("newTemperature", 0f);

        cupAnimView = findViewById(R.id.cupAnim);
        mainAnimView = findViewById(R.id.mainAnim);

        // 配置温度动画
        temperatureAnimator = ValueAnimator.ofFloat(temperature, newTemperature);
        temperatureAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        temperatureAnimator.setDuration(2000);
        // Each frame rewrites infoTv with the current value to one decimal, for example stepping
        // from 42.0 toward 38.5.
        temperatureAnimator.addUpdateListener(animation -> updateTemperatureText(animation));

        cupAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mainAnimView.setVisibility(View.GONE);
                mainAnimView.setVisibility(View.VISIBLE);
                // The number animation and the main animation start together, so the two-second
                // count runs alongside the main animation.
                temperatureAnimator.start();  // 启动数字动画
                mainAnimView.playAnimation();
                findViewById(R.id.statusPnl).setVisibility(View.VISIBLE);
            }
        });
        mainAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // BatteryCoolDownWaitingActivity reads these two keys to time its two-minute wait
                // and to show the temperature.
                PrefsUtil.putLong(getApplicationContext(), "LATEST_BATTERY_COOLING_TIME", System.currentTimeMillis());
                PrefsUtil.putFloat(getApplicationContext(), "LATEST_BATTERY_COOLING_TEMPERATURE", newTemperature);

                new Handler().postDelayed(() -> {
                    startActivity(new Intent(BatteryCoolingActivity.this, BatteryCoolDownSuccessActivity.class)
                            .putExtra("temperature", newTemperature + "℃"));
                    finish();
                }, 200);
            }
        });
        cupAnimView.playAnimation();
    }

    private void updateTemperatureText(ValueAnimator animation) {
        setTitleById(R.id.infoTv, String.format("%.1f℃", animation.getAnimatedValue()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops both Lottie animations and the number animator so nothing keeps playing after the
        // activity is destroyed.
        if (cupAnimView != null) {
            cupAnimView.cancelAnimation();
        }
        if (mainAnimView != null) {
            mainAnimView.cancelAnimation();
        }
        if (temperatureAnimator != null) {
            temperatureAnimator.cancel();
            temperatureAnimator = null;
        }
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

}
