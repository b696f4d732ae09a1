package de.belrilia.android.controller;

import de.belrilia.android.valueObjects.RequestBase;

import de.priverix.ftcore.FTResponse;

/**
 * Holds the batch wrappers of the backend protocol: RequestList sends several requests under
 * "Requests", ResponseList brings their answers back under "Responses".
 */
public class InterfaceHandler {

/**
 * Empty subclass. All fields and behavior come from RequestBase.
 */
public static class RequestList extends RequestBase {
}

/**
 * Empty subclass. It adds nothing to FTResponse.
 */
public static class ResponseList extends FTResponse {
}
}
