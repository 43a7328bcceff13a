/*
 * Wraps SQLiteOpenHelper around a single table: the first open runs the given create statement,
 * and an upgrade drops that table and runs the statement again, so every stored row is lost.
 */
package com.weltevo.easybmicalc.bridge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one database holding one table, which the given statement creates. An upgrade drops the
 * table and creates it anew.
 */
public class WeightDbHelper extends SQLiteOpenHelper {

    private final String tableName;
    private final String createStatement;

    public WeightDbHelper(Context context, String databaseName, String tableName,
                          String createStatement) {
        // The version is fixed at 1, so onUpgrade is reached only if this number is raised.
        super(context, databaseName, null, 1);
        this.tableName = tableName;
        this.createStatement = createStatement;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createStatement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first stops the create statement from failing on a table that already exists.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }

}
