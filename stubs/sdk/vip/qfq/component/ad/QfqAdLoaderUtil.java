/*
 * Stand-in for the maker's ad SDK, which is not rebuilt here: a feed ad is a plain labelled view,
 * the coin dialog and the reward video are plain dialogs with a word on each button. Closing the
 * video before its end reports it unwatched.
 */
package vip.qfq.component.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.common.ad.AdRequest;

public class QfqAdLoaderUtil {

    public interface FeedAdListener {
        void onShow();
    }

    public interface VideoListener {
        void onResult(boolean watched);
    }

    public interface DoubleListener {
        void onDouble(String actionId);
    }

    public static final Map<String, List<Dialog>> DIALOGS = new HashMap<>();

    /**
     * Shows a feed ad in the container.
     */
    public static void g(Activity activity, ViewGroup container, String adCode, FeedAdListener listener) {
        if (activity == null || container == null) {
            return;
        }
        TextView ad = new TextView(activity);
        ad.setText("广告 " + adCode);
        ad.setTag(adCode);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.DKGRAY);
        ad.setBackgroundColor(Color.parseColor("#FFF3E0"));
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        if (listener != null) {
            listener.onShow();
        }
    }

    /**
     * Shows the coins of the request in a dialog.
     */
    public static void k(Activity activity, AdRequest request) {
        showRewardDialog(activity, activity == null ? null : activity.getClass().getName(), request, null);
    }

    /**
     * The coin dialog; with doubling enabled its double button hands back the request's action id.
     */
    public static void showRewardDialog(Activity activity, String className, AdRequest request, DoubleListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("恭喜获得")
                .setMessage("+" + request.getCoin() + "金币")
                .setPositiveButton("知道了", null);
        if (request.doubleEnabled && listener != null) {
            builder.setNegativeButton("翻倍领取", (dialog, which) -> listener.onDouble(request.getActionId()));
        }
        keep(className, builder.show());
    }

    public static void m(Activity activity, String adCode, VideoListener listener) {
        showRewardVideo(activity, adCode, listener);
    }

    public static void loadRewardVideo(Activity activity, int type, String adCode, String prefix, int coin, String unit, VideoListener listener) {
        showVideo(activity, adCode, "看完视频可得" + prefix + coin + unit, listener);
    }

    public static void showRewardVideo(Activity activity, String adCode, VideoListener listener) {
        showVideo(activity, adCode, "看完视频领取奖励", listener);
    }

    public static void showVideo(Activity activity, String adCode, String message, VideoListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("激励视频 " + adCode)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("看完视频", (d, which) -> listener.onResult(true))
                .setNegativeButton("关闭", (d, which) -> listener.onResult(false))
                .show();
        keep(activity.getClass().getName(), dialog);
    }

    public static void keep(String className, Dialog dialog) {
        List<Dialog> dialogs = DIALOGS.get(className);
        if (dialogs == null) {
            dialogs = new ArrayList<>();
            DIALOGS.put(className, dialogs);
        }
        dialogs.add(dialog);
    }

    /**
     * Dismisses what was shown for that page.
     */
    public static void release(String className) {
        List<Dialog> dialogs = DIALOGS.remove(className);
        if (dialogs != null) {
            for (Dialog dialog : dialogs) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }
}
