/*
 * Tests update request reusing the tests request and its nested types.
 */
package de.belrilia.android.valueObjects;

public class RequestTestsUpdate extends RequestTests
{
}
