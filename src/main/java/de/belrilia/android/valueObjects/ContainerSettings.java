/*
 * Backs the settings screen: sync counters, indexes for unit, mode and sort choices, weight
 * bounds, three on/off preferences, a UserState, a raw item list, and a large set of actions the
 * screen binds to its entries. It holds no logic; every value is read and written directly by the
 * code that uses it.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.model.UserState;

import java.util.List;
import app.training.Goal;
import java.util.ArrayList;

@SuppressWarnings({"unused"})
public class ContainerSettings extends ContainerBaseFile {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public boolean enabled;
    public int interval;
    // Counters start at zero; nothing here increments or resets them.
    public int retries = 0;
    public int errors = 0;
    public int syncs = 0;

    // Index values of selected options; as ints they start at 0 rather than unset.
    public int unitIndex;
    public int modeIndex;
    public int sortIndex;

    // Boxed Doubles, null until assigned.
    public Double minWeight;
    public Double maxWeight;

    // All three preferences start switched off.
    public boolean syncEnabled = false;
    public boolean notifyEnabled = false;
    public boolean darkMode = false;

    public UserState userState;
    public List items;

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onSetting1;
    // onSetting1 to onSetting35 are numbered slots; which entry each one serves is decided by the
    // code that assigns them.
    public Action onSetting2;
    public Action onSetting3;
    public Action onSetting4;
    public Action onSetting5;
    public Action onSetting6;
    public Action onSetting7;
    public Action onSetting8;
    public Action onSetting9;
    public Action onSetting10;
    public Action onSetting11;
    public Action onSetting12;
    public Action onSetting13;
    public Action onSetting14;
    public Action onSetting15;
    public Action onSetting16;
    public Action onSetting17;
    public Action onSetting18;
    public Action onSetting19;
    public Action onSetting20;
    public Action onSetting21;
    public Action onSetting22;
    public Action onSetting23;
    public Action onSetting24;
    public Action onSetting25;
    public Action onSetting26;
    public Action onSetting27;
    public Action onSetting28;
    public Action onSetting29;
    public Action onSetting30;
    public Action onSetting31;
    public Action onSetting32;
    public Action onSetting33;
    public Action onSetting34;
    public Action onSetting35;

    // Set and read by the handlers and screens that use this container.
    public Action account;
    public Action action;
    // Plain ints, so these counts read 0 until assigned.
    public int countFollowers;
    public int countFollowing;
    public Action deleteCallback;
    public Action deleteOthersAction;
    public Action deleteVideosAction;
    public Action developerModeOff;
    public Action developerModeOn;
    public boolean feedIsPublic;
    public Action feedModeAction;
    public Action followersAction;
    public Action followingAction;
    public Action healthAction;
    public int healthState;
    public int helpCount;
    public Action logoutCallback;
    public boolean mailNews;
    public int notificationCount;
    public Action onAgb;
    public Action onCode;
    public Action onContactMail;
    public Action onFacebook;
    public Action onFaq;
    public Action onImprint;
    public Action onInstagram;
    public Action onMail;
    public Action onName;
    public Action onPassword;
    public Action onPhoto;
    public Action onPrivacy;
    public Action onProfile;
    public Action onRate;
    public Action onResetHelp;
    public Action onSport;
    public Action onSubscription;
    public Action onWhatsapp;
    public Action onYoutube;
    // Sizes are boxed and stay null until assigned.
    public Double othersSize;
    public Action ownProfileAction;
    public Action profile;
    public boolean pushChallenges;
    public boolean pushNews;
    public Action serverSelection;
    public Action shareAction;
    public int shownHelpCount;
    // Typed list of Goal, unlike the raw items list above.
    public ArrayList<Goal> sports;
    public Action surveyAction;
    public int surveyCount;
    public Action surveyListAction;
    public Double videosSize;
}
