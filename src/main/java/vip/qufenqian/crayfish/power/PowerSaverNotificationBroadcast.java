/*
 * Forwards taps on the warning notification, sent with action PowerSaverNotificationClick, to
 * PowerNotificationHelper.handleClick along with the warning type.
 */
package vip.qufenqian.crayfish.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lib.power.core.notify.PowerNotificationHelper;

public class PowerSaverNotificationBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if ("PowerSaverNotificationClick".equals(intent.getAction())) {
                // A missing type extra arrives as -1.
                PowerNotificationHelper.handleClick(context, intent.getIntExtra("type", -1));
            }
        }
    }
}
