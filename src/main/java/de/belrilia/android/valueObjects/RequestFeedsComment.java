/*
 * Request adding nothing to RequestFeedsComments, so it shares that class's nested types.
 */
package de.belrilia.android.valueObjects;

public class RequestFeedsComment extends RequestFeedsComments
{
}
