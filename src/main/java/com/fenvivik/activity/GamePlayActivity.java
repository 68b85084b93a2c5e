/*
 * Runs a truth-or-dare round. Each tap on the truth or dare panel bumps a tap counter kept in
 * preferences, which may send the player to a purchase or upgrade screen; otherwise it enables the
 * card stack and swipes it. The swipe callbacks then put a random question from the lists loaded
 * in onResume into the top card. The activity and its inner adapter share one three-entry list of
 * card texts, and entry 0 is the text on show. Banner and interstitial ads depend on the app's
 * purchase flags. A share button on a question card captures the card as a bitmap, checks the
 * storage permission, saves the image in a background task and then opens a share chooser.
 */
package com.fenvivik.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.truth.or.dare.R;
import com.fenvivik.AppManager;
import com.fenvivik.MainActivity;
import com.fenvivik.FenviVikApp;
import com.fenvivik.customviews.swipecardsview.SwipeCardsView;
import com.fenvivik.model.Question;
import com.fenvivik.util.DebugLog;
import com.fenvivik.util.ImageSaver;
import com.fenvivik.util.PermissionHelper;
import com.fenvivik.util.PreferenceHelper;
import com.fenvivik.util.QuestionState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GamePlayActivity extends MainActivity implements View.OnClickListener, SwipeCardsView.CardSwipeListener {

    ImageView backButton, cartButton;
    RelativeLayout truthCard, dareCard;
    TextView levelTitle, multiPlayerText;
    SwipeCardsView cardStack;
    FrameLayout adsContainer;
    /**
     * Counts truth and dare taps since the last onResume; enableViews sets it back to 0 once it
     * reaches 3.
     */
    int swipeCount = 0;
    /**
     * count mirrors the "Count" preference, so the gate survives restarts, while dirtyCount lives
     * only in this instance and grows on every tap whatever the level.
     */
    int count = 0, dirtyCount = 0;
    InterstitialAd interstitialAd;
    private QuestionCardAdapter cardAdapter;

    // The questions to be loaded.
    private List<Question> truthQuestions, dareQuestions;
    /**
     * The adapter holds this same list object, so the swipe callbacks edit it in place; only entry
     * 0 is replaced, and entries 1 and 2 keep the stack at three cards.
     */
    private List<String> cardTexts;

    // Content track variable
    private int lastIndex = 0;

    //variable to store if instruction is true
    private boolean showInstruction = true;

    //Animation
    ScaleAnimation enterAnimation, exitAnimation;

    private PreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_play);
        // Any exception during setup is only printed, leaving the screen with whatever views and
        // listeners were set before it.
        try {
            preferenceHelper = FenviVikApp.getInstance().getPrefsStore();
            bindViews();
            setClickListeners();
            // The switch below would throw on a null string, so a missing level falls back to id
            // "1" named "Easy".
            if (AppManager.getLocaleConfig().getLevelName() == null) {
                AppManager.getLocaleConfig().setLevelId("1");
                AppManager.getLocaleConfig().setLevelName("Easy");

            }
            // The title set here is also compared in onClick to gate the multiplayer screen, so it
            // must stay the localized string of the level; unknown names get the Easy title.
            switch (AppManager.getLocaleConfig().getLevelName()) {
                case "Easy":
                    levelTitle.setText(getResources().getString(R.string.easy));
                    break;
                case "Hard":
                    levelTitle.setText(getResources().getString(R.string.hard));
                    break;
                case "Dirty":
                    levelTitle.setText(getResources().getString(R.string.dirty));
                    break;
                case "Crazy":
                    levelTitle.setText(getResources().getString(R.string.crazy));
                    break;
                case "Soft":
                    levelTitle.setText(getResources().getString(R.string.soft));
                    break;
                case "Sexy":
                    levelTitle.setText(getResources().getString(R.string.sexy));
                    break;
                case "Sloppy":
                    levelTitle.setText(getResources().getString(R.string.sloppy));
                    break;
                case "Extreme":
                    levelTitle.setText(getResources().getString(R.string.extreme));
                    break;
                default:
                    levelTitle.setText(getResources().getString(R.string.easy));
                    break;
            }


            cardTexts = new ArrayList<>();
            cardTexts.add(getResources().getString(R.string.choose_truth_dare_card_instruction));
            cardTexts.add("NEW1");
            cardTexts.add("NEW2");
            cardAdapter = new QuestionCardAdapter(cardTexts, showInstruction);

            cardStack.setAdapter(cardAdapter);
            cardStack.setListener(this);
            // Hand swipes are blocked so that every swipe passes through the tap counters in
            // onClick, which enable the stack just before swiping it.
            disableViews(cardStack);

            // Scales from 90% to full size around the view centre in 500 ms, with overshoot; the
            // exit animation does the reverse.
            enterAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
                    .5f);
            enterAnimation.setDuration(500);
            enterAnimation.setInterpolator(new OvershootInterpolator());

            dareCard.startAnimation(enterAnimation);
            truthCard.startAnimation(enterAnimation);

            exitAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
                    .5f);
            exitAnimation.setDuration(500);
            exitAnimation.setInterpolator(new OvershootInterpolator());

            enterAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Each animation starts the other when it ends, so both panels pulse without
                    // end; removing either listener stops the pulse after one step.
                    dareCard.startAnimation(exitAnimation);
                    truthCard.startAnimation(exitAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    dareCard.startAnimation(enterAnimation);
                    truthCard.startAnimation(enterAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The interstitial is skipped only when both flags are set, whereas bindViews hides
            // the banner when either one is set.
            if (FenviVikApp.adsRemoved && FenviVikApp.premiumUser) {
                interstitialAd = null;
            } else {
                loadInterstitialAd();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates and loads a new interstitial with the unit id from
     * QuestionState.interstitialAdUnitId. The listener's onAdClosed() callback calls this method
     * again, so a fresh ad is loaded each time.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(QuestionState.interstitialAdUnitId);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }
        });
    }

    /**
     * show() is only called when isLoaded() returns true.
     */
    private void showInterstitialAd() {
        // If the ad is still loading, isLoaded is false and nothing is shown or queued.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Grabs all the views for the main view.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.backIMG);
        cartButton = (ImageView) findViewById(R.id.cartIMG);
        truthCard = (RelativeLayout) findViewById(R.id.truthIMG);
        dareCard = (RelativeLayout) findViewById(R.id.dareIMG);
        levelTitle = (TextView) findViewById(R.id.levelTitleLBL);
        multiPlayerText = (TextView) findViewById(R.id.multiPlayerTXT);
        cardStack = (SwipeCardsView) findViewById(R.id.swipeCardView);
        adsContainer = (FrameLayout) findViewById(R.id.adsView);

        // The banner is added only when neither adsRemoved nor premiumUser is set; otherwise the
        // container is removed from layout.
        if (!FenviVikApp.adsRemoved && !FenviVikApp.premiumUser) {
            adsContainer.addView(getBannerView());
        } else {
            adsContainer.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        truthCard.setOnClickListener(this);
        dareCard.setOnClickListener(this);
        multiPlayerText.setOnClickListener(this);
    }

    /**
     * Disables all the viewgroup views in activity
     *
     * @param group that will be disabled
     */
    private void disableViews(ViewGroup group) {
        // Depth-first: each group is disabled before its children, and nested groups are handled
        // by recursion.
        group.setEnabled(false);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableViews((ViewGroup) child);
            } else {
                child.setEnabled(false);
            }
        }
    }

    /**
     * enables all the viewgroup views in activity
     *
     * @param group that will be enabled
     */
    private void enableViews(ViewGroup group) {
        group.setEnabled(true);
        // The check runs once per recursive call, but the reset to 0 means only the outermost call
        // acts. It drops the interstitial reference when either purchase flag is set.
        if (swipeCount == 3) {

            if (FenviVikApp.adsRemoved) {
                interstitialAd = null;
            } else if (FenviVikApp.premiumUser) {
                interstitialAd = null;
            }
            swipeCount = 0;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                enableViews((ViewGroup) child);
            } else {
                child.setEnabled(true);
            }
        }
    }

    /**
     * Checks which screen design to use for upgrade to premium.
     */
    private void showUpgradeDialog() {

        // A stored value of exactly 1 picks DailogUpgradeTwo; any other value, including the
        // default, picks DailogUpgrade.
        if (preferenceHelper.getInt("ExtremeStorePage") == 1) {
            Intent i = new Intent(GamePlayActivity.this, DailogUpgradeTwo.class);
            startActivity(i);
        } else {
            Intent i = new Intent(GamePlayActivity.this, DailogUpgrade.class);
            startActivity(i);
        }
    }

    /**
     * Reloads the questions of the selected level.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppManager.getLocaleConfig().getLevelName() == null) {
            AppManager.getLocaleConfig().setLevelId("1");
            AppManager.getLocaleConfig().setLevelName("Easy");

        }

        // Questions are reloaded by level id each time the screen comes to the front.
        // pickRandomIndex and the swipe callbacks read these lists, so they must be set before any
        // tap.
        truthQuestions = AppManager.getDatabase().getTruthQuestions(AppManager.getLocaleConfig().getLevelId());
        dareQuestions = AppManager.getDatabase().getDareQuestions(AppManager.getLocaleConfig().getLevelId());
        swipeCount = 0;
    }

    /**
     * listener that checks which button is clicked and perform the tasks
     *
     * @param view is clicked
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIMG:
                finish();
                break;
            case R.id.cartIMG:
                // The "already purchased" alert shows when all three flags are set, or when
                // adsRemoved alone is set; otherwise the pack store opens.
                if (FenviVikApp.premiumUser && FenviVikApp.rated && FenviVikApp.notificationsEnabled) {
                    showAlert("You Already Purchased Simple Pack.");
                } else if (FenviVikApp.adsRemoved) {
                    showAlert("You Already Purchased Simple Pack.");
                } else {
                    showPackPurchase();
                }
                break;
            case R.id.multiPlayerTXT:

                // Gating compares the shown title with localized strings, not the stored level
                // name; Easy and Hard always open the player screen.
                if (levelTitle.getText().toString().equalsIgnoreCase(getResources().getString(R.string.easy)) || levelTitle.getText().toString().equalsIgnoreCase(getResources().getString(R.string.hard))) {
                    Intent i = new Intent(GamePlayActivity.this, AddPlayerScreenActivity.class);
                    startActivity(i);
                } else if (levelTitle.getText().toString().equalsIgnoreCase(getResources().getString(R.string.dirty)) && FenviVikApp.adsRemoved || FenviVikApp.premiumUser) {
                    Intent i = new Intent(GamePlayActivity.this, AddPlayerScreenActivity.class);
                    startActivity(i);
                } else if (levelTitle.getText().toString().equalsIgnoreCase(getResources().getString(R.string.dirty)) && !FenviVikApp.adsRemoved && !FenviVikApp.notificationsEnabled && preferenceHelper.getBoolean("Show_Alert")) {
                    showUpgradeDialog();
                } else if (!levelTitle.getText().toString().equalsIgnoreCase(getResources().getString(R.string.dirty)) && FenviVikApp.purchased) {
                    Intent i = new Intent(GamePlayActivity.this, AddPlayerScreenActivity.class);
                    startActivity(i);
                } else if (!FenviVikApp.adsRemoved && !FenviVikApp.premiumUser) {
                    if (!preferenceHelper.getBoolean("Show_Alert")) {
                        Intent i = new Intent(GamePlayActivity.this, AddPlayerScreenActivity.class);
                        startActivity(i);
                        showInterstitialAd();
                    } else if (FenviVikApp.notificationsEnabled && FenviVikApp.adsRemoved) {
                        Intent i = new Intent(GamePlayActivity.this, AddPlayerScreenActivity.class);
                        startActivity(i);
                        showInterstitialAd();
                    } else {
                        showUpgradeDialog();
                    }
                } else {
                    Intent i = new Intent(GamePlayActivity.this, AddPlayerScreenActivity.class);
                    startActivity(i);
                }

                break;

            // A truth tap swipes the stack right, and onSwipedToTruth then fills the top card with a
            // truth question.
            case R.id.truthIMG:
                // The stored count is read, incremented and written back at once. Truth and dare
                // share the one "Count" key, so alternating taps feed the same gate.
                swipeCount++;
                count = preferenceHelper.getInt("Count") + 1;
                dirtyCount++;
                Log.v("count", String.valueOf(count));
                preferenceHelper.setInt("Count", count);
                if ((AppManager.getLocaleConfig().getLevelName().equals("Dirty"))) {
                    // Fires only on the 12th tap of this activity instance, and only if the level
                    // is Dirty at that moment; after that, Show_Alert stays saved as true.
                    if (dirtyCount == 12) {
                        PreferenceHelper.saveBoolean("Show_Alert", true);
                    }

                    // Example: stored count 4, tap, count becomes 5 and is reset to 0 and saved. A
                    // purchased user still swipes; anyone else goes to the level store without a
                    // swipe.
                    if (AppManager.getLocaleConfig().getLevelName().equals("Dirty") && count == 5) {
                        count = 0;
                        preferenceHelper.setInt("Count", count);

                        if (FenviVikApp.purchased) {
                            enableViews(cardStack);
                            cardStack.swipeToTruth();
                        } else {
                            showLevelPurchase();
                        }
                    } else if (!preferenceHelper.getBoolean("Show_Alert")) {
                        enableViews(cardStack);
                        cardStack.swipeToTruth();
                    } else if (FenviVikApp.notificationsEnabled) {
                        enableViews(cardStack);
                        cardStack.swipeToTruth();
                    } else if (FenviVikApp.adsRemoved) {
                        enableViews(cardStack);
                        cardStack.swipeToTruth();
                    } else {
                        showUpgradeDialog();
                    }
                } else {
                    // Other levels swipe on any count except 5. At 5, Easy and Hard without a
                    // purchase reset the counter and open the level store; other levels keep the
                    // counter, so it grows past 5.
                    if (count == 5) {
                        if (AppManager.getLocaleConfig().getLevelName().equals("Easy") && count == 5 && !FenviVikApp.purchased) {
                            count = 0;
                            preferenceHelper.setInt("Count", count);
                            showLevelPurchase();
                        } else {
                            enableViews(cardStack);
                            cardStack.swipeToTruth();
                        }

                        if (AppManager.getLocaleConfig().getLevelName().equals("Hard") && count == 5 && !FenviVikApp.purchased) {
                            count = 0;
                            preferenceHelper.setInt("Count", count);
                            showLevelPurchase();
                        } else {
                            enableViews(cardStack);
                            cardStack.swipeToTruth();
                        }
                    } else {
                        enableViews(cardStack);
                        cardStack.swipeToTruth();
                    }
                }


                break;

            // A dare tap swipes the stack left, and onSwipedToDare then fills the top card with a
            // dare question. The counter rules match the truth branch.
            case R.id.dareIMG:
                swipeCount++;
                // Same shared "Count" key as the truth branch; a dare tap advances the truth gate
                // too.
                count = preferenceHelper.getInt("Count") + 1;
                dirtyCount++;
                Log.v("count", String.valueOf(count));
                preferenceHelper.setInt("Count", count);
                if (AppManager.getLocaleConfig().getLevelName().equals("Dirty")) {
                    if (dirtyCount == 12) {
                        PreferenceHelper.saveBoolean("Show_Alert", true);
                    }

                    if (AppManager.getLocaleConfig().getLevelName().equals("Dirty") && count == 5) {
                        count = 0;
                        preferenceHelper.setInt("Count", count);

                        if (FenviVikApp.purchased) {
                            enableViews(cardStack);
                            cardStack.swipeToDare();
                        } else {
                            showLevelPurchase();
                        }
                    } else if (!preferenceHelper.getBoolean("Show_Alert")) {
                        enableViews(cardStack);
                        cardStack.swipeToDare();
                    } else if (FenviVikApp.notificationsEnabled) {
                        enableViews(cardStack);
                        cardStack.swipeToDare();
                    } else if (FenviVikApp.adsRemoved) {
                        enableViews(cardStack);
                        cardStack.swipeToDare();
                    } else {
                        showUpgradeDialog();
                    }
                } else {
                    if (count == 5) {
                        if (AppManager.getLocaleConfig().getLevelName().equals("Easy") && count == 5 && !FenviVikApp.purchased) {
                            count = 0;
                            preferenceHelper.setInt("Count", count);
                            showLevelPurchase();
                        } else {
                            enableViews(cardStack);
                            cardStack.swipeToDare();
                        }

                        if (AppManager.getLocaleConfig().getLevelName().equals("Hard") && count == 5 && !FenviVikApp.purchased) {
                            count = 0;
                            preferenceHelper.setInt("Count", count);
                            showLevelPurchase();
                        } else {
                            enableViews(cardStack);
                            cardStack.swipeToDare();
                        }
                    } else {
                        enableViews(cardStack);
                        cardStack.swipeToDare();
                    }
                }


                break;

        }
    }

    /**
     * alert dialog
     *
     * @param message text to show
     */
    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener means the OK button only dismisses the dialog.
        bld.setNeutralButton("OK", null);
        DebugLog.debugLog("Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Checks which level screen design to use for purchase
     */
    private void showLevelPurchase() {
        // A stored value of exactly 1 picks AllLevelPurchaseThreeActivity; any other value picks
        // AllLevelPurchaseTwoActivity.
        if (preferenceHelper.getInt("HotlevelStorePage") == 1) {
            Intent i = new Intent(GamePlayActivity.this, AllLevelPurchaseThreeActivity.class);
            startActivity(i);
        } else {
            Intent i = new Intent(GamePlayActivity.this, AllLevelPurchaseTwoActivity.class);
            startActivity(i);
        }
    }

    /**
     * Intent to pack purchase screen
     */
    private void showPackPurchase() {
        // Always opens the same store screen, with no page preference.
        Intent i = new Intent(GamePlayActivity.this, AllLevelPurchaseThreeActivity.class);
        startActivity(i);
    }


    // Helper Methods

    /**
     * Picks a random index for the question cards.
     *
     * @param size The size of the array to choose from.
     * @return The index of the card to choose next.
     */
    private int pickRandomIndex(int size) {
        Random rnd = new Random();
        // nextInt throws when size is zero or less, so both swipe callbacks check for an empty
        // list before calling this.
        int nextIndex = rnd.nextInt(size);
        // The guard checks both question lists, not size. With a one-item list, 0 is the only
        // draw, so without it the redraw below would recurse forever.
        if (truthQuestions.size() == 1 || dareQuestions.size() == 1) {

            // One of the lists has a single card, so any index is accepted.
            lastIndex = nextIndex;
            return nextIndex;
        }

        // Example: lastIndex 2, size 4, draw 2, so it recurses; a draw of 0 then sets lastIndex to
        // 0 inside the inner call and 0 is returned.
        if (lastIndex == nextIndex) {

            // The random number wasn't unique , try to get a new index.
            nextIndex = pickRandomIndex(size);
        } else {
            lastIndex = nextIndex;
        }
        return nextIndex;
    }

    @Override
    public void onSwipedToDare(int position) {
        // Disabled again, so only the next truth or dare tap, with its counters, swipes it.
        cardStack.setEnabled(false);

        // With no dares, entry 0 gets the no-question text and the adapter switches to instruction
        // mode, which shows entry 0 on an instruction card.
        if (dareQuestions.size() == 0) {

            cardTexts.remove(0);
            cardTexts.add(0, getResources().getString(R.string.no_question_card));
            cardAdapter.updateQuestions(cardTexts, true);
            cardStack.reloadCards();
        } else {
            int idx = pickRandomIndex(dareQuestions.size());

            // Removing then inserting at 0 keeps the list at three entries. The adapter is
            // notified and the stack reloaded so the new text is drawn.
            cardTexts.remove(0);
            cardTexts.add(0, dareQuestions.get(idx).getQuestionText());
            cardAdapter.updateQuestions(cardTexts, false);
            cardStack.reloadCards();
        }

    }

    @Override
    public void onSwipedToTruth(int position) {
        // Mirrors onSwipedToDare, using the truth list and the same shared lastIndex.
        cardStack.setEnabled(false);
        if (truthQuestions.size() == 0) {

            cardTexts.remove(0);
            cardTexts.add(0, getResources().getString(R.string.no_question_card));
            cardAdapter.updateQuestions(cardTexts, true);
            cardStack.reloadCards();
        } else {
            int idx = pickRandomIndex(truthQuestions.size());

            cardTexts.remove(0);
            cardTexts.add(0, truthQuestions.get(idx).getQuestionText());
            cardAdapter.updateQuestions(cardTexts, false);
            cardStack.reloadCards();
        }
    }

    /**
     * Left empty; the card list is refilled in place after every swipe.
     */
    @Override
    public void onCardsDepleted() {

    }

    /**
     * Card whose share button was last tapped. It is kept so that onRequestPermissionsResult can
     * start the share task after the user grants storage access.
     */
    private View shareView;

    /**
     * Captures on the main thread in onPreExecute, saves in doInBackground and shares in
     * onPostExecute; the raw AsyncTask type passes Object values between the steps.
     */
    private class ScreenshotShareTask extends AsyncTask {
        View shareView;
        Bitmap shot;

        private ScreenshotShareTask(View shareView) {
            this.shareView = shareView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Views are drawn on the main thread; only the saving runs in the background.
            shot = captureView(shareView);
        }

        @Override
        protected Object doInBackground(Object[] urls) {
            // The array passed to execute is cast to String[]; callers pass an empty one and its
            // contents are not read.
            return this.saveScreenshot((String[]) urls);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.shareImage((String) result);
        }

        /**
         * Always returns null, so shareImage does not get a path; it rebuilds the file location
         * from ImageSaver.lastFileName instead.
         */
        protected String saveScreenshot(String... url) {
            ImageSaver saver = new ImageSaver();
            if (shareView != null) {
                saver.saveToGallery(getApplicationContext(), shot);
            }
            return null;
        }

        protected void shareImage(String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.setType("image/png");
                    // The path is the external storage root plus the app folder plus the last
                    // saved file name; it must match where ImageSaver wrote the image.
                    shareIntent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()
                                    + "/FenviVik/" + ImageSaver.lastFileName)));
                    // Request code 1001 comes back through onActivityResult, which calls
                    // checkShareAd for any code.
                    startActivityForResult(Intent.createChooser(shareIntent, "Share via"), 1001);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 matches the request sent by the share button; on a grant, the task starts with
        // the saved shareView, and a denial does nothing.
        if (requestCode == 2) {
            if (PermissionHelper.isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new GamePlayActivity.ScreenshotShareTask(shareView).execute(new String[0]);
            }
        }
    }

    /**
     * Builds a view only when none is recycled; a recycled view is returned as is, without its
     * text being set again.
     */
    public class QuestionCardAdapter extends BaseAdapter {

        private List<String> questions;
        private boolean showInstruction;

        @Override
        public Object getItem(int position) {
            return getQuestion(position);
        }

        public QuestionCardAdapter(List<String> questions, boolean showInstruction) {
            this.questions = questions;
            this.showInstruction = showInstruction;
        }

        public void updateQuestions(List<String> questions, boolean showInstruction) {
            this.questions = questions;
            this.showInstruction = showInstruction;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        public String getQuestion(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            final View questionView;
            if (view == null) {

                // In instruction mode, every position shows entry 0 on an instruction card.
                if (showInstruction) {
                    questionView = getLayoutInflater().inflate(R.layout.choose_instruction_card, parent, false);
                    // Shows the top text: the instruction, or the no-question note.
                    ((TextView) questionView.findViewById(R.id.instructionLBL)).setText(questions.get(0));
                } else {

                    // Position 1 is the colored card. Each time it is built, it registers a new
                    // progress listener on the stack, which replaces any earlier one.
                    if (position == 1) {
                        questionView = getLayoutInflater().inflate(R.layout.swipe_colored_card, parent, false);
                        final CardView cardView = (CardView) questionView.findViewById(R.id.coloredMainCardCV);

                        SwipeCardsView.SwipeProgressListener swipeProgressListener = new SwipeCardsView.SwipeProgressListener() {
                            @Override
                            public void onSwipeStarted(int position) {

                            }

                            @Override
                            public void onSwipeProgress(int position, float progress) {
                                // Positive progress gives the truth tint and zero or negative the
                                // dare tint; a reset sets the card back to white.
                                if (progress > 0) {
                                    cardView.setCardBackgroundColor(ContextCompat.getColor(GamePlayActivity.this, R.color.cardSwipeColoredTruthBg));
                                } else {
                                    cardView.setCardBackgroundColor(ContextCompat.getColor(GamePlayActivity.this, R.color.cardSwipeColoredDareBg));
                                }
                            }

                            @Override
                            public void onSwipeReset(int position) {
                                cardView.setCardBackgroundColor(ContextCompat.getColor(GamePlayActivity.this, R.color.colorWhite));
                            }
                        };
                        cardStack.setSwipeProgressListener(swipeProgressListener);
                    } else {
                        // Every other position shows its list entry on a question card with a
                        // share button.
                        questionView = getLayoutInflater().inflate(R.layout.question_card, parent, false);
                        TextView textView = (TextView) questionView.findViewById(R.id.questionLBL);
                        textView.setText(questions.get(position));

                        ImageView shareIMG = (ImageView) questionView.findViewById(R.id.shareIMG);
                        shareIMG.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareView = questionView;

                                // When the remote settings exist and the first app-crash entry has
                                // crashOnShare equal to "1" (in any case), the tap calls exitApp
                                // instead of sharing.
                                if (MainActivity.adsSettings != null && MainActivity.adsSettings.getAppCrashSettings().size() > 0
                                        && MainActivity.adsSettings.getAppCrashSettings().get(0).getCrashOnShare().equalsIgnoreCase("1")) {
                                    exitApp();
                                } else {
                                    // Without write access, the user is asked with request code 2,
                                    // and sharing resumes in onRequestPermissionsResult; with
                                    // access, the task starts at once.
                                    if (ContextCompat.checkSelfPermission(GamePlayActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        String permissionGroupDescription = getResources().getText(R.string.read_write_external_storage_permission_message).toString();
                                        PermissionHelper.requestPermission(GamePlayActivity.this, 2, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionGroupDescription, true);
                                    } else {
                                        new GamePlayActivity.ScreenshotShareTask(shareView).execute(new String[0]);
                                    }
                                }
                            }
                        });
                    }

                }
            } else {
                questionView = view;
            }
            return questionView;
        }

    }

    public Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            // createBitmap copies the cached image, so the bitmap stays valid after the cache is
            // turned off; a null view gives null.
            bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, including the share chooser with code 1001.
        checkShareAd();
    }
}
