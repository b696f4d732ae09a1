// Stand-in for Firebase components' OptionalProvider as DispatchRunnable (kind 3) fills it.
package app.components;

import app.core.Completion;

public final class ProviderSlot {
    public static final Object UNSET = new Object();

    public Object value = UNSET;
    public Completion completion;
}
