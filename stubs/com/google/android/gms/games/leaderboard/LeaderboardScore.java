// Stand-in for Play Games: com.google.android.gms.games.leaderboard.LeaderboardScore (one ranked entry).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * A plain class here; in Play Games, LeaderboardScore is an interface.
 */
public class LeaderboardScore {
    private final long rank;
    private final long rawScore;
    private final String scoreTag;
    private final Player scoreHolder;

    public LeaderboardScore(long rank, long rawScore, String scoreTag, Player scoreHolder) {
        this.rank = rank;
        this.rawScore = rawScore;
        this.scoreTag = scoreTag;
        this.scoreHolder = scoreHolder;
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getScoreTag() {
        return scoreTag;
    }

    public String getScoreHolderDisplayName() {
        return scoreHolder.getDisplayName();
    }

    public Player getScoreHolder() {
        return scoreHolder;
    }
}
