/*
 * Checks that the web page's JavaScript bridge opens app screens by simple class name and switches
 * the main pager's tab. It also checks that unknown or empty names, a tab call with no tab name,
 * and calls after the page finishes start nothing. Each test opens the main screen and posts the
 * tab event that launches the web page. It then takes the bridge registered on that page's WebView
 * and calls it from a background thread, as a page script would.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sdk.base.core.web.WebActivity;
import testsupport.AppTestCase;
import vip.qufenqian.crayfish.power.BatteryCoolDownActivity;
import vip.qufenqian.crayfish.power.BatteryHealthyActivity;
import vip.qufenqian.crayfish.power.DailyMissionListActivity;
import vip.qufenqian.crayfish.power.SuperPowerSaverActivity;
import vip.qufenqian.powernurser.R;
import vip.qufenqian.powersaver.MainActivity;

public class JsBridgeTest extends AppTestCase {
    ActivityController<MainActivity> main;
    ActivityController<WebActivity> web;
    JsBridge bridge;

    // The main screen, and the idiom game opened from it by its tab event.
    void openPage() {
        // A battery state is set before the main screen is built.
        battery(80, 365, 3900, 400, 3200);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clearing the main screen's earlier launches leaves the tab event's launch as the next
        // one recorded.
        shadowOf(main.get()).clearNextStartedActivities();
        EventBus.getDefault().post(new TabSwitchEvent("qfq_web_idiom"));
        Intent page = shadowOf(main.get()).getNextStartedActivity();
        web = Robolectric.buildActivity(WebActivity.class, page).setup();
        WebView webView = ((WebActivity.WebFragment) web.get().getSupportFragmentManager()
                .findFragmentById(R.id.webContainer)).webView;
        // The bridge is the object registered under BRIDGE_NAME, so calls here reach the instance
        // a page script would use.
        bridge = (JsBridge) shadowOf(webView).getJavascriptInterface(WebActivity.BRIDGE_NAME);
    }

    @After
    public void close() {
        // The web page is destroyed before the main screen that opened it.
        web.destroy();
        main.destroy();
    }

    // A page script's call, on a background thread; a frame lets posted messages run.
    void call(String name, String param) throws InterruptedException {
        // Joining waits for the call to return; work it posts to the main looper runs only on the
        // idle that follows.
        Thread t = new Thread(() -> bridge.openActivity(name, param));
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void pageScriptsOpenScreensAndSwitchTabs() throws InterruptedException {
        openPage();
        Class<?>[] screens = {BatteryHealthyActivity.class, BatteryCoolDownActivity.class,
                SuperPowerSaverActivity.class, DailyMissionListActivity.class};
        for (Class<?> screen : screens) {
            call(screen.getSimpleName(), null);
            // Launches are read from the web activity, so each screen is started from the page's
            // own activity.
            assertEquals(screen.getName(), shadowOf(web.get()).getNextStartedActivity().getComponent().getClassName());
        }
        call("bottomTab", "battery_healthy");
        // The battery_healthy tab is page 1 of the main pager.
        assertEquals(1, main.get().pager.curPage);
    }

    @Test
    public void ignoredCalls() throws InterruptedException {
        openPage();
        call("MainActivity", null);
        call("", null);
        call("bottomTab", null);
        assertNull(shadowOf(web.get()).getNextStartedActivity());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        // Page 0 shows that the empty tab call left the pager where it started.
        assertEquals(0, main.get().pager.curPage);
        // A finished page's bridge does nothing.
        web.get().finish();
        call("BatteryHealthyActivity", null);
        assertNull(shadowOf(web.get()).getNextStartedActivity());
    }
}
