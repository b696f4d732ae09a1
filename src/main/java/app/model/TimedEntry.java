/*
 * Observable holder of a count, seconds and label; field writes send no notifications.
 */
package app.model;

public final class TimedEntry extends Observable{
	public Integer count;
	public Integer seconds;
	public String label;
}
