// Stand-in for Play Games: com.google.android.gms.games.leaderboard.ScoreSubmissionData (result of an immediate submit; never read).
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
    public ScoreSubmissionData() {
    }
}
