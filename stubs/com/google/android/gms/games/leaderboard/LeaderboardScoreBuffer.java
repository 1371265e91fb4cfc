// Stand-in for Play Games: com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer (one loaded page of scores).
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardScoreBuffer {
    private final List<LeaderboardScore> scores;

    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        this.scores = new ArrayList<>(scores);
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int index) {
        return scores.get(index);
    }

    // Keeps the entries and the paging state: LeaderboardCallback keeps a released buffer as
    // the cursor it later passes to LeaderboardsClient.loadMoreScores.
    public void release() {
    }
}
