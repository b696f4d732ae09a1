// Stand-in for Google Fit's FitnessOptions.Builder: collects the data types to write.
package v1;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;

public final class c_2 {
    public final int access;
    public final ArrayList<DataType> types = new ArrayList<>();

    public c_2(int access) {
        this.access = access;
    }

    public final c_2 a(DataType type) {
        types.add(type);
        return this;
    }
}
