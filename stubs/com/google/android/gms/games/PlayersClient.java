// Stand-in for Play Games: com.google.android.gms.games.PlayersClient (answers the local player).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        Task<Player> task = new Task<>();
        task.setResult(Player.current());
        return task;
    }
}
