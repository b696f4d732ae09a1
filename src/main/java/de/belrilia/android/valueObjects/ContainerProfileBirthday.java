/*
 * Profile step for a birthday, holding the chosen date together with minDate and maxDate bounds;
 * all three start null.
 */
package de.belrilia.android.valueObjects;

import java.util.Date;

@SuppressWarnings({"unused"})
public class ContainerProfileBirthday extends ContainerProfileBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public Date minDate;
    public Date maxDate;
    public Date birthday;
}
