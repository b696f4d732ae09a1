/*
 * Product code request whose response reuses the products response unchanged.
 */
package de.belrilia.android.valueObjects;

public class RequestProductsCode extends RequestBase
{
	public static class ResponseProductsCode extends RequestProducts.ResponseProducts
	{
	}
}
