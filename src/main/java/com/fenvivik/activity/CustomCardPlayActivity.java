/*
 * Runs a truth-or-dare game over the user's own questions. A three-card SwipeCardsView stays
 * disabled until the truth or dare button is tapped; the tap enables it and swipes it in code, and
 * the swipe callback disables it again and puts a random stored question on the front card.
 * Questions are reloaded from the database in each onResume, which also puts the adapter back in
 * instruction mode. Counters kept in preferences turn some taps into purchase or store screens.
 * The question card's share icon captures the card as a bitmap, saves it in the background and
 * opens a share chooser, asking for storage permission first when it is missing.
 */
package com.fenvivik.activity;

import android.Manifest;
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
import com.fenvivik.util.ImageSaver;
import com.fenvivik.util.PermissionHelper;
import com.fenvivik.util.PreferenceHelper;
import com.fenvivik.util.QuestionState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CustomCardPlayActivity extends MainActivity implements View.OnClickListener, SwipeCardsView.CardSwipeListener {
    RelativeLayout touchLayout;
    ImageView backButton, addCardButton;
    RelativeLayout truthImage, dareImage;
    FrameLayout adsContainer;
    /**
     * popupCounter and upgradeCounter mirror the values stored under "counter_Popup" and
     * "CustomPage". The stored values are the ones that count, because each tap reads them back
     * before adding one.
     */
    int popupCounter =0;
    int swipeCount = 0;
    int upgradeCounter = 0;
    ScaleAnimation showAnimation, hideAnimation;
    TextView levelTitle;
    SwipeCardsView swipeCardsView;
    /**
     * The adapter holds this same list. The swipe callbacks replace its first entry in place and
     * then pass the same list back through updateCards.
     */
    private List<String> cardTexts;
    private List<Question> truthCards;
    private List<Question> dareCards;
    private CardAdapter cardAdapter;
    InterstitialAd interstitialAd;
    private View shareView;
    private PreferenceHelper prefs;
    /**
     * Index last returned by pickRandomIndex. One value serves both the truth and dare lists, so a
     * draw is compared with the previous draw from either list.
     */
    private int lastIndex = 0;
    /**
     * Read only once, when the first adapter is built, so the game opens on the instruction
     * layout.
     */
    private boolean instructionFirst = true;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_custom_card_play);
        prefs = FenviVikApp.getInstance().getPrefsStore();
        bindViews();
        bindClickListeners();

        // The interstitial is loaded when either flag is false; interstitialAd is null only when
        // adsRemoved and premiumUser are both true.
        if(!FenviVikApp.adsRemoved || !FenviVikApp.premiumUser) {
            loadInterstitialAd();
        } else {
            interstitialAd = null;
        }

        // Must run after bindViews, because it uses swipeCardsView, and before onResume, which
        // calls cardAdapter.updateCards.
        initCardStack();

        // Scales from 90% to full size about the view's centre over 500 ms. With the two listeners
        // below, showAnimation and hideAnimation start each other when they end, so the truth and
        // dare buttons pulse for as long as the activity lives.
        showAnimation = new ScaleAnimation(0.9f,1.0f,0.9f,1.0f,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        showAnimation.setDuration(500);
        showAnimation.setInterpolator(new OvershootInterpolator());
        dareImage.startAnimation(showAnimation);
        truthImage.startAnimation(showAnimation);

        hideAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        hideAnimation.setDuration(500);
        hideAnimation.setInterpolator(new OvershootInterpolator());

        // The listeners are attached after the first start but fire only at its end, 500 ms later,
        // so the loop still begins.
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dareImage.startAnimation(hideAnimation);
                truthImage.startAnimation(hideAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dareImage.startAnimation(showAnimation);
                truthImage.startAnimation(showAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void initCardStack() {
        // The stack starts with three entries: the instruction text and two placeholders that only
        // fill the cards behind the front one. The swipe callbacks only ever replace entry 0.
        cardTexts = new ArrayList<String>();
        cardTexts.add(getResources().getString(R.string.add_custom_card));
        cardTexts.add("NEW1");
        cardTexts.add("NEW2");

        cardAdapter = new CardAdapter(cardTexts, instructionFirst);
        swipeCardsView.setAdapter(cardAdapter);
        swipeCardsView.setListener(this);

        // Disabling the whole tree stops hand swiping. Swipes then come only from swipeToTruth or
        // swipeToDare after a counted tap, and each swipe callback disables the view again.
        disableViews(swipeCardsView);
    }

    private void loadInterstitialAd() {
        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(QuestionState.interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
        // Set the AdListener.
        interstitialAd.setAdListener(new AdListener() {
            // Closing an ad starts loading a new one, so the next interstitial is loading before
            // it is needed. Each reload builds a new InterstitialAd with its own listener.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }
        });
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.backIMG);
        addCardButton = (ImageView) findViewById(R.id.addCustomQuestionIMG);
        truthImage = (RelativeLayout) findViewById(R.id.truthIMG);
        dareImage = (RelativeLayout) findViewById(R.id.dareIMG);
        levelTitle = (TextView) findViewById(R.id.levelTitleLBL);
        touchLayout = (RelativeLayout) findViewById(R.id.touch);
        swipeCardsView = (SwipeCardsView)findViewById(R.id.swipeCardView);
        adsContainer = (FrameLayout) findViewById(R.id.adsView);
        // The banner is added only when adsRemoved and premiumUser are both false. Otherwise the
        // container is set to GONE and takes no space.
        if(!FenviVikApp.adsRemoved && !FenviVikApp.premiumUser) {
            adsContainer.addView(getBannerView());
        } else {
            adsContainer.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        addCardButton.setOnClickListener(this);
        truthImage.setOnClickListener(this);
        dareImage.setOnClickListener(this);
        touchLayout.setOnClickListener(this);
    }

    /**
     * Recurses into nested ViewGroups so every descendant is disabled, not only the direct
     * children. enableViews walks the tree the same way.
     */
    private void disableViews(ViewGroup viewGroup) {
        viewGroup.setEnabled(false);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup)
                disableViews((ViewGroup) view);
            else
                view.setEnabled(false);
        }
    }

    private void enableViews(ViewGroup viewGroup) {
        viewGroup.setEnabled(true);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup)
                enableViews((ViewGroup) view);
            else
                view.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are fetched on every resume, so questions added in AddCustomCardActivity are
        // in play as soon as the user comes back.
        truthCards = AppManager.getDatabase().getCustomTruthQuestions();
        dareCards = AppManager.getDatabase().getCustomDareQuestions();

        Log.v("Size of Truth", String.valueOf(truthCards.size()));
        Log.v("Size of Dare", String.valueOf(dareCards.size()));

        // The touch overlay covers the game while either list is empty. Tapping it opens
        // AddCustomCardActivity.
        if(truthCards.size()==0 || dareCards.size()==0){
            touchLayout.setVisibility(View.VISIBLE);
        } else {
            touchLayout.setVisibility(View.GONE);
        }

        swipeCount = 0;
        // Each resume puts the adapter back in instruction mode, so the front card shows the
        // add-card instruction until the next swipe.
        cardAdapter.updateCards(cardTexts, true);
        swipeCardsView.reloadCards();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backIMG:
                finish();
                break;
            case R.id.addCustomQuestionIMG:
                startActivity(new Intent(this, AddCustomCardActivity.class));
                break;
            case R.id.truthIMG:
                // With no truth questions the tap only disables swipeCardsView. No counter moves
                // and no swipe happens.
                if (truthCards.size() == 0) {
                    swipeCardsView.setEnabled(false);
                } else {
                    swipeCount++;
                    // Both counters are read from preferences, raised by one and stored before any
                    // check, so the counts survive restarts. Example: stored values 4 and 2 become
                    // 5 and 3. The popup check fires, "counter_Popup" is stored as 0, and a user
                    // without FenviVikApp.purchased gets the purchase screen instead of a swipe.
                    popupCounter = prefs.getInt("counter_Popup") + 1;
                    upgradeCounter = prefs.getInt("CustomPage") + 1;
                    prefs.setInt("counter_Popup", popupCounter);
                    prefs.setInt("CustomPage", upgradeCounter);
                    Log.v("Counter for popup", String.valueOf(popupCounter));
                    Log.v("Counter for upgrade", String.valueOf(upgradeCounter));
                    // The popup check comes first. On a tap where both limits are reached only
                    // this branch runs, and "CustomPage" is not reset.
                    if (popupCounter == 5) {
                        popupCounter = 0;
                        prefs.setInt("counter_Popup", popupCounter);

                        if (FenviVikApp.purchased) {
                            enableViews(swipeCardsView);
                            swipeCardsView.swipeToTruth();
                        } else {
                            openLevelPurchase();
                        }

                    } else if (upgradeCounter == 6) {
                        upgradeCounter = 0;
                        prefs.setInt("CustomPage", upgradeCounter);

                        // On the sixth counted tap the swipe goes ahead only for rated or
                        // ads-removed users. Other users are sent to the store page, which also
                        // finishes this activity.
                        if (FenviVikApp.rated || FenviVikApp.adsRemoved) {
                            enableViews(swipeCardsView);
                            swipeCardsView.swipeToTruth();
                        } else {
                            openStorePage();
                        }
                    } else {
                        enableViews(swipeCardsView);
                        swipeCardsView.swipeToTruth();
                    }
                }
                break;
            // The overlay is hidden before leaving. onResume shows it again if a list is still
            // empty.
            case R.id.touch:
                touchLayout.setVisibility(View.GONE);
                startActivity(new Intent(this, AddCustomCardActivity.class));
                break;
            case R.id.dareIMG:
                if(dareCards.size() == 0) {
                    swipeCardsView.setEnabled(false);
                } else {
                    // Counts exactly as the truth branch and uses the same two preference keys, so
                    // truth and dare taps add to one shared count. Only the swipe direction
                    // differs.
                    swipeCount++;
                    popupCounter = prefs.getInt("counter_Popup") + 1;
                    upgradeCounter = prefs.getInt("CustomPage") + 1;
                    prefs.setInt("counter_Popup", popupCounter);
                    prefs.setInt("CustomPage", upgradeCounter);
                    Log.v("Counter for popup", String.valueOf(popupCounter));
                    Log.v("Counter for upgrade", String.valueOf(upgradeCounter));
                    if (popupCounter == 5) {
                        popupCounter = 0;
                        prefs.setInt("counter_Popup", popupCounter);

                        if (FenviVikApp.purchased) {
                            enableViews(swipeCardsView);
                            swipeCardsView.swipeToDare();
                        } else {
                            openLevelPurchase();
                        }

                    } else if (upgradeCounter == 6) {
                        upgradeCounter = 0;
                        prefs.setInt("CustomPage", upgradeCounter);

                        if (FenviVikApp.rated || FenviVikApp.adsRemoved) {
                            enableViews(swipeCardsView);
                            swipeCardsView.swipeToDare();
                        } else {
                            openStorePage();
                        }
                    } else {
                        enableViews(swipeCardsView);
                        swipeCardsView.swipeToDare();
                    }
                }
                break;
        }
    }

    private void openStorePage() {
        // finish() runs right after the launch, so leaving the store page does not return to this
        // game.
        startActivity(new Intent(this, DialogStorePageOneCC.class));
        finish();
    }

    private void openLevelPurchase() {
        // The stored "HotlevelStorePage" value picks the screen: 1 opens
        // AllLevelPurchaseThreeActivity, and any other value opens AllLevelPurchaseTwoActivity.
        // This activity stays open underneath.
        if(prefs.getInt("HotlevelStorePage")==1){
            startActivity(new Intent(this, AllLevelPurchaseThreeActivity.class));
        } else {
            startActivity(new Intent(this, AllLevelPurchaseTwoActivity.class));
        }
    }

    /**
     * Draws an index in [0, size) and draws again through recursion while it equals lastIndex, so
     * the same index does not come twice in a row. Example: size 3, lastIndex 2, first draw 2,
     * second draw 0; it returns 0 and stores 0. When either list has exactly one question the
     * first draw is always kept, which stops a one-question list from recursing without end. size
     * must be positive, because Random.nextInt rejects 0; the callers check for an empty list
     * first.
     */
    private int pickRandomIndex(int size) {
        Random generator = new Random();
        int index = generator.nextInt(size);

        if(truthCards.size()==1 || dareCards.size()==1) {
            //keep index
            lastIndex = index;
        } else {
            if(lastIndex == index) {
                //Pick a new index
                index = pickRandomIndex(size);
            } else {
                lastIndex = index;
            }
        }

        return index;
    }

    @Override
    public void onSwipedToDare(int index) {
        // Disabled again, so only the next truth or dare tap, with its counters, swipes it.
        swipeCardsView.setEnabled(false);
        // An empty dare list resets the front card to the instruction text and puts the adapter
        // back in instruction mode.
        if(dareCards.size() == 0) {
            cardTexts.remove(0);
            cardTexts.add(0, getResources().getString(R.string.add_custom_card));
            cardAdapter.updateCards(cardTexts, true);
            swipeCardsView.reloadCards();
        } else {
            // Only entry 0 is swapped for the drawn question. Passing false to updateCards makes
            // getView build the coloured card at position 1 and question cards at the other
            // positions.
            int randomIndex = pickRandomIndex(dareCards.size());
            cardTexts.remove(0);
            cardTexts.add(0, dareCards.get(randomIndex).getQuestionText());
            cardAdapter.updateCards(cardTexts, false);
            swipeCardsView.reloadCards();

            // Once a question is showing, the add-card overlay is hidden even though the other
            // list may be empty.
            touchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSwipedToTruth(int index) {
        swipeCardsView.setEnabled(false);
        if(truthCards.size() == 0) {
            cardTexts.remove(0);
            cardTexts.add(0, getResources().getString(R.string.add_custom_card));
            cardAdapter.updateCards(cardTexts, true);
            swipeCardsView.reloadCards();
        } else {
            // Works like onSwipedToDare but draws from truthCards. lastIndex is shared, so a dare
            // draw followed by a truth draw is also kept from repeating the same index.
            int randomIndex = pickRandomIndex(truthCards.size());
            cardTexts.remove(0);
            cardTexts.add(0, truthCards.get(randomIndex).getQuestionText());
            cardAdapter.updateCards(cardTexts, false);
            swipeCardsView.reloadCards();

            touchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCardsDepleted() {

    }

    /**
     * Builds card views from the shared text list. In instruction mode every position uses the
     * instruction layout; otherwise position 1 gets the coloured swipe card and every other
     * position gets a question card. A view is built only when convertView is null, and a recycled
     * view is returned as it is.
     */
    public class CardAdapter extends BaseAdapter {
        private List<String> cardTexts;
        private boolean instructionMode;


        public CardAdapter(List<String> text, boolean instruction) {
            cardTexts = text;
            instructionMode = instruction;
        }

        /**
         * Replaces the list reference and the mode and then notifies observers. Every change the
         * activity makes to the cards goes through this call.
         */
        public void updateCards(List<String> text, boolean instruction) {
            cardTexts = text;
            instructionMode = instruction;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cardTexts.size();
        }

        public String getTextAt(int position) {
            return cardTexts.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getTextAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View itemRowView = convertView;
            if (itemRowView == null) {
                if (instructionMode) {
                    // In instruction mode the label always shows the add-card text, whatever
                    // cardTexts holds at that position.
                    itemRowView = getLayoutInflater().inflate(R.layout.choose_instruction_card, parent, false);
                    TextView instructionLabel = (TextView) itemRowView.findViewById(R.id.instructionLBL);

                    instructionLabel.setText(getResources().getString(R.string.add_custom_card));
                    if(truthCards.size()==0 || dareCards.size()==0){
                        instructionLabel.setText(getResources().getString(R.string.add_custom_card));
                    }
                } else if (position == 1) {
                    itemRowView = getLayoutInflater().inflate(R.layout.swipe_colored_card, parent, false);
                    final CardView cardView = (CardView) itemRowView.findViewById(R.id.coloredMainCardCV);

                    // Tints the position-1 card while it is dragged: progress above 0 gives the
                    // truth colour, and 0 or below gives the dare colour. A reset sets it back to
                    // white. The listener is registered on swipeCardsView each time this card view
                    // is built.
                    SwipeCardsView.SwipeProgressListener mySwipeProgressListener = new SwipeCardsView.SwipeProgressListener() {

                        @Override
                        public void onSwipeProgress(int index, float progress) {
                            if(progress>0.0){
                                cardView.setCardBackgroundColor(ContextCompat.getColor(CustomCardPlayActivity.this, R.color.cardSwipeColoredTruthBg));
                            }else{
                                cardView.setCardBackgroundColor(ContextCompat.getColor(CustomCardPlayActivity.this, R.color.cardSwipeColoredDareBg));
                            }
                        }

                        @Override
                        public void onSwipeReset(int index) {
                            cardView.setCardBackgroundColor(ContextCompat.getColor(CustomCardPlayActivity.this, R.color.colorWhite));
                        }

                        @Override
                        public void onSwipeStarted(int index) {
                            //Nothing happens
                        }
                    };
                    swipeCardsView.setSwipeProgressListener(mySwipeProgressListener);

                } else {
                    //inflate textual view
                    itemRowView = getLayoutInflater().inflate(R.layout.question_card, parent, false);
                    TextView titleLabel = (TextView) itemRowView.findViewById(R.id.questionLBL);
                    titleLabel.setText(cardTexts.get(position));
                    // questionCard is captured so that the share tap saves the whole card view,
                    // not only the icon that was tapped.
                    final View questionCard = itemRowView;
                    itemRowView.findViewById(R.id.shareIMG).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Kept in the field because the permission answer arrives later in
                            // onRequestPermissionsResult, which shares this same view.
                            shareView = questionCard;

                            if(adsSettings != null && adsSettings.getAppCrashSettings().size() > 0 && adsSettings.getAppCrashSettings().get(0).getCrashOnShare().equalsIgnoreCase("1")) {
                                exitApp();
                            } else {
                                if (ContextCompat.checkSelfPermission(CustomCardPlayActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    // Request code 2 must match the case in
                                    // onRequestPermissionsResult. Without the permission nothing
                                    // is shared until that answer comes back granted.
                                    PermissionHelper.requestPermission(CustomCardPlayActivity.this, 2, Manifest.permission.WRITE_EXTERNAL_STORAGE, getResources().getText(R.string.read_write_external_storage_permission_message).toString(), true);
                                } else {
                                    new ShareImageTask(shareView).execute(new String[0]);
                                }
                            }
                        }
                    });
                }
            }

            return itemRowView;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only request 2 is handled. If the permission is denied, nothing is shared.
        switch (requestCode) {
            case 2:
                if (PermissionHelper.isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new ShareImageTask(shareView).execute(new String[0]);
                }
                break;
        }
    }

    /**
     * Raw AsyncTask: it runs with an empty String array and its result is always null. The share
     * path therefore comes from ImageSaver.lastFileName, not from the result. The steps run in a
     * fixed order: capture in onPreExecute, save in doInBackground, share in onPostExecute.
     */
    private class ShareImageTask extends AsyncTask {
        View shareView;
        Bitmap shot;

        private ShareImageTask(final View view) {
            super();
            this.shareView = view;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Views are drawn on the main thread; only the saving runs in the background.
            shot = captureView(shareView);
        }

        @Override
        protected Object doInBackground(final Object[] params) {
            return saveImageToStorage((String[]) params);
        }

        @Override
        protected void onPostExecute(final Object result) {
            shareImage((String) result);
        }

        protected String saveImageToStorage(final String... params) {
            // shareImage builds its path from ImageSaver.lastFileName, so this save must finish
            // first. AsyncTask runs onPostExecute only after doInBackground returns.
            new ImageSaver().saveToGallery(getApplicationContext(), shot);

            return null;
        }

        protected void shareImage(final String path) {

            CustomCardPlayActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.setType("image/png");
                    // The shared path is the external storage root plus "/FenviVik/" plus the last
                    // saved file name. The read and write grant flags go to whichever app the
                    // chooser picks.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/FenviVik/" + ImageSaver.lastFileName)));
                    // Request code 1001 is not checked in onActivityResult. Any result, including
                    // the chooser returning, leads to checkShareAd.
                    startActivityForResult(Intent.createChooser(shareIntent, "Share via"), 1001);
                }
            });
        }
    }

    /**
     * The drawing cache must be on for getDrawingCache to hold the rendered view. The bitmap is
     * created from that cache before the cache is turned off again.
     */
    public Bitmap captureView(final View view) {
        view.setDrawingCacheEnabled(true);
        final Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        checkShareAd();
    }
}
