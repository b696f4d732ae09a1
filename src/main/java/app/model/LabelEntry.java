/*
 * Mutable record pairing a display label with its index.
 */
package app.model;

final public class LabelEntry{
	public String label;
	public int index;
}
