// Stand-in for Google Fit's FitnessOptions: the scopes (a) that writing its data types needs.
package D0;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collection;

public final class b {
    public final Collection<Scope> a = new ArrayList<>();

    public b(v1.c_2 builder) {
        for (DataType type : builder.types) {
            Scope scope = new Scope(type.scope);
            if (!a.contains(scope)) {
                a.add(scope);
            }
        }
    }
}
