// Stand-in for Google Sign-In (not served here): gives the sign-in intent; its result is read by
// GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent().setComponent(new ComponentName(context.getPackageName(),
                "com.google.android.gms.auth.api.signin.SignInActivity"));
    }

    public Task<Void> signOut() {
        // Completes at once and clears nothing; only setAccount decides the next sign-in.
        return Tasks.forResult(null);
    }
}
