package de.belrilia.android.controller;

import de.belrilia.android.valueObjects.RequestBase;

/**
 * Empty subclass. All fields and behavior come from RequestBase.
 */
public class InterfaceHandler$RequestList extends RequestBase {
}
