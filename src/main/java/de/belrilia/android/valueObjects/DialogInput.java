/*
 * A text dialog with an input value and a hint.
 */
package de.belrilia.android.valueObjects;

import app.model.Message;
import app.model.DialogListener;

@SuppressWarnings({"unused"})
public class DialogInput extends DialogText {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String value;
    public String hint;

    // ------------------------------------------------------------------------
    // Initializer
    // ------------------------------------------------------------------------

    public DialogInput() {}

    // Hands all four arguments to DialogText, which stores subtitle, title, messages and listener;
    // value and hint stay null.
    public DialogInput(String subtitle, String title, Message[] messages, DialogListener listener) {
        super(subtitle, title, messages, listener);
    }
}
