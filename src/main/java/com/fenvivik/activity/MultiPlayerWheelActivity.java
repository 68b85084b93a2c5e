/*
 * Picks which player takes the next turn. onCreate reads the players from DatabaseHelper, fills
 * the WheelPicker with their names and preselects a random position. When the user picks, the name
 * is stored in AppManager's locale config and faded in; when the fade ends, PlayerTaskActivity
 * opens and this screen finishes. The names list is built index for index with the players list,
 * so a picker position can be used directly as an index into playerNames. The cart icon shows an
 * alert or opens the purchase screen under the same flag rules as the turn screen.
 */
package com.fenvivik.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.truth.or.dare.R;
import com.fenvivik.AppManager;
import com.fenvivik.FenviVikApp;
import com.fenvivik.customviews.wheelpicker.WheelPicker;
import com.fenvivik.database.DatabaseHelper;
import com.fenvivik.model.Player;
import com.fenvivik.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class MultiPlayerWheelActivity extends com.fenvivik.MainActivity implements WheelPicker.OnItemSelectedListener {


    DatabaseHelper playerDatabase;
    private List<Player> players;
    private List<String> playerNames;
    private Integer selectedIndex;
    ImageView cartButton;
    private WheelPicker wheelPicker;
    private TextView selectedPlayerText;
    FrameLayout adsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_player_wheel);

        playerDatabase = new DatabaseHelper(this);

        // bindViews must run before loadPlayers, whose runnable uses wheelPicker.
        bindViews();
        loadPlayers();
        // The listener is attached after loadPlayers, so the random preselection is made before
        // this activity becomes the picker's OnItemSelectedListener.
        setListeners();
    }

    private void loadPlayers() {

        players = playerDatabase.getPlayers();
        playerNames = new ArrayList<>();

        Log.v("Player list", "Set Data");

        // loadPlayers is called from onCreate on the main thread, so runOnUiThread runs the block
        // at once instead of posting it, and the wheel is filled before setListeners runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("Player list size", String.valueOf(players.size()));

                for (int i = 0; i < players.size(); i++) {
                    if (!players.get(i).getPlayerName().trim().isEmpty()) {
                        playerNames.add(players.get(i).getPlayerName());
                        Log.v("Name of player", players.get(i).getPlayerName());
                    } else {
                        // A blank or whitespace-only name is replaced by the playerName string
                        // formatted with the 1-based position; for example, index 2 is formatted
                        // with 3. This keeps exactly one entry per player.
                        playerNames.add(getResources().getString(R.string.playerName, (i + 1)));
                    }
                }


                wheelPicker.setData(playerNames);

                wheelPicker.setSelectedItemPosition(pickRandomPlayer(players));

            }
        });
    }

    private void bindViews() {
        wheelPicker = (WheelPicker) findViewById(R.id.usersWheelPicker);
        selectedPlayerText = (TextView) findViewById(R.id.selectedPlayerTXT);
        cartButton = (ImageView) findViewById(R.id.cartIMG);
        adsView = (FrameLayout) findViewById(R.id.adsView);


        // The banner is added only when neither adsRemoved nor premiumUser is set. Otherwise the
        // frame is hidden and stays empty.
        if (FenviVikApp.adsRemoved) {
            adsView.setVisibility(View.GONE);
        } else if (FenviVikApp.premiumUser) {
            adsView.setVisibility(View.GONE);
        } else {
            adsView.addView(getBannerView());
        }
    }

    private void setListeners() {
        wheelPicker.setOnItemSelectedListener(this);
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FenviVikApp.premiumUser && FenviVikApp.rated && FenviVikApp.notificationsEnabled) {
                    showAlert("You Already Purchased Simple Pack.");
                } else {
                    if (FenviVikApp.adsRemoved) {
                        showAlert("You Already Purchased Simple Pack.");
                    } else {
                        openPurchase();
                    }
                }
            }
        });

    }


    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        switch (picker.getId()) {
            case R.id.usersWheelPicker:
                // position can index playerNames directly because loadPlayers adds exactly one
                // entry per player, in order.
                AppManager.getLocaleConfig().setSelectedPlayerName(playerNames.get(position));

                selectedPlayerText.setVisibility(View.VISIBLE);
                selectedPlayerText.setText(playerNames.get(position));
                animateAndOpenTask();

                break;
        }
    }

    private int pickRandomPlayer(List<Player> players) {
        Log.v("next max player", String.valueOf(players.size()));
        int playerCount = players.size();
        // Math.random() lies in [0, 1), so both branches give an index from 0 to playerCount - 1.
        // With 2 players, either branch yields 0 or 1, and an empty list yields 0.
        if (playerCount == 2) {
            selectedIndex = (int) (Math.random() * 2.0);
            Log.v("player c1", String.valueOf(selectedIndex));
        } else {
            selectedIndex = (int) (playerCount * Math.random());
            Log.v("player c2", String.valueOf(selectedIndex));
        }
        return selectedIndex;
    }

    private void animateAndOpenTask() {
        // The text fades from 0.2 to full opacity over 1000 ms after a 500 ms delay, and
        // setFillAfter keeps it opaque afterwards. The task screen therefore opens about 1.5 s
        // after the selection.
        AlphaAnimation anim = new AlphaAnimation(0.2f, 1.0f);
        anim.setDuration(1000);
        anim.setStartOffset(500);
        anim.setFillAfter(true);
        selectedPlayerText.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                Intent intent = new Intent(MultiPlayerWheelActivity.this, PlayerTaskActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void openPurchase() {
        Intent intent = new Intent(MultiPlayerWheelActivity.this, AllLevelPurchaseThreeActivity.class);
        startActivity(intent);
    }

    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(MultiPlayerWheelActivity.this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        DebugLog.debugLog("Showing alert dialog: " + message);
        bld.create().show();
    }
}
