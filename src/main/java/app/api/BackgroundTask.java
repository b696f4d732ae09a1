/*
 * Runs one of three deferred jobs chosen by taskType, with four untyped slots whose meaning
 * depends on that type. Type 0 compresses an image file on the executing thread and posts the
 * outcome to the main looper. Type 1 handles a message string for a WearStateHandler, storing
 * health samples and firing state callbacks. Any other type encodes a transport event through its
 * registered backend and hands it to the runtime's scheduler. Callers must pass objects of exactly
 * the types each case casts to.
 */
package app.api;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import app.backend.TransportBackend;
import app.core.Completion;
import app.encoding.EventEncoder;
import app.model.Download;
import app.persistence.SchedulerImpl;
import app.scheduling.TransportRuntime;
import app.sync.Executor2;
import app.transport.Event;
import app.transport.TransportContext;
import de.belrilia.android.valueObjects.ContainerCoachTrainingRun;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public final class BackgroundTask implements Runnable {
  /**
   * Slots are cast per taskType. For 0: source file, target file, Download. For 1: owner is the
   * handler, then message, payload map and title. Otherwise: owner is the runtime, then context,
   * completion and event.
   */
  public final Object owner, firstArg, secondArg, thirdArg;
  public final int taskType;

  @Override
  @SuppressWarnings("unchecked")
  public final void run() {
    switch (taskType) {
      case 0: {
        final Download download = (Download) thirdArg;
        final File source = (File) firstArg;
        final File target = (File) secondArg;
        // Compression runs on whatever thread executes this task; only the result handler is
        // posted to the main looper, so it runs on the UI thread.
        final boolean success = FileCacheManager.compressImage(source, target, download.size);
        (new Handler(Looper.getMainLooper())).post(new SaveImageAsyncResult(download, target, success));
        break;
      }
      case 1: {
        @SuppressWarnings("unchecked")
        WearStateHandler wearStateHandler = (WearStateHandler) owner;
        final String msg = (String) firstArg;
        // Messages a, f and b are handled whatever the title. Messages c, d and e reach their
        // callbacks only when thirdArg equals the current state title; a title mismatch makes the
        // handler send its state with false.
        if ("a".equals(msg)) {
          wearStateHandler.sendState(true);
        }
        else if ("f".equals(msg)) {
          @SuppressWarnings("unchecked")
          List<Map<String, Double>> series = ((Map<String, List<Map<String, Double>>>) secondArg).get("e");
          if (series != null) {
            // Starting at 0 means samples with timestamps at or below zero never count as latest.
            // Example: samples (t 10, v 60), (t 30, v 72), (t 20, v 65) leave maxValue 72.
            double maxTimestamp = 0;
            Double maxValue = null;
            for (Map<String, Double> sample : series) {
              Double timestamp = sample.get("t");
              Double value = sample.get("v");
              // Samples lacking t or v are neither stored nor considered for the maximum.
              if (timestamp != null && value != null) {
                // While the app model is active, each complete sample is upserted as a type 1 row
                // in HealthValues.
                if (wearStateHandler.appModel.isActive) {
                  ContentValues healthValue = new ContentValues();
                  healthValue.put("type", Integer.valueOf(1));
                  healthValue.put("timestamp", timestamp);
                  healthValue.put("value", value);
                  wearStateHandler.database.upsert("HealthValues", healthValue, null);
                }
                if (timestamp > maxTimestamp) {
                  maxTimestamp = timestamp;
                  maxValue     = value;
                }
              }
            }
            // The latest sample's value goes into the training run at the head of the queue. The
            // run is only peeked, not removed, and listeners are notified under the key heartRate.
            if (wearStateHandler.appModel.queue.peek() instanceof ContainerCoachTrainingRun) {
              ContainerCoachTrainingRun trainingRun = (ContainerCoachTrainingRun) wearStateHandler.appModel.queue.peek();
              trainingRun.weight = maxValue;
              trainingRun.notifyListeners(null, null, "heartRate");
            }
          }
        }
        else if ("b".equals(msg)) {
          if (wearStateHandler.appModel.queue.peek() instanceof ContainerCoachTrainingRun) {
            ContainerCoachTrainingRun trainingRun = (ContainerCoachTrainingRun) wearStateHandler.appModel.queue.peek();
            if (trainingRun.onCancel2 != null) trainingRun.onCancel2.execute();
          }
        }
        else if (!wearStateHandler.state.title.equals((String) thirdArg)) {
          wearStateHandler.sendState(false);
        }
        else if ("c".equals(msg)) {
          if (wearStateHandler.state.onSaved != null) wearStateHandler.state.onSaved.run();
        }
        else if ("d".equals(msg)) {
          if (wearStateHandler.state.onFailed != null) wearStateHandler.state.onFailed.run();
        }
        else if ("e".equals(msg)) {
          if (wearStateHandler.state.onCancel != null) wearStateHandler.state.onCancel.run();
        }
        break;
      }
      default: {
        final TransportContext transportContext = (TransportContext) firstArg;
        Completion callback = (Completion) secondArg;
        final Event event = (Event) thirdArg;
        final TransportRuntime runtime = (TransportRuntime) owner;
        Logger l = TransportRuntime.logger;
        try {
          // An unregistered backend name is only logged, and nothing is scheduled.
          TransportBackend backend = runtime.backends.get(transportContext.backendName);
          if (backend == null) {
            String message = "Transport backend '" + transportContext.backendName + "' is not registered";
            l.warning(message);
            new IllegalArgumentException(message);
            callback.getClass();
          }
          else {
            // The backend must also be an EventEncoder and the executor a SchedulerImpl. A failed
            // cast, like any other exception here, ends in the catch warning instead of escaping
            // run.
            final Event encoded = ((EventEncoder) backend).encode(event);
            Executor2 executor = runtime.executor;
            // The encoded event, not the original, is wrapped together with the runtime and
            // context.
            ScheduleTask task = new ScheduleTask(runtime, transportContext, encoded, 1);
            SchedulerImpl impl = (SchedulerImpl) executor;
            impl.runTask(task);
            callback.getClass();
          }
        }
        catch (Exception e) {
          l.warning("Error scheduling event " + e.getMessage());
          callback.getClass();
        }
    
        break;
      }
    }
  }

  /**
   * Only stores its arguments; all work waits until run is called.
   */
  public BackgroundTask(Object owner, Object firstArg, Object secondArg, Object thirdArg, int taskType) {
    this.taskType = taskType;
    this.owner    = owner;
    this.firstArg = firstArg;
    this.secondArg= secondArg;
    this.thirdArg = thirdArg;
  }
}
