/*
 * Wraps the platform preferences file "preferences" as a process-wide singleton that stores the
 * verb search history as a JSON array string. saveString keeps at most 12 entries, oldest first,
 * and getString hands them back reversed, newest first. getCountItem and removeAll count and reset
 * an entry of the same form. Every write goes through the single Editor created in the constructor
 * and is committed with apply, which writes in the background.
 */
package net.selleren.megaverbes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPreferences {

    private final String TAG = SharedPreferences.class.getSimpleName();
    private final String filename = "preferences";
    private final android.content.SharedPreferences prefs;
    private final android.content.SharedPreferences.Editor editor;

    /**
     * When true, every read and every save is logged to Logcat with its value.
     */
    private boolean logging = true;

    private static SharedPreferences mInstance;

    private static final String JSON_VERB = "json_verb";

    @SuppressLint("CommitPrefEdits")
    private SharedPreferences(Context context) {
        // MODE_PRIVATE makes the file readable by this app only.
        prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Only the first caller's context is used; once the instance exists, later contexts are
     * ignored.
     */
    public static SharedPreferences getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPreferences(context);
        }
        return mInstance;
    }

    public void removeAll(String key) {
        // Writes "0", which is not a JSON array, so readers treat the entry as empty.
        editor.putString(key, "0");
        editor.apply();
    }

    public int getCountItem(String key, String defaultValue) {

        JSONArray jArray = new JSONArray();
        // An unparseable value such as the default "0" leaves the empty array in place, so the
        // count is 0.
        String s = defaultValue != null ? prefs.getString(key, defaultValue).trim() : null;

        try {
            jArray = new JSONArray(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jArray.length();
    }

    public String getString(String key, String defaultValue) {

        if (logging)
            Log.d(TAG, "Value: " + key + " is " + (defaultValue != null ? prefs.getString(key, defaultValue).trim() : null));

        JSONArray jArray = new JSONArray();
        // Reading "0" fails to parse, and the method then returns "[]".
        String s = defaultValue != null ? prefs.getString(key, defaultValue).trim() : null;

        try {
            JSONArray jArrayTMP = new JSONArray(s);
            // Copies in reverse so the last saved verb comes first: a stored [A, B, C] is returned
            // as [C, B, A].
            for (int i = (jArrayTMP.length() - 1); i >= 0; i--){
                jArray.put(jArrayTMP.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jArray.toString();
    }

    public void saveString(String key, String value) {

        if (logging)
            Log.d(TAG, "Saving " + key + " with value " + value);

        // Reads the history from the json_verb entry whatever key was passed, then writes the
        // result under key.
        String s = prefs.getString(JSON_VERB, "0");

        try {
            JSONArray jArray = new JSONArray(s);
            // Drops an earlier copy of the value so that a repeated search moves to the end
            // instead of appearing twice.
            for (int i = 0; i < jArray.length(); i++) {
                if (jArray.get(i).equals(value)) {
                    jArray.remove(i);
                }
            }

            // Caps the list at 12. With 12 entries the oldest, at index 0, is removed before
            // appending, so saving a 13th verb keeps the count at 12.
            if (jArray.length() < 12) {
                jArray.put(value);
            } else {
                jArray.remove(0);
                jArray.put(value);
            }

            editor.putString(key, jArray.toString());
            editor.apply();
        } catch (JSONException e) {
            // A stored value that is not a JSON array, such as "0" from removeAll or a missing
            // entry, starts a new history holding only this value.
            JSONArray jArray = new JSONArray();
            jArray.put(value);

            editor.putString(key, jArray.toString());
            editor.apply();
            e.printStackTrace();
        }
    }
}
