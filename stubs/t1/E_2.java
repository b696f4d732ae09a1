// Stand-in for Firebase Messaging's WithinAppServiceConnection.BindRequest: the task that is
// finished once the bound service has handled the intent.
package t1;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class E_2 {
    public final TaskCompletionSource<Void> b = new TaskCompletionSource<>();
}
