// Stand-in for Play services' LifecycleFragment state as TaskRunnable (kind 3) replays it: the
// recorded lifecycle step and the saved Bundle. Nothing in the app builds one.
package app.lifecycle;

import android.os.Bundle;

public final class LifecycleStateA {
    public int state;
    public Bundle bundle;
}
