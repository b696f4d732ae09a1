/*
 * Immutable pairing of a date with a count; the constructor accepts nulls for either.
 */
package app.model;

import java.util.Date;

public final class DatedCount{
	public final Date date;
	public final Integer count;
	
	public DatedCount(final Date date, final Integer count){
		this.date = date;
		this.count = count;
	} 

}
