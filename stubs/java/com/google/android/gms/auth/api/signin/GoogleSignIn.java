// Stand-in for Google Sign-In (not served here): signs in the account a run or test set with
// setAccount(id, name, email, idToken); with none set, sign-in answers as cancelled (status 12501).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static volatile GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    /** The account the user picks at the next sign-in; null makes it a cancel. */
    public static void setAccount(String id, String displayName, String email, String idToken) {
        account = id == null ? null : new GoogleSignInAccount(id, displayName, email, idToken);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /** Reads the result of the sign-in intent: the account set, else a cancelled sign-in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent is ignored and the answer comes from setAccount, where the real call reads
        // the sign-in result the intent carries.
        GoogleSignInAccount picked = account;
        if (picked == null) {
            return Tasks.forException(new ApiException(new Status(12501, "Sign in cancelled")));
        }
        return Tasks.forResult(picked);
    }
}
