// Stand-in for Play services' ListenerHolder.ListenerKey: the same listener under the same tag gives
// an equal key, so a listener can be unregistered by rebuilding its key.
package r0;

public final class k_2 {
    public final Object listener;
    public final String tag;

    public k_2(Object listener, String tag) {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof k_2)) {
            return false;
        }
        k_2 key = (k_2) other;
        return listener == key.listener && tag.equals(key.tag);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(listener) * 31 + tag.hashCode();
    }
}
