/*
 * Main screen activity: on create it installs a menu config provider that picks test or production
 * raw resources, subscribes to EventBus, and requests the withdraw list whose reply drives a
 * coin-shortfall tip. Page changes may launch live wallpaper setup, limited by a stored expiry
 * time. TabSwitchEvent messages either switch the pager to a matching page or open one of four web
 * pages.
 */
package vip.qufenqian.powersaver;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Locale;

import sdk.base.core.menu.MenuConfig;
import sdk.base.core.web.model.WebPageConfig;
import sdk.base.core.data.DataRequester;
import sdk.base.core.data.UrlConfig;
import sdk.base.core.util.WebLauncher;
import app.bridge.TabSwitchEvent;
import sdk.app.common.util.EnvUtils;
import lib.app.main.util.SpUtils;
import lib.app.main.util.StatUtils;
import sdk.app.module.wallpaper.LiveWallpaperListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vip.qfq.component.QfqBaseMainActivity;
import vip.qfq.component.navigation.IQfqModule;
import vip.qfq.component.storage.QfqBaseDataModel;
import vip.qfq.component.storage.QfqWithdrawListModel;
import vip.qfq.component.storage.QfqWithdrawModel;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qfq.sdk.ad.wallpaper.QfqLiveWallpaperManager;
import vip.qufenqian.powernurser.R;

public class MainActivity extends QfqBaseMainActivity {

    // 提现提示tips
    public TextView tipsView;
    // 高亮显示
    public final ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#f9ea00"));

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both resource choices follow EnvUtils.isTestEnv, so the test environment reads
        // audit_test and menu_default_test instead.
        MenuConfig.getInstance().setProvider(new MenuConfig.MenuConfigProvider() {
            @Override
            public int getAuditConfigRes() {
                return EnvUtils.isTestEnv() ? R.raw.audit_test : R.raw.audit;
            }

            @Override
            public int getMenuConfigRes() {
                return EnvUtils.isTestEnv() ? R.raw.menu_default_test : R.raw.menu_default;
            }

            @Override
            public IQfqModule getModule(String code) {
                return null;
            }
        });
        // Matched by EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        tipsView = findViewById(R.id.tv_withdraw_tips);
        // The reply arrives through handleWithdrawData, which needs tipsView already looked up on
        // the line above.
        DataRequester.getInstance().requestWithdrawList(this, this::handleWithdrawData);
    }

    @Override
    public boolean isEnabledByDefault() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super keeps EventBus from delivering TabSwitchEvent to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 提现数据返回
    private void handleWithdrawData(QfqBaseDataModel baseModel) {
        updateWithdrawTips(baseModel);
    }

    public final void openLiveWallpaper() {
        // A fresh listener is set on the shared manager each time before the wallpaper setup
        // opens.
        LiveWallpaperListener listener = new LiveWallpaperListener();
        QfqLiveWallpaperManager wallpaperManager = QfqLiveWallpaperManager.getInstance();
        wallpaperManager.setLiveWallpaperSettingListener(listener);
        wallpaperManager.openLiveWallpaper(this, 2015);
    }

    public final void updateWithdrawTips(QfqBaseDataModel<QfqWithdrawListModel> baseModel) {
        // Any missing piece of the reply, an empty list, or isAppOpen returning false hides the
        // tip.
        boolean cannotShowTips = null == baseModel ||
                null == baseModel.ext ||
                null == baseModel.model ||
                null == baseModel.model.list ||
                baseModel.model.list.isEmpty() ||
                !QfqSdkInnerApi.getApiManager().isAppOpen();
        if (cannotShowTips) {
            tipsView.setVisibility(View.GONE);
            return;
        }

        // 金币
        int coin = baseModel.ext.getCoin();
        // 提现信息
        QfqWithdrawModel firstWithdrawModel = baseModel.model.list.get(0);
        // Only the first withdraw option is used. The tip is hidden once the balance reaches its
        // price or when the price exceeds 10000 coins, so any tip shown is for a price of at most
        // 10000.
        if (coin >= firstWithdrawModel.coin || firstWithdrawModel.coin > 10000) {
            tipsView.setVisibility(View.GONE);
            return;
        }

        int coinDiff = firstWithdrawModel.coin - coin;
        // Prices convert at 10000 coins per yuan; since larger prices were filtered out, yuan is 1
        // only for a price of exactly 10000 and 0 otherwise.
        int yuan = firstWithdrawModel.coin / 10000;
        // 还差xx金币
        SpannableStringBuilder builder = new SpannableStringBuilder("还差")
                .append(String.format(Locale.getDefault(), "%d金币", coinDiff), highlightSpan, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Example: coin 2000 and price 5000 give a 3000-coin shortfall and yuan 0, so the decimal
        // branch prints 0.5元; coin 2500 and price 10000 give 7500 and the whole-yuan text 1元.
        if (yuan > 0) {
            // 可以提现2元
            builder.append(String.format(Locale.getDefault(), "，可以提现%d元", yuan));
        } else {
            // 可以提现1.5元
            builder.append(String.format(Locale.getDefault(), "，可以提现%.1f元", firstWithdrawModel.coin / 10000f));
        }
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(builder);
    }

    @Override
    public void onPageChanged(int position) {
        super.onPageChanged(position);
        // 检测壁纸是否运行，没有的话开屏弹窗
        if (!QfqLiveWallpaperManager.isRunning(getApplicationContext())) {
            // When the stored expiry has passed, a new expiry of 12 is written before opening, so
            // further page changes skip the prompt until it lapses again.
            if (SpUtils.isExpired(getApplicationContext(), "WALL_PAPER_TO_LAUNCH_EXPIRED_TIME")) {
                SpUtils.setExpireTime(getApplicationContext(), "WALL_PAPER_TO_LAUNCH_EXPIRED_TIME", 12);
                openLiveWallpaper();
            }
        }
    }

    /**
     * Delivered on the main thread because it touches the pager and launches pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TabSwitchEvent event) {
        String tabName = (event == null ? null : event.getTabName());
        // A null event, tab name or pager is ignored.
        if (tabName == null || pager == null) {
            return;
        }

        // A name matching a pager page switches to it; otherwise the switch maps four known names
        // to web pages under UrlConfig.getBaseUrl(), and any other name does nothing.
        int index = pager.getPageIndex(tabName);
        if (index >= 0) {
            pager.setCurPage(index);
        } else {
            switch (tabName) {
                case "qfq_web_draw_packet":
                    WebPageConfig packetConfig = new WebPageConfig();
                    packetConfig.setUrl(UrlConfig.getBaseUrl() + "game/lucky");
                    packetConfig.setThemeColor("#f76a1a");
                    packetConfig.setShowTitleBar(false);
                    WebLauncher.open(MainActivity.this, packetConfig);
                    // Each launch is also recorded with StatUtils.trackEvent under the page's
                    // display name.
                    StatUtils.trackEvent("现金红包");
                    break;
                case "qfq_web_lucky_turntable":
                    WebPageConfig luckyConfig = new WebPageConfig();
                    luckyConfig.setUrl(UrlConfig.getBaseUrl() + "game/turntable");
                    luckyConfig.setThemeColor("#ffffff");
                    luckyConfig.setShowTitleBar(false);
                    WebLauncher.open(MainActivity.this, luckyConfig);
                    StatUtils.trackEvent("幸运大转盘");
                    break;
                case "qfq_web_idiom":
                    WebPageConfig idiomConfig = new WebPageConfig();
                    idiomConfig.setTitle("猜成语");
                    idiomConfig.setUrl(UrlConfig.getBaseUrl() + "game/idiom");
                    idiomConfig.setThemeColor("#4e01d3");
                    idiomConfig.setShowTitleBar(false);
                    WebLauncher.open(MainActivity.this, idiomConfig);
                    StatUtils.trackEvent("猜成语");
                    break;
                case "qfq_web_scrapcard":
                    WebPageConfig scratchCardConfig = new WebPageConfig();
                    scratchCardConfig.setTitle("刮刮卡");
                    scratchCardConfig.setUrl(UrlConfig.getBaseUrl() + "game/scratchcard");
                    scratchCardConfig.setThemeColor("#f76a1a");
                    scratchCardConfig.setShowTitleBar(false);
                    WebLauncher.open(MainActivity.this, scratchCardConfig);
                    StatUtils.trackEvent("刮刮卡");
                    break;
            }
        }
    }
}
