// Stand-in for Firebase Messaging's completion listener that releases a latch once a task is done.
package app.tasks;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;

public final class TaskCompletionListener implements OnCompleteListener {
    public final CountDownLatch latch;

    public TaskCompletionListener(CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void onComplete(Task task) {
        latch.countDown();
    }
}
