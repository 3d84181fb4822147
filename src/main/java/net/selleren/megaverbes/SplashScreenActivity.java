/*
 * Shows a splash layout while the Mobile Ads SDK is initialised off the main thread, then opens
 * MainActivity and finishes itself. doInBackground runs the initialisation and returns a status
 * string. onPostExecute runs back on the main thread and passes that string to MainActivity as the
 * "data" extra.
 */
package net.selleren.megaverbes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        startHeavyProcessing();
    }

    private void startHeavyProcessing() {
        new LongOperation().execute("");
    }

    // ASYNC
    @SuppressLint("StaticFieldLeak")
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // Uses the ad app id from the string resources; this runs on the AsyncTask's worker
            // thread.
            MobileAds.initialize(getApplicationContext(), getString(R.string.idAdMob));

            return "Chargement terminé.";
        }

        @Override
        protected void onPostExecute(String result) {
            // goto MainActivity
            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
            intent.putExtra("data", result);
            startActivity(intent);
            // Finishing removes the splash so it does not stay beneath MainActivity.
            finish();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
