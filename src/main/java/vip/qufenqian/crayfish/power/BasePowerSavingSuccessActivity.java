package vip.qufenqian.crayfish.power;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.power.PowerSavingManager;
import lib.app.main.util.DebugUtils;
import vip.qfq.component.ad.QfqAdLoaderUtil;
import vip.qufenqian.crayfish.base_abstract.BaseActivity;
import vip.qufenqian.powernurser.R;

/**
 * The page after a finished job: its feed ad, and a reward button that plays the page's reward
 * video and then asks the server for the award of the page's type.
 */
public abstract class BasePowerSavingSuccessActivity extends BaseActivity {

    /**
     * The award type this page asks the server for.
     */
    public abstract int getPageType();

    public abstract int getLayoutId();

    public abstract String getFeedAdCode();

    public abstract String getPageTitle();

    public abstract String getRewardAdCode();

    public void initViews(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupToolbar(getPageTitle(), null, 0, true, 0);
        QfqAdLoaderUtil.g(this, findViewById(R.id.ad_container), getFeedAdCode(), null);
        initViews(savedInstanceState);
        findViewById(R.id.rewardBtn).setOnClickListener(this::onRewardClick);
    }

    private void onRewardClick(View button) {
        QfqAdLoaderUtil.showRewardVideo(this, getRewardAdCode(), watched -> {
            if (watched || DebugUtils.isDebug()) {
                button.setVisibility(View.GONE);
                PowerSavingManager.INSTANCE.requestAward(this, getPageType());
            }
        });
    }

    @Override
    public void onDestroy() {
        QfqAdLoaderUtil.release(getClass().getName());
        super.onDestroy();
    }
}
