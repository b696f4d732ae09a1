/*
 * Mutable record pairing a name with a code and a position index.
 */
package app.model;

final public class CodedName{
	public String name;
	public String code;
	public int index;
}
