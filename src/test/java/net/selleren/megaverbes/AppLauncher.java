/*
 * Builds SplashScreenActivity and waits until it has started its next activity, then builds
 * MainActivity from that very intent. It waits for the autocomplete to fill, prints the verb count
 * and both grids' visible words, and renders the window to a PNG. Each wait polls up to 250 times
 * at 20 ms, about five seconds, and carries on silently if its condition never holds, so an empty
 * verb list prints as zero rather than failing the run.
 */
package net.selleren.megaverbes;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android's launcher does, against the conjugation server on this machine
 * (-Dconjugation.port, 8080 by default), and prints what the home screen shows. Run it by name:
 * mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        System.setProperty("http.proxyHost", "localhost");
        // Every plain-HTTP request, whatever host it names, goes through the proxy at localhost on
        // this port, which is how the app's fixed base URL reaches the local server.
        System.setProperty("http.proxyPort", System.getProperty("conjugation.port", "8080"));

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // peek leaves the started intent in place, so getNextStartedActivity below can still take
        // it.
        for (int i = 0; i < 250 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            idle();
        }
        // Building from the splash's own intent gives MainActivity whatever action and extras the
        // splash set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        AutoCompleteTextView search = main.findViewById(R.id.autoCompleteTextView1);
        // The autocomplete adapter stays empty until the verb list has been loaded, so its count
        // serves as the readiness signal.
        for (int i = 0; i < 250 && search.getAdapter().getCount() == 0; i++) {
            idle();
        }

        System.out.println("Verbs in the autocomplete: " + search.getAdapter().getCount());
        System.out.println("Suggested verbs: " + words(main.findViewById(R.id.staggeredTextView)));
        System.out.println("My searches: " + words(main.findViewById(R.id.staggeredTextViewMyWord)));

        // Measures and lays out the decor view at exactly its current size before drawing, so the
        // bitmap shows the layout with the loaded words in it.
        View screen = main.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist, as it does
        // after a Maven build; otherwise FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    private static void idle() throws InterruptedException {
        // Sleeping first gives background threads time to post their results; idle then runs
        // everything queued on the main looper.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only VISIBLE children count, which leaves out the hidden filler that the history grid adds
     * beside a single search; every child is cast to TextView.
     */
    private static List<String> words(ViewGroup grid) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).getVisibility() == View.VISIBLE) {
                words.add(((TextView) grid.getChildAt(i)).getText().toString());
            }
        }
        return words;
    }
}
