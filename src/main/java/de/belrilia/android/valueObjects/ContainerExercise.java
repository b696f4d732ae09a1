/*
 * Holds one exercise for display together with its status entries. addEntry files each entry by
 * id, keeps entries of type 3 in a second list, and uses the value M_2.b returns for
 * WorkoutCodes.mapCodeToStatus of the entry's id to set displayState or the hasRepetitions and
 * hasDuration flags. copyFrom overwrites this instance from another one: plain fields and the two
 * raw lists are copied, the entry map is rebuilt by replaying each source entry through addEntry,
 * and finalEntries is then replaced by the source's list.
 */
package de.belrilia.android.valueObjects;

import app.fitness.codes.WorkoutCodes;

import app.model.IntBox;
import app.model.IntHolder;
import app.model.OptionalCount;
import app.model.Seconds;

import androidx.fragment.app.M_2;

import java.util.ArrayList;
import java.util.HashMap;
import app.core.Action;

@SuppressWarnings({"unused"})
public class ContainerExercise extends ContainerBaseFile {

    // ------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------

    public Integer exerciseId;
    public Integer groupId;
    public boolean hasRepetitions;
    public boolean hasDuration;
    public IntBox exerciseInfo;
    public Seconds duration;
    public IntHolder holder;
    public String subtitle1;
    public String subtitle2;
    public String description;
    public String imageUrl;
    // The exercise's kind (2 repetitions, 3 time, 4 distance). Starts at 1; only the first status
    // entry of type 1, 2 or 3 changes it
    public int displayState = 1;
    // Raw list; copyFrom empties and refills it in place, so after a copy both containers hold the
    // same element objects.
    public final ArrayList sets = new ArrayList<>();
    public boolean completed = false;

    public final ArrayList<OptionalCount> finalEntries = new ArrayList<>();
    // Keyed by entry id; adding a second entry with the same id replaces the first here, while
    // finalEntries keeps both when both are type 3.
    public final HashMap<Integer, OptionalCount> entriesById = new HashMap<>();

    // ------------------------------------------------------------------------
    // Item updates
    // ------------------------------------------------------------------------

    public final void addEntry(OptionalCount entry) {

        // An entry with a null id is dropped, as is a null entry.
        if (entry != null && entry.id != null) {

            // Add entry
            entriesById.put(entry.id, entry);

            // Entries flagged 3 are also kept in the final list
            if (entry.type == 3) {
                finalEntries.add(entry);
            }

            // Check status
            switch (M_2.b(WorkoutCodes.mapCodeToStatus(entry.id))) {
            // Cases 1 to 3 only act while displayState is still 1, so the first such entry decides
            // it. Example: status 1 moves displayState from 1 to 2; a later status 3 then finds 2
            // and leaves it.
            case 1:
                if (displayState == 1) {
                    displayState = 2;
                }
                break;
            case 2:
                // Status 2 yields displayState 4, not 2, while status 3 below yields 3.
                if (displayState == 1) {
                    displayState = 4;
                }
                break;
            case 3:
                if (displayState == 1) {
                    displayState = 3;
                }
                break;
            // Codes 15 and 16 set their flags whatever displayState is; nothing in this class
            // clears them again.
            case 15:
                hasRepetitions = true;
                break;
            case 16:
                hasDuration = true;
                break;
            }
        }
    }

    // ------------------------------------------------------------------------
    // Getters
    // ------------------------------------------------------------------------

    public final Integer getExerciseId() {
        return exerciseId;
    }
    
    public final IntBox getExerciseInfo() {
        return exerciseInfo;
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public final void copyFrom(ContainerExercise source) {
        if (source == null) return;

        // Copy properties
        this.exerciseId = source.exerciseId;
        this.subtitle = source.subtitle;
        this.subtitle1 = source.subtitle1;
        this.subtitle2 = source.subtitle2;
        this.description = source.description;
        this.imageUrl = source.imageUrl;
        this.height = source.height;
        this.width = source.width;
        this.groupId = source.groupId;
        // The list fields are final, so they are emptied and refilled rather than reassigned.
        this.sets.clear();
        this.sets.addAll(source.sets);
        this.completed = source.completed;
        this.title = source.title;
        this.guide = source.guide;
        this.hint = source.hint;
        this.group = source.group;
        this.emphases.clear();
        this.emphases.addAll(source.emphases);

        // Copy entries
        this.entriesById.clear();
        // Replaying through addEntry recomputes the status values, but displayState and the two
        // flags are not reset first, and HashMap iteration order decides which entry reaches
        // displayState first.
        for (OptionalCount entry : source.entriesById.values())
            addEntry(entry);
        // Cleared after the replay, which has already added the source's type-3 entries, so the
        // list ends up holding exactly the source's list.
        this.finalEntries.clear();
        this.finalEntries.addAll(source.finalEntries);
    }

    // Set and read by the handlers and screens that use this container.
    public boolean blacklisted;
    public final ArrayList emphases = new ArrayList<>();
    public IntHolder exerciseUnit;
    public String group;
    public String guide;
    public String hint;
    public Action infoAction;
    public String name;
    public boolean repeat;
    public boolean repeatOnce;
    public String taggedText;
}
