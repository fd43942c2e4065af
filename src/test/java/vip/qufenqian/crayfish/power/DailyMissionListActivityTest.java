/*
 * Drives the daily mission list screen against the test server. Each test seeds missions, fetches
 * them through the shared PowerSavingManager, and only then builds the activity, so the list
 * renders the fetched data. Row 0 of the RecyclerView is a header holding the close icon, and
 * missions follow from row 1 in the order they were added. Rows are reached by forcing a measure
 * and layout. Taps go through a row's button and then a button of the latest AlertDialog, and
 * frames are run until the server's answer shows on screen.
 */
package vip.qufenqian.crayfish.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.power.PowerSavingManager;
import server.ApiServer;
import testsupport.AppTestCase;
import vip.qfq.sdk.ad.QfqAdSdk;
import vip.qufenqian.powernurser.R;

public class DailyMissionListActivityTest extends AppTestCase {
    static final PowerSavingManager SAVING = PowerSavingManager.INSTANCE;
    DailyMissionListActivity activity;

    @Before
    public void setUp() {
        // The live data lives in a singleton shared across tests; clearing it makes open() wait
        // for this test's own fetch instead of passing on a stale list.
        SAVING.missionsLiveData.setValue(null);
        QfqAdSdk.getUserManager().getUser().coin = 0;
        server.missions.clear();
    }

    /**
     * The title is 任务 plus the id and the reward is 10 times the id, so mission 4 pays 40 coins;
     * count and status are set on the server's copy after it is added.
     */
    private ApiServer.Mission mission(int id, int count, int need, int status) {
        ApiServer.Mission m = server.addMission(id, "任务" + id, 10 * id, need);
        m.completionCount = count;
        m.status = status;
        return m;
    }

    /** Fetches the server's missions and opens the list. */
    private void open() {
        SAVING.fetchMissions();
        // The fetch answers asynchronously; building the activity before the value arrives would
        // render no missions.
        waitFor(() -> SAVING.missionsLiveData.getValue() != null);
        activity = Robolectric.buildActivity(DailyMissionListActivity.class).setup().get();
    }

    /** Runs frames: a pending layout holds back dialog clicks and server answers until then. */
    private static void frames(BooleanSupplier condition) {
        waitFor(() -> {
            // Each check first advances the main looper by 50 ms, so queued frames and callbacks
            // run before the condition is tested.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The row at that adapter position, laid out. */
    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.rv_mission_list);
        // Without a measure and layout no view holder is bound and
        // findViewHolderForAdapterPosition returns null; the 4000 px height limit leaves room for
        // every row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private TextView button(int position) {
        return row(position).findViewById(R.id.moreTv);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private void tapAndWatch(int position, int which) {
        button(position).performClick();
        // The claim test treats BUTTON_NEGATIVE as a closed video and BUTTON_POSITIVE as one
        // watched through.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    @Test
    public void listShowsHeaderThenMissions() {
        int[] ids = {3, 4, 5, 7};
        // Claimed wins over a reached count; more than needed can be claimed.
        mission(3, 1, 1, 2);
        mission(4, 4, 3, 0);
        mission(5, 1, 3, 0);
        mission(7, 0, 2, 0);
        open();

        assertNotNull(row(0).findViewById(R.id.closeIv));
        int[] icons = {R.drawable.battery_icon_daily_mission_type_jiangwen,
                R.drawable.battery_icon_daily_mission_type_dazhuanpan,
                R.drawable.battery_icon_daily_mission_type_chouquhongbao,
                R.drawable.battery_icon_daily_mission_type_normal};
        String[] buttons = {"已领取", "领取金币", "1/3", "0/2"};
        int done = R.drawable.battery_btn_daily_mission_finished;
        int notDone = R.drawable.battery_btn_daily_mission_not_finished;
        // Only the claimable row (4 of 3 done) gets the finished background; the claimed row keeps
        // the not-finished one.
        int[] backgrounds = {notDone, done, notDone, notDone};
        for (int i = 0; i < 4; i++) {
            ImageView icon = row(i + 1).findViewById(R.id.imageIv);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals("任务" + ids[i], text(i + 1, R.id.titleTv));
            assertEquals("奖励 " + 10 * ids[i], text(i + 1, R.id.descTv));
            assertEquals(buttons[i], text(i + 1, R.id.moreTv));
            assertEquals(backgrounds[i], shadowOf(button(i + 1).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void claimAfterVideoAwardsAndReloads() throws InterruptedException {
        mission(4, 3, 3, 0);
        ApiServer.Mission refused = mission(5, 3, 3, 0);
        mission(6, 1, 3, 0);
        open();
        // Kept so identity can show that neither failed claim reloads the list.
        Object missions = SAVING.missionsLiveData.getValue();

        // A closed video claims nothing; statuscode 1 (claimed elsewhere) changes nothing.
        tapAndWatch(1, AlertDialog.BUTTON_NEGATIVE);
        // Changed only on the server after the list loaded, so the row still offers the claim
        // while the server refuses it.
        refused.status = 2;
        tapAndWatch(2, AlertDialog.BUTTON_POSITIVE);
        // A log under PowerSaverDataStore marks that the refused claim's answer arrived; the sleep
        // and one more frame give any reload time to land before the checks.
        frames(() -> !ShadowLog.getLogsForTag("PowerSaverDataStore").isEmpty());
        Thread.sleep(500);
        frames(() -> true);
        assertSame(missions, SAVING.missionsLiveData.getValue());
        assertEquals(0, QfqAdSdk.getUserManager().getUser().getCoin());
        // One video dialog per tap, and no coin dialog for either failed claim.
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        tapAndWatch(1, AlertDialog.BUTTON_POSITIVE);
        frames(() -> "已领取".equals(text(1, R.id.moreTv)));
        // The reward of 10 × 4 = 40 comes on top of the server's 3000 coins; the client takes the
        // server's total, since adding 40 to its local 0 would give 40.
        assertEquals(3040, server.coins);
        assertEquals(3040, QfqAdSdk.getUserManager().getUser().getCoin());
        assertEquals("+40金币", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Tapping 已领取 or "n/m" claims nothing.
        button(1).performClick();
        button(3).performClick();
        // The two earlier dialogs plus this claim's video and coin dialogs make 4, so the last two
        // taps opened none.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void closeByIconOrOutsideSlidesDown() {
        for (int close : new int[] {R.id.closeIv, R.id.content}) {
            open();
            // Lays out the list so the header row, which holds closeIv, is bound before the click.
            row(0);
            activity.findViewById(close).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(R.anim.anim_bottom_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        }
    }
}
