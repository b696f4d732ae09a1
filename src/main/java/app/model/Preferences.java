/*
 * Mutable record of one setting's name, value, category and display flags.
 */
package app.model;

public final class Preferences{
	public String name;
	public String value;
	public boolean visible;
	public String category;
	public boolean enabled;
	public boolean pinned;
	public boolean locked;
}
