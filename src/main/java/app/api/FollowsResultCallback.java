package app.api;

import app.sync.SyncRequest;
import app.tasks.Callback;
import app.tasks.ErrorCallback;

public final class FollowsResultCallback implements Callback, ErrorCallback {

    public final HealthSync presenter;
    public final SyncRequest request;

    public FollowsResultCallback(HealthSync presenter, SyncRequest request) {
        this.presenter = presenter;
        this.request = request;
    }

    @Override
    public void onSuccess(Object result) {
        // The health data entry is removed whether the request succeeded or failed, so no entry
        // stays behind either way.
        presenter.removeHealthData(request.item.id);
    }

    @Override
    public void onError(Exception exception) {
        presenter.removeHealthData(request.item.id);
    }
}
