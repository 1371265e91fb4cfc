// Stand-in for Play Games: com.google.android.gms.games.LeaderboardsClient (JVM-wide in-memory boards, best score per player, ranked).
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class LeaderboardsClient {
    // PageDirection.NEXT and PREV.
    private static final int NEXT = 0;
    private static final int PREV = 1;

    private static final Object lock = new Object();
    // leaderboard id -> player id -> that player's best entry
    private static final Map<String, Map<String, Entry>> boards = new HashMap<>();
    private static final Set<String> lowerIsBetter = new HashSet<>();
    // where each handed-out buffer sits on its board, for loadMoreScores
    private static final Map<LeaderboardScoreBuffer, Page> pages = new WeakHashMap<>();
    private static long submitOrder = 0;

    private static final class Entry {
        String playerId;
        String displayName;
        long score;
        String tag;
        long order;
    }

    private static final class Page {
        final String leaderboardId;
        final int from;
        final int to;

        Page(String leaderboardId, int from, int to) {
            this.leaderboardId = leaderboardId;
            this.from = from;
            this.to = to;
        }
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }
    }

    /**
     * Play Games takes each board's sort order from the board's own settings on its servers; here
     * the order comes only from the app's toprace string, and every other board ranks higher
     * scores first.
     */
    LeaderboardsClient(Activity activity) {
        // The top race board holds lap times (GameActivity.submitTopRace keeps the smaller one),
        // so the board named by the app's R.string.toprace ranks lower scores first.
        int resId = activity.getResources().getIdentifier("toprace", "string", activity.getPackageName());
        if (resId != 0) {
            synchronized (lock) {
                lowerIsBetter.add(activity.getString(resId));
            }
        }
    }

    /**
     * span and leaderboardCollection are ignored in every load: each player's one kept score is
     * ranked across all submitters, whereas Play Games keeps separate daily, weekly and all-time
     * spans and public and social collections.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span,
                                                                                   int leaderboardCollection) {
        String me = Player.current().getPlayerId();
        LeaderboardScore mine = null;
        synchronized (lock) {
            List<Entry> ranked = ranked(leaderboardId);
            for (int i = 0; i < ranked.size(); i++) {
                if (ranked.get(i).playerId.equals(me)) {
                    mine = toScore(ranked.get(i), i + 1);
                    break;
                }
            }
        }
        Task<AnnotatedData<LeaderboardScore>> task = new Task<>();
        task.setResult(new AnnotatedData<>(mine));
        return task;
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span,
                                                                int leaderboardCollection, int maxResults) {
        // maxResults is not bounded here, while Play Games allows only 1 to 25 scores per page.
        return loadPage(leaderboardId, 0, maxResults);
    }

    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span,
                                                                int leaderboardCollection, int maxResults,
                                                                boolean forceReload) {
        return loadPage(leaderboardId, 0, maxResults);
    }

    // Answers a buffer covering the earlier range extended by maxResults in pageDirection.
    public Task<AnnotatedData<LeaderboardScores>> loadMoreScores(LeaderboardScoreBuffer buffer, int maxResults,
                                                                 int pageDirection) {
        Page page;
        synchronized (lock) {
            page = pages.get(buffer);
        }
        if (page == null) {
            Task<AnnotatedData<LeaderboardScores>> task = new Task<>();
            task.setResult(new AnnotatedData<>(new LeaderboardScores(
                    new LeaderboardScoreBuffer(new ArrayList<LeaderboardScore>()))));
            return task;
        }
        int from = page.from;
        int to = page.to;
        if (pageDirection == NEXT) {
            to += maxResults;
        } else if (pageDirection == PREV) {
            from = Math.max(0, from - maxResults);
        }
        return loadPage(page.leaderboardId, from, to - from);
    }

    /**
     * Applied at once to the shared in-memory board, whereas Play Games sends the score to its
     * servers in the background.
     */
    public void submitScore(String leaderboardId, long score, String scoreTag) {
        Player me = Player.current();
        record(leaderboardId, me.getPlayerId(), me.getDisplayName(), score, scoreTag);
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score, String scoreTag) {
        submitScore(leaderboardId, score, scoreTag);
        Task<ScoreSubmissionData> task = new Task<>();
        // The result is empty here; Play Games fills it with the kept score for each time span and
        // whether the new score beat it.
        task.setResult(new ScoreSubmissionData());
        return task;
    }

    /** Test hook: submit a score as another player (seeds boards for ranking and paging). */
    public static void submitScoreForTest(String leaderboardId, String playerId, String displayName, long score,
                                          String scoreTag) {
        record(leaderboardId, playerId, displayName, score, scoreTag);
    }

    /** Test hook: a player's kept score on a board, or null if none. */
    public static Long getScoreForTest(String leaderboardId, String playerId) {
        synchronized (lock) {
            Map<String, Entry> board = boards.get(leaderboardId);
            Entry e = board == null ? null : board.get(playerId);
            return e == null ? null : e.score;
        }
    }

    /** Test hook: empty every board. */
    public static void resetForTest() {
        synchronized (lock) {
            boards.clear();
            pages.clear();
        }
    }

    private static void record(String leaderboardId, String playerId, String displayName, long score,
                               String scoreTag) {
        synchronized (lock) {
            Map<String, Entry> board = boards.get(leaderboardId);
            if (board == null) {
                board = new HashMap<>();
                boards.put(leaderboardId, board);
            }
            Entry e = board.get(playerId);
            if (e != null) {
                boolean better = lowerIsBetter.contains(leaderboardId) ? score < e.score : score > e.score;
                if (!better) {
                    return;
                }
            } else {
                e = new Entry();
                e.playerId = playerId;
                board.put(playerId, e);
            }
            e.displayName = displayName;
            e.score = score;
            e.tag = scoreTag;
            e.order = submitOrder++;
        }
    }

    private Task<AnnotatedData<LeaderboardScores>> loadPage(String leaderboardId, int from, int count) {
        LeaderboardScoreBuffer buffer;
        synchronized (lock) {
            List<Entry> ranked = ranked(leaderboardId);
            int to = Math.min(ranked.size(), from + Math.max(0, count));
            List<LeaderboardScore> scores = new ArrayList<>();
            for (int i = from; i < to; i++) {
                scores.add(toScore(ranked.get(i), i + 1));
            }
            buffer = new LeaderboardScoreBuffer(scores);
            pages.put(buffer, new Page(leaderboardId, from, from + scores.size()));
        }
        Task<AnnotatedData<LeaderboardScores>> task = new Task<>();
        task.setResult(new AnnotatedData<>(new LeaderboardScores(buffer)));
        return task;
    }

    // Best first; equal scores keep the order in which they were reached.
    private static List<Entry> ranked(String leaderboardId) {
        Map<String, Entry> board = boards.get(leaderboardId);
        List<Entry> list = board == null ? new ArrayList<Entry>() : new ArrayList<>(board.values());
        final boolean lower = lowerIsBetter.contains(leaderboardId);
        Collections.sort(list, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                int c = lower ? Long.compare(a.score, b.score) : Long.compare(b.score, a.score);
                return c != 0 ? c : Long.compare(a.order, b.order);
            }
        });
        return list;
    }

    private static LeaderboardScore toScore(Entry e, int rank) {
        return new LeaderboardScore(rank, e.score, e.tag, new Player(e.playerId, e.displayName));
    }
}
