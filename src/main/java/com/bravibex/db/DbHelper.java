/*
 * Wraps a small SQLite database with two key-value tables: settings and per-school connection
 * strings. Both tables are created and filled once, when the database file is first made, from the
 * string arrays db_settings and db_connections. Each lookup opens the database, runs one
 * parameterized query and closes it again, so no connection is held between calls.
 */
package com.bravibex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravibex.R;

/**
 * The app's local database: the school's settings and the connection strings of its schools,
 * first filled from res/values/settings.xml.
 */
public class DbHelper {

    private static class OpenHelper extends SQLiteOpenHelper {
        private final Context context;

        OpenHelper(Context context) {
            // Schema version 1 with an empty onUpgrade: onCreate runs only when the file does not
            // yet exist. Editing the resource arrays later does not change an installed database.
            super(context, "bravibex.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Settings (Name TEXT PRIMARY KEY, Value TEXT)");
            db.execSQL("CREATE TABLE Connections (DbKey TEXT PRIMARY KEY, DbCon TEXT)");
            insert(db, "INSERT INTO Settings (Name, Value) VALUES (?, ?)", R.array.db_settings);
            insert(db, "INSERT INTO Connections (DbKey, DbCon) VALUES (?, ?)", R.array.db_connections);
        }

        private void insert(SQLiteDatabase db, String sql, int entriesRes) {
            for (String entry : context.getResources().getStringArray(entriesRes)) {
                // Each entry is split at its first '='. For example, "a=b=c" stores key "a" with
                // value "b=c". An entry with no '=' makes indexOf return -1, and substring then
                // throws. A repeated key breaks the PRIMARY KEY and execSQL throws.
                int separator = entry.indexOf('=');
                db.execSQL(sql, new Object[]{entry.substring(0, separator), entry.substring(separator + 1)});
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Returns the first column of the first row, or null when no row matches. The
     * try-with-resources closes both the cursor and the database on every path.
     */
    private String query(Context context, String sql, String key) {
        try (SQLiteDatabase db = new OpenHelper(context).getReadableDatabase();
             Cursor cursor = db.rawQuery(sql, new String[]{key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public boolean getBooleanValue(Context context, String name) {
        // A missing setting yields null, which parseBoolean reads as false. Only "true", in any
        // letter case, gives true.
        return Boolean.parseBoolean(query(context, "SELECT Value FROM Settings WHERE Name = ?", name));
    }

    /** The connection string of the school whose key is given. */
    public String getConnectionString(Context context, String dbKey) {
        return query(context, "SELECT DbCon FROM Connections WHERE DbKey = ?", dbKey);
    }
}
