package com.oblazo.android.inapp.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Database Content Provider
 *
 * @constructor
 * - Used for entities operations
 *
 * @param mDb [SQLiteDatabase]
 */
abstract class DbContentProvider<out T> (mDb: SQLiteDatabase) {

    /**
     * The caller owns this handle. This class never opens or closes it.
     */
    var mDb: SQLiteDatabase = mDb

    /**
     * [PUBLIC] Query database by table name and column names.
     *
     * @param tableName The name of the table
     * @param columns List of column names
     * @return Cursor
     */
    fun query(tableName: String, columns: Array<String>): Cursor {
        // Returns every row of the given columns. The caller must close the Cursor.
        return mDb.query(tableName, columns, null, null, null, null, null)
    }

    /**
     * [PUBLIC] Query database by table name, column names, selection,
     * selectionArgs, groupBy, having and orderBy.
     *
     * @param tableName The name of the table
     * @param columns List of column names
     * @param selection Selection string
     * @param selectionArgs Selection args
     * @param groupBy Group by string
     * @param having Having string
     * @param orderBy Order by string
     * @return Cursor
     */
    fun query(tableName: String, columns: Array<String>, selection: String, selectionArgs: Array<String>?,
              groupBy: String?, having: String?, orderBy: String?): Cursor {
        return mDb.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy)
    }

    /**
     * [PUBLIC] Execute and query.
     *
     * @param sql Sql query
     * @param selectionArgs Selection args
     * @return Cursor
     */
    fun rawQuery(sql: String, selectionArgs: Array<String>): Cursor {
        // The number of selectionArgs must match the "?" placeholders in sql.
        return mDb.rawQuery(sql, selectionArgs)
    }

    /**
     * Convert Cursor to object.
     *
     * @param cursor Cursor
     * @return Object
     */
    protected abstract fun cursorToEntity(cursor: Cursor):T

    /**
     * [PUBLIC] Delete an entity.
     *
     * @param tableName The name of the table
     * @param selection An optional where clause to apply when deleting. Passing null will delete all rows
     * @param selectionArgs Arguments for the where
     */
    fun delete(tableName: String, selection: String?, selectionArgs: Array<String>?): Int {
        // Returns the number of rows deleted. A null selection removes every row in the table.
        return mDb.delete(tableName, selection, selectionArgs)
    }

    /**
     * [PUBLIC] Insert an entity.
     *
     * @param tableName The name of the table
     * @param values ContentValues
     * @return InsertId
     */
    fun insert(tableName: String, values: ContentValues): Long {
        // Returns the new row id, or -1 if the insert failed. SQLiteDatabase.insert does not throw
        // on that failure.
        return mDb.insert(tableName, null, values)
    }

    /**
     * [PUBLIC] Update an entity.
     *
     * @param tableName The name of the table
     * @param values ContentValues
     * @param selection The where clause to apply when updating
     * @param selectionArgs Arguments for the where
     */
    fun update(tableName: String, values: ContentValues, selection: String, selectionArgs: Array<String>?): Int {
        // Returns the number of rows changed, which is zero when the selection matches nothing.
        return mDb.update(tableName, values, selection, selectionArgs)
    }
}
