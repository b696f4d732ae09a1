/*
 * Units that UnitFormatter converts and prints. Besides physical units it holds compound modes
 * such as duration, duration_pretty and distance, which format resolves into real units.
 */
package app.training;

public enum MeasureUnit
{
    unknown(0),
    bodyheight(1),
    centimeter(2),
    meter(3),
    kilometer(4),
    inch(5),
    feet(6),
    yards(7),
    miles(8),
    kg(9),
    pound(10),
    duration(11),
    seconds(12),
    minutes(13),
    milliseconds(14),
    duration_pretty(15),
    distance(16),
    energy(17),
    heartrate(18),
    repitition(50),
    rounds(51);

    public final int code;

    MeasureUnit(int code) {
        this.code = code;
    }
}
