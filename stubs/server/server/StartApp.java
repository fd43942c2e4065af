// The start command's host: runs the launcher MainActivity under Robolectric, with the server
// stand-in on this machine and a battery broadcast, and prints what the screen shows.
// Run it with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package server;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTestCase;
import vip.qufenqian.powersaver.MainActivity;

public class StartApp extends AppTestCase {

    @Test
    public void start() throws InterruptedException {
        battery(80, 365, 3900, 400, 3200);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Let the server's answers arrive.
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(20);
        }
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        print(activity.getWindow().getDecorView(), "");
    }

    public static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            System.out.println(indent + "(hidden " + view.getClass().getSimpleName() + ")");
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
