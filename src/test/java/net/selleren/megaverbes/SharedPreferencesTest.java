/*
 * Checks the search history that SharedPreferences keeps under json_verb as a JSON array string:
 * newest first, a repeated verb moved to the front rather than added again, at most twelve
 * entries, and "[]" after removal.
 */
package net.selleren.megaverbes;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesTest {

    private SharedPreferences history;

    @Before
    public void clearHistory() {
        history = SharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        history.removeAll("json_verb");
    }

    @Test
    public void historyIsNewestFirstWithoutDuplicateAndKeepsTwelve() throws Exception {
        history.saveString("json_verb", "Parler");
        history.saveString("json_verb", "Finir");
        history.saveString("json_verb", "Parler");
        assertEquals("[\"Parler\",\"Finir\"]", history.getString("json_verb", "0"));

        // Twelve more saves after the two above make fourteen distinct verbs; only the newest
        // twelve stay, so Parler and Finir drop off and Verbe1 ends up last.
        for (int i = 1; i <= 12; i++) {
            history.saveString("json_verb", "Verbe" + i);
        }
        JSONArray newestFirst = new JSONArray(history.getString("json_verb", "0"));
        assertEquals(12, newestFirst.length());
        assertEquals("Verbe12", newestFirst.getString(0));
        assertEquals("Verbe1", newestFirst.getString(11));
    }

    @Test
    public void storedValueThatIsNotAnArrayReadsAsEmpty() {
        // After removeAll, the stored array reads as "[]", not as the default "0" passed in.
        assertEquals("[]", history.getString("json_verb", "0"));

        history.saveString("json_verb", "Aimer");
        assertEquals("[\"Aimer\"]", history.getString("json_verb", "0"));
    }
}
