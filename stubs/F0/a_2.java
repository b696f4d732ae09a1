// Stand-in for Google Fit's SessionInsertRequest: a session (item) and its data sets.
package F0;

import com.google.android.gms.fitness.data.DataSet;

import java.util.List;

public final class a_2 {
    public final E0.f_2 item;
    public final List<DataSet> dataSets;

    public a_2(E0.f_2 item, List<DataSet> dataSets) {
        this.item = item;
        this.dataSets = dataSets;
    }
}
