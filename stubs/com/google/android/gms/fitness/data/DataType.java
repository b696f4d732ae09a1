// Stand-in for Google Fit's DataType (Google Fit is not served and is a cloud service): a type's
// name, the fields of its points (b_2) and the scope that writing it needs. j: calories expended,
// p: distance delta, m: heart rate.
package com.google.android.gms.fitness.data;

import E0.c_2;

import java.util.Arrays;
import java.util.List;

public final class DataType {
    public static final DataType j = new DataType("com.google.calories.expended", "https://www.googleapis.com/auth/fitness.activity.write", c_2.t);
    public static final DataType p = new DataType("com.google.distance.delta", "https://www.googleapis.com/auth/fitness.location.write", c_2.m);
    public static final DataType m = new DataType("com.google.heart_rate.bpm", "https://www.googleapis.com/auth/fitness.body.write", c_2.h);

    public final String name;
    public final String scope;
    public final List<c_2> b_2;

    public DataType(String name, String scope, c_2... fields) {
        this.name = name;
        this.scope = scope;
        this.b_2 = Arrays.asList(fields);
    }

    @Override
    public String toString() {
        return name;
    }
}
