// Stand-in for com.game.ulti.server.ManagerServer, an outside library called once from onCreate: a no-op.
package com.game.ulti.server;

import android.app.Activity;

public final class ManagerServer {
    private ManagerServer() {
    }

    public static void show(Activity activity) {
    }
}
