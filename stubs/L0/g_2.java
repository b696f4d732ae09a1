// Stand-in for Google Fit's insertSession call. Google Fit is a cloud service that cannot be reached
// here; the stand-in takes the session as stored, which is all the app reads back (success or
// failure both end the row's upload).
package L0;

import com.google.android.gms.common.api.Status;

public final class g_2 extends q0.f_2.ApiCall {
    public final F0.a_2 request;

    public g_2(r0.u client, F0.a_2 request) {
        this.request = request;
    }

    @Override
    public Object run() {
        return new Status(0);
    }
}
