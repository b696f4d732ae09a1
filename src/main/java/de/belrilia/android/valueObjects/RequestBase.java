package de.belrilia.android.valueObjects;

import de.priverix.ftcore.FTRequest;

/**
 * Base for requests. token stays null until set.
 */
@SuppressWarnings({"unused"})
public class RequestBase extends FTRequest {

    // ------------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------------

    public String token;

    // page and limit both start at 0.
    public int page= 0;
    public int limit= 0;
}
