package com.cynero.truk.db;

/**
 * A client certificate stored in MumlaSQLiteDatabase, known by its row id.
 */
public class DatabaseCertificate {
    private final long mId;

    public DatabaseCertificate(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }
}
