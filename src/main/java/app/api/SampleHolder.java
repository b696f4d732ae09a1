/*
 * Plain holder of two byte fields, a double and a nullable Boolean, with no behaviour.
 */
package app.api;

public final class SampleHolder
{
    public byte phase;
    public byte mode;
    public double value;
    public Boolean flag;
}
