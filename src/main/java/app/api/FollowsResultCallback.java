/*
 * Removes the item carried by the wrapped request from the presenter's health data once the task
 * ends, whether it succeeded or failed, so the same removeHealthData call follows either outcome.
 */
package app.api;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class FollowsResultCallback implements OnSuccessListener, OnFailureListener {

    public final HealthSync presenter;
    public final F0.a_2 request;

    public FollowsResultCallback(HealthSync presenter, F0.a_2 request) {
        this.presenter = presenter;
        this.request = request;
    }

    @Override
    public void onSuccess(Object result) {
        presenter.removeHealthData(request.item.id);
    }

    @Override
    public void onFailure(Exception exception) {
        presenter.removeHealthData(request.item.id);
    }
}
