/*
 * Describes a purchasable product: id, title, price, date and the active, trial and purchased
 * flags, plus further fields such as currency code, expiry and cancellation. id, price, duration
 * and productId are boxed and may be null; isLive and isPartner are Boolean, so they can be true,
 * false or null.
 */
package de.belrilia.android.valueObjects;

import app.model.TrainingSession;

import java.util.Date;

@SuppressWarnings({"unused"})
public class ContainerProduct extends TrainingSession {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public Integer id;
    public String title;
    public Double price;

    public Date date;

    public boolean active;
    public boolean trial;
    public boolean purchased;

    // Set and read by the handlers and screens that use this container.
    public String currencyCode;
    public Integer duration;
    public Date expiresOn;
    public String identifier;
    public boolean isCancelled;
    public Boolean isLive;
    public Boolean isPartner;
    public Integer productId;
    public boolean withCode;
}
