/*
 * Robolectric tests for MainActivity that run it against an in-process HttpServer answering from a
 * map keyed by request path. Every request is logged with its query, so a test can assert on what
 * the app asked for even when the answer is a 500. A test fills answers before launching. launch()
 * then waits until both the autocomplete and the suggestion grid are filled, and waitUntil polls
 * the main looper between sleeps. The json_verb history is cleared before each test.
 */
package net.selleren.megaverbes;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The home and conjugation screens against a local server of the test's own, reached through the
 * JVM's proxy settings as the app's fixed base URL is. A path with no answer gets a 500.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Three mode objects, the first two both Indicatif. The enter test expects them merged into
     * one Indicatif tab whose page has four items (Présent header, its row, Passé composé header,
     * its row), with Subjonctif as the second tab.
     */
    private static final String CONJUGAISON = "[{\"mode\":\"Indicatif\",\"conjuge\":[{\"temp\":\"Présent\","
            + "\"list\":[[\"je\",\"parle\",\"\"]]}]},{\"mode\":\"Indicatif\",\"conjuge\":[{\"temp\":\"Passé composé\","
            + "\"list\":[[\"j'\",\"ai\",\"parlé\"]]}]},{\"mode\":\"Subjonctif\",\"conjuge\":[{\"temp\":\"Présent\","
            + "\"list\":[[\"que je\",\"parle\",\"\"]]}]}]";

    /**
     * These are concurrent collections because the server's handler runs on its own thread while
     * the test thread reads requests and changes answers mid-test.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        answers.put("/api/list.php", "[{\"verbe\":\"parler\"},{\"verbe\":\"finir\"}]");
        answers.put("/api/most.php", "[{\"verbe\":\"aimer\"}]");
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting;
        // binding to loopback keeps the server off other interfaces.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            // Logs the decoded path and query, e.g. /api/conjugaison.php?q=Parler, for every
            // request, answered or not.
            requests.add(query == null ? path : path + "?" + query);
            String answer = answers.get(path);
            byte[] body = answer == null ? new byte[0] : answer.getBytes(UTF_8);
            // A content length of -1 means no body. A missing path gets a bare 500, and an answer
            // of "" gets a 200 with no body, which the tests use as an unreadable answer.
            exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Saved searches outlive an activity, so they are cleared here; tests that need a history
        // add it with saveSearches before launching.
        SharedPreferences.getInstance(RuntimeEnvironment.getApplication()).removeAll("json_verb");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void launch() {
        // setup() takes the activity through create, start and resume to visible, which sets off
        // the verb-list requests.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Both conditions are needed because list.php fills the autocomplete and most.php fills
        // the suggestion grid.
        waitUntil(() -> autocomplete().getCount() > 0 && grid(R.id.staggeredTextView).getChildCount() > 0);
    }

    private static void waitUntil(BooleanSupplier condition) {
        // At most 250 rounds of 20 ms, about five seconds; on timeout it just returns, and the
        // assertions that follow report the failure.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // InterruptedException is checked and the callers declare none, so it surfaces as
                // a test failure instead.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AutoCompleteTextView field() {
        return activity.findViewById(R.id.autoCompleteTextView1);
    }

    private Adapter autocomplete() {
        return field().getAdapter();
    }

    private ViewGroup grid(int id) {
        return activity.findViewById(id);
    }

    private String word(int gridId, int index) {
        return ((TextView) grid(gridId).getChildAt(index)).getText().toString();
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.tabs);
    }

    /**
     * Each verb goes through saveString in turn, so the last one given ends up first in the
     * history.
     */
    private void saveSearches(String... verbs) {
        for (String verb : verbs) {
            SharedPreferences.getInstance(RuntimeEnvironment.getApplication()).saveString("json_verb", verb);
        }
    }

    @Test
    public void verbListFillsTheAutocompleteCapitalisedAndDismissesTheSpinner() {
        launch();

        assertEquals(2, autocomplete().getCount());
        assertEquals("Parler", autocomplete().getItem(0));
        assertEquals("Finir", autocomplete().getItem(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void spinnerMessageChangesOnTheMainThreadOnly() throws Exception {
        Robolectric.buildActivity(MainActivity.class).create();
        TextView message = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mMessageView");
        Thread.sleep(200);
        assertEquals("Initialisation, merci de patienter.", message.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chargement des données.", message.getText().toString());
    }

    @Test
    public void mostLookedUpVerbsFillTheSuggestionGridCapitalised() {
        launch();

        assertEquals(1, grid(R.id.staggeredTextView).getChildCount());
        assertEquals("Aimer", word(R.id.staggeredTextView, 0));
    }

    @Test
    public void historyGridShowsTheEmptyLabelOrTheSearchesWithAHiddenFillerForOne() {
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(0, grid(R.id.staggeredTextViewMyWord).getChildCount());

        saveSearches("Finir");
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(2, grid(R.id.staggeredTextViewMyWord).getChildCount());
        assertEquals("Finir", word(R.id.staggeredTextViewMyWord, 0));
        assertEquals(View.GONE, grid(R.id.staggeredTextViewMyWord).getChildAt(1).getVisibility());
    }

    @Test
    public void autocompleteSuggestsFromTheFirstLetterAPickSearchesItAndATapClearsTheField() {
        launch();
        field().requestFocus();
        field().setText("p");
        waitUntil(() -> autocomplete().getCount() == 1);
        assertEquals("Parler", autocomplete().getItem(0));

        field().showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(field(), "mPopup")).performItemClick(0);
        waitUntil(() -> requests.contains("/api/conjugaison.php?q=Parler"));
        assertTrue(requests.contains("/api/conjugaison.php?q=Parler"));

        field().performClick();
        assertEquals("", field().getText().toString());
    }

    @Test
    public void enterShowsATabAndAPagePerModeInStepAndSavesTheSearch() {
        answers.put("/api/conjugaison.php", CONJUGAISON);
        launch();
        field().setText("parler");
        field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> tabs().getTabCount() > 0);

        assertEquals(2, tabs().getTabCount());
        assertEquals("Indicatif", tabs().getTabAt(0).getText());
        assertEquals("Subjonctif", tabs().getTabAt(1).getText());
        ViewPager pager = activity.findViewById(R.id.view);
        assertEquals(2, pager.getAdapter().getCount());

        ListView page = (ListView) pager.getAdapter().instantiateItem(new FrameLayout(activity), 0);
        assertEquals(4, page.getAdapter().getCount());
        assertEquals("Présent", ((TextView) page.getAdapter().getView(0, null, page)).getText());
        assertEquals("Passé composé", ((TextView) page.getAdapter().getView(2, null, page)).getText());
        View row = page.getAdapter().getView(3, null, page);
        assertEquals("j'", ((TextView) row.findViewById(R.id.subject)).getText());
        assertEquals("ai", ((TextView) row.findViewById(R.id.form)).getText());
        assertEquals("parlé", ((TextView) row.findViewById(R.id.participle)).getText());

        tabs().getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs().getSelectedTabPosition());

        assertEquals("[\"Parler\"]", SharedPreferences.getInstance(activity).getString("json_verb", "0"));
    }

    @Test
    public void tappingAWordInEitherGridSearchesIt() {
        saveSearches("Finir");
        launch();

        grid(R.id.staggeredTextView).getChildAt(0).performClick();
        grid(R.id.staggeredTextViewMyWord).getChildAt(0).performClick();
        waitUntil(() -> requests.contains("/api/conjugaison.php?q=Aimer")
                && requests.contains("/api/conjugaison.php?q=Finir"));

        assertTrue(requests.contains("/api/conjugaison.php?q=Aimer"));
        assertTrue(requests.contains("/api/conjugaison.php?q=Finir"));
    }

    @Test
    public void backButtonReturnsHomeWithHistoryReloadedAndBackOnHomeStays() {
        answers.put("/api/conjugaison.php", CONJUGAISON);
        launch();
        field().setText("parler");
        ((ViewGroup) field().getParent()).getChildAt(1).performClick();
        waitUntil(() -> tabs().getTabCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.include_home_page).getVisibility());

        ((ViewGroup) activity.findViewById(R.id.content_conjugaison)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_home_page).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.content_conjugaison).getVisibility());
        assertEquals("Parler", word(R.id.staggeredTextViewMyWord, 0));

        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_home_page).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noNetworkShowsADialogWhoseButtonsOpenSettingsOrClose() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ShadowDialog.getShownDialogs().size() >= 3);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
        assertEquals("Pas de connection", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        Dialog other = ShadowDialog.getShownDialogs().get(2);
        ((AlertDialog) other).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(other.isShowing());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void unreadableAnswerSaysNoResultAndAnswerWithoutBodySaysProblem() {
        launch();
        answers.put("/api/conjugaison.php", "");
        activity.getConjugaison("xyz");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Pas de résultat pour \"xyz\"", ShadowToast.getTextOfLatestToast());

        answers.remove("/api/conjugaison.php");
        activity.getConjugaison("parler");
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Nous"));
        assertEquals("Nous avons rencontré un problème.\nMerci de réessayer.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_home_page).getVisibility());
    }

    @Test
    public void errorStatusOrUnreadableVerbListsDismissTheSpinnerAndSayProblem() {
        answers.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> requests.size() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Nous avons rencontré un problème.\nMerci de réessayer.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.staggeredTextView)).getChildCount());

        answers.put("/api/list.php", "");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resumeLoadsTheVerbListAgainOnlyWhileItIsEmpty() {
        answers.put("/api/list.php", "");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitUntil(() -> requests.stream().filter("/api/list.php"::equals).count() == 2);
        assertEquals(0, autocomplete().getCount());

        answers.put("/api/list.php", "[{\"verbe\":\"parler\"}]");
        controller.pause().resume();
        waitUntil(() -> autocomplete().getCount() > 0);
        assertEquals("Parler", autocomplete().getItem(0));

        long loads = requests.stream().filter("/api/list.php"::equals).count();
        controller.pause().resume();
        // The condition is never true, so this waits the full five seconds to give any stray
        // request time to reach the server before counting.
        waitUntil(() -> false);
        assertEquals(loads, requests.stream().filter("/api/list.php"::equals).count());
    }
}
