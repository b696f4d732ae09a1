/*
 * Converts stored heights and weights to whole display numbers, rounding up, and holds default
 * height and weight tables. Both conversions go through UnitFormatter.convert and return the input
 * unchanged for any system but imperial.
 */
package app.training;

public abstract class ImperialConverter
{
    /**
     * Filled once in the static block: key 1 gives height 180 and weight 90, key 2 gives 170 and
     * 60.
     */
    public static final IntIntMap defaultHeights, defaultWeights;

    static {
        IntIntMap map;

        map = new IntIntMap();
        map.put(1, 180);
        map.put(2, 170);
        defaultHeights = map;

        map = new IntIntMap();
        map.put(1, 90);
        map.put(2, 60);
        defaultWeights = map;
    }

    public static int convertHeight(int centimeters, UnitSystem units) {
        int value = centimeters;

        if (units == UnitSystem.imperial) {
            MeasureUnit target = units == UnitSystem.imperial ? MeasureUnit.inch : MeasureUnit.centimeter;
            // E.g. 170 cm is 66.93 in, which ceil turns into 67.
            value = (int) Math.ceil(UnitFormatter.convert(value, MeasureUnit.centimeter, target));
        }

        return value;
    }

    public static int convertWeight(int kilograms, UnitSystem units) {
        int value = kilograms;

        if (units == UnitSystem.imperial) {
            MeasureUnit target = units == UnitSystem.imperial ? MeasureUnit.pound : MeasureUnit.kg;
            value = (int) Math.ceil(UnitFormatter.convert(value, MeasureUnit.kg, target));
        }

        return value;
    }
}
