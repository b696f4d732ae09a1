/*
 * Marker subclass of TrainingSession; it adds no fields or behavior.
 */
package de.belrilia.android.valueObjects;

import app.model.TrainingSession;

@SuppressWarnings({"unused"})
public class ContainerLoginOrRegister extends TrainingSession {
}
