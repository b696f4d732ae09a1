// Stand-in for a minified Play services failure listener (kind 1: the Wear availability check
// failed). Without the Wearable API the app keeps no clients, so there is nothing more to do.
package A;

import com.google.android.gms.tasks.OnFailureListener;

public final class c_2 implements OnFailureListener {
    public final int kind;

    public c_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception error) {
    }
}
