package app.ui;

import android.content.Intent;

/**
 * Waits for the answer to a permission request or an activity result that MainActivity hands on.
 * The grant is PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
 */
public interface PermissionRequest {
    void onPermissionResult(int grantResult, String permission);

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
