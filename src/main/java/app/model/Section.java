/*
 * Named areas of the app, with unknown listed first.
 */
package app.model;

public enum Section{
	unknown,
	feeds,
	tests,
	state,
	coach,
	challenges;

	private Section(){
	}
}
