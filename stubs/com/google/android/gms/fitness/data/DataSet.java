// Stand-in for Google Fit's DataSet: the points of one data source.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;

public final class DataSet {
    public final E0.a_2 source;
    public final ArrayList<DataPoint> points = new ArrayList<>();

    public DataSet(E0.a_2 source) {
        this.source = source;
    }

    public final void D(DataPoint point) {
        points.add(point);
    }
}
