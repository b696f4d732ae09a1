/*
 * Checks two things under Robolectric. DatabaseHelper.upsert inserts a row on its first call and
 * updates that row when the where clause matches, and rows read back with typed values.
 * UnitFormatter writes metric and imperial units as text.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import app.training.MeasureUnit;
import app.training.UnitFormatter;
import app.training.UnitSystem;
import app.util.Strings;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ground the handlers rest on: the app's database and the unit formatting. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    @Test
    public void upsertUpdatesOrInsertsAndRowsComeBackTyped() {
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        ContentValues row = new ContentValues();
        row.put("key", "c");
        row.put("value", "1");
        row.put("identifier", "one");
        row.put("isOnline", 1);
        row.put("isSynced", 0);
        // No row has key 'c' yet, so this call inserts one.
        database.upsert("Settings2", row, "key = 'c'");
        ContentValues changed = new ContentValues();
        changed.put("key", "c");
        changed.put("identifier", "two");
        changed.put("isOnline", 0);
        changed.put("isSynced", 1);
        // The same where clause now matches, so the row is updated rather than a second one added;
        // the size check of 1 proves it.
        database.upsert("Settings2", changed, "key = 'c'");

        ArrayList<ContentValues> rows = database.queryRows("Settings2", null, null, null);
        assertEquals(1, rows.size());
        assertEquals("two", rows.get(0).get("identifier"));
        // a column left out of the upsert is written as NULL
        assertNull(rows.get(0).get("value"));
        // The integers 0 and 1 stored in isOnline and isSynced come back as Boolean values.
        assertEquals(Boolean.FALSE, rows.get(0).get("isOnline"));
        assertEquals(Boolean.TRUE, rows.get(0).get("isSynced"));
        database.close();
    }

    @Test
    public void unitsFollowTheUnitSystem() {
        Strings.context = RuntimeEnvironment.getApplication();
        // Distances are given in centimetres: 250000 cm is 2.5 km, while 500 cm stays below a
        // kilometre and shows as 5 m.
        assertEquals("2.5 km", UnitFormatter.format(250000, MeasureUnit.distance, UnitSystem.metric));
        assertEquals("5 m", UnitFormatter.format(500, MeasureUnit.distance, UnitSystem.metric));
        // 180 cm is about 70.9 inches, which rounds to 5 ft 11 in.
        assertEquals("5 ft 11 in", UnitFormatter.format(180, MeasureUnit.bodyheight, UnitSystem.imperial));
        // Durations are in seconds: 150 s is 2 min 30 s.
        assertEquals("2 min 30 s", UnitFormatter.format(150, MeasureUnit.duration_pretty, UnitSystem.metric));
        assertEquals("3 × 2.5 km", UnitFormatter.formatPair(3.0, 250000.0, MeasureUnit.repitition, MeasureUnit.distance, UnitSystem.metric));
    }
}
