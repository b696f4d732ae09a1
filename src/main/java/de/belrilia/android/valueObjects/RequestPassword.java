/*
 * Password request: the current and the new password go to setValue under the keys "Password" and
 * "PasswordNew".
 */
package de.belrilia.android.valueObjects;

public class RequestPassword extends RequestBase
{
	public final void setPassword( final String password )
	{
		setValue( password, "Password" );
	}

	public final void setPasswordNew( final String password )
	{
		setValue( password, "PasswordNew" );
	}
}
