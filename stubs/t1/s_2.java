// Stand-in for a minified builder that serves several libraries: Google Fit's
// SessionInsertRequest.Builder (kind 1: a session and its data sets), datatransport's
// ClientMetrics.Builder (kind 5) and the firebase-components container handed to factories.
package t1;

import com.google.android.gms.fitness.data.DataSet;

import java.util.ArrayList;

public final class s_2 {
    public final int kind;
    public Object a;
    public final ArrayList<DataSet> dataSets = new ArrayList<>();

    public s_2(int kind) {
        this.kind = kind;
    }

    public final s_2 f(DataSet dataSet) {
        dataSets.add(dataSet);
        return this;
    }

    public final F0.a_2 h() {
        return new F0.a_2((E0.f_2) a, dataSets);
    }
}
