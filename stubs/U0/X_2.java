// Stand-in for the Wearable sendMessage call. No watch is paired with this machine, so no node
// can take the message and the call fails with API_UNAVAILABLE (17).
package U0;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class X_2 extends q0.f_2.ApiCall {
    public final String node, path;
    public final byte[] data;

    public X_2(r0.u client, String node, String path, byte[] data) {
        this.node = node;
        this.path = path;
        this.data = data;
    }

    @Override
    public Object run() throws ApiException {
        throw new ApiException(new Status(17, "API_UNAVAILABLE"));
    }
}
