/*
 * Exercises with fixed integer codes. The codes are not contiguous, so an exercise's position in
 * the declaration is not its code.
 */
package app.training;

public enum Exercise
{
    unknown(0),
    wallPushup(1),
    doorRowing1UG(4),
    kneePushup(9),
    squat(10),
    doorRowing2UG(12),
    sumoSquat(14),
    pushUpLiftedHands1(17),
    tableRowing1(28),
    lunge(38),
    montainClimber(125),
    jumpingJack(126),
    sprawl(127),
    tuckJump(128);

    public final int code;

    Exercise(int code) {
        this.code = code;
    }
}
