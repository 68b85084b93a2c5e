/*
 * Player setup screen that lists the players stored in the app database and starts multiplayer
 * play. When the database holds no players it first seeds two defaults. A banner view goes into
 * the ad container only when neither the adsRemoved flag nor the premiumUser flag is set;
 * otherwise the container is hidden. AdsLoader.load returns a Releasable that onDestroy cleans up.
 * The back, help and play views open GamePlayActivity, HelpActivity and
 * MultiPlayerGamePlayActivity respectively, and the adapter's state is saved and restored through
 * the bundle.
 */
package com.fenvivik.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.truth.or.dare.R;
import com.fenvivik.AppManager;
import com.fenvivik.MainActivity;
import com.fenvivik.FenviVikApp;
import com.fenvivik.ads.AdsLoader;
import com.fenvivik.ads.BooleanCallback;
import com.fenvivik.ads.Releasable;
import com.fenvivik.adapter.PlayerAdapter;
import com.fenvivik.decoration.ItemSpacingDecoration;
import com.fenvivik.model.Player;

import java.util.List;

public class AddPlayerScreenActivity extends MainActivity implements View.OnClickListener {


    ImageView backButton;
    RecyclerView playersRecycler;
    TextView helpText, playButton;

    /**
     * Read once in onCreate, after any seeding, and handed to the adapter.
     */
    private List<Player> players;
    private Paint dividerPaint = new Paint();

    PlayerAdapter playersAdapter;
    FrameLayout adsView;
    /**
     * Set in onCreate from AdsLoader.load and released in onDestroy.
     */
    Releasable keyboardWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_player_screen);

        bindViews();

        setClickListeners();

        // A count below 1 adds "player1" and "player2" with an empty second value, so a first
        // launch shows two rows. Once at least one player exists, nothing is re-seeded, even if
        // the count drops to one.
        if (AppManager.getDatabase().getPlayerCount() < 1) {
            AppManager.getDatabase().addPlayer(new Player("player1",""));
            AppManager.getDatabase().addPlayer(new Player("player2",""));
        }


        // Read after the seeding step so the list includes the default players.
        players = AppManager.getDatabase().getPlayers();
        // The adapter receives the RecyclerView itself as well as the list and the activity.
        playersAdapter = new PlayerAdapter(players, this, playersRecycler);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        playersRecycler.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that adapter content changes do not alter its own size, so it can
        // skip a full relayout on each item change.
        playersRecycler.setHasFixedSize(true);
        playersRecycler.setItemAnimator(new DefaultItemAnimator());

        playersRecycler.addItemDecoration(new ItemSpacingDecoration(10));
        playersRecycler.setAdapter(playersAdapter);
        playersRecycler.scrollToPosition(playersAdapter.getItemCount() - 1); // scroll to last player
        // Whether the keyboard is open is forwarded as the window focus flag. The returned watcher
        // is kept so onDestroy can release it.
        keyboardWatcher = AdsLoader.load(this,
                new BooleanCallback() {
                    @Override
                    public void onResult(boolean keyboardOpen) {
                        onWindowFocusChanged(keyboardOpen);
                    }
                });
    }

    private void bindViews() {

        backButton = (ImageView) findViewById(R.id.backIMG);
        helpText = (TextView) findViewById(R.id.helpTXT);
        playButton = (TextView) findViewById(R.id.playButtonTXT);
        playersRecycler = (RecyclerView) findViewById(R.id.playersCardsRV);

        adsView = (FrameLayout) findViewById(R.id.adsView);
        // The banner appears only when both flags are false. If either is true, the container is
        // set to GONE and takes no layout space.
        if (!FenviVikApp.adsRemoved && !FenviVikApp.premiumUser) {
            adsView.addView(getBannerView());
        }
        else {
            adsView.setVisibility(View.GONE);
        }

    }


    private void setClickListeners() {

        backButton.setOnClickListener(this);
        helpText.setOnClickListener(this);
        playButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {


            case R.id.backIMG:
                // Back does not call finish; it starts GamePlayActivity instead.
                Intent previousIntent = new Intent(this, GamePlayActivity.class);
                previousIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                previousIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(previousIntent);
                break;

            case R.id.helpTXT: {
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.playButtonTXT: {
                // Play starts the multiplayer screen without finishing this activity.
                Intent mpIntent = new Intent(this, MultiPlayerGamePlayActivity.class);
                mpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mpIntent);
            }
            break;

        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cleanup failures are caught and logged, so teardown always completes.
        try {
            // keyboardWatcher is assigned only in onCreate, so onDestroy depends on that load call
            // having run.
            keyboardWatcher.cleanUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The null check covers the case where this hook runs before onCreate has built the
        // adapter.
        if (playersAdapter != null){
            playersAdapter.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore runs after onCreate, so the adapter normally exists here and the check only
        // guards the case where it does not.
        if (playersAdapter != null){
            playersAdapter.restoreState(savedInstanceState);
        }
    }


}
