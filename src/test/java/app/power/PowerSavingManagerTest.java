/*
 * Tests the shared PowerSavingManager singleton in four areas. One is the battery health figures,
 * which depend on how long ago the last save was. The others are the saving-mode switch with its
 * award and mission timer, the index fetched from the HTTP server, and the merging of mission
 * lists. The singleton keeps its fields from one test to the next, so resetManager clears them
 * before each test. minutesAfterSave moves the saved time into the past and asks for the health
 * again. It leaves the cached batteryHealth in place, so each band check also depends on the
 * figures returned just before.
 */
package app.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import lib.common.core.util.PrefsUtil;
import testsupport.AppTestCase;
import vip.qufenqian.crayfish.entities.power.BatteryHealth;
import vip.qufenqian.crayfish.entities.power.DailyMissionListModel.MissionItemModel;

public class PowerSavingManagerTest extends AppTestCase {
    /**
     * INSTANCE is one object shared by every test in the run, so anything set here must be undone
     * in resetManager.
     */
    private final PowerSavingManager manager = PowerSavingManager.INSTANCE;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetManager() {
        // Clearing the cached health means the first getBatteryHealth computes fresh figures
        // instead of showing a score left by another test.
        manager.batteryHealth = null;
        manager.countdownSeconds = 0;
        manager.elapsedMillis = 0;
        manager.missionsLiveData.setValue(null);
        manager.floatCoinsLiveData.setValue(null);
        manager.savingModeLiveData.setValue(false);
    }

    @Test
    public void batteryHealthBandsAfterSave() {
        BatteryHealth health = manager.getBatteryHealth();
        // assertBand takes lower and upper bounds in pairs for score, problem count and lifespan
        // in hours, so this is a score of 55–65, 15–25 problems and 20–30 hours.
        assertBand(health, 55, 65, 15, 25, 20, 30);
        float lifespan = health.lifespan;
        manager.saveBatteryHealth(context);
        // The saved record is a comma-separated string that starts with the score and then the
        // problem count.
        assertTrue(PrefsUtil.getString(context, "LATEST_BATTERY_HEALTHY_SCORE_INFO", "")
                .startsWith(health.score + "," + health.problemCount + ","));

        health = manager.getBatteryHealth();
        // Straight after a save the figures are 100, 0 problems and 0 hours. The save adds one to
        // the run count and adds the earlier lifespan to the total.
        assertBand(health, 100, 100, 0, 0, 0, 0);
        assertEquals(1, health.totalHealthyCount);
        assertEquals(lifespan, health.totalLifespan, 0);
        assertBand(minutesAfterSave(3), 90, 97, 3, 5, 0.5f, 1);
        assertBand(minutesAfterSave(6), 80, 89, 5, 10, 3, 10);
        int low = minutesAfterSave(11).score;
        assertBand(manager.batteryHealth, 55, 65, 15, 25, 20, 30);
        // a score at or below the band's top is kept; within 2 minutes it is 100 again
        assertEquals(low, minutesAfterSave(3).score);
        // The 1.9 and 2.1 minute ages are 114 s and 126 s, one on each side of the two-minute
        // line.
        assertEquals(100, minutesAfterSave(1.9).score);
        assertBand(minutesAfterSave(2.1), 90, 97, 3, 5, 0.5f, 1);
    }

    @Test
    public void savingModeOnAwardsMissionOneAndTimesMissionTwo() {
        // Missions must be loaded before switching on, because the award and the timer count
        // against them.
        loadIndex();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Switching on starts a countdown of 300–540 seconds and asks the server for the award.
        manager.setSavingMode(activity, true);
        assertTrue(manager.countdownSeconds >= 300 && manager.countdownSeconds <= 540);
        assertTrue(manager.isSavingMode());

        // award type 6 (a new window holds messages back until a frame, so frames run)
        waitFor(() -> {
            // Each pass moves the looper clock forward by 20 ms, so animation frames get drawn and
            // the held-back messages can run.
            idleFor(Duration.ofMillis(20));
            return server.coins == 3020 && mission(1).completionCount == 1
                    && ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("+20金币", shadowOf(dialog).getMessage().toString());
        // The award click is also reported as an event under the QfqSensorsUtil log tag.
        assertTrue(ShadowLog.getLogsForTag("QfqSensorsUtil").stream().anyMatch(l -> l.msg.startsWith("savingClick ")));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // off after a 100 s session (on the wall clock): the timer is cancelled
        manager.savingStartTime -= 100_000;
        manager.setSavingMode(activity, false);
        assertEquals(0, manager.countdownSeconds);
        assertFalse(manager.isSavingMode());
        long elapsed = manager.elapsedMillis;
        assertTrue(elapsed >= 100_000);
        // With the timer cancelled, 300 s of looper time pass and mission 2 is still not
        // completed.
        idleFor(Duration.ofSeconds(300));
        assertEquals(0, mission(2).completionCount);

        // on again: no new award; mission 2 after 300 s less the last session
        manager.setSavingMode(activity, true);
        // The timer restarts with the earlier session taken off. For example, with elapsed at 100
        // 020 it fires after 199 980 ms, so one millisecond before that the count is still 0.
        idleFor(Duration.ofMillis(300_000 - elapsed - 1));
        assertEquals(0, mission(2).completionCount);
        idleFor(Duration.ofMillis(1));
        assertEquals(1, mission(2).completionCount);
        // The coin total is unchanged, so mission 1 is not awarded a second time.
        assertEquals(3020, server.coins);
    }

    @Test
    public void fetchSavingIndexAndMissionsFromServer() {
        // This sets the server's powersaveadcoin value, which assertIndex later expects as 7.
        server.powerSaveAdCoins = 7;
        loadIndex();
        assertIndex();

        // a non-zero statuscode keeps the old values
        HttpServer http = (HttpServer) System.getProperties().get("server.ApiServer.http");
        http.createContext("/power-saving/index", ex -> {
            byte[] body = "{\"statuscode\":1,\"model\":{\"floatcoins\":[],\"mission\":{\"mission\":[]},\"powersaveadcoin\":9}}"
                    .getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        try {
            manager.fetchSavingIndex();
            // The manager offers no callback, so the test waits until the raw response appears in
            // the "b1" log tag.
            waitFor(() -> ShadowLog.getLogsForTag("b1").stream().anyMatch(l -> l.msg.contains("\"statuscode\":1")));
        } finally {
            // The server is reused across tests, so the handler is removed to let later fetches
            // get the default answer.
            http.removeContext("/power-saving/index");
        }
        assertIndex();
    }

    @Test
    public void missionRules() {
        // not loaded or absent: not pending
        assertFalse(manager.isMissionPending(2));
        manager.updateMissions(Arrays.asList(item(2, 3, 5), item(4, 0, 3)));
        assertFalse(manager.isMissionPending(9));
        // no earlier list: the server's count; mission 2 needs 1
        assertEquals(3, mission(2).completionCount);
        assertEquals(1, mission(2).needTheNumber);
        // later lists keep the local one
        mission(2).completionCount = 0;
        manager.updateMissions(Arrays.asList(item(2, 5, 1)));
        // Because the kept local count of 0 is used and not the server's 5, mission 2 is pending
        // again.
        assertTrue(manager.isMissionPending(2));

        // a claimed mission 2 is not counted, else up to its need
        mission(2).status = 2;
        manager.completeSavingMission();
        assertEquals(0, mission(2).completionCount);
        mission(2).status = 0;
        manager.completeSavingMission();
        // Two calls on an open mission still leave the count at 1, its need.
        manager.completeSavingMission();
        assertEquals(1, mission(2).completionCount);
    }

    private BatteryHealth minutesAfterSave(double minutes) {
        // The save time is moved back by the given minutes, for example 1.9 minutes gives 114 000
        // ms earlier.
        PrefsUtil.putLong(context, "LATEST_BATTERY_HEALTHY_TIME", System.currentTimeMillis() - (long) (minutes * 60_000));
        return manager.getBatteryHealth();
    }

    private static void assertBand(BatteryHealth h, int score, int maxScore, int problems, int maxProblems,
                                   float life, float maxLife) {
        // The tolerance of 1e-4 lets float lifespans such as 0.5f match bounds given as exact
        // values.
        assertTrue(h.score >= score && h.score <= maxScore
                && h.problemCount >= problems && h.problemCount <= maxProblems
                && h.lifespan >= life - 1e-4 && h.lifespan <= maxLife + 1e-4);
    }

    private void loadIndex() {
        // The fetch is asynchronous; a non-null missions value shows that the reply has been
        // applied.
        manager.fetchSavingIndex();
        waitFor(() -> manager.missionsLiveData.getValue() != null);
    }

    private void assertIndex() {
        assertEquals(3, manager.floatCoinsLiveData.getValue().size());
        assertEquals(6, manager.missionsLiveData.getValue().size());
        assertEquals(7, manager.powerSaveAdCoins);
    }

    private MissionItemModel mission(int id) {
        // This returns null when no mission has that id, so callers would fail with a
        // NullPointerException on a missing id.
        return manager.missionsLiveData.getValue().stream().filter(m -> m.missionId == id).findFirst().orElse(null);
    }

    private static MissionItemModel item(int id, int count, int need) {
        // Only id, count and need are set; status keeps its default of 0.
        MissionItemModel m = new MissionItemModel();
        m.missionId = id;
        m.completionCount = count;
        m.needTheNumber = need;
        return m;
    }

    private static void idleFor(Duration duration) {
        // This moves only the main looper's clock, running whatever comes due on the way, so a
        // timer can be tested to the millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
