package de.belrilia.android.valueObjects;

import app.model.TrainingSession;

import java.util.ArrayList;
import app.core.Action;

/**
 * Info block built on TrainingSession. type starts at 0, and items stays null until assigned.
 */
public class ContainerInfo extends TrainingSession {

    // ------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------

    public String title;
    public int type = 0;
    public ArrayList items;

    public ContainerComponent component;

    // Set and read by the handlers and screens that use this container.
    public ArrayList infos;
    public int style;
    public String text;
}
