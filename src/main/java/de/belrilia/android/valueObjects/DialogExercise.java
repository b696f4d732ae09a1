/*
 * State for the exercise dialog: the fixed exercise id, unit system and display switches, the
 * loaded response and exercise, edit flags, a step number, raw lists and a set for entries,
 * selection, warnings and errors, three sub-sections, and save and cancel actions. The constructor
 * fixes the id and gives the inherited items field a fresh list.
 */
package de.belrilia.android.valueObjects;

import app.core.Action;

import app.training.UnitSystem;

import java.util.ArrayList;
import java.util.HashSet;

@SuppressWarnings({"unused"})
public class DialogExercise extends DialogBase {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public final Integer exerciseId;

    // Defaults to metric; the duration and repetition switches start off.
    public UnitSystem unitSystem = UnitSystem.metric;
    public boolean showDuration = false;
    public boolean showRepetitions = false;

    public RequestExercises.ResponseExerciseData response;
    public ContainerExercise exercise;

    public boolean locked = false;
    public boolean dirty = false;
    public int step = 1;
    public final ArrayList entries = new ArrayList<>();
    // Raw HashSet, so adding the same element twice keeps one copy.
    public final HashSet selected = new HashSet<>();
    public final ArrayList warnings = new ArrayList<>();
    public final ArrayList errors = new ArrayList<>();
    public String notes;

    // Each dialog gets its own three section containers, created with the dialog and never
    // reassigned.
    public final ContainerBaseFile sectionA = new ContainerBaseFile();
    public final ContainerBaseFile sectionB = new ContainerBaseFile();
    public final ContainerBaseFile sectionC = new ContainerBaseFile();

    // ------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------

    public Action onSave;
    public Action onCancel;

    // ------------------------------------------------------------------------
    // Initializer
    // ------------------------------------------------------------------------

    public DialogExercise(Integer exerciseId) {
        this.exerciseId = exerciseId;
        // items holds the exercise's tests data and entries its coach data.
        this.items = new ArrayList<>();
    }

    // Set and read by the handlers and screens that use this container.
    public boolean autoFullscreen;
    public Action blacklistAction;
    public boolean dataLoaded;
    public RequestExercises.ResponseExerciseData levelData;
    public int mode;
    // Final and typed to ContainerExercise, unlike the raw lists above.
    public final ArrayList<ContainerExercise> subtitles = new ArrayList<>();
    public Action whitelistAction;
}
