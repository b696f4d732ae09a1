/*
 * Measurement systems that choose target units in UnitFormatter.format.
 */
package app.training;

public enum UnitSystem
{
    unknown(0),
    metric(1),
    imperial(2);

    public final int code;

    UnitSystem(int code) {
        this.code = code;
    }
}
