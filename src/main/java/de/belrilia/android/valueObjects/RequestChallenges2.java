/*
 * Request with no fields of its own and two nested empty response types, one extending
 * ResponseBase and one ResponseData.
 */
package de.belrilia.android.valueObjects;

import data.ResponseData;

public class RequestChallenges2 extends RequestBase {

    // ------------------------------------------------------------------------
    // Response models
    // ------------------------------------------------------------------------

    public static final class ResponseChallenges2 extends ResponseBase {
    }

    public static final class ResponseChallenge2 extends ResponseData {
    }
}
