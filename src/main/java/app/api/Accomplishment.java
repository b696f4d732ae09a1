package app.api;

/**
 * gender is a boxed Boolean, so it can be null as well as true or false.
 */
public final class Accomplishment
{
    public byte ageMin;
    public byte ageMax;
    public double percent;
    public Boolean gender;
}
