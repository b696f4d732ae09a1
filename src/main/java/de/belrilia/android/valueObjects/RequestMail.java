/*
 * Mail request that passes a code to setValue under the key "Code".
 */
package de.belrilia.android.valueObjects;

public class RequestMail extends RequestBase
{
	public final void setCode( final String code )
	{
		setValue( code, "Code" );
	}
}
