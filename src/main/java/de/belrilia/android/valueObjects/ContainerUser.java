package de.belrilia.android.valueObjects;

import java.util.Date;

/**
 * User entry. rank is boxed and null when unknown. level starts at 0 and following starts false.
 */
@SuppressWarnings({"unused"})
public class ContainerUser extends ContainerBaseFile {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public Integer rank;

    public String nickname;
    public Date   joined;

    public int level = 0;
    public boolean following;

    // Set and read by the handlers and screens that use this container.
    public boolean current;
    public int gender;
    public Date since;
    public boolean isTrainer;
    public String name;
}
