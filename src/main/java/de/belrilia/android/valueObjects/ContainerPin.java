/*
 * Describes one pin: its code, date, note, label, unit system and active flag, plus achievement
 * and display fields that screens fill. The only constructor takes the id, so every pin is created
 * by passing an id, which may be null.
 */
package de.belrilia.android.valueObjects;

import app.training.UnitSystem;

import app.model.TrainingSession;

import java.util.Date;
import app.core.Action;

@SuppressWarnings({"unused"})
public class ContainerPin extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public String pinCode;
    public Date date;
    public String note;
    public String label;

    public UnitSystem unitSystem;
    public boolean active;

    // ------------------------------------------------------------------------
    // Initializer
    // ------------------------------------------------------------------------

    public ContainerPin(Integer id) {
        // The id goes into the inherited sessionId field; this class has no id field of its own.
        this.sessionId = id;
    }

    // Set and read by the handlers and screens that use this container.
    public boolean achieved;
    public Date achievedOn;
    public String achievedText;
    public boolean animated;
    public String icon;
    public Object info;
    public String pendingText;
    public String trackingId;
}
