// Stand-in for Google Sign-In: com.google.android.gms.auth.api.signin.GoogleSignInClient (silent sign-in, sign-in intent, sign-out).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    // Fails with SIGN_IN_REQUIRED until a sign-in happened, then succeeds.
    public Task<GoogleSignInAccount> silentSignIn() {
        // The task is already complete on return, while the library's silentSignIn may hand back a
        // task that finishes later.
        Task<GoogleSignInAccount> task = new Task<>();
        if (GoogleSignIn.isSignedIn()) {
            task.setResult(new GoogleSignInAccount());
        } else {
            task.setException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED));
        }
        return task;
    }

    // An intent no activity answers; Robolectric records it on startActivityForResult.
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.setSignedIn(false);
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }
}
