/*
 * Login request that passes the process id to setValue under the key "Workflow".
 */
package de.belrilia.android.valueObjects;

public class RequestLogin extends RequestUser
{
	public final void setWorkflow( final Integer processId )
	{
		setValue( processId, "Workflow" );
	}
}
