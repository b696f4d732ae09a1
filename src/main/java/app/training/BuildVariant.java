/*
 * Backend environment held in AppConfig.buildVariant, which defaults to live.
 */
package app.training;

public enum BuildVariant {
    live,
    stage;
}
