// Stand-in for the Wearable sendMessage call: a message to a paired watch (d0.paired) is kept in
// sent, as the watch receives it; with no such watch the call fails with API_UNAVAILABLE (17).
package U0;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class X_2 extends q0.f_2.ApiCall {
    public static final List<X_2> sent = new ArrayList<>();

    public final String node, path;
    public final byte[] data;

    public X_2(r0.u client, String node, String path, byte[] data) {
        this.node = node;
        this.path = path;
        this.data = data;
    }

    @Override
    public Object run() throws ApiException {
        for (d0 watch : d0.paired) {
            if (watch.a.equals(node)) {
                sent.add(this);
                return sent.size();
            }
        }
        throw new ApiException(new Status(17, "API_UNAVAILABLE"));
    }
}
