// Stand-in for Play services' SupportLifecycleFragment state as TaskRunnable (kind 4) replays it:
// the recorded lifecycle step and the saved Bundle. Nothing in the app builds one.
package app.lifecycle;

import android.os.Bundle;

public final class LifecycleStateB {
    public int state;
    public Bundle bundle;
}
