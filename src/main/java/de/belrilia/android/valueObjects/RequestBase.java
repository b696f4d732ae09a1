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

    // sendMode 2 shows the busy state while queued; 0 sends silently, without error dialogs.
    public int sendMode;
    // Filled from the answer's StatusCode and StatusMessage; 0 is success.
    public int statusCode;
    public String statusMessage;
}
