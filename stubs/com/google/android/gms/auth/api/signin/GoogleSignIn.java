// Stand-in for Google Sign-In: com.google.android.gms.auth.api.signin.GoogleSignIn (one local account, signed in JVM-wide).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    // CommonStatusCodes.SIGN_IN_REQUIRED and GoogleSignInStatusCodes.SIGN_IN_CANCELLED.
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    private static volatile boolean signedIn = false;

    private GoogleSignIn() {
    }

    /**
     * The options are ignored and each call gives a new client, though all clients share the
     * static signedIn flag; Google Sign-In configures the client from the options.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    // The result of the sign-in intent: any returned data signs the local player in; no data
    // (the user backed out) fails with SIGN_IN_CANCELLED. Completes before it returns.
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Task<GoogleSignInAccount> task = new Task<>();
        if (data == null) {
            task.setException(new ApiException(SIGN_IN_CANCELLED));
        } else {
            signedIn = true;
            task.setResult(new GoogleSignInAccount());
        }
        return task;
    }

    /** Test hook: start a test signed in (true) or signed out (false). */
    public static void setSignedInForTest(boolean value) {
        signedIn = value;
    }

    static boolean isSignedIn() {
        return signedIn;
    }

    static void setSignedIn(boolean value) {
        signedIn = value;
    }
}
