/*
 * A mutable holder for the level the player opened and the player name the wheel chose.
 * LevelActivity fills in the level id and name before it starts the game. Every field is null
 * until it is set.
 */
package com.fenvivik;

/**
 * The chosen level (id and English name) and the player the wheel picked.
 */
public class LocaleConfig {

    private String levelId;
    private String levelName;
    private String selectedPlayerName;

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getSelectedPlayerName() {
        return selectedPlayerName;
    }

    public void setSelectedPlayerName(String selectedPlayerName) {
        this.selectedPlayerName = selectedPlayerName;
    }
}
