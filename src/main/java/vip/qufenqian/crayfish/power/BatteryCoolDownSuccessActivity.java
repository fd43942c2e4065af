/*
 * Fills the shared success layout for the cooling job with its award type, ad codes and title,
 * which the base page uses. It also writes the temperature passed in the intent, with the number
 * enlarged.
 */
package vip.qufenqian.crayfish.power;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import vip.qufenqian.powernurser.R;

public class BatteryCoolDownSuccessActivity extends BasePowerSavingSuccessActivity {

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        String temperature = getIntent().getStringExtra("temperature");
        // The prefix "手机温度已降至" is seven characters, so only the temperature is enlarged.
        SpannableStringBuilder text = new SpannableStringBuilder("手机温度已降至" + temperature);
        // The true argument makes 25 a dp size. The inclusive flags extend the span to text
        // inserted at either edge.
        text.setSpan(new AbsoluteSizeSpan(25, true), 7, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        setTitleById(R.id.infoTv1, text);
    }

    @Override
    public int getPageType() {
        // The base page sends this value to requestAward after the reward video.
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.battery_activity_battery_healthy_success;
    }

    @Override
    public String getFeedAdCode() {
        // Both ad codes are passed as they are to the base page's ad loader.
        return "cooling_getreward_feed";
    }

    @Override
    public String getPageTitle() {
        return "手机降温";
    }

    @Override
    public String getRewardAdCode() {
        return "cooling_reward";
    }
}
