// Stand-in for Play Billing's shaded protobuf helper that sizes an unsigned varint: the number of
// 7-bit groups needed for the value.
package com.google.android.gms.internal.play_billing;

public final class b1_2 {
    public static int m0(int value) {
        return (32 - Integer.numberOfLeadingZeros(value | 1) + 6) / 7;
    }
}
