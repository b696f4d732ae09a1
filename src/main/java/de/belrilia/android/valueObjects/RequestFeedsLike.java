/*
 * Request adding nothing to RequestFeedsLikes, so it shares that class's nested types.
 */
package de.belrilia.android.valueObjects;

public class RequestFeedsLike extends RequestFeedsLikes
{

}
