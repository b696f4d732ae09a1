/*
 * Base for dialogs with a title, an item list, an array of messages and a DialogListener. Its
 * constructors chain: the two-argument form sets the inherited subtitle and the title, and the
 * four-argument form runs it before storing messages and listener.
 */
package de.belrilia.android.valueObjects;

import app.model.Message;
import app.model.DialogListener;

import java.util.ArrayList;
import java.util.List;
import app.core.Action;

@SuppressWarnings({"unused"})
public class DialogText extends DialogBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String title;
    // Typed as List, but setItems only accepts an ArrayList.
    public List items;

    public Message[] messages;
    public DialogListener listener;

    // ------------------------------------------------------------------------
    // Initializer
    // ------------------------------------------------------------------------

    public DialogText() {}

    public DialogText(String subtitle, String title) {
        this.subtitle = subtitle;
        this.title = title;
    }

    public DialogText(String subtitle, String title, Message[] messages, DialogListener listener) {
        this(subtitle, title);
        this.messages = messages;
        this.listener = listener;
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public final void setItems(ArrayList value) {
        // Keeps the caller's list itself, without a copy.
        items= value;
    }

    // Set and read by the handlers and screens that use this container.
    public Object data;
    public String identifier;
    // Holds another dialog, typed as DialogBase so any dialog kind fits.
    public DialogBase previousDialog;
    public Action resultAction;
}
