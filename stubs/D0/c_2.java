// Stand-in for Google Fit's SessionsClient (Google Fit is not served and is a cloud service).
package D0;

import android.content.Context;

public final class c_2 extends q0.f_2 {
    public final e_2 options;

    public c_2(Context context, Object activity, m0.j_2 api, e_2 options, q0.e_2 settings) {
        super(context, settings);
        this.options = options;
    }
}
