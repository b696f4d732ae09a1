/*
 * Registration request reusing the login request, including its Workflow setter.
 */
package de.belrilia.android.valueObjects;

public class RequestRegister extends RequestLogin
{
}
