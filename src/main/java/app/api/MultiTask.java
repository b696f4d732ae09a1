/*
 * Groups several unrelated callbacks in one class. The kind code picked at construction decides,
 * inside each interface method, how the shared target is cast and what is done with it. run fires
 * coach screen actions or closes dialogs. e runs database jobs on an event store, each inside a
 * transaction. onComplete reacts to finished tasks, and then turns a messaging registration reply
 * bundle into a string or an IOException. apply, then and c never read kind, so a kind and target
 * that don't match only fail with a ClassCastException when the callback runs.
 */
package app.api;

import app.coach.ui.CoachDayPage;
import app.coach.ui.CoachTestView;
import app.coach.ui.CoachTrainingInfoView;
import app.coach.ui.ExerciseDialog;
import app.coach.ui.HelpDialog;
import app.core.Action;
import app.model.Completion;
import app.widget.FramedView;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;

public final class MultiTask implements OnCompleteListener<Object>, app.model.Action, b1.e_2, h0.b, g0.h_2, Continuation<Object, Object> {
    // Selects which callback body runs for the shared target
    public final int kind;
    /**
     * Set once per instance. Each callback casts it to the type its kind expects, so the object
     * passed in must fit every callback that will be invoked.
     */
    public final Object target;

    /**
     * Kind 13 matches no case label in run, e or onComplete, so those methods would take their
     * default branches with this instance as target.
     */
    public MultiTask() {
        this.kind = 13;
        l2.b instance = l2.b.d_2;
        this.target = instance;
    }

    @Override
    public Object apply(Object obj) {
        // Kind 9 passes a MultiTask(12, store) as the row handler. There, column 0 is an event
        // count and column 1 a transport name, and each pair is reported to the store with the
        // MESSAGE_TOO_OLD reason before the events are deleted.
        Cursor cursor = (Cursor) obj;
        g0.j_2 store = (g0.j_2) this.target;
        // getClass throws NullPointerException if the target is null, before any row is read.
        store.getClass();
        while (cursor.moveToNext()) {
            int i = cursor.getInt(0);
            String string = cursor.getString(1);
            c0.c_2 reason = c0.c_2.MESSAGE_TOO_OLD;
            store.E(i, reason, string);
        }
        return null;
    }

    @Override
    public Object then(Task<Object> task) throws IOException {
        ((Z.h_2) this.target).getClass();
        // getResult with IOException.class rethrows a task failure of that type as it is.
        Bundle bundle = (Bundle) task.getResult(IOException.class);
        if (bundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // A registration_id wins over unregistered, and the error field is only consulted when
        // both are absent.
        String string = bundle.getString("registration_id");
        if (string != null) {
            return string;
        }
        String string2 = bundle.getString("unregistered");
        if (string2 != null) {
            return string2;
        }
        String string3 = bundle.getString("error");
        // RST maps to INSTANCE_ID_RESET. A missing error is logged with the whole bundle and
        // reported as SERVICE_NOT_AVAILABLE, and any other error text becomes the exception
        // message.
        if ("RST".equals(string3)) {
            throw new IOException("INSTANCE_ID_RESET");
        }
        if (string3 == null) {
            Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        throw new IOException(string3);
    }

    @Override
    public void run() {
        // Kinds 1, 2 and 4 fire a stored action on the target's model. Kind 5 clears the exercise
        // dialog's checkboxes and drops its apply button. Every other kind, 3 included, treats the
        // target as the help dialog.
        switch (this.kind) {
            case 1:
                ((CoachDayPage) this.target).trainingDay.onSelect.execute();
                return;
            case 2:
                ((CoachTrainingInfoView) this.target)._trainingInfo.onStart2.execute();
                return;
            case 4:
                ((CoachTestView) this.target).test.startAction.execute();
                return;
            case 5:
                ExerciseDialog dialog = (ExerciseDialog) this.target;
                dialog.checkBoxes.clear();
                dialog.applyButton = null;
                return;
            default:
                HelpDialog helpDialog = (HelpDialog) this.target;
                Action action = helpDialog.help.onConfirm;
                // If the confirm action accepts the request, help is hidden. With no confirm
                // action, or on refusal (the last tip), the dialog is closed: its onDismiss gets TRUE,
                // a forced close.
                if (action != null && action.perform(null, false)) {
                    helpDialog.showHelp(false);
                    return;
                }
                FramedView.notifyCallback(helpDialog.help.onDismiss, Boolean.TRUE);
                return;
        }
    }

    public MultiTask(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public Object e() {
        // Kinds 8 to 10 commit only if the body finishes. endTransaction in finally rolls back
        // when an exception skips setTransactionSuccessful.
        switch (this.kind) {
            case 8: {
                g0.j_2 store = (g0.j_2) ((g0.c_2) this.target);
                store.getClass();
                int i = c0.a_2.e;
                t1.s_2 builder = new t1.s_2(5);
                HashMap hashMap = new HashMap();
                SQLiteDatabase database = store.d();
                database.beginTransaction();
                try {
                    // The ScheduleTask of kind 4 shares hashMap and builder while reading the
                    // rows, and H's result is returned once the transaction is marked successful.
                    c0.a_2 result = (c0.a_2)
                            g0.j_2.H(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new ScheduleTask(store, hashMap, builder, 4));
                    database.setTransactionSuccessful();
                    return result;
                } finally {
                    database.endTransaction();
                }
            }
            case 9: {
                g0.j_2 store = (g0.j_2) ((g0.d) this.target);
                // Events older than the clock reading minus store.d.d are expired. With a reading
                // of 1,000,000 and d of 600,000, rows with timestamp_ms below 400,000 go.
                long cutoff = store.b.a() - store.d.d;
                SQLiteDatabase database = store.d();
                database.beginTransaction();
                int deleted;
                try {
                    String[] args = {String.valueOf(cutoff)};
                    // Counting before the delete, inside the same transaction, reports the same
                    // rows that the delete then removes.
                    g0.j_2.H(database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                            args), new MultiTask(12, store));
                    deleted = database.delete("events", "timestamp_ms < ?", args);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // The number of deleted rows is the result, boxed as an Integer.
                return deleted;
            }
            case 10: {
                g0.j_2 store = (g0.j_2) ((f0.j_2) this.target).i;
                SQLiteDatabase database = store.d();
                database.beginTransaction();
                try {
                    // Clears the dropped-event log and stamps the current clock reading as the
                    // last metrics upload, both or neither.
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.b.a()).execute();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
            default:
                // For each Z.j_2 context that the store's A query yields, uploader.c.a is called
                // with 1 and false. The result is always null.
                f0.l_2 uploader = (f0.l_2) this.target;
                for (Z.j_2 context : (Iterable<Z.j_2>) ((g0.j_2) uploader.b).A(new Completion(13))) {
                    uploader.c.a(context, 1, false);
                }
                return null;
        }
    }

    @Override
    public Object c(t1.s_2 s_) {
        // Ignores its argument and hands back the target.
        return this.target;
    }

    @Override
    public void onComplete(Task<Object> task) {
        switch (this.kind) {
            case 0:
                WearStateHandler session = (WearStateHandler) this.target;
                session.getClass();
                // Only a non-null result of a successful task is passed to the session.
                if (task.isSuccessful() && task.getResult() != null) {
                    // Only a non-null result from a successful task reaches the session, and
                    // failures are dropped silently.
                    session.a((T0.b) task.getResult());
                }
                return;
            case 15:
                Intent intent = (Intent) this.target;
                t1.C_2.b(intent);
                return;
            case 16:
                ((t1.E_2) this.target).b.trySetResult(null);
                return;
            default:
                ((ScheduledFuture) this.target).cancel(false);
                return;
        }
    }
}
