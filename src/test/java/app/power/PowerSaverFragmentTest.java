/*
 * Drives the power-saver tab inside a bare FragmentActivity, using the server object of the base
 * test case. It covers the resting state, starting and leaving saving mode, how the warning banner
 * is chosen and timed, the floating coins and their dialogs, and the saving estimate and tick cap.
 * It also covers the top links. setUp resets the shared manager singleton and preferences, because
 * they outlive each test. open waits until the float coins and the first money text arrive. The
 * helpers advance the paused main looper so that posted work and dialogs appear.
 */
package app.power;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.bridge.TabSwitchEvent;
import lib.common.core.util.PrefsUtil;
import sdk.base.core.data.DataRequester;
import sdk.base.core.web.WebActivity;
import sdk.base.core.web.model.WebPageConfig;
import testsupport.AppTestCase;
import vip.qufenqian.crayfish.power.DailyMissionListActivity;
import vip.qufenqian.crayfish.power.PowerSavingActivity;
import vip.qufenqian.powernurser.R;

public class PowerSaverFragmentTest extends AppTestCase {
    /**
     * The manager is a single shared instance, so without setUp one test's state would leak into
     * the next.
     */
    private final PowerSavingManager manager = PowerSavingManager.INSTANCE;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects tab names from onTab while this test is registered with EventBus.
     */
    private String tabs = "";
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private PowerSaverFragment tab;

    @Before
    public void setUp() {
        // Clearing float coins to null lets open wait for a fresh load rather than pass on the
        // previous test's list.
        manager.savingModeLiveData.setValue(false);
        manager.countdownSeconds = 0;
        manager.batteryHealth = null;
        manager.floatCoinsLiveData.setValue(null);
        DataRequester.INSTANCE.userData.setValue(null);
        // A zero tap time means the warning banner is not suppressed when a test starts.
        PrefsUtil.putLong(context, "LATEST_CLICK_WARNING_VIEW_TIME", 0L);
        // 67% at 36.5 ℃ (given in tenths) is the resting battery most assertions expect: high
        // drain, with no low-battery or heat warning.
        charge(67, 365);
    }

    @After
    public void tearDown() {
        // drops the tab's observers of the manager's LiveData
        if (controller != null) {
            controller.destroy();
        }
    }

    @Subscribe
    public void onTab(TabSwitchEvent event) {
        // Each name gets a trailing space, so two events read "a b ".
        tabs += event.tabName + " ";
    }

    private void open() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        tab = PowerSaverFragment.newInstance();
        // commitNow adds the tab synchronously, so its views exist once this line returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // 3000 is the starting coin balance; seeing it alongside the coins means both server
        // answers have reached the views.
        await(() -> manager.floatCoinsLiveData.getValue() != null && tab.moneyMarquee.items.containsKey(0) && "3000".equals(tab.moneyMarquee.items.get(0).getText().toString()));
    }

    /** Posted tasks wait for a frame's layout pass: waits advance the clock. */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier condition) {
        waitFor(() -> {
            // Each check first advances 17 ms, about one 60 Hz frame, so the polling loop moves
            // the clock forward.
            idleFor(17);
            return condition.getAsBoolean();
        });
    }

    private static void charge(int level, int tenths) {
        // The other three battery values are the same in every call here; only level and
        // temperature vary.
        battery(level, tenths, 4000, 300, 2000);
        // One frame lets the battery change reach its observers.
        idleFor(17);
    }

    private String text(int id) {
        return str(tab.findView(id));
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private static String str(View view) {
        return ((TextView) view).getText().toString();
    }

    private static AlertDialog dialog(String message) {
        await(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // Matching the message tells apart the coin, video and ad dialogs that replace one
            // another.
            return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
        });
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static long events(String name) {
        // Tracking events show up as log lines under this tag and are counted by prefix.
        return ShadowLog.getLogsForTag("QfqSensorsUtil").stream().filter(l -> l.msg.startsWith(name)).count();
    }

    private Intent started() {
        // The tab starts its pages for a result, so the launch is read from the for-result record.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void result(Intent intent, int code) {
        // receiveResult hands the result to the tab as if the started page had returned.
        shadowOf(activity).receiveResult(intent, code, null);
        idleFor(17);
    }

    /** 立即省电, and the saving page's OK. */
    private void saveOn() {
        tab.actionButton.performClick();
        result(started(), Activity.RESULT_OK);
    }

    @Test
    public void tabAtRest() {
        // The claimed mission is left out of the five rows counted at the end.
        server.missions.get(2).status = 2;
        open();
        // Percent, status and button text are joined so one assertion checks all three.
        assertEquals("67%高耗电立即省电", text(R.id.tv_percent) + text(R.id.tv_power_saving_status) + str(tab.actionButton));
        assertTrue(shown(tab.actionButton) && !shown(tab.floatCoinViews[3]));
        // The estimate is random; at 67% it lands between 36 and 40, and estimateByLevelAndTickCap
        // pins 40 as its top.
        assertTrue(tab.tipsMarquee.items.get(0).getText().toString().matches("可节省(3[6-9]|40)%电量"));
        // The saved-money texts are the fourth tips line and the second money line.
        assertEquals("已节省0.5元电费￥0.30", tab.tipsMarquee.items.get(3).getText() + "" + tab.moneyMarquee.items.get(1).getText());
        // The labels show coins 0 and 2 ready to claim and coin 1 as a video coin.
        assertEquals("领金币看视频领金币", str(tab.floatCoinViews[0]) + str(tab.floatCoinViews[1]) + str(tab.floatCoinViews[2]));
        assertEquals(5, ((LinearLayout) tab.findView(R.id.limitTaskView)).getChildCount());
        // a shorter list hides every slot past its end
        manager.floatCoinsLiveData.setValue(manager.floatCoinsLiveData.getValue().subList(0, 1));
        assertFalse(shown(tab.floatCoinViews[1]) || shown(tab.floatCoinViews[2]));
        manager.floatCoinsLiveData.setValue(null);
        // A null list hides even the first slot.
        assertFalse(shown(tab.floatCoinViews[0]));
    }

    @Test
    public void startSaving() {
        open();
        tab.actionButton.performClick();
        Intent intent = started();
        // The saving page is built from the exact intent the tab started, so it sees the tab's
        // extras.
        PowerSavingActivity saving = Robolectric.buildActivity(PowerSavingActivity.class, intent).setup().get();
        assertEquals("67%", str(saving.findViewById(R.id.tv_percent)));
        LinearLayout rows = saving.findViewById(R.id.contentPnl);
        // Each of the five rows animates in turn: its icon is animating when checked and has
        // stopped 800 ms later, before the next row is checked.
        for (int i = 0; i < 5; i++) {
            assertNotNull(rows.getChildAt(i).findViewById(R.id.animIv).getAnimation());
            idleFor(800);
            assertNull(rows.getChildAt(i).findViewById(R.id.animIv).getAnimation());
        }
        assertEquals("开启成功", str(saving.findViewById(R.id.tipsTv)));
        // Half a second after the last row, the page finishes itself with RESULT_OK.
        idleFor(500);
        assertTrue(saving.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(saving).getResultCode());

        // Feeding that result back to the tab switches it into saving mode.
        result(intent, Activity.RESULT_OK);
        assertEquals("省电中", text(R.id.tv_power_saving_status));
        assertTrue(shown(tab.exitButton) && shown(tab.warnPanel) && !shown(tab.actionButton));
        long start = manager.countdownSeconds;
        // The countdown is shown as minutes and seconds, so 125 reads 02分05秒.
        assertEquals(String.format("本次已增时长:%02d分%02d秒", start / 60, start % 60), str(tab.timeText));
        idleFor(1000);
        long added = manager.countdownSeconds - start;
        // One second adds between 1 and 5 saved seconds, and that gain is shown as +Ns.
        assertTrue(added > 0 && added < 6);
        assertEquals("+" + added + "s", str(tab.timePerText));
    }

    @Test
    public void adCoinsPlayAVideoFirst() {
        // With 30 ad coins, the saving page offers a video for +30 coins at the end of its run.
        server.powerSaveAdCoins = 30;
        open();
        // Declining, then accepting, shows that only the accepted video turns saving mode on.
        for (int button : new int[] {BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            tab.waveProgress.performClick();
            Intent intent = started();
            PowerSavingActivity saving = Robolectric.buildActivity(PowerSavingActivity.class, intent).setup().get();
            // 4.5 s covers the five 800 ms rows plus the 500 ms close delay, which is when the
            // dialog is up.
            idleFor(4500);
            dialog("看完视频可得+30金币").getButton(button).performClick();
            idleFor(17);
            assertTrue(saving.isFinishing());
            // The page's own result code, not a fixed one, is passed back to the tab.
            result(intent, shadowOf(saving).getResultCode());
            assertEquals(button == BUTTON_POSITIVE, manager.isSavingMode());
        }
    }

    @Test
    public void exitOrCancel() {
        open();
        saveOn();
        // 125 seconds is read back as 02:05 in the exit dialog.
        manager.countdownSeconds = 125;
        // Cancelling first keeps saving on, so the second round still has something to exit.
        for (int id : new int[] {R.id.tv_cancel, R.id.tv_exit}) {
            ShadowLog.clear();
            tab.exitButton.performClick();
            idleFor(17);
            assertEquals("本次已省电：02:05\n确定退出吗", str(tab.exitDialog.getView().findViewById(R.id.messageTv)));
            // Each opening of the dialog logs one exitSaving event, carrying saving_times 2.
            assertEquals(1, events("exitSaving {\"saving_times\":2,"));
            tab.exitDialog.getView().findViewById(id).performClick();
            idleFor(17);
            assertFalse(tab.exitDialog.isAdded());
            assertEquals(id == R.id.tv_cancel, manager.isSavingMode());
        }
        assertEquals("高耗电", text(R.id.tv_power_saving_status));
        // Exiting clears the countdown to zero.
        assertEquals(0, manager.countdownSeconds);
        assertTrue(shown(tab.actionButton) && !shown(tab.exitButton));
    }

    @Test
    public void bannerTapHidesItFiveMinutes() {
        open();
        saveOn();
        assertEquals("电池寿命预警!", text(R.id.batteryWarnTitleTv));
        tab.warnPanel.performClick();
        assertFalse(shown(tab.warnPanel));
        // The tap time is stored now, so it falls within the last five seconds.
        assertTrue(PrefsUtil.getLong(context, "LATEST_CLICK_WARNING_VIEW_TIME") > System.currentTimeMillis() - 5000);
        // Each tap logs one click event that names the warning type.
        assertEquals(1, events("alarmClick {\"alarm_type\":\"电池寿命预警\"}"));
        // Still hidden at 299 s; at 301 s the banner is back, so the hide lasts five minutes.
        idleFor(299_000);
        assertFalse(shown(tab.warnPanel));
        idleFor(2000);
        assertTrue(shown(tab.warnPanel));
    }

    @Test
    public void bannerLevelsAndTheirSpans() {
        open();
        saveOn();
        // At 15% the low-battery banner is shown, and its description has no spans.
        charge(15, 365);
        assertBanner("电量低于20%超级省电", "建议开启超级省电模式", -1, -1);
        charge(67, 410);
        // Both spans cover "40℃", characters 6 to 9 of 检测温度超过40℃.
        assertBanner("电池温度预警!立即降温", "检测温度超过40℃", 6, 9);
        charge(67, 365);
        // The hours, 20 to 30, are characters 5 to 7 of 保养可提升NN小时寿命.
        assertBanner("电池寿命预警!立即保养", "保养可提升(2\\d|30)小时寿命", 5, 7);
        // checked 3 minutes ago: lifespan 0.5-1.0, one decimal
        PrefsUtil.putLong(context, "LATEST_BATTERY_HEALTHY_TIME", System.currentTimeMillis() - 180_000);
        // Clearing batteryHealth forces a new value each round, so three rounds check that the
        // random figure stays in range.
        for (int i = 0; i < 3; i++) {
            manager.batteryHealth = null;
            // A three-character figure such as 0.7 moves the span end to 8.
            assertBanner("电池寿命预警!立即保养", "保养可提升(0\\.[5-9]|1\\.0)小时寿命", 5, 8);
        }
        // health 100 right after a check; then memory
        manager.saveBatteryHealth(context);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.lowMemory = true;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 10 to 15 hours again fills characters 5 to 7.
        assertBanner("手机寿命预警!立即加速", "加速可提升1[0-5]小时寿命", 5, 7);
        // no warning: hidden, looked at again in 5 minutes, not at once
        memory.lowMemory = false;
        tab.updateWarnBanner();
        assertFalse(shown(tab.warnPanel));
        charge(15, 365);
        // Within the first second, the battery change alone does not bring the banner back.
        idleFor(1000);
        assertFalse(shown(tab.warnPanel));
        idleFor(300_000);
        // After the five-minute recheck, the 15% battery titles the banner.
        assertEquals("电量低于20%", text(R.id.batteryWarnTitleTv));
        assertTrue(shown(tab.warnPanel));
    }

    /**
     * Recomputes the banner, then checks title and button together and the description against a
     * regex. It also checks that the colour span and size span share the given range, where -1
     * means the span is not attached.
     */
    private void assertBanner(String titleAndButton, String desc, int start, int end) {
        tab.updateWarnBanner();
        assertTrue(shown(tab.warnPanel));
        assertEquals(titleAndButton, text(R.id.batteryWarnTitleTv) + text(R.id.batteryWarnOperateTv));
        Spanned spanned = (Spanned) ((TextView) tab.findView(R.id.batteryWarnDescTv)).getText();
        assertTrue(spanned.toString().matches(desc));
        for (Object span : new Object[] {tab.warnColorSpan, tab.largeSizeSpan}) {
            assertEquals(start, spanned.getSpanStart(span));
            assertEquals(end, spanned.getSpanEnd(span));
        }
    }

    @Test
    public void floatCoins() {
        // Coin 0 becomes claimable 3 seconds after a claim, and coin 1 offers no multiple.
        server.floatCoins.get(0).cooldownSeconds = 3;
        server.floatCoins.get(1).multiple = 0;
        open();
        // a ready time coin: dialog with double, index and money refreshed
        tab.floatCoinViews[0].performClick();
        // Claiming a ready time coin shows +10 and offers a double.
        AlertDialog coinDialog = dialog("+10金币");
        // The balance refresh shows 3010, and the coin restarts its countdown.
        await(() -> "3010".equals(tab.moneyMarquee.items.get(0).getText().toString()) && !tab.floatCoinViews[0].isReady());
        // Taking the double goes through a video dialog and adds another 10, bringing the balance
        // to 3020.
        coinDialog.getButton(BUTTON_NEGATIVE).performClick();
        dialog("看完视频领取奖励").getButton(BUTTON_POSITIVE).performClick();
        await(() -> "3020".equals(tab.moneyMarquee.items.get(0).getText().toString()));
        // at 00:01 a tap is ignored, though the server would pay; a second later the coin pays
        await(() -> "00:01".equals(str(tab.floatCoinViews[0])));
        // readyAt 0 makes the server pay at once, so only the view's own countdown can block the
        // tap.
        server.floatCoins.get(0).readyAt = 0;
        int tracked = ShadowLog.getLogsForTag("QfqSensorsUtil").size();
        tab.floatCoinViews[0].performClick();
        idleFor(500);
        // No new tracking line appears, so the early tap did nothing.
        assertEquals(tracked, ShadowLog.getLogsForTag("QfqSensorsUtil").size());
        idleFor(500);
        // One second later the countdown has reached zero and the coin shows its claim text.
        assertEquals("领金币", str(tab.floatCoinViews[0]));
        tab.floatCoinViews[0].performClick();
        await(() -> "3030".equals(tab.moneyMarquee.items.get(0).getText().toString()));
        // a video coin plays its video first; no double without a multiple
        tab.floatCoinViews[1].performClick();
        dialog("看完视频领取奖励").getButton(BUTTON_POSITIVE).performClick();
        // The video coin pays 20, with its double button hidden.
        assertFalse(shown(dialog("+20金币").getButton(BUTTON_NEGATIVE)));
        // the server's error text as a toast
        server.floatCoins.remove(2);
        tab.floatCoinViews[2].performClick();
        await(() -> "金币不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void estimateByLevelAndTickCap() {
        open();
        // nextInt always returns bound minus one, the largest value, so each estimate is its
        // band's maximum.
        tab.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return bound - 1;
            }
        };
        // Level against top estimate: 19% gives 10, 67% gives 40, and 100% gives 60.
        for (int[] e : new int[][] {{19, 10}, {67, 40}, {100, 60}}) {
            charge(e[0], 365);
            tab.updateSavingEstimate();
            assertEquals("可节省" + e[1] + "%电量", tab.tipsMarquee.items.get(0).getText().toString());
        }
        // 86397 is three seconds short of 86400, one day.
        manager.countdownSeconds = 86397;
        manager.setSavingMode(activity, true);
        idleFor(17);
        // Turning saving on ticks once within the frame; the gain is cut to 2, so the count stops
        // at 86399, shown as 1439分59秒.
        assertEquals("本次已增时长:1439分59秒+2s", str(tab.timeText) + str(tab.timePerText));
        idleFor(1000);
        assertEquals(86399, manager.countdownSeconds);
        // At the cap a tick adds nothing, and the tick runnable is no longer posted.
        assertEquals("+0s", str(tab.timePerText));
        assertFalse(tab.uiHandler.hasCallbacks(tab.tickRunnable));
    }

    @Test
    public void missionWithdrawAndTopBar() {
        open();
        tab.findView(R.id.iv_mission).performClick();
        // The mission icon opens the mission list with a bottom-in transition.
        assertEquals(DailyMissionListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.anim_bottom_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        tab.findView(R.id.ll_withdraw).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The withdraw link opens a web page whose config url ends with /withdraw.
        assertTrue(((WebPageConfig) web.getSerializableExtra(WebActivity.EXTRA_CONFIG)).url.endsWith("/withdraw"));
        // Registering only around the two taps means onTab records just their tab events.
        EventBus.getDefault().register(this);
        tab.findView(R.id.iv_idiom).performClick();
        tab.findView(R.id.advertIv).performClick();
        EventBus.getDefault().unregister(this);
        // The idiom icon switches to the scratch-card tab, then the advert switches to the packet
        // tab.
        assertEquals("qfq_web_scrapcard qfq_web_draw_packet ", tabs);
    }
}
