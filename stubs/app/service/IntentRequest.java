// Stand-in for Firebase Messaging's WithinAppServiceConnection.BindRequest as TaskRunner's timeout
// step reads it: the intent and the completion that finishes it. Nothing in the app builds one.
package app.service;

import android.content.Intent;

import java.util.concurrent.CompletableFuture;

public final class IntentRequest {
    public Intent intent;
    public final CompletableFuture<Object> completion = new CompletableFuture<>();
}
