/*
 * Drives the real start-up path under Robolectric. The launch intent comes from the package
 * manager and each activity is built from its class name. The main looper is advanced in
 * half-second steps so that delayed hand-offs fire, and every started intent is followed until the
 * wanted screen opens or 30 seconds pass.
 */
package app.auto.move.to.sd.card_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: the launcher activity resolved from the manifest, run as Android would until the
 * splash hands on, printing each screen it reaches. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static Activity start(Intent intent) throws Exception {
        // The intent must name a component, whose class is loaded by reflection and must be an
        // Activity subclass, or asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the launcher screen and follows each started screen until one named last opens. */
    static Activity runUntil(Intent launch, String last) throws Exception {
        Activity activity = start(launch);
        System.out.println("screen: " + activity.getClass().getName());
        long deadline = System.currentTimeMillis() + 30_000;
        while (!activity.getClass().getName().endsWith(last) && System.currentTimeMillis() < deadline) {
            // Runs the main-looper tasks due in the next 500 ms of simulated time, so a splash
            // delay fires without a real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = start(next);
                System.out.println("screen: " + activity.getClass().getName());
            } else {
                // A short real sleep gives background threads time to post their work before the
                // next step.
                Thread.sleep(20);
            }
        }
        // Returned even after the deadline, so the caller's assertion names the last screen
        // reached.
        return activity;
    }

    @Test
    public void launcherStartsSplashThroughMyApplicationAndReachesStartActivity() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals("app.auto.move.to.sd.card_new.activity.SplashActivity", launch.getComponent().getClassName());
        // The leading dot makes the match a whole class name rather than any name ending in
        // StartActivity.
        Activity reached = runUntil(launch, ".StartActivity");
        assertEquals("app.auto.move.to.sd.card_new.activity.StartActivity", reached.getClass().getName());
    }
}
