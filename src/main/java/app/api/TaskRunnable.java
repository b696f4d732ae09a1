/*
 * Runs one of six jobs chosen by type, using three untyped fields whose meaning each constructor
 * fixes for its type. Type 0 repeats a delayed SurveyManager.showSurvey; 1 passes an ActionRequest
 * and BillingFlow to ReviewHandler.process; 2 acknowledges a received message through RequestQueue
 * and hands a latch to a completion listener; 3 and 4 replay lifecycle callbacks up to a recorded
 * state; any other type runs a Callable and posts its result through a Handler.
 */
package app.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.internal.play_billing.u0_2;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import app.billing.core.BillingFlow;
import app.common.ActionRequest;
import app.handlers.ReviewHandler;
import app.lifecycle.LifecycleStateA;
import app.lifecycle.LifecycleStateB;
import app.messaging.InlineExecutor;
import app.messaging.MessageEvent;
import app.messaging.QueuedRequest;
import app.messaging.RequestQueue;
import app.results.ResultHolder;
import app.tasks.TaskCompletionListener;
import app.util.Strings;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run; the no-argument constructor sets 5, which falls to the default
     * branch with all fields still null until they are filled in.
     */
    public final int type;
    public Object obj;
    public Object obj2;
    public Object obj3;

    public TaskRunnable() {
        this.type = 5;
    }

    /**
     * General form: the type decides what ref, other and filter must hold, and run casts them
     * without checks, so a mismatch throws ClassCastException.
     */
    public TaskRunnable(Object ref, Object other, Object filter, int type) {
        this.type = type;
        this.obj = ref;
        this.obj2 = other;
        this.obj3 = filter;
    }

    /**
     * The state object goes to obj3 and the callback to obj2, while obj is the fixed key under
     * which the saved Bundle holds this callback's state.
     */
    public TaskRunnable(Object bundle, LifecycleCallback lifecycleCallback, int type) {
        this.type = type;
        this.obj3 = bundle;
        this.obj2 = lifecycleCallback;
        this.obj = "ConnectionlessLifecycleHelper";
    }

    /**
     * Built by showSurvey's delay path; run then calls showSurvey with no delay, validation or
     * forcing, so every gate is checked again.
     */
    public TaskRunnable(SurveyManager surveyManager, String surveyIdentifier, Integer actionId) {
        this.type = 0;
        this.obj3 = surveyManager;
        this.obj = surveyIdentifier;
        this.obj2 = actionId;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ((SurveyManager) obj3).showSurvey((String) obj, (Integer) obj2, false, false, false);
                return;
            case 1:
                final ActionRequest actionRequest = (ActionRequest) obj2;
                final BillingFlow billingFlow = (BillingFlow) obj3;
                ((ReviewHandler) obj).process(actionRequest, billingFlow);
                return;
            case 2:
                MessageEvent messageEvent = (MessageEvent) obj2;
                Intent intent = messageEvent.intent;
                // The id comes from google.message_id with message_id as fallback; no id gives an
                // already completed task and nothing is enqueued.
                String string2 = intent.getStringExtra("google.message_id");
                if (string2 == null) {
                    string2 = intent.getStringExtra("message_id");
                }
                Task task;
                if (TextUtils.isEmpty(string2)) {
                    task = Tasks.forResult(null);
                } else {
                    Bundle bundle = new Bundle();
                    Intent intent2 = messageEvent.intent;
                    String string22 = intent2.getStringExtra("google.message_id");
                    if (string22 == null) {
                        string22 = intent2.getStringExtra("message_id");
                    }
                    bundle.putString("google.message_id", string22);
                    Intent intent3 = messageEvent.intent;
                    Integer num = null;
                    // The product id is copied only when the extra exists; 0 is just getIntExtra's
                    // default and is never used here.
                    if (intent3.hasExtra("google.product_id")) {
                        num = Integer.valueOf(intent3.getIntExtra("google.product_id", 0));
                    }
                    if (num != null) {
                        bundle.putInt("google.product_id", num.intValue());
                    }
                    bundle.putBoolean("supports_message_handled", true);
                    RequestQueue instance = RequestQueue.getInstance((Context) obj);
                    int i;
                    // Reading and advancing nextId under the instance lock gives each request its
                    // own id even when messages arrive concurrently.
                    synchronized (instance) {
                        i = instance.nextId;
                        instance.nextId = i + 1;
                    }
                    task = instance.enqueue(new QueuedRequest(i, 2, bundle, 0));
                }
                CountDownLatch countDownLatch = (CountDownLatch) obj3;
                // On both branches the latch from obj3 goes to the completion listener, run on
                // InlineExecutor.
                task.addOnCompleteListener(InlineExecutor.instance, new TaskCompletionListener(countDownLatch));
                return;
            case 3:
                // Replays the lifecycle steps in order up to the recorded state: above 0 restores
                // from the Bundle under key obj, 2 adds onStart, 3 onResume, 4 onStop. A state of 3 runs
                // the first three steps.
                if (((LifecycleStateA) obj3).state > 0) {
                    Bundle stateBundle = ((LifecycleStateA) obj3).bundle;
                    ((LifecycleCallback) obj2).onCreate(stateBundle == null ? null : stateBundle.getBundle((String) obj));
                }
                if (((LifecycleStateA) obj3).state >= 2) {
                    ((LifecycleCallback) obj2).onStart();
                }
                if (((LifecycleStateA) obj3).state >= 3) {
                    ((LifecycleCallback) obj2).onResume();
                }
                if (((LifecycleStateA) obj3).state >= 4) {
                    ((LifecycleCallback) obj2).onStop();
                }
                if (((LifecycleStateA) obj3).state >= 5) {
                    ((LifecycleCallback) obj2).getClass();
                    return;
                }
                return;
            case 4:
                // Same replay as type 3, reading state and Bundle from LifecycleStateB instead.
                if (((LifecycleStateB) obj3).state > 0) {
                    Bundle savedBundle = ((LifecycleStateB) obj3).bundle;
                    ((LifecycleCallback) obj2).onCreate(savedBundle == null ? null : savedBundle.getBundle((String) obj));
                }
                if (((LifecycleStateB) obj3).state >= 2) {
                    ((LifecycleCallback) obj2).onStart();
                }
                if (((LifecycleStateB) obj3).state >= 3) {
                    ((LifecycleCallback) obj2).onResume();
                }
                if (((LifecycleStateB) obj3).state >= 4) {
                    ((LifecycleCallback) obj2).onStop();
                }
                if (((LifecycleStateB) obj3).state >= 5) {
                    ((LifecycleCallback) obj2).getClass();
                    return;
                }
                return;
            default:
                // An exception from the Callable is swallowed, so the Handler in obj3 still
                // receives a post, built from the ResultHolder in obj2 and a null result.
                Object result = null;
                try {
                    result = ((Callable) obj).call();
                } catch (Exception unused) {
                }
                ((Handler) obj3).post(new u0_2((ResultHolder) obj2, 21, result));
                return;
        }
    }
}
