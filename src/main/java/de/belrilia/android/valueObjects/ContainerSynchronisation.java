/*
 * Marker subclass of TrainingSession with no fields or behavior.
 */
package de.belrilia.android.valueObjects;

import app.model.TrainingSession;

@SuppressWarnings({"unused"})
public class ContainerSynchronisation extends TrainingSession {
}
