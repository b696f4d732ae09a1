// Stand-in for a minified Play Billing type that WorkoutCodes names only as a parameter type.
package com.google.android.gms.internal.play_billing;

public final class n1_2 {
}
