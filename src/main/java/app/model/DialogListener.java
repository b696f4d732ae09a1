/*
 * Callback receiving the chosen dialog button together with its related message.
 */
package app.model;

import de.belrilia.android.valueObjects.DialogText;

public interface DialogListener{
	void onDialog(final DialogText buttonId, Message msg);
}
