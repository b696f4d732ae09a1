/*
 * Player layouts: max shows controls, min plays muted and looped.
 */
package app.widget;

public enum DisplayMode
{
  max,
  min,
}
