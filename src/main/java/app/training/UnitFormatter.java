/*
 * Converts numbers between units and renders them as localized text with unit labels, switching to
 * imperial units where the unit system asks. format is the hub: it picks a target unit, converts
 * through convert and prints with formatNumber, while the compound units duration, duration_pretty
 * and distance split or rescale the value and call format again. formatValue, formatPair and
 * replaceUnitTags feed typed values, pairs and {unit;name;amount} text tags into it. Every number
 * goes through one shared NumberFormat whose fraction digits are reset on each call.
 */
package app.training;

import app.model.IntBox;
import app.model.IntHolder;
import app.model.Seconds;
import app.util.Strings;

import android.text.TextUtils;

import de.belrilia.android.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UnitFormatter
{
    public static final NumberFormat numberFormat = NumberFormat.getNumberInstance();

    /**
     * Chooses by runtime type: Seconds are converted from millis into forceUnit, or
     * duration_pretty when it is null, so 90000 ms gives 90 and prints as seconds. An IntHolder
     * value goes through the distance case, which reads it as centimeters, and an IntBox prints as
     * repetitions. Any other value, null included, gives null.
     */
    public static String formatValue(Object value, UnitSystem system, MeasureUnit forceUnit) {
        if (value instanceof Seconds) {
            MeasureUnit unit = forceUnit != null ? forceUnit : MeasureUnit.duration_pretty;
            double seconds = convert(((Seconds) value).millis, MeasureUnit.milliseconds, unit);
            return format(seconds, unit, system);
        }

        if (value instanceof IntHolder) {
            double meters = ((IntHolder) value).value;
            return format(meters, MeasureUnit.distance, system);
        }

        if (value instanceof IntBox) {
            return format(((IntBox) value).value, MeasureUnit.repitition, system);
        }

        return null;
    }

    /**
     * Picks one of three templates. A duration second unit wins unless the first is rounds, so
     * repetitions with a duration use unit_any_with_dur while rounds with a duration use
     * unit_int_with_any, whose first value goes through intValue and truncates 3.7 to 3. Both
     * values are unboxed, so neither may be null.
     */
    public static String formatPair(Double value1, Double value2, MeasureUnit sourceUnit1, MeasureUnit sourceUnit2, UnitSystem system) {
        String output;

        if ((sourceUnit2 == MeasureUnit.duration || sourceUnit2 == MeasureUnit.duration_pretty) && sourceUnit1 != MeasureUnit.rounds) {
            output = String.format(
                    Locale.getDefault(),
                    Strings.get(R.string.unit_any_with_dur),
                    format(value1, sourceUnit1, system),
                    format(value2, sourceUnit2, system)
            );
        }
        else if (sourceUnit1 == MeasureUnit.repitition || sourceUnit1 == MeasureUnit.rounds) {
            output = String.format(
                    Locale.getDefault(),
                    Strings.get(R.string.unit_int_with_any),
                    value1.intValue(),
                    format(value2, sourceUnit2, system)
            );
        }
        else {
            output = String.format(
                    Locale.getDefault(),
                    Strings.get(R.string.unit_any_with_any),
                    format(value1, sourceUnit1, system),
                    format(value2, sourceUnit2, system)
            );
        }

        return output;
    }

    /**
     * Target unit: milliseconds always become seconds; metric changes only bodyheight, to
     * centimeter; imperial maps kg, kilometer, meter and centimeter to pound, miles, yards and
     * inch and leaves bodyheight to print as feet and inches. Every unit but unknown has a case
     * below, so only unknown prints "???".
     */
    public static String format(double sourceValue, MeasureUnit sourceUnit, UnitSystem system) {
        MeasureUnit targetUnit = sourceUnit;

        if (sourceUnit == MeasureUnit.milliseconds)
            targetUnit = MeasureUnit.seconds;
        else {
            switch (system)
            {
                case metric: {
                    if (sourceUnit == MeasureUnit.bodyheight)
                        targetUnit = MeasureUnit.centimeter;

                    break;
                }

                case imperial: {
                    switch (sourceUnit)
                    {
                        case kg: targetUnit = MeasureUnit.pound; break;
                        case kilometer: targetUnit = MeasureUnit.miles; break;
                        case meter: targetUnit = MeasureUnit.yards; break;
                        case centimeter: targetUnit = MeasureUnit.inch; break;
                    }

                    break;
                }
            }
        }

        double dest = convert(sourceValue, sourceUnit, targetUnit);

        switch (targetUnit)
        {
            default:
                return "???";

            case centimeter: return formatWithResource(dest, R.string.unit_cm);
            case meter: return formatWithResource(dest, R.string.unit_m);
            // 99 asks formatNumber for 0 to 2 fraction digits, so 5 km prints as 5 and 2.5 km as
            // 2.5.
            case kilometer: return formatNumber(dest, R.string.unit_km, 99);
            case inch: return formatWithResource(dest, R.string.unit_in);
            case feet: return formatNumber(dest, R.string.unit_ft, 2);
            case yards: return formatWithResource(dest, R.string.unit_yd);
            case miles: return formatNumber(dest, R.string.unit_mi, 2);
            case kg: return formatWithResource(dest, R.string.unit_kg);
            case pound: return formatWithResource(dest, R.string.unit_lb) ;

            case bodyheight: {
                // feet plus the remaining inches, rounded up to a full foot at 12 inches
                double feet = Math.floor(dest);
                // E.g. 180 cm: dest is 5.91 feet, floored to 5; 180 cm is 70.87 in, minus 60 gives
                // 10.87, rounded to 11, so it prints 5 ft 11 in.
                double inches = Math.round(convert(sourceValue, sourceUnit, MeasureUnit.inch) - feet * 12);
                // Rounding can reach 12: 182.6 cm is 5.99 feet and 71.89 in, so 5 ft and 12 in
                // become 6 ft 0 in.
                if (inches == 12) {
                    feet += 1;
                    inches = 0;
                }
                return formatWithResource(feet, R.string.unit_ft) + " " + formatWithResource(inches, R.string.unit_in);
            }

            case energy: return formatWithResource(dest, R.string.unit_ene);
            case heartrate: return formatWithResource(dest, R.string.unit_bpm);
            case rounds: return formatNumber(dest, null, 0);
            case repitition: return formatWithResource(dest, R.string.unit_rep);
            case milliseconds:
            // A fraction digit shows only for non-whole values: 90 prints as 90, 1.5 as 1.5.
            case seconds: return formatNumber(dest, R.string.unit_s, dest % 1.0 != 0 ? 1 : 0);
            case minutes: return formatWithResource(dest, R.string.unit_min);

            // sourceValue is seconds, which convert leaves unchanged. E.g. 3725: no days, 1 hour
            // leaves 125, then 2 minutes and 5 seconds, giving 1 h 2 min 5 s. Hours are listed
            // whenever days are, even as 0; minutes and seconds always are.
            case duration: {
                final ArrayList<String> items = new ArrayList<>();
                double days = Math.floor(sourceValue / 86400);
                if (days > 0) {
                    items.add(formatWithResource(days, R.string.unit_d));
                    sourceValue -= days * 24 * 60 * 60;
                }

                double hours = Math.floor(sourceValue / 3600);
                if (days > 0 || hours > 0) {
                    items.add(formatWithResource(hours, R.string.unit_h));
                    sourceValue -= hours * 60 * 60;
                }

                double minutes = Math.floor(sourceValue / 60);
                items.add(formatWithResource(minutes, R.string.unit_min));
                items.add(formatWithResource(sourceValue - minutes * 60, R.string.unit_s));
                return TextUtils.join(" ", items);
            }

            // Up to 120 s prints as seconds, whole minutes up to 120 min as minutes, anything else
            // as a full duration: 90 stays seconds, 600 gives 10 min, 610 gives 10 min 10 s.
            case duration_pretty: {
                if (sourceValue <= 120)
                    return format(sourceValue, MeasureUnit.seconds, system);

                if (sourceValue <= 120 * 60 && sourceValue % 60 == 0)
                    return format(sourceValue / 60, MeasureUnit.minutes, system);

                return format(sourceValue, MeasureUnit.duration, system);
            }

            // sourceValue is centimeters: under 100 or not whole meters stays centimeters, under
            // 100000 becomes meters, else kilometers; e.g. 5000 gives 50 m and 250000 gives 2.5
            // km. The recursive call applies the unit system again, so in imperial 5000 ends as 50
            // m converted to 55 yd.
            case distance: {
                if (sourceValue < 100 || sourceValue % 100 != 0)
                    return format(sourceValue, MeasureUnit.centimeter, system);

                if (sourceValue < 100000)
                    return format(sourceValue / 100, MeasureUnit.meter, system);

                return format(sourceValue / 100000, MeasureUnit.kilometer, system);
            }
        }
    }

    /**
     * Works through a base unit: the source is scaled to centimeters, kilograms or seconds, then
     * divided into the target; a unit with no case on a side passes through unscaled, which is why
     * kg, centimeter and seconds need none. E.g. 2 km becomes 200000 cm, and 200000 / 160934 =
     * 1.24 miles. A same-unit call returns the input, except bodyheight, which is taken as
     * centimeters and turned into feet.
     */
    public static double convert(double sourceValue, MeasureUnit sourceUnit, MeasureUnit targetUnit)
    {
        if (sourceUnit == targetUnit && sourceUnit != MeasureUnit.bodyheight)
            return sourceValue;

        double source = sourceValue;

        switch (sourceUnit)
        {
            case meter: {
                source = sourceValue * 100;
                break;
            }

            case minutes: {
                source = sourceValue * 60;
                break;
            }

            case inch: {
                source = sourceValue * 2.54;
                break;
            }

            case milliseconds: {
                source = sourceValue / 1000;
                break;
            }

            case pound: {
                source = sourceValue * 0.453592; // kg
                break;
            }

            case kilometer: {
                source = sourceValue * 100000;
                break;
            }
        }

        double dest = source;

        switch (targetUnit)
        {
            case centimeter: dest = source; break;
            case meter: dest = source / 100; break;
            case kilometer: dest = source / 100000; break;
            case kg: dest = source; break;
            case pound: dest = source / 0.453592; break;  // lb
            case milliseconds: dest = source * 1000; break;
            case seconds: dest = source; break;
            case minutes: dest = source / 60; break;
            case bodyheight:
            case feet: dest = source / 30.48; break;
            case inch: dest = source / 2.54; break;
            case yards: dest = source / 91.44; break;
            case miles: dest = source / 160934; break;
            // An unknown target returns the raw input, ignoring the source scaling above.
            case unknown: dest = sourceValue; break;
            case repitition:
            case heartrate:
            case energy:
            case duration:
                break;
        }

        return dest;
    }

    public static String formatInt(int value) {
        return formatNumber((double) value, null, 0);
    }

    public static String formatWithResource(double value, int resource) {
        return formatNumber(value, resource, 0);
    }

    /**
     * 99 is a sentinel for 0 to 2 fraction digits; any other value fixes both minimum and maximum.
     * NumberFormat rounds half-even, so 2.5 with 0 digits prints 2 and 3.5 prints 4. A null
     * resource gives the bare number, otherwise a space and the resource string follow.
     */
    public static String formatNumber(double value, Integer resource, int maxFractionDigits)
    {
        final NumberFormat nf = numberFormat;
        nf.setMinimumFractionDigits(maxFractionDigits == 99 ? 0 : maxFractionDigits);
        nf.setMaximumFractionDigits(maxFractionDigits == 99 ? 2 : maxFractionDigits);

        String output = nf.format(value);
        return output + (resource != null ? " " + Strings.get(resource) : "");
    }

    /**
     * Null, empty and exact text come back as given; otherwise the text goes into the unit_approx
     * template.
     */
    public static String approximate(String text, boolean isExact) {
        if (text == null || text.isEmpty())
            return text;

        if (isExact)
            return text;
        else
            return String.format(Strings.get(R.string.unit_approx), text);
    }

    /**
     * Each recognised tag {unit;name;amount}, with a comma allowed as decimal separator, is
     * replaced by format(amount, unit, units); e.g. {unit;km;2,5} becomes format(2.5, kilometer,
     * units). Tags with an unknown name or an unparsable amount stay in the text.
     */
    public static String replaceUnitTags(String description, UnitSystem units) {
        if (description == null)
            return null;

        String output = description;
        int start = 0;
        Pattern pattern = Pattern.compile("\\{unit;([^;]+);([0-9]*,?\\.?[0-9]*)\\}");

        while (true) {
            // Matching resumes after the last skipped tag, and replace() swaps every identical tag
            // at once.
            Matcher matcher = pattern.matcher(output);
            if (!matcher.find(start))
                break;

            final String fullTag = matcher.group();
            final String unitText = matcher.group(1);
            String amountText = null;
            // An empty amount, as in {unit;s;}, gives an empty string that parseDouble rejects
            // below.
            if (matcher.groupCount() > 1)
                amountText = matcher.group(2).replace(",", ".");

            MeasureUnit unit = MeasureUnit.unknown;
            // Names outside this list, such as lb or mi, leave unit at unknown.
            switch (unitText)
            {
                case "m": unit = MeasureUnit.meter; break;
                case "km": unit = MeasureUnit.kilometer; break;
                case "bpm": unit = MeasureUnit.heartrate; break;
                case "ene": unit = MeasureUnit.energy; break;
                case "rep": unit = MeasureUnit.repitition; break;
                case "rounds": unit = MeasureUnit.rounds; break;
                case "cm": unit = MeasureUnit.centimeter; break;
                case "dur": unit = MeasureUnit.duration; break;
                case "dis": unit = MeasureUnit.distance; break;
                case "s": unit = MeasureUnit.seconds; break;
                case "ms": unit = MeasureUnit.milliseconds; break;
                case "min": unit = MeasureUnit.minutes; break;
                case "dur_p": unit = MeasureUnit.duration_pretty; break;
                case "kg": unit = MeasureUnit.kg; break;
            }

            // Skipping past the tag is required, because the unreplaced tag would otherwise match
            // again on every pass.
            if (unit == MeasureUnit.unknown) {
                start = matcher.end();
                continue;
            }

            double amount;
            try {
                amount = Double.parseDouble(amountText);
            } catch (Exception e) {
                start = matcher.end();
                continue;
            }

            // start stays put: only skipped tags lie before it and they differ from fullTag, so
            // replace() leaves that part alone and the offset stays valid.
            output = output.replace(fullTag, format(amount, unit, units));
        }

        return output;
    }
}
