/*
 * Time relation of an item: currently active, upcoming or past.
 */
package app.model;

public enum Period{
	active,
	future,
	past;

	private Period(){
	}
}
