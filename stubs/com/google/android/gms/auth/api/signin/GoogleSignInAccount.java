// Stand-in for Google Sign-In: com.google.android.gms.auth.api.signin.GoogleSignInAccount (opaque; the game only passes it on).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    GoogleSignInAccount() {
    }
}
