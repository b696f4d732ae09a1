/*
 * Dispatches one deferred action chosen by epoch, casting its two Object fields per case. The
 * actions are a delayed profile install, the show and dismiss animation steps of DialogHostView,
 * one-time provider assignment, deferred queueing, and running a task at a thread priority and
 * StrictMode policy. Others complete a future from a Callable, finish a scheduled job, forward a
 * typeface or an intent, or fill a ResultSource from a messaging call or a token provider. A wrong
 * pairing of epoch and arguments fails with ClassCastException.
 */
package app.loader;

import app.coach.ui.DialogPopupView;
import app.components.PendingTasks;
import app.components.ProviderSlot;
import app.concurrent.PriorityTask;
import app.concurrent.TaskImpl;
import app.core.ActionRequest;
import app.core.Completion;
import app.dialog.DialogHostView;
import app.font.TypefaceReceiver;
import app.future.FutureBase;
import app.inject.Deferred;
import app.messaging.MessageHandler;
import app.messaging.TokenProvider;
import app.task.ResultSource;
import app.widget.Point2;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Random;
import java.util.concurrent.Callable;

public final class DispatchRunnable implements Runnable {

    public final Object closeable;

    public final Object urlConnection;

    public final int epoch;

    public DispatchRunnable(Object closeable, int epoch, Object urlConnection) {
        this.epoch = epoch;
        this.closeable = closeable;
        this.urlConnection = urlConnection;
    }

    @Override
    public final void run() {
        switch (this.epoch) {
            case 0:
                ((ProfileInstallerInitializer) this.closeable).getClass();

                // From API 28 the handler comes from AsyncHandlers.create; older levels get a
                // plain Handler on the main looper.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? AsyncHandlers.create(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());

                // Math.max(1000, 1) is 1000, so the jitter is 0 to 999 ms and the install task
                // starts 5000 to 5999 ms later.
                int nextInt = new Random().nextInt(Math.max(1000, 1));

                handler.postDelayed(new ContextTask((Context) this.urlConnection, 0), nextInt + 5000);

                return;
            case 1:
                DialogHostView dialog = (DialogHostView) this.closeable;
                // End state of the show animation: full opacity and, for anchored dialogs, scale 1
                // back at the center captured before positionDialog moved the content.
                dialog.setAlpha(1f);
                if (dialog.model.dialog != null && dialog.model.dialog.anchorView != null) {
                    dialog.dialogContent.setScaleX(1f);
                    dialog.dialogContent.setScaleY(1f);
                    dialog.dialogContent.setCenter((Point2) this.urlConnection);
                }

                return;
            case 2:
                dialog = (DialogHostView) this.closeable;
                // End state of the dismiss animation: transparent, with positionDialog shrinking
                // an anchored dialog toward its anchor.
                dialog.setAlpha(0f);
                dialog.positionDialog((DialogPopupView) this.urlConnection);
                return;
            case 3:
                ProviderSlot slot = (ProviderSlot) this.closeable;
                Deferred provider = (Deferred) this.urlConnection;
                // A second call finds the slot already holding a value and throws.
                if (slot.value != ProviderSlot.UNSET) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                Completion completion;
                // The pending completion is taken and cleared under the slot's lock, together with
                // the value write.
                synchronized (slot) {
                    completion = slot.completion;
                    slot.completion = null;
                    slot.value = provider;
                }
                // Fails with NullPointerException if the slot held no pending completion.
                completion.getClass();
                return;
            case 4:
                PendingTasks executor = (PendingTasks) this.closeable;
                Deferred deferred = (Deferred) this.urlConnection;
                synchronized (executor) {
                    // While resolved is null, deferred items wait in pending; once it is set, each
                    // new item is resolved at once through get() and its value added.
                    if (executor.resolved == null) {
                        executor.pending.add(deferred);
                    } else {
                        executor.resolved.add(deferred.get());
                    }
                }
                return;
            case 5:
                PriorityTask task = (PriorityTask) this.closeable;
                // The priority and policy apply to the thread running this dispatcher, before the
                // wrapped Runnable runs, and are not restored afterwards.
                Process.setThreadPriority(task.priority);

                StrictMode.ThreadPolicy mThreadPolicy = task.threadPolicy;
                if (mThreadPolicy != null) {
                    StrictMode.setThreadPolicy(mThreadPolicy);
                }
                ((Runnable) this.urlConnection).run();
                return;
            case 6:
                Callable callable = (Callable) this.closeable;
                ActionRequest request = (ActionRequest) this.urlConnection;
                try {
                    Object result = callable.call();
                    TaskImpl future = (TaskImpl) request.task;
                    future.getClass();
                    // A null result is stored as FutureBase.NULL_RESULT, so the compare-and-set
                    // from null can tell a finished future from an unfinished one; complete runs
                    // only for the caller that wins the compare-and-set.
                    Object value = result == null ? FutureBase.NULL_RESULT : result;
                    if (FutureBase.atomicHelper.compareAndSetValue(future, null, value)) {
                        FutureBase.complete(future);
                    }
                } catch (Exception e) {
                    // Any exception from call() fails the request instead of completing the
                    // future.
                    request.fail(e);
                }
                return;
            case 7:
                int i = JobInfoSchedulerService.b;
                ((JobInfoSchedulerService) closeable).jobFinished((JobParameters) urlConnection, false);
                return;
            case 8:
                ((TypefaceReceiver) closeable).onTypefaceLoaded((Typeface) urlConnection);
                return;
            case 9:
                ((MessageHandler) this.closeable).onMessage((Intent) this.urlConnection);
                return;
            case 10:
                ResultSource resultSource = (ResultSource) this.urlConnection;
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.closeable;
                firebaseMessaging.getClass();
                try {
                    // Success and failure both end in the ResultSource, so its waiters get either
                    // the result or the exception.
                    resultSource.setResult(firebaseMessaging.a());
                    return;
                } catch (Exception e) {
                    resultSource.setException(e);
                    return;
                }
            default:
                resultSource = (ResultSource) this.urlConnection;
                TokenProvider tokenProvider = (TokenProvider) this.closeable;
                tokenProvider.getClass();
                try {
                    // Same pattern as the previous case, with the token provider as the source of
                    // the value.
                    resultSource.setResult(tokenProvider.getToken());
                    return;
                } catch (Exception e) {
                    resultSource.setException(e);
                    return;
                }
        }
    }
}
