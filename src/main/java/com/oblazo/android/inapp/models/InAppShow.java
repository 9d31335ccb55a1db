package com.oblazo.android.inapp.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display record of an {@link InApp}: how many times it was shown and clicked, and whether it
 * was dismissed. JSON: {"timesShowed": 0, "timesClicked": 0, "wasDismissed": false}.
 */
public class InAppShow implements Serializable {

    //region PROPERTIES
    /**
     * Times the in-app was shown; null when it was never recorded.
     */
    private Integer timesShowed;
    /**
     * Times the in-app was clicked.
     */
    private int timesClicked;
    /**
     * Whether the in-app was dismissed.
     */
    private boolean wasDismissed;
    //endregion

    //region JSON FIELDS
    /**
     * Field in json with the times the in-app was shown.
     */
    private static final String TIMES_SHOWED = "timesShowed";
    /**
     * Field in json with the times the in-app was clicked.
     */
    private static final String TIMES_CLICKED = "timesClicked";
    /**
     * Field in json that states if the in-app was dismissed.
     */
    private static final String WAS_DISMISSED = "wasDismissed";
    //endregion

    //region CONSTRUCTOR
    /**
     * Constructor class
     *
     * @param json JSON text of the record; null or "" gives an empty record. Text that is not a
     *             valid record also gives an empty record: the error is only printed.
     */
    public InAppShow(String json) {
        // Null and "" skip parsing and give the same empty record: timesShowed null, 0 clicks, not
        // dismissed.
        if (json != null && !json.isEmpty()) {
            try {
                // Text that is not a JSON object throws here and leaves the record empty.
                JSONObject jsonObject = new JSONObject(json);
                // Read into locals first, so a bad value leaves the whole record empty rather
                // than half filled.
                Integer showed = null;
                int clicked = 0;
                boolean dismissed = false;
                // timesShowed is an Integer, so null can mean never recorded, apart from 0 shows.
                if (jsonObject.has(TIMES_SHOWED) && !jsonObject.isNull(TIMES_SHOWED))
                    showed = jsonObject.getInt(TIMES_SHOWED);
                // A missing or JSON null count keeps 0, and a missing or JSON null flag keeps
                // false.
                if (jsonObject.has(TIMES_CLICKED) && !jsonObject.isNull(TIMES_CLICKED))
                    clicked = jsonObject.getInt(TIMES_CLICKED);
                if (jsonObject.has(WAS_DISMISSED) && !jsonObject.isNull(WAS_DISMISSED))
                    dismissed = jsonObject.getBoolean(WAS_DISMISSED);
                // Fields are set only after every read succeeded. A bad "wasDismissed" therefore
                // also leaves timesShowed and timesClicked unset.
                this.timesShowed = showed;
                this.timesClicked = clicked;
                this.wasDismissed = dismissed;
            } catch (JSONException e) {
                // The error is printed and not thrown, so callers cannot tell a bad record from an
                // empty one.
                e.printStackTrace();
            }
        }
    }
    //endregion

    //region GETTERS & SETTERS
    /**
     * Get the times the in-app was shown.
     *
     * @return The count, or null when it was never recorded.
     */
    public Integer getTimesShowed() {
        return timesShowed;
    }

    /**
     * Set the times the in-app was shown.
     *
     * @param timesShowed The count.
     */
    public void setTimesShowed(int timesShowed) {
        // The setter takes an int, so once a count is set it cannot be put back to null through
        // this method.
        this.timesShowed = timesShowed;
    }

    /**
     * Get the times the in-app was clicked.
     *
     * @return The count.
     */
    public int getTimesClicked() {
        return timesClicked;
    }

    /**
     * Set the times the in-app was clicked.
     *
     * @param timesClicked The count.
     */
    public void setTimesClicked(int timesClicked) {
        this.timesClicked = timesClicked;
    }

    /**
     * Get whether the in-app was dismissed.
     *
     * @return true when it was dismissed.
     */
    public boolean getWasDismissed() {
        return wasDismissed;
    }

    /**
     * Set whether the in-app was dismissed.
     *
     * @param wasDismissed true when it was dismissed.
     */
    public void setWasDismissed(boolean wasDismissed) {
        this.wasDismissed = wasDismissed;
    }
    //endregion

    //region CONVERTERS
    /**
     * The record as JSON text, which the constructor parses back.
     *
     * @return {"timesShowed": ..., "timesClicked": ..., "wasDismissed": ...}; "timesShowed" is
     * left out when it is null.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // put with a null timesShowed removes the key, so the reparsed record keeps it null.
            json.put(TIMES_SHOWED, timesShowed);
            json.put(TIMES_CLICKED, timesClicked);
            json.put(WAS_DISMISSED, wasDismissed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    //endregion
}
