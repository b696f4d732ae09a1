package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.TrainingSession;

public class ContainerBaseWizard extends TrainingSession {
	public int totalSteps = 0;
	public int currentStep = 0;
	public Action completionCallback;

	/**
	 * Setzt den aktuellen Schritt im Wizard
	 * @param currentStep Neuer aktueller Schritt
	 */
	public final void setCurrentStep(int currentStep) {
		// Not checked against totalSteps. Any int is stored, including negative values.
		this.currentStep = currentStep;
	}

	// Set and read by the handlers and screens that use this container.
	public Action backCallback;
}
