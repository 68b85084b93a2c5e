/*
 * Shows one random truth or dare question for the selected player, then sends the player on
 * through a tap-and-shake counter that picks between a wheel screen, a purchase screen and an
 * interstitial ad. onCreate loads both question lists for the current level and starts a pulsing
 * animation on the two choice images. For users who are neither premium nor ad-free, it also loads
 * a banner, registers the library shake listener and prepares an interstitial. Tapping truth or
 * dare appends a random question to the player's name, animates the chosen image into place and
 * locks the choice. Shakes and taps on the shake container share the same counters, which are
 * stored in preferences, so progress carries over between activity instances.
 */
package com.fenvivik.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.truth.or.dare.R;
import com.fenvivik.AppManager;
import com.fenvivik.MainActivity;
import com.fenvivik.FenviVikApp;
import com.fenvivik.database.DatabaseHelper;
import com.fenvivik.listener.AccelerationListener;
import com.fenvivik.model.Question;
import com.fenvivik.sensor.ShakeDetector;
import com.fenvivik.util.DebugLog;
import com.fenvivik.util.PreferenceHelper;
import com.fenvivik.util.QuestionState;

import java.util.List;
import java.util.Random;

/**
 * Implements OnClickListener itself so that one onClick switch handles all six clickable views
 * registered in setClickListeners.
 */
public class PlayerTaskActivity extends MainActivity implements View.OnClickListener {

    ImageView dareImage, truthImage,cartButton, homeImage;
    TextView questionText;
    TextView freshGameText;
    RelativeLayout questionContainer;
    LinearLayout shakeContainer;
    LinearLayout adLayout;
    DatabaseHelper database;
    InterstitialAd interstitialAd;
    private PreferenceHelper prefs;

    /**
     * Questions for the current level id, read once in onCreate. If this list is empty, choosing
     * that side shows only the player's name prefix.
     */
    private List<Question> truthList;

    /**
     * Copy of the persisted MultiplayCount preference. It is reread from preferences before each
     * use, so the field only holds the latest value for comparison and logging.
     */
    int multiplayCount = 0;

    private List<Question> dareList;
    /**
     * Starts as the selected player's name plus a comma and space, and gets one question text
     * appended when truth or dare is tapped.
     */
    private String currentQuestion = null;
    Animation slideUpAnimation;
    ScaleAnimation growAnimation;
    ScaleAnimation shrinkAnimation;
    /**
     * Copy of the persisted AdsCount preference, kept in step with MultiplayCount by the counter
     * logic in onClick and OnShake.
     */
    int adsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_question);
        prefs = FenviVikApp.getInstance().getPrefsStore();

        database = new DatabaseHelper(this);

        bindViews();
        setClickListeners();
        currentQuestion = AppManager.getLocaleConfig().getSelectedPlayerName() + ", ";
        // Falls back to level id "1" named Easy when no level name is set, so the queries below
        // have a level id even when none was picked.
        if (AppManager.getLocaleConfig().getLevelName() == null) {
            AppManager.getLocaleConfig().setLevelId("1");
            AppManager.getLocaleConfig().setLevelName("Easy");
        }
        // Both lists are filtered by the same level id and are loaded only here, in onCreate.
        truthList = database.getTruthQuestions(AppManager.getLocaleConfig().getLevelId());
        dareList = database.getDareQuestions(AppManager.getLocaleConfig().getLevelId());

        // Logs every loaded question at error level under the tags truth and dare.
        for (int i = 0; i < truthList.size(); i++)
            Log.e("truth", truthList.get(i).getQuestionText());
        for (int i = 0; i < dareList.size(); i++)
            Log.e("dare", dareList.get(i).getQuestionText());

        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        // Scales from 90% to full size around the view's centre over 600 ms. The overshoot
        // interpolator makes it pass full size briefly before settling.
        growAnimation = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnimation.setDuration(600);
        growAnimation.setInterpolator(new OvershootInterpolator());

        // The same Animation instance drives both images, so they pulse in step.
        dareImage.startAnimation(growAnimation);
        truthImage.startAnimation(growAnimation);

        shrinkAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setDuration(600);
        shrinkAnimation.setInterpolator(new OvershootInterpolator());
        // Chains grow into shrink and shrink back into grow through the two listeners. This gives
        // a pulse that repeats with no end set in this code.
        growAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dareImage.startAnimation(shrinkAnimation);
                truthImage.startAnimation(shrinkAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dareImage.startAnimation(growAnimation);
                truthImage.startAnimation(growAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        // The banner view is created in every case, but it is only added to the layout and loaded
        // inside the branch below.
        NativeExpressAdView mAdView = new NativeExpressAdView(this);
        // The banner, the library shake listener and the interstitial are set up only for users
        // who are neither premium nor ad-free. For anyone else, none of them is created here.
        if (!FenviVikApp.premiumUser && FenviVikApp.adsRemoved == false ) {
            mAdView.setAdSize(new AdSize(280, 132));
            mAdView.setAdUnitId(QuestionState.bannerAdUnitId);
            adLayout.addView(mAdView);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addTestDevice("TEST");
            AdRequest adRequest = adRequestBuilder.build();
            mAdView.loadAd(adRequest);
            // Registers a listener with the shake detector library. Each shake runs the same
            // counter logic as a tap on the shake container in onClick.
            com.github.tbouron.shakedetector.library.ShakeDetector.create(PlayerTaskActivity.this,new com.github.tbouron.shakedetector.library.ShakeDetector.OnShakeListener () {

                @Override
                public void OnShake() {
                    // Both counters go up by one per shake and are saved at once. Starting from
                    // MultiplayCount/AdsCount 0/0, shakes one and two give 1/1 and 2/2 and open
                    // the wheel. Shake three reaches MultiplayCount 3, resets it to 0 and takes
                    // AdsCount back to 2.
                    multiplayCount=prefs.getInt("MultiplayCount");
                    multiplayCount=multiplayCount+1;
                    adsCount=prefs.getInt("AdsCount");
                    adsCount=adsCount+1;
                    prefs.setInt("MultiplayCount",multiplayCount);
                    prefs.setInt("AdsCount",adsCount);
                    Log.d("count multiplay",String.valueOf(multiplayCount));
                    Log.d("count Ads",String.valueOf(adsCount));
                    // This branch is checked before the AdsCount one. Continuing the trace: shakes
                    // four and five give 1/3 and 2/4. Shake six gives 3/5, where this branch wins
                    // and leaves 0/4, so no ad is shown on that shake.
                    if (multiplayCount==3){
                        multiplayCount=0;
                        prefs.setInt("MultiplayCount",multiplayCount);
                        // Taking back the AdsCount increment means a shake that triggers the
                        // purchase path does not also advance toward an ad.
                        adsCount=prefs.getInt("AdsCount");
                        adsCount=adsCount-1;
                        prefs.setInt("AdsCount",adsCount);
                        Log.d("count reset",String.valueOf(multiplayCount));
                        if(FenviVikApp.adsRemoved == true){
                            openMultiPlayerWheel();
                        }else {
                            openPurchaseScreenFromCounter();
                        }

                    }
                    else if (adsCount==5){
                        adsCount=0;
                        Log.d("Ad_Counter reset",String.valueOf(adsCount));
                        prefs.setInt("AdsCount",adsCount);
                        multiplayCount=prefs.getInt("MultiplayCount");
                        // Subtracting one takes back this shake's MultiplayCount increment, so an
                        // ad shake does not count toward the purchase screen.
                        multiplayCount=multiplayCount-1;
                        prefs.setInt("MultiplayCount",multiplayCount);
                        if(FenviVikApp.adsRemoved == true && FenviVikApp.premiumUser == true){
                            openMultiPlayerWheel();

                        }else{
                            showInterstitialAd();
                        }

                    }else{
                        // A shake that hits neither threshold goes straight to the wheel, which
                        // also finishes this activity.
                        openMultiPlayerWheel();
                    }
                }
            });
            // When both flags are set, interstitialAd stays null, which makes showInterstitialAd a
            // no-op.
            if(FenviVikApp.adsRemoved == true && FenviVikApp.premiumUser == true){

                interstitialAd = null;
            }else {
                // Starts the first interstitial load now, so an ad can be ready by the time
                // AdsCount reaches 5.
                loadInterstitialAd();
            }
        }
    }


    /**
     * Creates a fresh InterstitialAd and requests an ad for it. Through its listener, the method
     * runs again whenever that ad is closed, so interstitialAd refers to the newest instance.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(QuestionState.interstitialAdUnitId);

        AdRequest adRequest = new AdRequest.Builder ()
                .addTestDevice ("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        // The listener is attached after loadAd. It only reacts to onAdClosed, which cannot fire
        // before the ad has been shown.
        interstitialAd.loadAd(adRequest);
        // Each time this listener's onAdClosed callback fires, a new InterstitialAd replaces
        // interstitialAd, so the next ad tap uses a freshly loaded instance.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd(); // load a new interstitial
            }
        });
    }

    private void showInterstitialAd() {
        // Calls show() only when an instance exists and isLoaded() returns true. Otherwise the tap just ends
        // with no navigation.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Looks up every view the activity uses from activity_player_question. It must run after
     * setContentView and before setClickListeners, which uses these fields.
     */
    private void bindViews() {
        dareImage = (ImageView) findViewById(R.id.dareIMG);
        truthImage = (ImageView) findViewById(R.id.truthIMG);
        homeImage = (ImageView) findViewById(R.id.homeIMG);
        freshGameText = (TextView) findViewById(R.id.freshGameTXT);
        questionContainer = (RelativeLayout) findViewById(R.id.questionContainerRL);
        questionText = (TextView) findViewById(R.id.playerQuestionTXT);
        shakeContainer = (LinearLayout) findViewById(R.id.shakeContainerLL);
        adLayout = (LinearLayout) findViewById(R.id.ad_Layout);
        cartButton=(ImageView)findViewById(R.id.cartIMG);

    }

    /**
     * Registers this activity as the click handler for six views. homeImage and freshGameText open
     * confirmation dialogs rather than navigating directly.
     */
    private void setClickListeners() {
        dareImage.setOnClickListener(this);
        truthImage.setOnClickListener(this);
        homeImage.setOnClickListener(this);
        shakeContainer.setOnClickListener(this);
        freshGameText.setOnClickListener(this);
        cartButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.truthIMG:
                // A random index in [0, size) picks one question. With an empty list, the text
                // shows only the name prefix.
                if (truthList.size() > 0) {
                    currentQuestion += truthList.get(new Random().nextInt(truthList.size())).getQuestionText();
                }
                questionText.setText(currentQuestion);
                // Hides the other image and the banner, leaving the question container beside the
                // chosen image. INVISIBLE keeps their layout space.
                dareImage.setVisibility(View.INVISIBLE);
                adLayout.setVisibility(View.INVISIBLE);
                questionContainer.setVisibility(View.VISIBLE);
                // Animates the Y property, so the targets are positions inside the parent. Truth
                // moves to the container's top edge, while dare moves to a Y equal to truth's
                // height and fades out over the same 500 ms.
                ObjectAnimator truthSlide = ObjectAnimator.ofFloat(truthImage, "Y", truthImage.getY(), questionContainer.getY());
                truthSlide.setDuration(500);
                ObjectAnimator dareDrop = ObjectAnimator.ofFloat(dareImage, "Y", dareImage.getY(), truthImage.getHeight());
                dareDrop.setDuration(500);
                ObjectAnimator dareFade = ObjectAnimator.ofFloat(dareImage, "alpha", 1f, 0f);
                dareFade.setDuration(500);
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.playTogether(truthSlide, dareDrop, dareFade);
                animSetXY.start();
                animSetXY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                // Runs the grow-and-shrink effect on the new question text at the same time as the
                // image animations.
                animateQuestionText();
                // Disabling the tapped image, with the other one now invisible, limits each
                // activity instance to one question, so currentQuestion is appended to only once.
                truthImage.setClickable(false);

                // Starts the app's own ShakeDetector with shakeListener, but only on devices that
                // have the sensor. onResume does the same while the question is visible.
                if (ShakeDetector.isSensorAvailable(this)) {
                    ShakeDetector.start(shakeListener);

                }
                break;
            case R.id.dareIMG:
                if (dareList.size() > 0) {
                    currentQuestion += dareList.get(new Random().nextInt(dareList.size())).getQuestionText();
                }
                questionText.setText(currentQuestion);
                truthImage.setVisibility(View.INVISIBLE);
                adLayout.setVisibility(View.INVISIBLE);
                questionContainer.setVisibility(View.VISIBLE);
                ObjectAnimator dareSlide = ObjectAnimator.ofFloat(dareImage, "Y", dareImage.getY(), questionContainer.getY());
                dareSlide.setDuration(500);
                // Mirrors the truth case: dare slides to the container's Y while truth rises to Y
                // 0 and fades out.
                ObjectAnimator truthRise = ObjectAnimator.ofFloat(truthImage, "Y", truthImage.getY(), 0f);
                truthRise.setDuration(500);
                ObjectAnimator truthFade = ObjectAnimator.ofFloat(truthImage, "alpha", 1f, 0f);
                truthFade.setDuration(500);
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(dareSlide, truthRise, truthFade);
                animSet.start();
                animSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                animateQuestionText();
                dareImage.setClickable(false);

                if (ShakeDetector.isSensorAvailable(this)) {
                    ShakeDetector.start(shakeListener);

                }
                break;

            case R.id.cartIMG:
                // Shows the already-purchased alert when the premium, rated and notifications
                // flags are all set, or when ads were removed. Otherwise the purchase screen
                // opens.
                if(FenviVikApp.premiumUser == true && FenviVikApp.rated == true && FenviVikApp.notificationsEnabled == true){
                    showAlert("You Already Purchased Simple Pack.");
                }else if(FenviVikApp.adsRemoved == true){
                    showAlert("You Already Purchased Simple Pack.");
                } else {
                    openPurchaseScreen();
                }
                break;


            case R.id.shakeContainerLL:
                // Same counter handling as the library shake callback in onCreate. Both read and
                // write the MultiplayCount and AdsCount preferences, so taps and shakes advance
                // one shared count.
                multiplayCount=prefs.getInt("MultiplayCount");
                multiplayCount=multiplayCount+1;
                adsCount=prefs.getInt("AdsCount");
                adsCount=adsCount+1;
                prefs.setInt("MultiplayCount",multiplayCount);
                prefs.setInt("AdsCount",adsCount);
                Log.d("count multiplay",String.valueOf(multiplayCount));
                Log.d("count Ads",String.valueOf(adsCount));
                // At three, MultiplayCount resets and this tap's AdsCount increment is taken back.
                // With ads removed the wheel opens; otherwise the purchase screen opens and this
                // activity stays underneath it.
                if (multiplayCount==3){
                    multiplayCount=0;
                    prefs.setInt("MultiplayCount",multiplayCount);
                    adsCount=prefs.getInt("AdsCount");
                    adsCount=adsCount-1;
                    prefs.setInt("AdsCount",adsCount);
                    Log.d("count reset",String.valueOf(multiplayCount));
                    if(FenviVikApp.adsRemoved == true){
                        openMultiPlayerWheel();
                    }else {
                        openPurchaseScreenFromCounter();
                    }

                }
                else if (adsCount==5){
                    adsCount=0;
                    Log.d("Ad_Counter reset",String.valueOf(adsCount));
                    prefs.setInt("AdsCount",adsCount);
                    multiplayCount=prefs.getInt("MultiplayCount");
                    multiplayCount=multiplayCount-1;
                    prefs.setInt("MultiplayCount",multiplayCount);
                    if(FenviVikApp.adsRemoved == true && FenviVikApp.premiumUser == true){
                        openMultiPlayerWheel();

                    }else{
                        showInterstitialAd();
                    }

                }else{
                    openMultiPlayerWheel();
                }
                break;

            case R.id.homeIMG:
                showHomeDialog();
                break;

            case R.id.freshGameTXT:
                showQuitDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Starts the purchase screen without calling finish(), so Back returns to the current
     * question.
     */
    private void openPurchaseScreen() {
        Intent intent = new Intent(this, AllLevelPurchaseThreeActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a one-button dialog. The OK button has a null listener but still dismisses the
     * dialog, as dialog buttons do by default. The message is also written to the debug log.
     */
    void showAlert(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(message);

        dialogBuilder.setNeutralButton("OK", null);
        DebugLog.debugLog("Showing alert dialog: " + message);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * finish() removes this question screen from the back stack, so Back from the wheel does not
     * return to this question.
     */
    private void openMultiPlayerWheel() {
        Intent intent = new Intent(this, MultiPlayerWheelActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same target as openPurchaseScreen, but used from the counter paths; this activity is also
     * kept.
     */
    private void openPurchaseScreenFromCounter() {
        Intent intent = new Intent(this, AllLevelPurchaseThreeActivity.class);
        startActivity(intent);
    }


    /**
     * Scales questionText up to 1.5 times over one second, starting from its current scale. When
     * that set ends, it scales back to 1 over another second.
     */
    private void animateQuestionText() {
        int duration = 1000;
        ObjectAnimator animX = ObjectAnimator.ofFloat(questionText, "scaleX",  1.5f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(questionText, "scaleY",  1.5f);
        animX.setDuration(duration);
        animY.setDuration(duration);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(animX).with(animY);
        // The scale-down set is built inside the end listener, so it starts only after the grow
        // finishes. The listener can read duration because that variable is effectively final.
        scaleDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(questionText, "scaleX", 1f);
                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(questionText, "scaleY", 1f);
                scaleDownX.setDuration(duration);
                scaleDownY.setDuration(duration);

                AnimatorSet scaleDownSet = new AnimatorSet();
                scaleDownSet.play(scaleDownX).with(scaleDownY);
                // Only the X animator invalidates the parent. X and Y run together with the same
                // duration, so one listener is enough to redraw each frame.
                scaleDownX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ((View) questionText.getParent()).invalidate();
                    }
                });
                scaleDownSet.start();
            }
        });
        // Invalidating the parent on each frame makes it redraw while the text is scaled beyond
        // its own bounds.
        animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((View) questionText.getParent()).invalidate();
            }
        });
        scaleDown.start();
    }

    AccelerationListener shakeListener = new AccelerationListener() {

        @Override
        public void onAcceleration(float ax, float ay, float az) {

        }

        @Override
        public void onShake(float force) {

        }
    };

    /**
     * Stops the app's ShakeDetector when the activity leaves the foreground. The library detector
     * is stopped later, in onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (ShakeDetector.isListening()) {
            ShakeDetector.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The library detector is restarted on every resume. The app's detector restarts only once
        // a question is showing, which matches when onClick starts it.
        com.github.tbouron.shakedetector.library.ShakeDetector.start();
        if (questionContainer.getVisibility() == View.VISIBLE) {
            if (ShakeDetector.isSensorAvailable(this)) {
                ShakeDetector.start(shakeListener);

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.github.tbouron.shakedetector.library.ShakeDetector.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the library detector at the end of the activity's life.
        com.github.tbouron.shakedetector.library.ShakeDetector.destroy();
    }


    /**
     * Method to show quite alert dialog.
     */
    private void showQuitDialog() {
        // The dialog is shown before the custom layout is set, because an AlertDialog installs its
        // own layout when first shown and would replace one set earlier. findViewById on the
        // dialog only finds these views after that.
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        final android.support.v7.app.AlertDialog dialog = builder.create();

        dialog.show();
        dialog.setContentView(R.layout.quit_custom_dialog);
        // This adLayout is a local from the dialog's layout and shadows the activity field with
        // the same name.
        LinearLayout adLayout = (LinearLayout) dialog.findViewById(R.id.ad_Layout);
        TextView textView = (TextView) dialog.findViewById(R.id.PostiveButtonTXT);
        TextView negativeTXT = (TextView) dialog.findViewById(R.id.NegativeTXT);
        NativeExpressAdView mAdView = new NativeExpressAdView(this);

        // The banner is hidden when ads were removed or the user is premium. Only in the remaining
        // case is the ad view added and loaded.
        if (FenviVikApp.adsRemoved == true) {
            adLayout.setVisibility(View.GONE);
        } else if (FenviVikApp.premiumUser == true) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
            mAdView.setAdSize(new AdSize(280, 132));
            mAdView.setAdUnitId(QuestionState.bannerAdUnitId);
            adLayout.addView(mAdView);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            AdRequest dialog_adRequest = adRequestBuilder.build();
            mAdView.loadAd(dialog_adRequest);
        }

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // CLEAR_TOP removes any activities above an existing AddPlayerScreenActivity in
                // the task, and finish() closes this screen too, ending the current round.
                Intent intent = new Intent(PlayerTaskActivity.this, AddPlayerScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        negativeTXT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null and isShowing checks make a second tap harmless once the dialog is
                // gone.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Uses the same quit_custom_dialog layout as showQuitDialog, but its positive button goes to
     * LevelActivity.
     */
    private void showHomeDialog() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        final android.support.v7.app.AlertDialog dialog = builder.create();

        dialog.show();
        dialog.setContentView(R.layout.quit_custom_dialog);
        LinearLayout adLayout = (LinearLayout) dialog.findViewById(R.id.ad_Layout);
        // Unlike in showQuitDialog, the ad view is added for every user. For premium or ad-free
        // users the container is just hidden and no ad is requested.
        NativeExpressAdView mAdView = new NativeExpressAdView(this);
        mAdView.setAdSize(new AdSize(280, 132));
        mAdView.setAdUnitId(QuestionState.bannerAdUnitId);
        adLayout.addView(mAdView);
        TextView textView = (TextView) dialog.findViewById(R.id.PostiveButtonTXT);
        TextView negativeTXT = (TextView) dialog.findViewById(R.id.NegativeTXT);
        if(FenviVikApp.premiumUser == true)
            adLayout.setVisibility(View.GONE);
        else if (FenviVikApp.adsRemoved == true) adLayout.setVisibility(View.GONE);
        else {
            adLayout.setVisibility(View.VISIBLE);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            AdRequest dialog_adRequest = adRequestBuilder.build();
            mAdView.loadAd(dialog_adRequest);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Same flag pattern as the quit dialog: it clears the task down to LevelActivity
                // and finishes this screen.
                Intent intent = new Intent(PlayerTaskActivity.this, LevelActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        negativeTXT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

}
