/*
 * Keeps a foreground notification showing either the battery level with estimated remaining time
 * or one of four warnings, depending on what PowerNotificationHelper.getWarningType reports.
 * Battery updates from BatteryMonitor and state changes from PowerSavingListener both go through
 * updateNotification. That method builds the channel and builder once, inflates a fresh
 * RemoteViews for the chosen layout, fills it and reposts it under the same foreground id.
 * onCreate posts the first notification before registering for battery updates and publishes the
 * service through PowerNotificationHelper.service; onDestroy clears that reference before
 * unregistering.
 */
package vip.qufenqian.crayfish.power;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.util.Locale;
import java.util.Random;

import core.battery.BatteryMonitor;
import lib.device.battery.event.BatteryListener;
import lib.device.battery.event.BatteryInfo;
import app.power.PowerSavingManager;
import lib.power.core.saving.PowerSavingListener;
import lib.power.core.notify.PowerNotificationHelper;

import vip.qfq.external_ad.R;
import vip.qufenqian.powersaver.MainActivity;

public class PowerSaverService extends Service implements BatteryListener, PowerSavingListener {
    /**
     * Spans are held in fields and applied again to each new description.
     */
    public final ForegroundColorSpan warnColorSpan = new ForegroundColorSpan(Color.parseColor("#FF3319"));
    public final RelativeSizeSpan sizeSpanLarge = new RelativeSizeSpan(1.3f);
    public final RelativeSizeSpan sizeSpanSmall = new RelativeSizeSpan(1.3f);
    public final Random random = new Random();
    /**
     * Created on the first updateNotification call and kept, so channel setup runs once per
     * service instance.
     */
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Replaced on every update; the content methods write into whichever instance
     * updateNotification just created.
     */
    public RemoteViews remoteViews;

    @Override
    public void onBatteryChanged(BatteryInfo event) {
        updateNotification(event);
    }

    @Override
    public void onStateChanged() {
        // Passing null makes updateNormalContent read the monitor's latest status itself.
        updateNotification(null);
    }

    public final void updateNormalContent(BatteryInfo event) {
        if (event == null) {
            event = BatteryMonitor.getInstance().getStatus();
        }
        // With no status at all, the fresh layout is posted unfilled and the builder keeps its
        // earlier content intent.
        if (event == null) {
            return;
        }

        float level = event.getLevel();
        String title = String.format(Locale.getDefault(), "当前电量:%.0f%%", level);
        remoteViews.setTextViewText(R.id.tv_title, title);

        double current = event.getCurrent();
        // remaining hours from capacity, current level (percent) and current draw
        double hours = level * event.getCapacity() * 0.01 / current;

        // Whole hours only: the minutes below are the rest of the hour.
        String str = String.format(Locale.getDefault(), "%d", (int) hours);
        // For level 35, capacity 4000 and current 800, the estimate is 35 * 4000 * 0.01 / 800 =
        // 1.75, shown as 1 hour and 45 minutes.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("预计可用: ")
                .append(str, sizeSpanLarge, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                .append("小时")
                .append(String.format(Locale.getDefault(), "%d", (int) (60 * (hours - (int) hours))), sizeSpanSmall, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                .append("分钟");
        remoteViews.setTextViewText(vip.qufenqian.powernurser.R.id.tv_content, builder);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // A random request code keeps each call from matching a PendingIntent created earlier, so
        // the launcher intent is registered afresh.
        PendingIntent pi = PendingIntent.getActivity(this, random.nextInt(), intent, 0);
        notificationBuilder.setContentIntent(pi);
    }

    public final void updateWarningContent(int type) {
        // A type outside 0 to 3 leaves title, description and action empty but still wires the
        // click intent.
        String title = "", operate = "";
        SpannableStringBuilder description = new SpannableStringBuilder();
        switch (type) {
            case 0:
                title = "电量低于20%";
                description.append("建议开启超级省电模式");
                operate = "超级省电";
                break;
            case 1:
                title = "电池温度预警!";
                description.append("检测温度超过40℃");
                operate = "立即降温";
                // The lead-in is six characters long, so offset 6 colours and enlarges only the
                // 40℃ part.
                description.setSpan(warnColorSpan, 6, description.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                description.setSpan(sizeSpanLarge, 6, description.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            case 2:
                title = "电池寿命预警!";
                float lifespan = PowerSavingManager.INSTANCE.getBatteryHealth().lifespan;
                // Values above 1 show no decimals and smaller ones show one, so 2.46 becomes 2 and
                // 0.46 becomes 0.5; the spans from offset 5 then cover exactly that text after the
                // five-character lead-in.
                String lifespanStr = String.format(Locale.getDefault(), lifespan > 1 ? "%.0f" : "%.1f", lifespan);
                description.append("保养可提升").append(lifespanStr).append("小时寿命");
                description.setSpan(warnColorSpan, 5, 5 + lifespanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                description.setSpan(sizeSpanLarge, 5, 5 + lifespanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                operate = "立即保养";
                break;
            case 3:
                title = "手机卡顿预警!";
                String str = String.valueOf(PowerSavingManager.INSTANCE.getCachedRandom());
                description.append("加速可提升").append(str).append("小时寿命");
                description.setSpan(warnColorSpan, 5, 5 + str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                description.setSpan(sizeSpanLarge, 5, 5 + str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                operate = "立即加速";
                break;
            default:
                break;
        }
        remoteViews.setTextViewText(vip.qufenqian.powernurser.R.id.batteryWarnTitleTv, title);
        remoteViews.setTextViewText(vip.qufenqian.powernurser.R.id.batteryWarnDescTv, description);
        remoteViews.setTextViewText(vip.qufenqian.powernurser.R.id.batteryWarnOperateTv, operate);

        Intent intent = new Intent(this, PowerSaverNotificationBroadcast.class);
        intent.setAction("PowerSaverNotificationClick");
        intent.putExtra("type", type);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent and replaces
        // its type extra, which PowerSaverNotificationBroadcast hands to PowerNotificationHelper.
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pi);
    }

    public final void updateNotification(BatteryInfo event) {
        // -1 means no warning and selects the normal layout; any other value selects the warning
        // layout.
        int type = PowerNotificationHelper.getWarningType(this, true);
        Log.i("iws", "===========type:" + type);
        if (notificationBuilder == null) {
            String name = getString(com.qq.e.R.string.app_name);
            // Channels exist only from Android O; on earlier versions NotificationCompat ignores
            // the channel id given to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("power_saver", name, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationChannel.setSound(null, null);
                // High importance but silent, with no lights or vibration, and hidden on the lock
                // screen.
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    NotificationChannelGroup channelGroup = new NotificationChannelGroup("power_saver", name);
                    notificationManager.createNotificationChannelGroup(channelGroup);
                    notificationChannel.setGroup(channelGroup.getId());
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            notificationBuilder = new NotificationCompat.Builder(this, "power_saver")
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(vip.qufenqian.powernurser.R.drawable.notify_icon_saving);
        }
        int layoutId;
        if (type == -1) {
            layoutId = vip.qufenqian.powernurser.R.layout.battery_notification_normal;
        } else {
            layoutId = vip.qufenqian.powernurser.R.layout.battery_notification_warning;
        }
        // Built before the content methods run, since they write straight into remoteViews.
        remoteViews = new RemoteViews(getPackageName(), layoutId);
        if (type == -1) {
            updateNormalContent(event);
        } else {
            updateWarningContent(type);
        }
        notificationBuilder.setCustomContentView(remoteViews)
                .setWhen(System.currentTimeMillis());

        // Reposting under the fixed id 70 replaces the previous notification and keeps the service
        // in the foreground.
        startForeground(70, notificationBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        updateNotification(null);
        BatteryMonitor.getInstance().addListener(this);
        // Lets PowerNotificationHelper reach the running service; onDestroy clears it first so it
        // is not left pointing at the destroyed instance.
        PowerNotificationHelper.service = this;
    }

    @Override
    public void onDestroy() {
        PowerNotificationHelper.service = null;
        BatteryMonitor.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

}
