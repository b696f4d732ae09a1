package app.permission;

import android.content.Intent;

import app.api.HealthSync;
import app.model.TrainingSession;
import app.ui.PermissionRequest;

/**
 * Waits for the Google sign-in that HealthSync starts (kind 1, request 1). Once it returns, the
 * screen on top shows the permission state again; the upload follows when the app is active again.
 */
public final class HealthPermissionListener implements PermissionRequest {
    public final int kind;
    public final HealthSync target;

    public HealthPermissionListener(int kind, HealthSync target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPermissionResult(int grantResult, String permission) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1 || target.appModel == null) {
            return;
        }
        TrainingSession top = (TrainingSession) target.appModel.queue.peek();
        if (top != null) {
            target.onItemHighlighted(top, false);
        }
    }
}
