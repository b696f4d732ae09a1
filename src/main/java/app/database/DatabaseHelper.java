/*
 * Opens one SQLite database named Database at schema version 26 and wraps it for the rest of the
 * app. onCreate builds the schema, onUpgrade migrates it step by step, and dropAllTables rebuilds
 * it empty when a migration throws. Writes go through upsert, which pads rows with NULL for
 * missing columns, and reads go through queryRows, which turns each row into ContentValues typed
 * by the column's declared SQL type. Both keep per-table caches of column metadata that are filled
 * on first use and never cleared. Work opened with beginTransaction is finished with
 * commitTransaction.
 */
package app.database;

import app.training.AppConfig;
import app.fitness.codes.WorkoutCodes;
import app.util.StringUtils;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.belrilia.android.MainActivity;
import de.belrilia.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class DatabaseHelper extends SQLiteOpenHelper {
    // Column names per table, used to fill missing values with NULL before writing
    public final HashMap<String, String[]> m_querySingleColumnCache;
    // Column name to declared type per table, used to convert read values
    public final HashMap<String, HashMap<String, String>> m_tableColumnsCache;
    /**
     * Opened once in the constructor and shared by every method; it stays open until close is
     * called.
     */
    public final SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        // Version 26 is compared with the version stored in the file when it is opened: a new file
        // runs onCreate, and an older one runs onUpgrade.
        super(context, "Database", null, 26);
        this.m_querySingleColumnCache = new HashMap<>();
        this.m_tableColumnsCache = new HashMap<>();
        // Opening here runs onCreate or onUpgrade before the constructor returns, so the schema is
        // current before any other method can run.
        this.db = getWritableDatabase();
        DatabaseUtils.stringForQuery(this.db, "PRAGMA journal_mode = MEMORY", null);
        // With synchronous OFF, SQLite hands writes to the operating system without waiting for
        // them to reach storage.
        this.db.execSQL("PRAGMA synchronous = OFF");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase dbCreate) {
        // Builds the whole current schema in one pass, so it must include every table the upgrade
        // steps add; each statement uses IF NOT EXISTS, so running it on a database that already
        // has some of these tables does not fail.
        WorkoutCodes.executeStatements(dbCreate, "CREATE TABLE IF NOT EXISTS Trackings ('identifier' TEXT PRIMARY KEY NOT NULL, 'timestamp' REAL NOT NULL, 'session' TEXT NOT NULL, 'user' TEXT, 'action' INTEGER NOT NULL, 'data' TEXT)", "CREATE TABLE IF NOT EXISTS Users ('id' INTEGER PRIMARY KEY NOT NULL, 'identifier' TEXT NULL, 'state' INTEGER NOT NULL, 'mail' TEXT NULL, 'name' TEXT NULL, 'gender' INTEGER NULL, 'unitSystem' INTEGER NULL, 'height' INTEGER NULL, 'weight' INTEGER NULL, 'birthday' INTEGER NULL, 'photoId' INTEGER NULL, 'authenticatedOn' REAL NULL)", "CREATE TABLE IF NOT EXISTS UsersSports ('sorting' INTEGER NOT NULL, 'sportId' INTEGER NULL, 'title' TEXT NULL)", "CREATE TABLE IF NOT EXISTS Sports ('id' INTEGER PRIMARY KEY NOT NULL, 'parentId' INTEGER NULL, 'typeId' INTEGER NOT NULL, 'title' TEXT NOT NULL, 'sorting' INTEGER NOT NULL, 'value' TEXT NULL, 'isSelected' BOOL NOT NULL)");
        WorkoutCodes.executeStatements(dbCreate, "CREATE TABLE IF NOT EXISTS Fitness ('id' INTEGER PRIMARY KEY NOT NULL)", "CREATE TABLE IF NOT EXISTS TestsStates ('testId' INTEGER PRIMARY KEY NOT NULL, 'createdOn' REAL NOT NULL, 'state' INTEGER NOT NULL)", "CREATE TABLE IF NOT EXISTS TestsStatesChanges ('identifier' TEXT PRIMARY KEY NOT NULL, 'testId' INTEGER NOT NULL, 'createdOn' REAL NOT NULL, 'state' INTEGER NOT NULL)", "CREATE TABLE IF NOT EXISTS TestsWarmups ('testId' INTEGER PRIMARY KEY NOT NULL, 'completedOn' REAL NOT NULL)");
        WorkoutCodes.executeStatements(dbCreate, "CREATE TABLE IF NOT EXISTS ExercisesBlacklists ('exerciseId' INTEGER PRIMARY KEY NOT NULL)", "CREATE TABLE IF NOT EXISTS Challenges2 ('identifier' TEXT PRIMARY KEY NOT NULL, 'countUsers' INTEGER NOT NULL, 'countCompleted' INTEGER NOT NULL, 'progressText' TEXT, 'progressValue' REAL NOT NULL)", "CREATE TABLE IF NOT EXISTS Challenges2Views ('identifier' TEXT PRIMARY KEY NOT NULL, 'asActive' BOOL NOT NULL, 'asFuture' BOOL NOT NULL, 'asCompleted' BOOL NOT NULL)", "CREATE TABLE IF NOT EXISTS Settings2 ('key' TEXT PRIMARY KEY NOT NULL, 'value' TEXT, 'identifier' TEXT NOT NULL, 'isOnline' BOOL NOT NULL, 'isSynced' BOOL NOT NULL)");
        WorkoutCodes.executeStatements(dbCreate, "CREATE TABLE IF NOT EXISTS Files ('id' INTEGER PRIMARY KEY NOT NULL, 'fileHash' TEXT NOT NULL, 'type' INTEGER NOT NULL, 'size' INTEGER NULL)", "CREATE TABLE IF NOT EXISTS PinsNew ('id' INTEGER PRIMARY KEY NOT NULL)", "CREATE TABLE IF NOT EXISTS PinsAchievements ('id' INTEGER PRIMARY KEY NOT NULL, 'achievedOn' INTEGER NULL, 'isSynced' BOOL NOT NULL)", "CREATE TABLE IF NOT EXISTS Notifications ('saveIdentifier' TEXT NOT NULL, 'deviceIdentifier' TEXT NOT NULL, 'deviceToken' TEXT NULL, 'getPushNews' BOOL NOT NULL, 'getPushChallenges' BOOL NOT NULL, 'getMailNews' BOOL NOT NULL, 'isSynced' BOOL NOT NULL)");
        WorkoutCodes.executeStatements(dbCreate, "CREATE TABLE IF NOT EXISTS Products2 ('identifier' TEXT PRIMARY KEY NOT NULL, 'price' TEXT NOT NULL, 'currencyCode' TEXT)", "CREATE TABLE IF NOT EXISTS ProductsPurchases ('productId' INTEGER NOT NULL, 'timestamp' INTEGER NOT NULL, 'expiresOn' INTEGER NULL, isWithCode BOOL NOT NULL)", "CREATE TABLE IF NOT EXISTS Feeds ('id' INTEGER PRIMARY KEY NOT NULL, 'typeId' INTEGER NULL, 'referenceId' INTEGER NULL, 'referenceIdentifier' TEXT, 'pageIndex' INTEGER NOT NULL, 'userId' INTEGER NOT NULL, 'imageId' INTEGER NULL, 'visibleFrom' INTEGER NOT NULL, 'visibleTo' INTEGER NULL, 'title' TEXT NULL, 'text' TEXT NULL, 'likesCount' INTEGER NULL, 'likesIsLiked' BOOL NULL, 'commentsCount' INTEGER NULL, 'commentsIsCommented' BOOL NULL)", "CREATE TABLE IF NOT EXISTS FeedsNotifications ('identifier' TEXT PRIMARY KEY NOT NULL, 'feedId' INTEGER NOT NULL, 'userId' INTEGER NOT NULL, 'timestamp' INTEGER NOT NULL, 'text' TEXT NOT NULL, 'icon' TEXT NULL, 'imageId' INTEGER NULL)");
        WorkoutCodes.executeStatements(dbCreate, "CREATE TABLE IF NOT EXISTS FeedsNotificationsNew ('identifier' TEXT PRIMARY KEY NOT NULL)", "CREATE TABLE IF NOT EXISTS Coach ('id' INTEGER NULL, 'weekId' INTEGER NULL, 'weekNumber' INTEGER NULL, 'weekNumberMax' INTEGER NULL, 'goal' INTEGER NULL, 'focus' INTEGER NULL, 'frequency' INTEGER NULL, 'expiresOn' INTEGER NULL, 'createdOn' INTEGER NULL)", "CREATE TABLE IF NOT EXISTS CoachItems ('id' INTEGER NOT NULL)", "CREATE TABLE IF NOT EXISTS CoachRestrictions ('id' INTEGER NOT NULL)");
        WorkoutCodes.executeStatements(dbCreate, "CREATE TABLE IF NOT EXISTS CoachTrainings ('id' INTEGER NOT NULL, 'day' INTEGER NOT NULL, 'module' INTEGER NOT NULL, 'testId' INTEGER NULL, 'duration' INTEGER NULL, 'imageId' INTEGER NULL)", "CREATE TABLE IF NOT EXISTS CoachTrainingsEmphases ('trainingId' INTEGER NOT NULL, 'emphasis' INTEGER NOT NULL)", "CREATE TABLE IF NOT EXISTS CoachExercises ('id' INTEGER NOT NULL, 'trainingId' INTEGER NOT NULL, 'exerciseId' INTEGER NOT NULL, 'emphasis' INTEGER NOT NULL, 'rest' INTEGER NULL, 'duration' INTEGER NULL, 'repeats' INTEGER NULL, 'distance' INTEGER NULL)", "CREATE TABLE IF NOT EXISTS CoachResults ('trainingId' INTEGER NOT NULL, 'trainingModule' INTEGER, 'exerciseId' INTEGER NULL, 'createdOn' INTEGER NOT NULL, 'value' INTEGER NULL, 'trainingStartedOn' INTEGER, 'trainingEndedOn' INTEGER, 'isSynced' BOOL NOT NULL)");
        WorkoutCodes.executeStatements(dbCreate, "CREATE TABLE IF NOT EXISTS CoachResultsBests ('trainingModule' INTEGER NOT NULL, 'exerciseId' INTEGER NOT NULL, 'createdOn' INTEGER NOT NULL, 'value' INTEGER)", "CREATE TABLE IF NOT EXISTS CoachFiles ('id' INTEGER NOT NULL, 'day' INTEGER NOT NULL, 'trainingId' INTEGER NOT NULL, 'size' INTEGER NOT NULL, 'fileName' TEXT NOT NULL)", "CREATE TABLE IF NOT EXISTS CoachRatings ('identifier' TEXT PRIMARY KEY NOT NULL, 'trainingId' INTEGER NOT NULL, 'createdOn' INTEGER NOT NULL, 'overall' INTEGER NULL, 'exhausting' INTEGER NULL, 'text' TEXT, 'isSynced' BOOL NOT NULL)", "CREATE TABLE IF NOT EXISTS CoachWarmups ('dayNumber' INTEGER NOT NULL, 'completedOn' REAL NOT NULL)");
        WorkoutCodes.executeStatements(dbCreate, "CREATE TABLE IF NOT EXISTS CoachRatings ('identifier' TEXT PRIMARY KEY NOT NULL, 'trainingId' INTEGER NOT NULL, 'createdOn' INTEGER NOT NULL, 'overall' INTEGER NULL, 'exhausting' INTEGER NULL, 'text' TEXT, 'isSynced' BOOL NOT NULL)", "CREATE TABLE IF NOT EXISTS CoachTrainingsStates ('trainingId' INTEGER PRIMARY KEY NOT NULL, 'createdOn' INTEGER NOT NULL, 'state' INTEGER NOT NULL)", "CREATE TABLE IF NOT EXISTS CoachTrainingsStatesChanges ('identifier' TEXT PRIMARY KEY NOT NULL, 'trainingId' INTEGER NOT NULL, 'createdOn' INTEGER NOT NULL, 'state' INTEGER NOT NULL)", "CREATE TABLE IF NOT EXISTS HealthDatas ('identifier' TEXT PRIMARY KEY NOT NULL, 'createdOn' INTEGER NOT NULL, 'duration' INTEGER NOT NULL, 'distance' INTEGER, 'energy' INTEGER)");
        // Indexes cover lookups by test id, by module plus exercise, and by training id on the
        // state-change and best-result tables.
        dbCreate.execSQL("CREATE INDEX IF NOT EXISTS niTestsStatesChangesTestId ON TestsStatesChanges (testId)");
        dbCreate.execSQL("CREATE INDEX IF NOT EXISTS niCoachResultsBestsTrainingModuleExerciseId ON CoachResultsBests (trainingModule, exerciseId)");
        dbCreate.execSQL("CREATE INDEX IF NOT EXISTS niCoachTrainingsStatesChangesTrainingId ON CoachTrainingsStatesChanges (trainingId)");
        dbCreate.execSQL("CREATE TABLE IF NOT EXISTS HealthValues ('timestamp' REAL NOT NULL, 'type' INTEGER NOT NULL, 'value' REAL NOT NULL)");
        dbCreate.execSQL("CREATE INDEX IF NOT EXISTS niHealthValuesTimestamp ON HealthValues (timestamp)");
        dbCreate.execSQL("CREATE TABLE IF NOT EXISTS SurveysResults ('identifier' TEXT PRIMARY KEY NOT NULL, 'surveyIdentifier' TEXT NOT NULL, 'createdOn' INTEGER NOT NULL, 'actionId' INTEGER NOT NULL, 'actionTypeId' INTEGER NOT NULL, 'text' TEXT, 'isSynced' BOOL NOT NULL)");
        dbCreate.execSQL("CREATE INDEX IF NOT EXISTS niSurveysResultsSurveyIdentifier ON SurveysResults (surveyIdentifier)");
        dbCreate.execSQL("CREATE TABLE IF NOT EXISTS SurveysVisible ('identifier' TEXT PRIMARY KEY NOT NULL)");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase dbUpgrade, int oldVersion, int newVersion) {
        try {
            // Each step runs only when the upgrade crosses its version, so the steps apply in
            // ascending order: going from 21 to 26 runs all five in turn, while going from 24 to
            // 26 runs only the 25 and 26 steps.
            if (oldVersion < 22 && newVersion >= 22) {
                dbUpgrade.execSQL("CREATE TABLE IF NOT EXISTS HealthValues ('timestamp' REAL NOT NULL, 'type' INTEGER NOT NULL, 'value' REAL NOT NULL)");
                // Unlike in onCreate, this index is created without IF NOT EXISTS, so an index
                // that already has this name throws and sends the upgrade to the catch block.
                dbUpgrade.execSQL("CREATE INDEX niHealthValuesTimestamp ON HealthValues (timestamp)");
            }
            if (oldVersion < 23 && newVersion >= 23) {
                dbUpgrade.execSQL("CREATE TABLE IF NOT EXISTS ExercisesBlacklists ('exerciseId' INTEGER PRIMARY KEY NOT NULL)");
            }
            if (oldVersion < 24 && newVersion >= 24) {
                dbUpgrade.execSQL("CREATE TABLE IF NOT EXISTS Trackings ('identifier' TEXT PRIMARY KEY NOT NULL, 'timestamp' REAL NOT NULL, 'session' TEXT NOT NULL, 'user' TEXT, 'action' INTEGER NOT NULL, 'data' TEXT)");
                // The table is rebuilt by copying productId, timestamp and expiresOn into a
                // temporary table, dropping the old table and renaming the copy, so any other
                // column the old table had is discarded before the 25 step adds isWithCode.
                dbUpgrade.execSQL("CREATE TABLE IF NOT EXISTS ProductsPurchasesTemp ('productId' INTEGER NOT NULL, 'timestamp' INTEGER NOT NULL, 'expiresOn' INTEGER NULL)");
                dbUpgrade.execSQL("INSERT INTO ProductsPurchasesTemp (productId, timestamp, expiresOn) SELECT productId, timestamp, expiresOn FROM ProductsPurchases");
                dbUpgrade.execSQL("DROP TABLE ProductsPurchases");
                dbUpgrade.execSQL("ALTER TABLE ProductsPurchasesTemp RENAME TO ProductsPurchases");
            }
            if (oldVersion < 25 && newVersion >= 25) {
                // Added columns are nullable, so existing rows get NULL for authenticatedOn and
                // isWithCode, whereas onCreate declares isWithCode NOT NULL for new databases.
                dbUpgrade.execSQL("ALTER TABLE Users ADD 'authenticatedOn' REAL");
                dbUpgrade.execSQL("ALTER TABLE ProductsPurchases ADD 'isWithCode' BOOL");
            }
            // The version 26 step is written as an early return: it is skipped when the database
            // was already at 26 or when the target is below 26.
            if (oldVersion >= 26 || newVersion < 26) {
                return;
            }
            dbUpgrade.execSQL("CREATE TABLE IF NOT EXISTS Settings2 ('key' TEXT PRIMARY KEY NOT NULL, 'value' TEXT, 'identifier' TEXT NOT NULL, 'isOnline' BOOL NOT NULL, 'isSynced' BOOL NOT NULL)");
        } catch (Exception ex) {
            // Any failed step ends here: the stack trace is printed and every table is dropped and
            // recreated empty, so an upgrade error discards all stored data instead of leaving a
            // half-migrated schema.
            ex.printStackTrace();
            dropAllTables(dbUpgrade);
            // Only in the test configuration is the error also shown in a dialog on
            // MainActivity.instance.
            if (AppConfig.isTest) {
                new AlertDialog.Builder(MainActivity.instance).setMessage("Fehler beim Upgrade der Datenbank: " + ex.toString()).setPositiveButton(R.string.ok, null).show();
            }
        }
    }

    @Override
    public final void close() {
        // Closes only the database opened in the constructor; since db is final it is never
        // reopened, and a closed SQLiteDatabase throws when used again.
        this.db.close();
    }

    public final void clearTable(String table) {
        // A null where clause deletes every row but keeps the table and its indexes.
        this.db.delete(table, null, null);
    }

    public final void beginTransaction() {
        // Android transactions belong to the calling thread, so commitTransaction must be called
        // on the same thread, and writes made in between become permanent only when it runs.
        this.db.beginTransaction();
    }

    public final void commitTransaction() {
        // Marking the transaction successful before ending it makes endTransaction commit; without
        // the mark the same call would roll back.
        this.db.setTransactionSuccessful();
        this.db.endTransaction();
    }

    public final void dropAllTables(SQLiteDatabase dropTables) {
        // Drops every table that onCreate creates, which also removes their indexes, then calls
        // onCreate so the schema is back to its empty current layout; onUpgrade uses this as its
        // recovery path.
        WorkoutCodes.executeStatements(dropTables, "DROP TABLE IF EXISTS Trackings", "DROP TABLE IF EXISTS Users", "DROP TABLE IF EXISTS UsersSports", "DROP TABLE IF EXISTS Sports");
        WorkoutCodes.executeStatements(dropTables, "DROP TABLE IF EXISTS Fitness", "DROP TABLE IF EXISTS TestsStates", "DROP TABLE IF EXISTS TestsStatesChanges", "DROP TABLE IF EXISTS TestsWarmups");
        WorkoutCodes.executeStatements(dropTables, "DROP TABLE IF EXISTS ExercisesBlacklists", "DROP TABLE IF EXISTS Challenges2", "DROP TABLE IF EXISTS Challenges2Views", "DROP TABLE IF EXISTS Settings2");
        WorkoutCodes.executeStatements(dropTables, "DROP TABLE IF EXISTS Files", "DROP TABLE IF EXISTS PinsNew", "DROP TABLE IF EXISTS PinsAchievements", "DROP TABLE IF EXISTS Notifications");
        WorkoutCodes.executeStatements(dropTables, "DROP TABLE IF EXISTS Products2", "DROP TABLE IF EXISTS ProductsPurchases", "DROP TABLE IF EXISTS Feeds", "DROP TABLE IF EXISTS FeedsNotifications");
        WorkoutCodes.executeStatements(dropTables, "DROP TABLE IF EXISTS FeedsNotificationsNew", "DROP TABLE IF EXISTS Coach", "DROP TABLE IF EXISTS CoachItems", "DROP TABLE IF EXISTS CoachRestrictions");
        WorkoutCodes.executeStatements(dropTables, "DROP TABLE IF EXISTS CoachTrainings", "DROP TABLE IF EXISTS CoachTrainingsEmphases", "DROP TABLE IF EXISTS CoachTrainingsStates", "DROP TABLE IF EXISTS CoachTrainingsStatesChanges");
        WorkoutCodes.executeStatements(dropTables, "DROP TABLE IF EXISTS CoachExercises", "DROP TABLE IF EXISTS CoachResults", "DROP TABLE IF EXISTS CoachResultsBests", "DROP TABLE IF EXISTS CoachRatings");
        WorkoutCodes.executeStatements(dropTables, "DROP TABLE IF EXISTS CoachFiles", "DROP TABLE IF EXISTS CoachWarmups", "DROP TABLE IF EXISTS HealthDatas", "DROP TABLE IF EXISTS HealthValues");
        dropTables.execSQL("DROP TABLE IF EXISTS SurveysResults");
        dropTables.execSQL("DROP TABLE IF EXISTS SurveysVisible");
        onCreate(dropTables);
    }

    public final int count(String table) {
        // A null where counts all rows.
        return countRowsWhere(table, null);
    }

    public final int countRowsWhere(String table, String where) {
        // queryNumEntries returns a long, which is cast to int here.
        return (int) DatabaseUtils.queryNumEntries(this.db, table, where);
    }

    // Missing columns are written as NULL; inserts when nothing matched the update
    public final void upsert(String table, ContentValues data, String where) {
        // Column names come from a SELECT with LIMIT 0, which returns no rows but still reports
        // the table's columns; they are cached per table for the lifetime of the helper.
        if (!this.m_querySingleColumnCache.containsKey(table)) {
            Cursor cursor = this.db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            this.m_querySingleColumnCache.put(table, cursor.getColumnNames());
            cursor.close();
        }
        // The caller's ContentValues is changed in place, and because every absent column becomes
        // NULL, an update overwrites all columns of the matched rows: upserting {id=5, state=1}
        // into Users with where id=5 also sets name, mail and the rest of that row to NULL.
        for (String s : this.m_querySingleColumnCache.get(table)) {
            if (!data.containsKey(s)) {
                data.putNull(s);
            }
        }
        // With a null where, the update is skipped and a row is always inserted; otherwise an
        // insert happens only when the update matched zero rows, and a where that matches two rows
        // updates both.
        if (where == null || this.db.update(table, data, where, null) == 0) {
            // SQLiteDatabase.insert returns -1 instead of throwing when a constraint, such as a
            // NOT NULL column left NULL or a duplicate primary key, rejects the row.
            this.db.insert(table, null, data);
        }
    }

    public final ArrayList<ContentValues> queryAll(String table) {
        return queryRows(table, null, null, null);
    }

    public final ArrayList<ContentValues> queryRows(String table, String where, String[] columns, String orderBy) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        HashMap<String, String> types = null;
        if (this.m_tableColumnsCache.containsKey(table)) {
            types = this.m_tableColumnsCache.get(table);
        } else {
            HashMap<String, String> typesCache = new HashMap<>();
            Cursor rawCursor = this.db.rawQuery(StringUtils.concat("PRAGMA table_info(", table, ")"), null);
            if (rawCursor.moveToFirst()) {
                while (!rawCursor.isAfterLast()) {
                    // Maps each column name to its declared type text as written in CREATE TABLE,
                    // for example INTEGER, TEXT, REAL or BOOL.
                    typesCache.put(rawCursor.getString(rawCursor.getColumnIndex("name")), rawCursor.getString(rawCursor.getColumnIndex("type")));
                    rawCursor.moveToNext();
                }
            }
            rawCursor.close();
            this.m_tableColumnsCache.put(table, typesCache);
            types = typesCache;
        }
        // columns limits the selection, with null meaning all columns; where and orderBy are
        // passed to SQL unchanged, so null means no filter and no ordering.
        Cursor cursor = this.db.query(table, columns, where, null, null, null, orderBy);
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ContentValues values = new ContentValues();
            rows.add(values);
            // The loop walks the table's columns rather than the cursor's, so a column left out of
            // columns fails the index check below and is absent from the row.
            for (String name : types.keySet()) {
                int columnIndex = cursor.getColumnIndex(name);
                if (columnIndex >= 0) {
                    if (cursor.isNull(columnIndex)) {
                        values.putNull(name);
                    } else {
                        String dataType = types.get(name);
                        // Types are matched by exact string; a DateTime value stored as 90 comes
                        // back as the Long 90000.
                        if (dataType.equals("DateTime")) {
                            // stored in seconds, returned in milliseconds
                            values.put(name, Long.valueOf(cursor.getLong(cursor.getColumnIndex(name)) * 1000));
                        } else if (dataType.equals("INTEGER")) {
                            // getInt reads the column as a 32-bit int.
                            values.put(name, Integer.valueOf(cursor.getInt(columnIndex)));
                        } else if (dataType.equals("TEXT")) {
                            values.put(name, cursor.getString(columnIndex));
                        } else if (dataType.equals("REAL")) {
                            values.put(name, Double.valueOf(cursor.getDouble(columnIndex)));
                        } else if (dataType.equals("BOOL")) {
                            // Only the stored integer 1 becomes true; 0, 2 or -1 all read as
                            // false.
                            values.put(name, Boolean.valueOf(cursor.getInt(columnIndex) == 1));
                        } else if (!dataType.equals("NULL")) {
                            Log.d("DataBase", "Unknown DataType: " + dataType);
                        }
                    }
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        return rows;
    }

    public final ArrayList<ContentValues> queryCoach(String[] columns) {
        // Reads every Coach row with the given columns and no ordering; null columns returns all
        // of them.
        return queryRows("Coach", null, columns, null);
    }

    public final void deleteRows(String table, String where) {
        // A null where deletes every row, as clearTable does.
        this.db.delete(table, where, null);
    }
}
