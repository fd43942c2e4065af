/*
 * Success page after a maintenance run, built on the hooks of BasePowerSavingSuccessActivity. It
 * reads the problem count and lifespan strings passed by BatteryHealthyFragment and enlarges each
 * number inside its sentence. The other overrides supply the layout, page title, page type, and
 * the feed and reward ad codes.
 */
package vip.qufenqian.crayfish.power;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import vip.qufenqian.powernurser.R;

public class BatteryHealthySuccessActivity extends BasePowerSavingSuccessActivity {

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        String problemCount = getIntent().getStringExtra("problemCount");
        String lifespan = getIntent().getStringExtra("life");

        SpannableStringBuilder problem =  new SpannableStringBuilder(String.format("共修复了%s项问题", problemCount));
        // The prefix "共修复了" is 4 characters, so the span covers just the count: "3" spans 4 to 5
        // at 25dp. If the extra is missing, length() throws.
        problem.setSpan(new AbsoluteSizeSpan(25, true), 4, problemCount.length() + 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        setTitleById(R.id.infoTv1, problem);

        SpannableStringBuilder life =  new SpannableStringBuilder(String.format("可令电池寿命提升%s小时", lifespan));
        // The prefix "可令电池寿命提升" is 8 characters, so a lifespan of "3" spans 8 to 9 at 22dp.
        life.setSpan(new AbsoluteSizeSpan(22, true), 8, lifespan.length() + 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        setTitleById(R.id.infoTv2, life);
    }

    @Override
    public int getPageType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.battery_activity_battery_healthy_success;
    }

    @Override
    public String getFeedAdCode() {
        return "maintain_getreward_feed";
    }

    @Override
    public String getPageTitle() {
        return "电池保养";
    }

    @Override
    public String getRewardAdCode() {
        return "maintain_reward";
    }
}
