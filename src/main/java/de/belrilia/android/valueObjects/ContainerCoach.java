package de.belrilia.android.valueObjects;

import app.model.TrainingSession;

/** Container for the coach module */
public class ContainerCoach extends TrainingSession {
}
