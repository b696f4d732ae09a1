package app.action;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import app.api.OnboardingController;
import app.ui.PermissionRequest;
import de.belrilia.android.valueObjects.RequestAuthenticate;

/**
 * Waits for the result of an activity a handler started. Kind 4 is the Google sign-in that
 * OnboardingController opens with request code 1: the result ends the busy state and a signed-in
 * account is sent as RequestAuthenticate workflow 4; a cancelled or failed sign-in sends nothing.
 */
public final class ActionRequest implements PermissionRequest {
    public final int kind;
    public final Object target;

    public ActionRequest(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (kind != 4 || requestCode != 1) {
            return;
        }
        OnboardingController controller = (OnboardingController) target;
        controller.appModel.setBusyState(null);
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (!task.isSuccessful()) {
            return;
        }
        GoogleSignInAccount account = task.getResult();
        RequestAuthenticate request = new RequestAuthenticate();
        request.setValue(account.getEmail(), "Mail");
        request.setValue(4, "Workflow");
        request.setValue(account.getId(), "AppleUserIdentifier");
        request.sendMode = 2;
        controller.appModel.requests.add(0, request);
    }

    @Override
    public void onPermissionResult(int grantResult, String permission) {
    }
}
