// Stand-in for Google Sign-In: com.google.android.gms.auth.api.signin.GoogleSignInOptions (options are accepted and ignored).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    GoogleSignInOptions() {
    }

    public static final class Builder {
        /**
         * The given options are dropped here; the library's builder starts from them.
         */
        public Builder(GoogleSignInOptions options) {
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
