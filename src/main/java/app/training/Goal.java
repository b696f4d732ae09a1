/*
 * Mutable holder pairing an integer value, zero by default, with a label.
 */
package app.training;

public final class Goal
{
    public int value = 0;
    public String label;
}
