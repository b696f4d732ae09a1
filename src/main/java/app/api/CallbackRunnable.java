/*
 * Runs one deferred action, picked by kind, on the objects held in target, first and second. Each
 * branch casts these three fields to its own types. Kinds 0 to 2 finish a request through the
 * dispatcher kept in a PlanInfo: 0 passes on an IOException, 2 passes a string, and 1 marks a file
 * request complete and then processes a new response. Kind 3 forwards a store result, 4 applies a
 * changed profile draft, 5 starts emoji font loading on a given executor, and any other kind
 * handles an intent and then completes a task.
 */
package app.api;

import android.content.Intent;
import android.text.TextUtils;

import app.billing.core.BillingFlow;
import app.emoji.EmojiFontLoader;
import app.media.ImageDecoder;
import app.model.ProfileDraft;
import app.model.TrainingSession;
import app.request.RequestQueue;
import util.PlanInfo;
import app.service.IntentHandlerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import app.util.ExerciseUtils;
import de.belrilia.android.valueObjects.RequestBase;
import de.belrilia.android.valueObjects.RequestFile;
import de.priverix.ftcore.FTResponse;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

public final class CallbackRunnable implements Runnable {
	public final Object target;
	public final Object first;
	public final Object second;
	/**
	 * Selects the branch in run. Values 0 to 5 have their own cases, and every other value,
	 * negatives included, goes to the intent branch.
	 */
	public final int kind;

	/**
	 * Nothing is checked here. If the objects do not match the types that run casts to for this
	 * kind, run throws ClassCastException when it executes.
	 */
	public CallbackRunnable(Object target, Object first, Object second, int kind) {
		super();
		this.kind = kind;
		this.target = target;
		this.first = first;
		this.second = second;
	}
	@Override
	public final void run() {
		switch (kind){
			case 0:
				PlanInfo planInfo = (PlanInfo) this.target;
				// Passes a null string together with the IOException from second. Kind 2 does the
				// reverse: it passes the string and a null exception.
				RequestDispatcher.handleResponse((RequestDispatcher) planInfo.dispatcher, (RequestBase) this.first, null, (IOException) this.second);
				break;
			case 1:
				PlanInfo planInfo2 = (PlanInfo) this.target;
				planInfo2.getClass();
				RequestFile requestFile = (RequestFile) this.second;
				// As in ProgressUpdater, duration holds a progress ratio, so 1.0 marks the
				// transfer as full before the event fires.
				requestFile.duration = 1.0d;
				requestFile.propertyChange(new PropertyChangeEvent(requestFile, "progress", null, null));
				// A newly constructed FTResponse, with nothing set on it here, goes to
				// processResponse.
				FTResponse response = new FTResponse();
				((RequestDispatcher) planInfo2.dispatcher).processResponse((RequestBase) this.first, response);
				break;
			case 2:
				PlanInfo planInfo3 = (PlanInfo) this.target;
				RequestDispatcher.handleResponse((RequestDispatcher) planInfo3.dispatcher, (RequestBase) this.first, (String) this.second, null);
				break;
			case 3:
				((ProductStoreHandler) this.target).handleStoreResult((BillingFlow) this.first, (RequestQueue) this.second);
				break;
			case 4:
				WearStateHandler healthManager = (WearStateHandler) this.target;
				// Compares references: the draft is applied only if the session it was scheduled
				// for is still at the head of the queue, and is dropped otherwise.
				if (healthManager.appModel.queue.peek() == (TrainingSession) this.first) {
					int i = ((WearStateHandler) this.target).state.mode;
					ProfileDraft profileData2 = (ProfileDraft) this.second;
					// only apply the new draft if any of its values changed
					if (!(i == profileData2.mode && ((WearStateHandler) this.target).state.kind == profileData2.kind && TextUtils.equals(((WearStateHandler) this.target).state.notes, profileData2.notes) && TextUtils.equals(((WearStateHandler) this.target).state.address, profileData2.address) && TextUtils.equals(((WearStateHandler) this.target).state.phone, profileData2.phone) && TextUtils.equals(((WearStateHandler) this.target).state.city, profileData2.city) && TextUtils.equals(((WearStateHandler) this.target).state.country, profileData2.country) && TextUtils.equals(((WearStateHandler) this.target).state.zip, profileData2.zip) && TextUtils.equals(((WearStateHandler) this.target).state.code, profileData2.code) && ((WearStateHandler) this.target).state.weight == profileData2.weight && ((WearStateHandler) this.target).state.height == profileData2.height && ((WearStateHandler) this.target).state.verified == profileData2.verified && ((WearStateHandler) this.target).state.latitude == profileData2.latitude && ((WearStateHandler) this.target).state.active == profileData2.active && ((WearStateHandler) this.target).state.longitude == profileData2.longitude && ((WearStateHandler) this.target).state.unit == profileData2.unit && ((WearStateHandler) this.target).state.locked == profileData2.locked && ((WearStateHandler) this.target).state.hidden == profileData2.hidden && ((WearStateHandler) this.target).state.dirty == profileData2.dirty)) {
						// Computed before state is replaced. Moving mode from 1 to 2 gives true,
						// while a change in notes alone gives false.
						boolean reload = ((WearStateHandler) this.target).state.mode != ((ProfileDraft) this.second).mode;
						((WearStateHandler) this.target).state = (ProfileDraft) this.second;
						((WearStateHandler) this.target).sendState(reload);
						break;
					}
				}
				break;
			case 5:
				EmojiFontLoader emojiLoader = (EmojiFontLoader) this.target;
				ExerciseUtils callback = (ExerciseUtils) this.first;
				ThreadPoolExecutor threadPoolExecutors = (ThreadPoolExecutor) this.second;
				emojiLoader.getClass();
				try {
					// A null config is turned into an exception so that the catch below still
					// reports a failure to the callback.
					androidx.emoji2.text.q_2 config = ImageDecoder.loadEmojiConfig(emojiLoader.context);
					if (config == null) {
						throw new RuntimeException("EmojiCompat font provider not available on this device.");
					}
					androidx.emoji2.text.p_2 emojiLoader2 = (androidx.emoji2.text.p_2) config.a;
					// The executor is assigned while synchronized on the same object, before
					// loading starts on the next statement.
					synchronized (emojiLoader2.d) {
						emojiLoader2.f = threadPoolExecutors;
					}
					config.a.a(new androidx.emoji2.text.k_2(callback, threadPoolExecutors));
				} catch (Throwable th) {
					callback.fail(th);
					threadPoolExecutors.shutdown();
				}
				break;
			default:
				Intent intent = (Intent) this.first;
				TaskCompletionSource completion = (TaskCompletionSource) this.second;
				IntentHandlerService service = (IntentHandlerService) this.target;
				service.getClass();
				// The finally block sets the completion even when handleIntent throws, so the task
				// never stays pending; the exception still propagates.
				try {
					service.handleIntent(intent);
				} finally {
					completion.trySetResult(null);
				}
		}
	}

	/**
	 * Shortcut for kind 1. Note that second comes before first in the parameter list.
	 */
	public CallbackRunnable(PlanInfo target, RequestFile second, RequestBase first) {
		this.kind = 1;
		this.target = target;
		this.second = second;
		this.first = first;
	}
}
