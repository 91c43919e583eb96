package com.cynero.truk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The voice chat's SQLite database: its certificates table.
 */
public class MumlaSQLiteDatabase extends SQLiteOpenHelper {
    public MumlaSQLiteDatabase(Context context) {
        super(context, "mumla.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE certificates (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, data BLOB NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the certificate's bytes under its name and returns it with its new row id. */
    public DatabaseCertificate addCertificate(String name, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("data", data);
        return new DatabaseCertificate(getWritableDatabase().insert("certificates", null, values));
    }
}
