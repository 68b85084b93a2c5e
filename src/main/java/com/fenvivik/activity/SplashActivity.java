/*
 * Shows the splash screen and makes sure the local question store is filled before moving on to
 * LevelActivity. Each time the screen comes to the front, it checks the stored question count.
 * With none, it downloads a JSON array on a background task, stores every entry and then asks for
 * the accounts permission. With some, it waits the splash delay and then asks. Every outcome of
 * the permission request starts LevelActivity and finishes this screen, and onPause cancels both
 * the pending delay and the download, so onResume must run again to reach the next screen.
 */
package com.fenvivik.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.truth.or.dare.R;
import com.fenvivik.MainActivity;
import com.fenvivik.FenviVikApp;
import com.fenvivik.database.DatabaseHelper;
import com.fenvivik.model.Question;
import com.fenvivik.util.NetworkUtil;
import com.fenvivik.util.PreferenceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends MainActivity {
    DatabaseHelper database;
    private PreferenceHelper preferences;
    String userEmail = "";

    /**
     * Milliseconds to hold the splash when questions are already stored: 3000 gives three seconds
     * before the permission check.
     */
    private static int splashDelayMs = 3000;
    /**
     * The pending splash delay and the running download; onPause drops both, and onResume starts
     * them again, so only a screen in front goes on to the next one.
     */
    private final Handler handler = new Handler();
    private FetchQuestionsTask fetchTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        database = new DatabaseHelper(this);
        preferences = FenviVikApp.getInstance().getPrefsStore();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a screen paused mid-download tries again when it returns;
        // any stored question, even a single one, skips the download entirely.
        if (database.getQuestionCount() == 0) {
            downloadQuestions();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAccountPermission();
                }
            }, splashDelayMs);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every callback and message posted to this handler, which here is
        // only the delayed permission check.
        handler.removeCallbacksAndMessages(null);
        if (fetchTask != null) {
            // A cancelled AsyncTask never runs onPostExecute, so parseQuestions will not dismiss
            // the progress dialog or write anything; the dialog is dismissed here instead.
            fetchTask.cancel(true);
            if (fetchTask.progressDialog != null) {
                fetchTask.progressDialog.dismiss();
            }
        }
    }

    private void downloadQuestions() {
        // The base URL comes from the saved preference and falls back to the built-in default; the
        // task is kept in fetchTask so onPause can cancel it.
        if (NetworkUtil.isNetworkAvailable(SplashActivity.this))
            fetchTask = (FetchQuestionsTask) new FetchQuestionsTask(SplashActivity.this).execute(PreferenceHelper.getStringOrDefault("questions_url", "http://assets.questions.example/fenvivik_kids/v2/api.php"));
        else {
            // Not cancelable, so Retry is the only way out; it calls downloadQuestions again,
            // which rechecks the network and may show this dialog once more.
            new AlertDialog.Builder(SplashActivity.this)
                    .setTitle("No Internet")
                    .setCancelable(false)
                    .setMessage("Check your internet connection and retry.")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            downloadQuestions();
                        }
                    }).show();
        }
    }

    private void checkAccountPermission() {

        // The listener below ends in LevelActivity whether the permission is granted, denied or
        // needs a rationale, so the permission never blocks the way forward.
        Dexter.withActivity(SplashActivity.this).withPermission(Manifest.permission.GET_ACCOUNTS).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                try {
                    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                    Account[] accounts = AccountManager.get(SplashActivity.this).getAccounts();
                    // There is no break, so when several account names look like email addresses,
                    // the last one in the returned order wins.
                    for (Account account : accounts) {
                        if (emailPattern.matcher(account.name).matches()) {
                            userEmail = account.name;
                        }
                    }
                    // Both branches open LevelActivity and finish; an empty userEmail only adds
                    // the sign-in toast.
                    if (!userEmail.equals("")) {
                        startActivity(new Intent(SplashActivity.this, LevelActivity.class));
                        finish();
                    } else {
                        Toast.makeText(SplashActivity.this, "Google Sign-in Error: Please Sign-in to your Google Account in Playstore and try again later.", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(SplashActivity.this, LevelActivity.class));
                        finish();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse deniedResponse) {
                /*
                Report of denied permissions
                 */
                Toast.makeText(SplashActivity.this, "Google Play Access : Please make sure you are logged in to google account in the device.", Toast.LENGTH_LONG).show();
                startActivity(new Intent(SplashActivity.this, LevelActivity.class));
                finish();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                Toast.makeText(SplashActivity.this, "Google Play Access : Please make sure you are logged in to google account in the device.", Toast.LENGTH_LONG).show();
                startActivity(new Intent(SplashActivity.this, LevelActivity.class));
                finish();
            }
        }).check();
    }

    /**
     * Downloads the question JSON off the main thread, then parses and stores it on the main
     * thread in onPostExecute; the progress dialog lives from onPreExecute until parseQuestions or
     * onPause dismisses it.
     */
    private class FetchQuestionsTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        Context context;
        /**
         * Kept as fields so the finally block in downloadJson can disconnect and close them,
         * whichever step failed.
         */
        HttpURLConnection connection;
        BufferedReader reader;

        private FetchQuestionsTask(Context context) {
            this.context = context;
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        protected String downloadJson(String... params) {
            StringBuffer buffer = null;
            // The locale code is appended as a query parameter, so a base ending in api.php
            // becomes api.php?language= followed by that code.
            String urlLink = params[0] + "?language=" + NetworkUtil.getLocaleCode();
            try {
                URL url = new URL(urlLink);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                buffer = new StringBuffer();
                String line = "";

                // readLine drops the line breaks and they are not put back, which the JSON parser
                // does not need.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
                try {
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // buffer is still null when opening or connecting throws, which gives an empty string;
            // a failure partway through reading returns the lines read so far.
            return buffer != null ? buffer.toString() : "";
        }

        protected void updateProgress(Void... values) {
        }

        protected void parseQuestions(String result) {
            Log.e("yyyy", result);
            try {
                // Dismissing a dialog whose window is already gone can throw
                // IllegalArgumentException, which is only logged; the finally clears the field so
                // onPause won't dismiss it again.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                progressDialog = null;
            }

            try {
                // Expects a top-level array of objects, each with the fields id, question,
                // questionType, categoryName and categoryId. A missing field throws after the
                // earlier entries are already stored. An empty array stores nothing, so the next
                // resume downloads again.
                JSONArray ar = new JSONArray(result);
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject json_data = ar.getJSONObject(i);
                    Question question = new Question();

                    question.setQuestionId(json_data.getString("id"));
                    question.setQuestionText(json_data.getString("question"));
                    question.setQuestionType(json_data.getString("questionType"));
                    question.setCategoryName(json_data.getString("categoryName"));
                    question.setCategoryId(json_data.getString("categoryId"));

                    database.addQuestion(question);
                }
                // Reached only when every entry parsed, so the permission check and the move to
                // LevelActivity follow a complete store.
                checkAccountPermission();

            } catch (JSONException e) {
                // A failed download gives "", which lands here too.
                e.printStackTrace();
                // Retry runs the whole download again, network check included.
                new AlertDialog.Builder(SplashActivity.this)
                        .setTitle("Download failed")
                        .setCancelable(false)
                        .setMessage("The questions could not be loaded. Check your internet connection and retry.")
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                downloadQuestions();
                            }
                        }).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadJson(params);
        }

        @Override
        protected void onPostExecute(String result) {
            parseQuestions(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            updateProgress(values);
        }
    }
}
