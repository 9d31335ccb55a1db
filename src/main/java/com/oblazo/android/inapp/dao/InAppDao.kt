/*
 * Stores in-app message records in the SQLite table "inApp" and rebuilds them on read, flattening
 * each InApp's show counters, properties, schema and JSON-backed layout, action, filters and
 * custom data into columns. Writes call setContentValue first, which fills the shared
 * ContentValues that addNewInApp or updateInAppField then hands to the inherited insert or update.
 * Reads run an inherited query into the shared cursor field, turn rows into objects through
 * cursorToEntity and close the cursor before returning. Deletes go by inAppId, optionally only
 * when the stored version is not newer, or clear the whole table.
 */
package com.oblazo.android.inapp.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppFilters
import com.oblazo.android.inapp.models.InAppLayout
import java.text.Format
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

/**
 * The database work goes through the inherited query, insert, update and delete of
 * DbContentProvider; the InApp? type argument matches cursorToEntity returning null for a row it
 * cannot convert.
 */
class InAppDao(
    val context: Context,
    mDb: SQLiteDatabase
) : DbContentProvider<InApp?>(mDb), IInAppDao, InAppSchema {
    /**
     * Replaced with a fresh object on each setContentValue call, so keys from an earlier write
     * never leak into the next one.
     */
    var initialValues: ContentValues = ContentValues()
    /**
     * Returns the same object as initialValues, which insert and update read right after
     * setContentValue has filled it.
     */
    val contentValue: ContentValues
        get() = initialValues
    /**
     * Holds the cursor of the latest query; each read method assigns it and closes it before
     * returning.
     */
    private var cursor: Cursor? = null

    /**
     * Matches on code through a bound argument and converts only the first matching row; it
     * returns null when the query gives no cursor, when no row matches, or when cursorToEntity
     * fails.
     */
    override fun searchInApp(code: String): InApp? {
        cursor = super.query(
            "inApp",
            INAPP_COLUMNS,
            "code=?",
            arrayOf(code),
            null,
            null,
            null
        )
        return if (cursor != null) {
            cursor!!.moveToFirst()
            // The cursor is closed once its row is read, as fetchInApp and fetchAllInApp do.
            (if (cursor!!.getCount() > 0) cursorToEntity(cursor!!) else null).also { cursor!!.close() }
        } else null
    }
    override fun searchInAppWithInAppId(id: Int): InApp? {
        // The id is joined into a quoted selection instead of being bound, so id 7 gives the
        // selection inAppId='7'.
        cursor = super.query(
            "inApp",
            INAPP_COLUMNS,
            "inAppId='" + id + "'",
            null,
            null,
            null,
            null
        )
        return if (cursor != null) {
            cursor!!.moveToFirst()
            (if (cursor!!.getCount() > 0) cursorToEntity(cursor!!) else null).also { cursor!!.close() }
        } else null
    }
    /**
     * Must run just before insert or update, because both read contentValue, which this method
     * rebuilds.
     */
    private fun setContentValue(inApp: InApp, newRegister: Boolean) {
        initialValues = ContentValues()
        // Timestamps use a fixed US locale and no zone: local year-month-day, a literal T, then
        // hours, minutes and seconds.
        val sdf: Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // created_at is written only for a new row, so an update keeps the stored creation stamp
        // and refreshes updated_at alone.
        if (newRegister) {
            contentValue.put(
                "created_at",
                sdf.format(System.currentTimeMillis())
            )
        }
        contentValue.put("updated_at", sdf.format(System.currentTimeMillis()))

        contentValue.put("inAppId", inApp.getInAppId())
        // Nullable values are put only when present; on update a missing key leaves that column as
        // it was instead of clearing it.
        inApp.getCreationDate()?.let { contentValue.put("createdTime", it) }
        inApp.getExpiredDate()?.let { contentValue.put("expiredTime", it) }
        contentValue.put("lastVersionId", inApp.getLastVersionId())
        // Booleans are stored as 1 or 0 and turned back into flags in cursorToEntity by comparing
        // with 0.
        contentValue.put("showOnce", if (inApp.isShowOnce()) 1 else 0)
        inApp.getCacheTtl()?.let { contentValue.put("renewalTime", it) }
        // A count of 0 or below is raised by one before saving, so 0 is stored as 1 while 3 stays
        // 3; with no count at all, 1 is written.
        if (inApp.getInAppShow()?.getTimesShowed() != null) {
            if (inApp.getInAppShow()!!.getTimesShowed() ?: 0 <= 0) inApp.getInAppShow()
                ?.setTimesShowed((inApp.getInAppShow()!!.getTimesShowed() ?: 0) + 1)
            contentValue.put("timesShowed", inApp.getInAppShow()?.getTimesShowed())
        } else contentValue.put("timesShowed", 1)
        inApp.getInAppShow()?.let { contentValue.put("timesClicked", it.getTimesClicked()) }
        inApp.getProperties().getContentUrl()?.let { contentValue.put("contentUrl", it) }
        contentValue.put(
            "showTime",
            inApp.getProperties().getShowTime()
        )
        contentValue.put(
            "numberOfShows",
            inApp.getProperties().getNumberOfShows()
        )
        contentValue.put(
            "numberOfClicks",
            inApp.getProperties().getNumberOfClicks()
        )
        contentValue.put("version", inApp.getVersion())
        inApp.getSchema().getCode()?.let { contentValue.put("code", it) }
        contentValue.put("width", inApp.getSchema().getWidth())
        contentValue.put("height", inApp.getSchema().getHeight())
        contentValue.put(
            "dismissForever",
            if (inApp.getProperties().getDismissForever()) 1 else 0
        )
        contentValue.put(
            "wasDismissed",
            if (inApp.getInAppShow().getWasDismissed()) 1 else 0
        )
        // Layout, action, customData and filters are stored as their toString text; cursorToEntity
        // parses them with JSONObject, so text that does not parse makes the whole row read return
        // null.
        inApp.getProperties().getLayout()
            ?.let { contentValue.put("layout", it.toString()) }
        inApp.getProperties().getAction()
            ?.let { contentValue.put("action", it.toString()) }
        if (inApp.getJsonCustomData() != null) contentValue.put(
            "customData",
            inApp.getJsonCustomData().toString()
        )
        inApp.getFilters()?.let { contentValue.put("filters", it.toString()) }
        inApp.getName()?.let { contentValue.put("name", it) }
    }

    /**
     * True only when the inherited insert reports a value above 0.
     */
    override fun addNewInApp(inApp: InApp): Boolean {
        setContentValue(inApp, true)
        return super.insert("inApp", contentValue) > 0
    }

    /**
     * Rows are matched by the schema code, so the code must equal the stored one; the result is
     * the number of rows updated.
     */
    override fun updateInAppField(inApp: InApp): Int {
        setContentValue(inApp, false)
        return super.update(
            "inApp",
            contentValue,
            "code=?",
            arrayOf(inApp.getSchema().getCode().toString())
        )
    }

    /**
     * Reads only the columns present in the cursor, so a narrower projection leaves the defaults
     * from InApp.initialization in place; the cursor must already sit on a row.
     */
    override fun cursorToEntity(cursor: Cursor): InApp? {
        val inApp = InApp.initialization()
        try {
            if (cursor.getColumnIndex("inAppId") != -1) {
                inApp.setInAppId(cursor.getInt(cursor.getColumnIndexOrThrow("inAppId")))
            }
            if (cursor.getColumnIndex("createdTime") != -1) {
                inApp.setCreationDate(cursor.getString(cursor.getColumnIndexOrThrow("createdTime")))
            }
            if (cursor.getColumnIndex("expiredTime") != -1) {
                inApp.setExpiredDate(cursor.getString(cursor.getColumnIndexOrThrow("expiredTime")))
            }
            if (cursor.getColumnIndex("lastVersionId") != -1) {
                inApp.setLastVersionId(cursor.getInt(cursor.getColumnIndexOrThrow("lastVersionId")))
            }
            // The showOnce column is read into the dismissForever flag
            if (cursor.getColumnIndex("showOnce") != -1) {
                val showOnce = cursor.getInt(cursor.getColumnIndexOrThrow("showOnce"))
                inApp.getProperties().setDismissForever(showOnce != 0)
            }
            if (cursor.getColumnIndex("renewalTime") != -1) {
                inApp.setCacheTtl(cursor.getString(cursor.getColumnIndexOrThrow("renewalTime")))
            }
            if (cursor.getColumnIndex("timesShowed") != -1) {
                val timesShowed = cursor.getInt(cursor.getColumnIndexOrThrow("timesShowed"))
                inApp.getInAppShow()?.setTimesShowed(timesShowed)
            }
            if (cursor.getColumnIndex("timesClicked") != -1) {
                inApp.getInAppShow()?.setTimesClicked(cursor.getInt(cursor.getColumnIndexOrThrow("timesClicked")))
            }
            if (cursor.getColumnIndex("contentUrl") != -1) {
                inApp.getProperties().setContentUrl(cursor.getString(cursor.getColumnIndexOrThrow("contentUrl")))
            }
            if (cursor.getColumnIndex("showTime") != -1) {
                inApp.getProperties().setShowTime(cursor.getInt(cursor.getColumnIndexOrThrow("showTime")))
            }
            if (cursor.getColumnIndex("numberOfShows") != -1) {
                inApp.getProperties().setNumberOfShows(cursor.getInt(cursor.getColumnIndexOrThrow("numberOfShows")))
            }
            if (cursor.getColumnIndex("numberOfClicks") != -1) {
                inApp.getProperties().setNumberOfClicks(cursor.getInt(cursor.getColumnIndexOrThrow("numberOfClicks")))
            }
            // Read after showOnce, so when both columns exist the dismissForever value wins.
            if (cursor.getColumnIndex("dismissForever") != -1) {
                val dismissForever = cursor.getInt(cursor.getColumnIndexOrThrow("dismissForever"))
                inApp.getProperties().setDismissForever(dismissForever != 0)
            }
            if (cursor.getColumnIndex("version") != -1) {
                inApp.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")))
            }
            if (cursor.getColumnIndex("wasDismissed") != -1) {
                val wasDismissed = cursor.getInt(cursor.getColumnIndexOrThrow("wasDismissed"))
                inApp.getInAppShow().setWasDismissed(wasDismissed != 0)
            }
            if (cursor.getColumnIndex("layout") != -1) {
                val layout = cursor.getString(cursor.getColumnIndexOrThrow("layout"))
                if (layout != null) {
                    inApp.getProperties().setLayout(InAppLayout(JSONObject(layout)))
                }
            }
            if (cursor.getColumnIndex("action") != -1) {
                val action = cursor.getString(cursor.getColumnIndexOrThrow("action"))
                if (action != null) {
                    inApp.getProperties().setAction(InAppAction(JSONObject(action)))
                }
            }
            if (cursor.getColumnIndex("customData") != -1) {
                val customData = cursor.getString(cursor.getColumnIndexOrThrow("customData"))
                if (customData != null) {
                    inApp.setJsonCustomData(JSONObject(customData))
                    // Each key of the parsed custom data is also copied into the custom-data map
                    // as text through getString.
                    val keys = inApp.getJsonCustomData().keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        inApp.getCustomData().put(key, inApp.getJsonCustomData().getString(key))
                    }
                }
            }
            if (cursor.getColumnIndex("code") != -1) {
                inApp.getSchema().setCode(cursor.getString(cursor.getColumnIndexOrThrow("code")))
            }
            if (cursor.getColumnIndex("width") != -1) {
                inApp.getSchema().setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("width")))
            }
            if (cursor.getColumnIndex("height") != -1) {
                inApp.getSchema().setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("height")))
            }
            if (cursor.getColumnIndex("filters") != -1) {
                val jsonFilters = cursor.getString(cursor.getColumnIndexOrThrow("filters"))
                if (jsonFilters != null) {
                    val filters = JSONObject(jsonFilters)
                    inApp.setFilters(InAppFilters(context, filters))
                }
            }
            if (cursor.getColumnIndex("name") != -1) {
                val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                if (name != null) {
                    inApp.setName(name)
                }
            }
            return inApp
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Converts only the first row of the table, in query order; with no rows the reads inside
     * cursorToEntity fail and its catch returns null.
     */
    override fun fetchInApp(): InApp? {
        cursor = super.query("inApp", INAPP_COLUMNS)
        var inApp: InApp? = null
        if (cursor != null) {
            cursor!!.moveToFirst()
            inApp = cursorToEntity(cursor!!)
            cursor!!.close()
        }
        return inApp
    }

    /**
     * Rows that fail to convert are left out; an empty table or a null cursor gives an empty list.
     */
    override fun fetchAllInApp(): List<InApp>? {
        val inApps: MutableList<InApp> = ArrayList()
        cursor = super.query("inApp", INAPP_COLUMNS)
        if (cursor != null) {
            if (cursor!!.moveToFirst()) {
                do {
                    val inApp = cursorToEntity(cursor!!)
                    if (inApp != null) {
                        inApps.add(inApp)
                    }
                } while (cursor!!.moveToNext())
            }
            cursor!!.close()
        }
        return inApps
    }

    /**
     * The id is joined into the selection text; with a null inApp the selection is inAppId=null,
     * which matches no row in SQL. True when at least one row was deleted.
     */
    override fun deleteInApp(inApp: InApp?): Boolean {
        return super.delete("inApp", "inAppId=" + inApp?.getInAppId(), null) > 0
    }

    /**
     * Deletes the row only if its stored version is at or below the given one: stored 3 against 4
     * is deleted, stored 5 is kept.
     */
    override fun deleteInAppIfOldVersion(inApp: InApp?): Boolean {
        return super.delete(
            "inApp",
            "inAppId=" + inApp?.getInAppId() + " AND version <= " + inApp?.inAppVersion,
            null
        ) > 0
    }

    /**
     * A null selection removes every row; the result is the number of rows deleted.
     */
    override fun deleteInAppDatabase(): Int {
        return super.delete("inApp", null, null)
    }
}
