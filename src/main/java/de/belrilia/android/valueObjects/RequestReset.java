/*
 * Reset request: the type and test ids go to setValue under the keys "TypeId" and "TestId".
 */
package de.belrilia.android.valueObjects;

public class RequestReset extends RequestBase
{
	public final void setTypeId( final Integer typeId )
	{
		setValue( typeId, "TypeId" );
	}

	public final void setTestId( final Integer testId )
	{
		setValue( testId, "TestId" );
	}
}
