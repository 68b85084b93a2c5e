/*
 * The level-picker screen. The eight level buttons share one click handler, which maps the tapped
 * view to its index and checks that level's purchase flag. An unlocked level stores its id and
 * name in AppManager's LocaleConfig and opens the game; a locked one opens a purchase page. The
 * cart opens AllLevelPurchaseThreeActivity unless a pack is already owned, and custom cards open
 * their own play screen.
 */
package com.fenvivik.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.truth.or.dare.R;
import com.fenvivik.AppManager;
import com.fenvivik.MainActivity;
import com.fenvivik.FenviVikApp;
import com.fenvivik.util.DebugLog;
import com.fenvivik.util.PreferenceHelper;

/**
 * Level selection: a free or bought level opens the game, a locked one its purchase page; also
 * the custom cards and the cart.
 */
public class LevelActivity extends MainActivity implements View.OnClickListener {

    /**
     * Level buttons in id order: the level at index i has id i + 1 (custom cards are category 9).
     */
    private static final int[] LEVEL_BUTTONS = {R.id.easyLevelTXT, R.id.hardLevelTXT, R.id.dirtyLevelTXT,
            R.id.crazyLevelTXT, R.id.softLevelTXT, R.id.sexyLevelTXT, R.id.sloppyLevelTXT, R.id.extremeLevelTXT};
    /**
     * Must stay parallel to LEVEL_BUTTONS, so the same index gives a level's button and its name.
     */
    private static final String[] LEVEL_NAMES = {"Easy", "Hard", "Dirty", "Crazy", "Soft", "Sexy", "Sloppy", "Extreme"};

    ImageView cartButton;
    private PreferenceHelper prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        prefs = FenviVikApp.getInstance().getPrefsStore();
        // One listener serves every level button; the default branch of onClick finds which button
        // was tapped.
        for (int id : LEVEL_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.customCardsTXT).setOnClickListener(this);
        cartButton = (ImageView) findViewById(R.id.cartIMG);
        cartButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A pack counts as owned when premiumUser, rated and notificationsEnabled are all set,
            // or when adsRemoved alone is set. Both cases show the same alert.
            case R.id.cartIMG:
                // Same rule as every other cart button.
                if (FenviVikApp.premiumUser && FenviVikApp.rated && FenviVikApp.notificationsEnabled) {
                    showAlert("You Already Purchased Simple Pack.");
                } else if (FenviVikApp.adsRemoved) {
                    showAlert("You Already Purchased Simple Pack.");
                } else {
                    startActivity(new Intent(this, AllLevelPurchaseThreeActivity.class));
                }
                break;
            case R.id.customCardsTXT:
                startActivity(new Intent(this, CustomCardPlayActivity.class));
                break;
            default:
                // A linear search over the eight ids; a view that matches none of them does
                // nothing.
                for (int i = 0; i < LEVEL_BUTTONS.length; i++) {
                    if (v.getId() == LEVEL_BUTTONS[i]) {
                        openLevel(i);
                    }
                }
                break;
        }
    }

    private void openLevel(int index) {
        if (!isUnlocked(LEVEL_NAMES[index])) {
            showLevelPurchase();
            return;
        }
        // Ids are 1-based. The button at index 3 (Crazy) stores level id "4" and name "Crazy",
        // which the game then reads from the shared LocaleConfig.
        AppManager.getLocaleConfig().setLevelId(String.valueOf(index + 1));
        AppManager.getLocaleConfig().setLevelName(LEVEL_NAMES[index]);
        startActivity(new Intent(this, GamePlayActivity.class));
    }

    /**
     * Easy, Hard and Dirty are free; each other level needs its purchase flag.
     */
    private boolean isUnlocked(String levelName) {
        // Each case reads the flag that CountDownTimerActivity.unlockLevel sets for the same level
        // name.
        switch (levelName) {
            case "Crazy":
                return FenviVikApp.tutorialShown;
            case "Soft":
                return FenviVikApp.soundEnabled;
            case "Sexy":
                return FenviVikApp.vibrationEnabled;
            case "Sloppy":
                return FenviVikApp.firstLaunch;
            case "Extreme":
                return FenviVikApp.musicEnabled;
            default:
                return true;
        }
    }

    /**
     * Opens the level purchase page the way the game screen chooses it.
     */
    private void showLevelPurchase() {
        // A stored value of 1 picks AllLevelPurchaseThreeActivity. Any other value picks
        // AllLevelPurchaseTwoActivity, including whatever getInt returns for a missing key.
        if (prefs.getInt("HotlevelStorePage") == 1) {
            startActivity(new Intent(this, AllLevelPurchaseThreeActivity.class));
        } else {
            startActivity(new Intent(this, AllLevelPurchaseTwoActivity.class));
        }
    }

    /**
     * Logs through DebugLog rather than Log. The dialog's single OK button has no listener, so it
     * only dismisses the dialog.
     */
    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        DebugLog.debugLog("Showing alert dialog: " + message);
        bld.create().show();
    }
}
