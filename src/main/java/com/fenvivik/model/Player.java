/*
 * Holds one player's id and name as stored in the players table; the no-argument constructor
 * starts both as empty strings, not null.
 */
package com.fenvivik.model;

public class Player {
    public String playerId = "";
    public String playerName = "";

    public Player(){
    }

    public Player(String playerId, String playerName){
        this.playerId = playerId;
        this.playerName = playerName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }
}
