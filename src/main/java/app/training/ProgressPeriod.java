/*
 * Progress periods with integer codes; fromCode turns a code back into its constant.
 */
package app.training;

public enum ProgressPeriod
{
    unknown(0),
    overall(1),
    coach(2),
    week(3),
    day(4),
    training(5);

    public final int code;

    ProgressPeriod(int code) {
        this.code = code;
    }

    /**
     * Null and any code outside 1 to 5, 0 included, yield unknown; e.g. fromCode(3) gives week and
     * fromCode(9) gives unknown.
     */
    public static ProgressPeriod fromCode(Integer code) {
        ProgressPeriod period = ProgressPeriod.unknown;
        if (code != null) {
            switch (code)
            {
                case 1: period = overall; break;
                case 2: period = coach; break;
                case 3: period = week; break;
                case 4: period = day; break;
                case 5: period = training; break;
            }
        }

        return period;
    }
}
