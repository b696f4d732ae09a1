// Stand-in for Google Fit's DataPoint: its source (a), start (c) and end (b_2) in nanoseconds and one
// value per field of the source's data type (d).
package com.google.android.gms.fitness.data;

import E0.g_2;

public final class DataPoint {
    public final E0.a_2 a;
    public long b_2, c;
    public final g_2[] d;

    public DataPoint(E0.a_2 source) {
        this.a = source;
        this.d = new g_2[source.a.b_2.size()];
        for (int index = 0; index < d.length; index++) {
            d[index] = new g_2(source.a.b_2.get(index).b);
        }
    }
}
