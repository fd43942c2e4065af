// The start command's host: runs the launcher MainActivity under Robolectric, with the server
// stand-in on this machine and a battery broadcast, and prints what the screen shows.
// Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTestCase;
import vip.qufenqian.powersaver.MainActivity;

public class StartApp extends AppTestCase {

    @Test
    public void start() throws InterruptedException {
        battery(80, 365, 3900, 400, 3200);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Let the server's answers arrive; frames run as the clock moves.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        print(activity.getWindow().getDecorView());
    }

    public static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
