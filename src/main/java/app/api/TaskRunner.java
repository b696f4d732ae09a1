/*
 * Runs one deferred action, picked by kind, against the single target object, which each branch
 * casts to its own type. The actions are: sending pending requests, validating a form page,
 * tapping a text field, invalidating an activity's options menu, running and clearing a stored
 * runnable, loading the emoji font and reporting the result, dispatching lifecycle pause and stop,
 * submitting a task for a work monitor, and flushing a preference queue. Any unlisted kind logs
 * that an intent took too long and completes its request.
 */
package app.api;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import app.checks.NullChecks;
import app.coach.ui.FormPageView;
import app.config.FontConfig;
import app.fonts.FontResult;
import app.hooks.Hook;
import app.media.ImageDecoder;
import app.monitor.WorkMonitor;
import app.prefs.PreferenceQueue;
import app.scheduler.SchedulerImpl;
import app.service.IntentRequest;
import app.service.Measure;
import app.util.Strings;
import app.trace.TraceSupport;
import app.typeface.TypefaceCreator;
import app.util.ExerciseUtils;

import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;

public final class TaskRunner implements Runnable {
	public final Object target;

	/**
	 * Values 0 to 10 have their own cases, and any other value goes to the intent-timeout branch.
	 */
	public final int kind;
	public TaskRunner(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				((RequestDispatcher)target).sendPendingRequests();
				break;
			case 1:
				((FormPageView)target).validateAndNavigate(false);
				break;
			case 2:
				// simulate a tap on the text field
				MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
				EditText phoneView = (EditText)target;
				phoneView.dispatchTouchEvent(downEvent);
				phoneView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
				break;
			case 3:
				((androidx.activity.ComponentActivity)target).invalidateOptionsMenu();
				break;
			case 4:
				androidx.activity.i_2 sender = (androidx.activity.i_2)target;
				Runnable action = sender.b;
				if (action != null) {
					action.run();
					// Cleared after running, so a second run of this task does nothing.
					sender.b = null;
				}
				break;
			case 5:
				androidx.activity.k_2.a((androidx.activity.k_2)target);
				break;
			case 6:
				// load the emoji font and report the result to the registered callback
				androidx.emoji2.text.p_2 loader = (androidx.emoji2.text.p_2)target;
				boolean shouldRun;
				// If h is null at this point, the whole load is skipped.
				synchronized (loader.d) {
					shouldRun = loader.h != null;
				}
				if (!shouldRun) {
					return;
				}
				try {
					FontResult fetchResult = loader.d();
					final int resultCode = fetchResult.statusCode;
					if (resultCode == 2) {
						synchronized (loader.d) {
						}
					}
					// Any nonzero code, for example 1, becomes an exception that carries the code,
					// and the outer catch handles it like any other failure.
					if (resultCode != 0) {
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append("fetchFonts result is not OK. (");
						stringBuilder.append(resultCode);
						stringBuilder.append(")");
						throw new RuntimeException(stringBuilder.toString());
					}
					Measure create;
					try {
						int i = TraceSupport.level;
						// The sections nest. Each finally closes one of them, so both end even if
						// building the metadata throws.
						Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
						FontConfig config = loader.c;
						config.getClass();
						FontResult[] fonts = {fetchResult};
						Typeface build = TypefaceCreator.instance.create(loader.a, fonts, 0);
						MappedByteBuffer byteBufferX = ImageDecoder.mapFile(loader.a, fetchResult.source);
						// Both the typeface and the mapped file are required; if either is
						// missing, the load fails.
						if (byteBufferX == null || build == null) {
							throw new RuntimeException("Unable to open file.");
						}
						try {
							Trace.beginSection("EmojiCompat.MetadataRepo.create");
							create = new Measure(build, Strings.read(byteBufferX));
						} finally {
							final int i2 = TraceSupport.level;
							Trace.endSection();
						}
					} finally {
						final int i2 = TraceSupport.level;
						Trace.endSection();
					}
					// Success and failure are each delivered under the lock, only if h is still
					// set, and b() runs after either outcome.
					synchronized (loader.d) {
						ExerciseUtils exerciseUtils = loader.h;
						if (exerciseUtils != null) {
							exerciseUtils.succeed(create);
						}
					}
					loader.b();
				} catch (Throwable th) {
					synchronized (loader.d) {
						ExerciseUtils exerciseUtils2 = loader.h;
						if (exerciseUtils2 != null) {
							exerciseUtils2.fail(th);
						}
					}
					loader.b();
				}
				break;
			case 7:
				NullChecks.checkParameter((androidx.lifecycle.D_2)target, "this$0");
				androidx.lifecycle.D_2 lifecycleOwner = (androidx.lifecycle.D_2)target;
				// When c is 0, d is set and ON_PAUSE is sent. ON_STOP needs b to be 0 and d to be
				// set, so when both fire in one run, pause comes first.
				int counter = lifecycleOwner.c;
				androidx.lifecycle.LifecycleRegistry registry = lifecycleOwner.g;
				if (counter == 0) {
					lifecycleOwner.d = true;
					registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
				}
				if (lifecycleOwner.b == 0 && lifecycleOwner.d) {
					registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP);
					lifecycleOwner.e = true;
				}
				break;
			case 8:
				WorkMonitor monitor = (WorkMonitor)target;
				monitor.getClass();
				// No work is done on the monitor here; it is wrapped in a kind 11 MultiTask and
				// handed to its scheduler.
				MultiTask task = new MultiTask(11, monitor);
				((SchedulerImpl)monitor.scheduler).submit(task);
				break;
			case 9:
				((Hook)target).getClass();
				break;
			case 10:
				flushQueue();
				break;
			default:
				IntentRequest request = (IntentRequest)target;
				// After the warning, the request's completion is completed with null, so anything
				// waiting on it is released.
				Log.w("FirebaseMessaging", "Service took too long to process intent: " + request.intent.getAction() + " finishing.");
				request.completion.complete(null);
				break;
		}
	}

	private void flushQueue() {
		PreferenceQueue queue = (PreferenceQueue)this.target;
		// The loop runs while synchronized on the deque. commit writes the preferences
		// synchronously, on this thread.
		synchronized ((ArrayDeque) queue.entries) {
			SharedPreferences.Editor editor = ((SharedPreferences)queue.prefs).edit();
			String key = queue.key;

			// join all entries, each followed by the separator
			StringBuilder builder = new StringBuilder();
			// Each entry gets a trailing separator. For example, entries a and b with "," give
			// "a,b,", and an empty queue stores a string with no characters.
			for (String entry : (ArrayDeque<String>) queue.entries) {
				builder.append(entry);
				builder.append((String) queue.separator);
			}
			editor.putString(key, builder.toString()).commit();
		}
	}
}
