/*
 * Orders values in one of two ways set at construction: type 0 compares ContainerExercise items by
 * exerciseId, and any other type compares byte arrays.
 */
package app.api;

import de.belrilia.android.valueObjects.ContainerExercise;

import java.util.Comparator;

public final class ExerciseComparator implements Comparator {
    public final int type;

    public ExerciseComparator(int type) {
        this.type = type;
    }

    @Override
    public final int compare(Object object, Object object2) {
        if (this.type == 0) {
            return ((ContainerExercise) object).exerciseId.compareTo(((ContainerExercise) object2).exerciseId);
        }
        byte[] array = (byte[]) object;
        byte[] array2 = (byte[]) object2;
        // Length decides first, then the first differing signed byte, so {1,2} sorts before
        // {0,0,0} and -1 before 1.
        if (array.length != array2.length) {
            return array.length - array2.length;
        }
        for (int i = 0; i < array.length; i++) {
            byte b = array[i];
            byte b2 = array2[i];
            if (b != b2) {
                return b - b2;
            }
        }
        return 0;
    }
}
