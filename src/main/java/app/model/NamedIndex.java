/*
 * Mutable record pairing a label with its index.
 */
package app.model;

final public class NamedIndex{
	public String label;
	public int index;
}
