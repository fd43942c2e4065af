package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import server.ApiServer;
import vip.qufenqian.powernurser.R;

/**
 * What the tests share: the server stand-in on this machine in its default state, battery
 * broadcasts, and waiting for answers that arrive on the main looper. Frames are drawn only as
 * the clock is advanced, so the app's endless animations don't keep the looper busy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public ApiServer server;

    @Before
    public void setUpApp() {
        ShadowChoreographer.setPaused(true);
        server = server();
    }

    /**
     * The server stand-in at the api_host setting's port, in its default state.
     */
    public static ApiServer server() {
        Context context = RuntimeEnvironment.getApplication();
        ApiServer server = ApiServer.ensureStarted(Uri.parse(context.getString(R.string.api_host)).getPort());
        server.reset();
        return server;
    }

    /**
     * A sticky battery broadcast: level in percent, temperature in tenths of ℃, voltage in mV,
     * with the current drawn (mA) and the charge left (mAh) in the BatteryManager.
     */
    public static void battery(int level, int temperatureTenths, int voltage, int currentMa, int chargeMah) {
        Context context = RuntimeEnvironment.getApplication();
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -currentMa * 1000);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, chargeMah * 1000);
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperatureTenths)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
        context.sendStickyBroadcast(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most five seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
