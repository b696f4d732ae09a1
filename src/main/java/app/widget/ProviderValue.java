package app.widget;

/**
 * The value type of WorkoutCodes.singletonMap; nothing creates one yet.
 */
public class ProviderValue {
}
