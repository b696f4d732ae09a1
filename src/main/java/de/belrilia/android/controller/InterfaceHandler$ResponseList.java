package de.belrilia.android.controller;

import de.priverix.ftcore.FTResponse;

/**
 * Empty subclass. It adds nothing to FTResponse.
 */
public class InterfaceHandler$ResponseList extends FTResponse {
}
