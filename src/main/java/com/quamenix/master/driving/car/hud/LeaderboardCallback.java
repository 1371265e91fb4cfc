/*
 * Receives a loaded leaderboard page from Google Play Games and copies each score into one of two
 * static rank tables in GameAssets, chosen by bTopRace. Top-race scores go to gpTopRaces as
 * CarRankEntry and the rest to gpTournaments as RankEntry, each indexed by rank minus one and
 * reused across loads. After copying, it tells the activity through onLeaderboardLoaded. This
 * class only ever clears bConnecting, both in the constructor and on every success.
 */
package com.quamenix.master.driving.car.hud;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.OnSuccessListener;
import com.quamenix.master.driving.car.GameActivity;
import com.quamenix.master.driving.car.GameAssets;

public class LeaderboardCallback implements OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>> {
   public LeaderboardScoreBuffer scorebuffer = null;
   private GameActivity activity = null;
   public boolean bTopRace;
   public boolean bConnecting;
   public LeaderboardCallback(GameActivity activity, boolean bTopRace) {
      this.activity = activity;
      this.bTopRace = bTopRace;
      this.bConnecting = false;
   }

   @Override
   public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> data) {
      this.bConnecting = false;
      // A null result or null scores skips onLeaderboardLoaded, so the activity gets no notice of
      // that load.
      if (data == null) {
      } else {
         LeaderboardsClient.LeaderboardScores scores = data.get();
         if (scores == null) {
         } else {
            LeaderboardScoreBuffer buffer = scores.getScores();
            int count = buffer.getCount();

            for(int i = 0; i < count; ++i) {
               LeaderboardScore score = buffer.get(i);
               int rank = (int)score.getRank();
               // only the top 100 ranks are kept
               if (rank > 0 && rank < 101) {
                  if (this.bTopRace) {
                     // Entries are created on first use and overwritten by later loads. Ranks
                     // missing from this page keep their earlier data.
                     if (GameAssets.gpTopRaces[rank - 1] == null) {
                        GameAssets.gpTopRaces[rank - 1] = new CarRankEntry();
                     }

                     GameAssets.gpTopRaces[rank - 1].setData(score.getScoreHolderDisplayName(), score.getScoreTag(), score.getRawScore(), rank);
                  } else {
                     if (GameAssets.gpTournaments[rank - 1] == null) {
                        GameAssets.gpTournaments[rank - 1] = new RankEntry();
                     }

                     GameAssets.gpTournaments[rank - 1].setData(score.getScoreHolderDisplayName(), score.getScoreTag(), score.getRawScore(), rank);
                  }
               }
            }

            this.scorebuffer = buffer;
            // Released only after the loop, once setData has copied each name, tag and score out
            // of the buffer.
            buffer.release();
            this.activity.onLeaderboardLoaded(this.bTopRace);
         }
      }
   }
}
