/*
 * Tests the app's main screen, built on QfqBaseMainActivity. It covers the two tabs from the menu
 * config, the EventBus registration, and the withdraw tip worked out from the server's coin tiers.
 * It also covers tab and game events posted on the default EventBus, and the live wallpaper
 * chooser offered at most once per 12 hours. Each test starts the activity with a battery reading
 * set, and the @After step destroys it so no activity stays registered for the next test's events.
 */
package vip.qufenqian.powersaver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import app.bridge.TabSwitchEvent;
import app.power.PowerSaverFragment;
import lib.common.core.util.PrefsUtil;
import sdk.base.core.data.DataRequester;
import sdk.base.core.web.WebActivity;
import sdk.base.core.web.model.WebPageConfig;
import testsupport.AppTestCase;
import vip.qfq.sdk.ad.inner.QfqSdkInnerApi;
import vip.qufenqian.powernurser.R;

public class MainActivityTest extends AppTestCase {
    /**
     * The log tag under which tracking calls are written; the game test counts its entries.
     */
    static final String TAG = "QfqSensorsUtil";
    /**
     * The preference key holding the time after which the wallpaper chooser may be offered again.
     */
    static final String MARK = "WALL_PAPER_TO_LAUNCH_EXPIRED_TIME";
    ActivityController<MainActivity> controller;

    MainActivity start() {
        // A phone always has a battery reading.
        battery(80, 365, 3900, 400, 3200);
        // setup() runs through onPostCreate, where the tabs are built and page 0 is shown.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void destroy() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    // A frame too: a pending layout holds back posted messages until one runs.
    static void frame() {
        // Each call runs 100 ms of main looper time; callers repeat it inside waitFor until their
        // condition holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void post(String tab) {
        EventBus.getDefault().post(new TabSwitchEvent(tab));
    }

    @Test
    public void startOpensPowerSaverTabAndRegisters() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(MainActivity.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        MainActivity activity = start();
        assertEquals(1, activity.pager.getPageIndex("battery_healthy"));
        assertEquals(0, activity.pager.curPage);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("power_saver") instanceof PowerSaverFragment);
        assertEquals("省电", activity.pager.buttons.get(0).getText().toString());
        assertEquals("保养", activity.pager.buttons.get(1).getText().toString());
        assertTrue(EventBus.getDefault().isRegistered(activity));
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void withdrawTipFromServer() {
        MainActivity activity = start();
        waitFor(() -> {
            frame();
            return activity.tipsView.isShown();
        });
        // The server holds 3000 coins (10000 less the 7000 shortfall in withdrawTipRules), so this
        // shortfall of 2000 points to a first tier of 5000.
        assertEquals("还差2000金币，可以提现0.5元", activity.tipsView.getText().toString());
    }

    // The tiers asked for again and shown, as onCreate does.
    static TextView tip(MainActivity activity) {
        // A one-element array, since the lambda can only capture effectively final locals.
        boolean[] done = {false};
        DataRequester.getInstance().requestWithdrawList(activity, m -> {
            activity.updateWithdrawTips(m);
            done[0] = true;
        });
        waitFor(() -> {
            frame();
            return done[0];
        });
        return activity.tipsView;
    }

    @Test
    public void withdrawTipRules() {
        MainActivity activity = start();
        server.withdrawTiers.set(0, 10000);
        // 10000 coins less the server's 3000 leaves 7000 to go, for 1 yuan.
        assertEquals("还差7000金币，可以提现1元", tip(activity).getText().toString());
        assertEquals(View.VISIBLE, activity.tipsView.getVisibility());
        // One coin above 10000 hides the tip, though 10000 shows it.
        server.withdrawTiers.set(0, 10001);
        assertEquals(View.GONE, tip(activity).getVisibility());
        server.withdrawTiers.set(0, 5000);
        // Coins equal to the tier leave nothing to go, and the tip is hidden.
        server.coins = 5000;
        assertEquals(View.GONE, tip(activity).getVisibility());
        server.coins = 0;
        // With the app flagged as not open, the tip hides even though coins are short.
        QfqSdkInnerApi.getApiManager().setAppOpen(false);
        assertEquals(View.GONE, tip(activity).getVisibility());
        QfqSdkInnerApi.getApiManager().setAppOpen(true);
        // With no tiers at all, the tip is hidden too.
        server.withdrawTiers.clear();
        assertEquals(View.GONE, tip(activity).getVisibility());
    }

    @Test
    public void tabEventsSwitchTabsAndOpenGames() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        post("battery_healthy");
        assertEquals(1, activity.pager.curPage);
        post("power_saver");
        assertEquals(0, activity.pager.curPage);
        // Drops the wallpaper chooser started when page 0 was first shown, so the next started
        // activity is the game's.
        shadow.clearNextStartedActivities();
        String base = activity.getString(R.string.web_base_url);
        // Each row holds the event code, the path after web_base_url, the expected title (null for
        // the first two), the theme colour and the name the tracking log message starts with.
        String[][] games = {
                {"qfq_web_draw_packet", "game/lucky", null, "#f76a1a", "现金红包"},
                {"qfq_web_lucky_turntable", "game/turntable", null, "#ffffff", "幸运大转盘"},
                {"qfq_web_idiom", "game/idiom", "猜成语", "#4e01d3", "猜成语"},
                {"qfq_web_scrapcard", "game/scratchcard", "刮刮卡", "#f76a1a", "刮刮卡"}};
        for (String[] g : games) {
            post(g[0]);
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            WebPageConfig config = (WebPageConfig) intent.getSerializableExtra(WebActivity.EXTRA_CONFIG);
            assertEquals(base + g[1], config.url);
            assertEquals(g[2], config.title);
            assertEquals(g[3], config.themeColor);
            assertFalse(config.showTitleBar);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(TAG);
            // The newest tracking entry must be the one for this game.
            assertTrue(logs.get(logs.size() - 1).msg.startsWith(g[4] + " "));
        }
        // Unknown or null codes must add no tracking entry, start nothing and leave the page at 0.
        int tracked = ShadowLog.getLogsForTag(TAG).size();
        post("qfq_web_other");
        post(null);
        assertNull(shadow.getNextStartedActivity());
        assertEquals(0, activity.pager.curPage);
        assertEquals(tracked, ShadowLog.getLogsForTag(TAG).size());
    }

    @Test
    public void wallpaperPromptEvery12Hours() {
        MainActivity activity = start();
        // Showing the first page is a page change, with no mark stored yet.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 2015 comes back on the chooser; the mark of now plus 12 hours is checked
        // within 5 s to allow for time passing in the test.
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.intent.getAction());
        assertEquals(2015, chooser.requestCode);
        assertEquals(System.currentTimeMillis() + 12 * 3600_000L, PrefsUtil.getLong(activity, MARK), 5000);
        // Within 12 hours: nothing.
        activity.pager.buttons.get(1).performClick();
        assertEquals(1, activity.pager.curPage);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The mark passed: the chooser again, and a new mark.
        PrefsUtil.putLong(activity, MARK, System.currentTimeMillis() - 1);
        activity.pager.buttons.get(0).performClick();
        assertEquals(2015, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(System.currentTimeMillis() + 12 * 3600_000L, PrefsUtil.getLong(activity, MARK), 5000);
    }
}
