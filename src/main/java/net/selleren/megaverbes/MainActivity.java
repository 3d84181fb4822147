/*
 * Drives a French verb conjugation screen with two views. The home view has a search box, a grid
 * of suggested verbs and a grid of recent searches, and the conjugation view has one tab per mode.
 * onCreate builds a Retrofit client and starts loading the history and the suggested verbs, then
 * the full verb list used for autocompletion. A search from the box or a tapped word goes through
 * getConjugaison, which saves the verb with SharedPreferences and passes the reply to getConjuge
 * to build the tabs and pages. goConjugaison and goHome switch between the views by toggling
 * visibility.
 */
package net.selleren.megaverbes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.riontech.staggeredtextgridview.StaggeredTextGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements WordsAdapter.ViewClickListener so that taps in both the history grid and the
 * suggestion grid come back to onWordClicked and start a search.
 */
public class MainActivity extends Activity implements WordsAdapter.ViewClickListener {

    /**
     * Preference key that holds the search history as a JSON array string;
     * SharedPreferences.saveString reads this same key internally.
     */
    private static final String JSON_VERB = "json_verb";
    private ProgressDialog dialog;
    StaggeredTextGridView staggeredTextGridViewMyWord;
    WordsAdapter wordsAdapter;
    /**
     * History as returned by SharedPreferences.getString, newest first; each initMyVerb call
     * rebuilds it.
     */
    JSONArray wordJsonArray;

    private CustomPagerAdapter2 mCustomPagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private final ArrayList<Integer> arrayPosition = new ArrayList<>();
    private LinearLayout content_conjugaison;

    private VerbeService service;
    /**
     * Source list for the autocomplete adapter set up in initAutoComplete. It stays empty until
     * the verb list arrives, and reloadAC uses that emptiness to retry the download.
     */
    private final ArrayList<String> myList = new ArrayList<>();

    private AutoCompleteTextView actv;

    private List<ListVerb> allVerbs;

    private Call<List<ListVerb>> list;

    private LinearLayout content_suggest, content_my_word, include_home_page;
    /**
     * Rows of the mode page being built in getConjuge: a tense heading object followed by its
     * Conjugaison rows. It is swapped for a new list each time a mode ends.
     */
    private ArrayList<Object> arrayList = new ArrayList<>();

    private StaggeredTextGridView staggeredTextGridView;
    private OkHttpClient client;
    private Retrofit retrofit;

    /**
     * Suggested verbs, capitalised, filled by initMostVerb and shared with the suggestion grid's
     * adapter.
     */
    private JSONArray suggest_json = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Dialog attend
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Initialisation, merci de patienter.");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        // The spinner is dismissed when the verb list arrives or fails in initAutoComplete (with no
        // network it stays behind dialogConnect), and tapping outside does not close it.
        dialog.show();

        // Ad view
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView = findViewById(R.id.adView2);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // ALL VIEW
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.view);
        content_conjugaison = findViewById(R.id.content_conjugaison);
        content_suggest = findViewById(R.id.content_suggest);
        content_my_word = findViewById(R.id.content_my_word);
        include_home_page = findViewById(R.id.include_home_page);

        // Every request from the Retrofit instances below passes through ConnectivityInterceptor.
        // The onFailure handlers test for NoConnectivityException to tell a missing connection
        // apart from other errors.
        client = new OkHttpClient.Builder()
                .addInterceptor(new ConnectivityInterceptor(this))
                .build();

        // devi api rest for word
        retrofit = new Retrofit.Builder()
                .baseUrl("http://www.conjugation.example")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.setMessage("Chargement des données.");
                    }
                });
                retrofit = new Retrofit.Builder()
                        .baseUrl("http://www.conjugation.example")
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }
        }.start();

        // History is read from local storage at once, while suggestions and the autocomplete list
        // are fetched asynchronously and fill their views when the responses arrive.
        initMyVerb();
        initMostVerb();
        initAutoComplete();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        reloadAC();
    }


    @Override
    public void onResume() {
        super.onResume();
        reloadAC();
    }

    private void initAutoComplete() {

        service = retrofit.create(VerbeService.class);
        list = service.listVerb();
        list.enqueue(new Callback<List<ListVerb>>() {

            @Override
            public void onResponse(Call<List<ListVerb>> call, Response<List<ListVerb>> response) {

                // A null body is treated as a failure, as with a non-2xx reply in Retrofit. The
                // spinner must be dismissed here or it would stay over the screen.
                allVerbs = response.body();
                if (allVerbs == null) {
                    dialog.dismiss();
                    showProblem();
                    return;
                }
                // Cleared first so that overlapping loads started by reloadAC leave one copy of
                // each verb.
                myList.clear();

                for (ListVerb item : allVerbs) {
                    String v = item.getVerbe();
                    // Upper-cases only the first letter, so "aller" becomes "Aller". Each verb
                    // must have at least one character.
                    v = v.substring(0, 1).toUpperCase() + v.substring(1);
                    myList.add(v);
                }
                dialog.dismiss();

                // Keeps the soft keyboard hidden once loading ends.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

            @Override
            public void onFailure(Call<List<ListVerb>> call, Throwable t) {
                if (t instanceof NoConnectivityException) {
                    dialogConnect();
                } else {
                    dialog.dismiss();
                    showProblem();
                }
            }
        });

        actv = findViewById(R.id.autoCompleteTextView1);

        // The adapter is given myList, the same list the callback above fills after the download.
        HRArrayAdapter<String> adapter = new HRArrayAdapter<String>(this,
                R.layout.custom_spinner_item, myList);

        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        actv.setAdapter(adapter);
        // The dropdown opens after one typed character.
        actv.setThreshold(1);

        eventsAutoCompletion();
    }

    private void initMyVerb() {

        // The default "0" is not a JSON array, so getString falls back to "[]" when no history
        // exists yet.
        String json = SharedPreferences.getInstance(this).getString(JSON_VERB, "0");

        try {
            LinearLayout content_my_word = findViewById(R.id.content_my_word);
            // The grid is cleared and re-inflated on each call, because goHome calls this again to
            // show searches made since.
            content_my_word.removeAllViews();

            View view = getLayoutInflater().inflate(R.layout.grid_my_word, null);
            content_my_word.addView(view);

            wordJsonArray = new JSONArray(json);

            // A single saved verb gets a "none" filler appended, which WordsAdapter renders
            // hidden; an empty history shows the empty-state text instead.
            if (wordJsonArray.length() == 1) {
                wordJsonArray.put("none");
            } else if (wordJsonArray.length() == 0) {
                TextView textView = findViewById(R.id.empty);
                textView.setVisibility(View.VISIBLE);
            }
            staggeredTextGridViewMyWord = findViewById(R.id.staggeredTextViewMyWord);

            wordsAdapter = new WordsAdapter(this, wordJsonArray);
            wordsAdapter.setViewClickListener(this);
            staggeredTextGridViewMyWord.setAdapter(wordsAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initMostVerb() {
        service = retrofit.create(VerbeService.class);
        list = service.listMost();
        list.enqueue(new Callback<List<ListVerb>>() {

            @Override
            public void onResponse(Call<List<ListVerb>> call, Response<List<ListVerb>> response) {
                if (response.body() == null) {
                    return;
                }

                for (ListVerb item : response.body()) {
                    String v = item.getVerbe();
                    v = v.substring(0, 1).toUpperCase() + v.substring(1);
                    // suggest_json is not cleared here; this method is only called from onCreate.
                    suggest_json.put(v);
                }

                staggeredTextGridView = findViewById(R.id.staggeredTextView);
                WordsAdapter wordsAdapter = new WordsAdapter(getApplicationContext(), suggest_json);
                wordsAdapter.setViewClickListener(MainActivity.this);
                staggeredTextGridView.setAdapter(wordsAdapter);
            }

            @Override
            public void onFailure(Call<List<ListVerb>> call, Throwable t) {
                // Other failures are ignored, and the suggestion grid stays empty.
                if (t instanceof NoConnectivityException) {
                    dialogConnect();
                }
            }
        });
    }

    /**
     * Turns the conjugation reply into one tab and one list page per mode. Items of the same mode
     * must arrive next to each other: each change of mode closes the page built so far, and the
     * last page is closed after the loop. Example: Indicatif with two tenses of three rows, then
     * Subjonctif with one tense of three rows. k is 9 when Subjonctif starts. The first page holds
     * 2 headings plus 6 rows, and the second holds 1 heading plus 3 rows, matching the two tabs.
     */
    public void getConjuge(List<Verb> verbs) {
        goConjugaison();
        arrayList.clear();

        List<View> pages = new ArrayList<>();
        ArrayList<ArrayList<Object>> arrayResult = new ArrayList<>();

        String mode = "";
        int k = 0;

        // Tabs from the previous search are dropped so that tab positions line up with the new
        // pages.
        tabLayout.removeAllTabs();
        for (Verb item : verbs) {

            if (!mode.equals(item.mode)) {
                mode = item.mode;
                tabLayout.addTab(tabLayout.newTab().setText(item.mode));
                arrayPosition.add(k);

                // k is 0 only before the first mode, when no page is open yet.
                if (k != 0) {
                    ListView listView = new ListView(this);
                    listView.setAdapter(new ItemAdapter(this, arrayList));

                    pages.add(listView);
                    ((ListView) pages.get(pages.size() - 1)).setAdapter(new ItemAdapter(this, arrayList));
                    arrayResult.add(arrayList);
                    arrayList = new ArrayList<>();
                }
                k++;
            }

            for (Conjuge conjuge : item.conjuge) {
                k++;
                arrayList.add(conjuge.getTemp());

                for (List<String> row : conjuge.getList()) {
                    // Each row must have at least three entries; they become the three fields of a
                    // Conjugaison.
                    String a = String.valueOf(row.get(0));
                    String b = String.valueOf(row.get(1));
                    String c = String.valueOf(row.get(2));

                    arrayList.add(new Conjugaison(a, b, c));
                    k++;
                }
            }
        }
        // Closes the last mode's page; the fresh list leaves nothing behind for the next search.
        arrayResult.add(arrayList);
        arrayList = new ArrayList<>();

        mCustomPagerAdapter = new CustomPagerAdapter2(this, arrayResult);
        viewPager.setAdapter(mCustomPagerAdapter);
        viewPager.setCurrentItem(0);

        // Pager and tabs are kept in step in both directions. The listeners of an earlier search go
        // first, so each change fires once.
        viewPager.clearOnPageChangeListeners();
        tabLayout.clearOnTabSelectedListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tab and page indices match because both were added once per mode in the same
                // loop.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void eventsAutoCompletion() {

        // Gaining focus also retries the verb list download if it has not loaded yet.
        actv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imgr.showSoftInput(actv, InputMethodManager.SHOW_IMPLICIT);
                    reloadAC();
                }
            }
        });

        actv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // Only the key-down half of Enter starts a search, so one press sends one request;
                // returning true consumes the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    getConjugaison(actv.getText().toString());
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        actv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap clears the box so a new verb can be typed from scratch.
                actv.setCursorVisible(true);
                actv.setText("");
            }
        });

        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
                // The widget has already written the picked suggestion into the box, so the box
                // text is the verb to search.
                getConjugaison(actv.getText().toString());
                hideKeyboard();
            }
        });

        actv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // Highlighting a dropdown entry also starts a search with the current box text.
                getConjugaison(actv.getText().toString());
                hideKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Retries initAutoComplete only while myList is empty, that is, before the first list arrives
     * or after a failed load. It is called from onRestart, from onResume and when the box gains
     * focus.
     */
    private void reloadAC() {
        if (myList.size() == 0) {
            initAutoComplete();
        }
    }

    public void getConjugaison(final String search) {

        // Writes the word into the box, so words tapped in a grid also show there.
        actv.setText(search);
        actv.dismissDropDown();

        VerbeService verbeService = retrofit.create(VerbeService.class);
        // The word is sent as the q query parameter of the conjugation endpoint.
        verbeService.searchVerb(search).enqueue(new Callback<List<Verb>>() {

            @Override
            public void onResponse(Call<List<Verb>> call, Response<List<Verb>> response) {
                List<Verb> verbs = response.body();

                if (verbs != null) {
                    // The saved form has its first letter upper-cased, so "finir" is stored as
                    // "Finir", matching the grids. saveString moves an entry that is already
                    // present to the newest place.
                    String v = search.substring(0, 1).toUpperCase() + search.substring(1);
                    SharedPreferences.getInstance(getApplicationContext()).saveString(JSON_VERB, v);
                    getConjuge(verbs);
                } else {
                    showProblem();
                }
            }

            @Override
            public void onFailure(Call<List<Verb>> call, Throwable t) {

                if (t instanceof NoConnectivityException) {
                    dialogConnect();
                } else {
                    // Any other failure, such as an unparseable reply, is reported as no result
                    // for the word.
                    Toast.makeText(getApplicationContext(), "Pas de résultat pour \"" + search + "\"", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    public void onSearch(View view) {
        getConjugaison(actv.getText().toString());
    }

    private void hideKeyboard() {
        actv.dismissDropDown();

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        actv.setCursorVisible(false);
        actv.clearListSelection();
    }

    private void dialogConnect() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setTitle("Pas de connection");
            alertDialog.setMessage("Merci d'activer votre connection internet.");
            alertDialog.setPositiveButton(" Activer Internet ",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            // The settings screen is started from the application context, which
                            // has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplication().startActivity(intent);

                        }
                    });
            alertDialog.setNegativeButton("Fermer",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = alertDialog.create();
            if (!alert.isShowing())
                alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProblem() {
        Toast.makeText(getApplicationContext(), "Nous avons rencontré un problème.\nMerci de réessayer.", Toast.LENGTH_LONG).show();
    }

    public void onBackHome(View view) {
        goHome();
    }

    private void goConjugaison() {
        // Only the conjugation view stays visible; the suggestions, the history and the home block
        // are hidden.
        content_conjugaison.setVisibility(View.VISIBLE);
        content_suggest.setVisibility(View.GONE);
        content_my_word.setVisibility(View.GONE);
        include_home_page.setVisibility(View.GONE);
    }

    public void goHome() {
        // Does nothing when home is already showing, so pressing back on home does not rebuild the
        // history grid.
        if (include_home_page.getVisibility() == View.GONE) {
            actv.setText("");
            // Rebuilds the history grid so that verbs searched since the last visit appear.
            initMyVerb();
            content_conjugaison.setVisibility(View.GONE);
            content_suggest.setVisibility(View.VISIBLE);
            content_my_word.setVisibility(View.VISIBLE);
            include_home_page.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to the home view, and because super is never called, it never closes
        // the activity.
        goHome();
    }

    @Override
    public void onWordClicked(String word) {
        getConjugaison(word);
    }

}
