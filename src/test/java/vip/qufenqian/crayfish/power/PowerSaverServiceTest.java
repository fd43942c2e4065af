/*
 * Checks the foreground service that shows battery state in a notification. The app starts the
 * service on launch, and its notification gives the charge and an hours-left estimate. Each new
 * battery reading redraws the notification into a warning when one applies. Warnings carry a
 * broadcast intent whose type extra picks the page that PowerSaverNotificationBroadcast opens, and
 * a stored click time silences warnings for QUIET_MILLIS. Readings, memory info and the health
 * time are shared state, so setUp resets them before each test.
 */
package vip.qufenqian.crayfish.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.power.PowerSavingManager;
import core.battery.BatteryMonitor;
import lib.common.core.util.PrefsUtil;
import lib.power.core.notify.PowerNotificationHelper;
import testsupport.AppTestCase;
import vip.qufenqian.powernurser.R;
import vip.qufenqian.powersaver.MainActivity;

public class PowerSaverServiceTest extends AppTestCase {
    static final PowerSavingManager SAVING = PowerSavingManager.INSTANCE;
    static final String CLICK = PowerNotificationHelper.LATEST_CLICK_WARNING_VIEW_TIME;
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<PowerSaverService> controller;
    PowerSaverService service;

    @Before
    public void setUp() {
        SAVING.resetCachedRandom();
        // Listeners and the helper's service reference are static, so a service left over from an
        // earlier test would otherwise still receive readings.
        BatteryMonitor.getInstance().listeners.clear();
        PowerNotificationHelper.service = null;
        // Maintained just now: health 100.
        SAVING.getBatteryHealth();
        SAVING.saveBatteryHealth(app);
    }

    /** Maintenance over 10 minutes ago: health below 100. */
    private void oldHealth() {
        // 601 000 ms is ten minutes and one second, just past the limit.
        PrefsUtil.putLong(app, "LATEST_BATTERY_HEALTHY_TIME", System.currentTimeMillis() - 601_000);
    }

    /** A battery of 4000 mAh, 800 mA drawn: level / 20 hours left. */
    private static void battery(int level, int temperatureTenths) {
        // Remaining charge is level × 40 mAh, so at 50 % it is 2000 mAh; over 800 mA that gives
        // 2.5 hours, shown as 2小时30分钟.
        battery(level, temperatureTenths, 4000, 800, level * 40);
    }

    private void memoryLow() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.lowMemory = true;
        // Stays set for the rest of the test, so later readings in the same test still see low
        // memory.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private void start() {
        // Only create() runs, so the notification checked afterwards comes from that step alone.
        controller = Robolectric.buildService(PowerSaverService.class).create();
        service = controller.get();
    }

    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    /** The notification layout's texts, joined by "|". */
    private String shown() {
        View view = notification().contentView.apply(app, null);
        // Ids absent from the current layout are skipped, so the normal layout yields two texts
        // and a warning layout three; substring drops the leading separator, and throws if no id
        // was found.
        String text = "";
        for (int id : new int[] {R.id.tv_title, R.id.tv_content, R.id.batteryWarnTitleTv,
                R.id.batteryWarnDescTv, R.id.batteryWarnOperateTv}) {
            TextView tv = view.findViewById(id);
            text += tv == null ? "" : "|" + tv.getText();
        }
        return text.substring(1);
    }

    private void assertWarning(int type, String texts) {
        assertEquals(texts, shown());
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        // Warnings go through a broadcast, unlike the normal notification, which opens
        // MainActivity directly.
        assertTrue(shadowOf(notification().contentIntent).isBroadcast());
        assertEquals("PowerSaverNotificationClick", tap.getAction());
        assertEquals(type, tap.getIntExtra("type", -1));
    }

    private void assertOpens(Class<?> page) {
        assertEquals(page.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appStartsServiceWithEstimate() {
        // Checked before start(): the application itself started the service on launch.
        assertEquals(PowerSaverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // 2750 mAh full, 800 mA drawn: 2.75 hours left.
        battery(80, 300, 4000, 800, 2200);
        start();

        assertEquals(70, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("power_saver", notification().getChannelId());
        assertEquals("当前电量:80%|预计可用: 2小时45分钟", shown());
        assertTrue(shadowOf(notification().contentIntent).isActivity());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void batteryChangeRedrawsWarnings() {
        battery(50, 300);
        start();
        assertEquals("当前电量:50%|预计可用: 2小时30分钟", shown());
        // Nothing is called on the service; the new reading alone redraws the notification through
        // the service's BatteryMonitor listener.
        battery(15, 300);
        assertWarning(0, "电量低于20%|建议开启超级省电模式|超级省电");
        // 450 tenths is 45.0 ℃.
        battery(50, 450);
        assertWarning(1, "电池温度预警!|检测温度超过40℃|立即降温");
        memoryLow();
        battery(50, 300);
        assertWarning(3, "手机卡顿预警!|加速可提升" + SAVING.getCachedRandom() + "小时寿命|立即加速");
        // Memory is still low here, so type 2 winning over type 3 shows that health ranks ahead of
        // memory.
        oldHealth();
        battery(50, 300);
        String lifespan = String.format("%.0f", SAVING.getBatteryHealth().lifespan);
        assertWarning(2, "电池寿命预警!|保养可提升" + lifespan + "小时寿命|立即保养");
    }

    @Test
    public void warningTapOpensPageAndNotificationTurnsNormal() throws Exception {
        battery(15, 300);
        start();
        // Sending the warning's intent and idling delivers the broadcast. It opens the page,
        // stores the click time and redraws the normal notification: 15 % is 600 mAh, which is
        // 0.75 hours at 800 mA.
        notification().contentIntent.send();
        idle();

        assertOpens(SuperPowerSaverActivity.class);
        assertTrue(PrefsUtil.getLong(app, CLICK) > 0);
        assertEquals("当前电量:15%|预计可用: 0小时45分钟", shown());
        Class<?>[] pages = {BatteryCoolDownActivity.class, BatteryHealthyActivity.class, MainActivity.class};
        // Types 1 to 3 map in order onto pages[type − 1]; onReceive is called directly, so no
        // intent has to be sent.
        for (int type = 1; type <= 3; type++) {
            new PowerSaverNotificationBroadcast().onReceive(app,
                    new Intent("PowerSaverNotificationClick").putExtra("type", type));
            assertOpens(pages[type - 1]);
        }

        // No type: nothing opens, no click is stored.
        PrefsUtil.putLong(app, CLICK, 0);
        // An intent without a type extra starts nothing and leaves the zeroed click time as it is.
        new PowerSaverNotificationBroadcast().onReceive(app, new Intent("PowerSaverNotificationClick"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, PrefsUtil.getLong(app, CLICK));
    }

    @Test
    public void destroyedServiceStopsListening() {
        battery(80, 300);
        start();
        assertSame(service, PowerNotificationHelper.service);
        controller.destroy();
        assertNull(PowerNotificationHelper.service);
        assertFalse(BatteryMonitor.getInstance().listeners.contains(service));
    }

    private int type() {
        // The true argument applies the quiet period after a click; false skips it, as the end of
        // warningOrderAndQuietAfterClick shows.
        return PowerNotificationHelper.getWarningType(app, true);
    }

    @Test
    public void warningOrderAndQuietAfterClick() {
        memoryLow();
        // 20 % and 40 ℃ are no warning yet.
        battery(20, 400);
        // Low memory alone gives type 3 while 20 % and 40.0 ℃ sit exactly at the limits.
        assertEquals(3, type());
        // 19 % and 41.0 ℃ together give 0, so low charge outranks heat.
        battery(19, 410);
        assertEquals(0, type());
        battery(20, 401);
        assertEquals(1, type());
        // Health below 100 comes after heat, before memory.
        oldHealth();
        assertEquals(1, type());
        battery(20, 400);
        assertEquals(2, type());

        // No warning within 5 minutes of a click.
        long quiet = PowerNotificationHelper.QUIET_MILLIS;
        // With two seconds of quiet left there is no warning when the check is applied, and the
        // health warning when it is skipped.
        PrefsUtil.putLong(app, CLICK, System.currentTimeMillis() - quiet + 2000);
        assertEquals(-1, type());
        assertEquals(2, PowerNotificationHelper.getWarningType(app, false));
        // At exactly QUIET_MILLIS since the click, the quiet period is over.
        PrefsUtil.putLong(app, CLICK, System.currentTimeMillis() - quiet);
        assertEquals(2, type());
    }
}
