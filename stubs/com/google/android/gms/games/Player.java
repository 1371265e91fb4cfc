// Stand-in for Play Games: com.google.android.gms.games.Player (the local player; id and name from system properties player.id / player.name).
package com.google.android.gms.games;

/**
 * A plain class here; in Play Games, Player is an interface.
 */
public class Player {
    private final String playerId;
    private final String displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    // The one local player, read from the setting on every call.
    static Player current() {
        return new Player(System.getProperty("player.id", "localplayer01"),
                System.getProperty("player.name", "Player"));
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }
}
