/*
 * Screen identifiers grouped by code range: status 1 to 8, test 10 to 14, pins 20, coach 30 to 35,
 * challenges 40, reset 50, unknown 0.
 */
package app.training;

public enum ScreenId
{
    unknown(0),
    status_1(1),
    status_2(2),
    status_3(3),
    status_4(4),
    status_5(5),
    status_6(6),
    status_7(7),
    status_8(8),

    test_1(10),
    test_2(11),
    test_3(12),
    test_4(13),
    test_5(14),

    pins_1(20),

    coach_1(30),
    coach_2(31),
    coach_3(32),
    coach_4(33),
    coach_5(34),
    coach_6(35),

    challenges_1(40),

    reset_1(50);

    public final int code;

    ScreenId(int code) {
        this.code = code;
    }
}
