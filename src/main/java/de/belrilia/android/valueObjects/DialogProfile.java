/*
 * Holds a profile dialog: an editable flag, personal data such as name, gender, age, height,
 * weight, city and zip, a value range and step, a date span, save and cancel actions, and counters
 * and follow actions that screens fill.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import java.util.Date;

@SuppressWarnings({"unused"})
public class DialogProfile extends DialogBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public boolean editable;

    public String name;
    // minValue starts at 0 while maxValue and step start null; being boxed, each can be null.
    public Integer minValue = 0;
    public Integer maxValue;
    public Integer gender;
    public Integer age;
    public Integer height;
    public Date endDate;
    public Date startDate;
    public Integer step;
    public Integer weight;
    public String city;
    public String zip;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onSave;
    public Action onCancel;

    // Set and read by the handlers and screens that use this container.
    public Integer countChallenges;
    public Integer countFollowers;
    public Integer countPins;
    public Integer countTests;
    public Integer countTrainings;
    public Date createdAt;
    public Action followAction;
    public boolean isPrivate;
    public String lastSport;
    public String lastStage;
    public Date savedAt;
    public Action unfollowAction;
}
