/*
 * Implements one Comparator whose mode picks the ordering, with both arguments cast to the type
 * that mode expects. Modes without a case use the natural ordering of Comparable. Each ordering is
 * ascending.
 */
package app.api;

import app.model.ComparableKey;
import model.CoachItem;
import app.model.Snapshot;
import de.belrilia.android.valueObjects.ContainerExercise;
import de.belrilia.android.valueObjects.ContainerProduct;
import de.belrilia.android.valueObjects.ContainerChallenge2;

import java.util.Comparator;

public final class SortComparator implements Comparator {

    public final int mode;

    public SortComparator(final int mode) {
        this.mode = mode;
    }

    @SuppressWarnings("unchecked")
    public final @Override int compare(final Object first, final Object second) {
        switch (mode) {
            default:
                return ((Comparable)first).compareTo((Comparable)second);

            // Orders by kind code, and by index within the same kind. For example, kinds with
            // codes 1 and 2 order by code whatever their index. Two items of the same kind with
            // index 3 and 5 put 3 first.
            case 0: {
                final CoachItem firstRecord = (CoachItem) first;
                final CoachItem secondRecord = (CoachItem) second;
                return firstRecord.kind == secondRecord.kind
                        ? Integer.valueOf(firstRecord.index).compareTo(Integer.valueOf(secondRecord.index))
                        : Integer.valueOf(firstRecord.kind.code).compareTo(Integer.valueOf(secondRecord.kind.code));
            }

            case 1: {
                final String firstTitle = ((ContainerExercise) first).title;
                final String secondTitle = ((ContainerExercise) second).title;
                // Null titles compare as empty strings, so they sort before any non-empty title.
                return (firstTitle != null ? firstTitle : "").compareTo(secondTitle != null ? secondTitle : "");
            }

            case 2: {
                final ComparableKey firstRecord = (ComparableKey) first;
                final ComparableKey secondRecord = (ComparableKey) second;
                // The text must not be null. A null value compares as an empty string.
                return !firstRecord.text.equals(secondRecord.text)
                        ? firstRecord.text.compareTo(secondRecord.text)
                        : (firstRecord.value != null ? firstRecord.value : "").compareTo(secondRecord.value != null ? secondRecord.value : "");
            }

            case 3: {
                final Snapshot firstRecord = (Snapshot) first;
                final Snapshot secondRecord = (Snapshot) second;
                // Orders by takenAt, the time that buildFilterList sets on challenge
                // notifications.
                return firstRecord.takenAt.compareTo(secondRecord.takenAt);
            }

            case 4: {
                final String firstKey = ((ContainerProduct) first).identifier;
                final String secondKey = ((ContainerProduct) second).identifier;
                // Both identifiers must be non-null.
                return firstKey.compareTo(secondKey);
            }

            case 5: {
                final ContainerChallenge2 firstRecord = (ContainerChallenge2) first;
                final ContainerChallenge2 secondRecord = (ContainerChallenge2) second;
                // Sorts by rank ascending, and ChallengeTracker fills rank with the completed
                // count.
                return firstRecord.rank - secondRecord.rank;
            }
        }
    }
}
