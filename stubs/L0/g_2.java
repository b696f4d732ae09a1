// Stand-in for Google Fit's insertSession call. Google Fit is a cloud service that cannot be reached
// here; the stand-in keeps each session in inserted, as the user's Fit history, and reports it
// stored, which is all the app reads back (success or failure both end the row's upload).
package L0;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class g_2 extends q0.f_2.ApiCall {
    public static final List<F0.a_2> inserted = new ArrayList<>();

    public final F0.a_2 request;

    public g_2(r0.u client, F0.a_2 request) {
        this.request = request;
    }

    @Override
    public Object run() {
        inserted.add(request);
        return new Status(0);
    }
}
