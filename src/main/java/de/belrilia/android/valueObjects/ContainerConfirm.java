/*
 * Holds a confirmation dialog's title, message and button label, with confirm and cancel
 * callbacks.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

/**
 * Container for confirmation dialogs
 */
public class ContainerConfirm extends ContainerBaseWizard {
	public String message;
	public String title4;
	public String buttonLabel;
	public Action onConfirm;
	public Action onCancel3;
}
