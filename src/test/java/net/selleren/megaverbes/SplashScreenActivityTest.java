/*
 * Builds SplashScreenActivity and polls the main looper in 20 ms steps, for up to about five
 * seconds, until the splash is finishing. It then checks that the activity the splash started is
 * MainActivity; isFinishing serves as the sign that the splash has handed over.
 */
package net.selleren.megaverbes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void launchOpensMainActivityAndFinishes() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        for (int i = 0; i < 250 && !splash.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // getNextStartedActivity takes the intent the splash started, so its component names the
        // class that was launched.
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
