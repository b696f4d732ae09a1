/*
 * Request type with no fields of its own and a nested empty ResponseAuthenticate that extends
 * FTResponse.
 */
package de.belrilia.android.valueObjects;

import de.priverix.ftcore.FTResponse;

@SuppressWarnings({"unused"})
public class RequestAuthenticate extends RequestBase {

    // ------------------------------------------------------------------
    // Response model
    // ------------------------------------------------------------------

    public static class ResponseAuthenticate extends FTResponse {
    }
}
