/*
 * Mutable record of labeled data with the time it was taken.
 */
package app.model;

import java.util.Date;
import java.util.HashMap;

public final class Snapshot{
	public Date takenAt;
	public HashMap<String, ?> data;
	public String label;
}
