package com.oblazo.android.inapp.models;

import com.oblazo.android.commons.models.CoreAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app action that adds a numeric actionId to the fields parsed by CoreAction.
 */
public class InAppAction extends CoreAction {
    /**
     * Constant for the json field of action
     */
    public static final String ACTION = "action";
    /**
     * Field in json with the actionId of an InApp.
     */
    private static final String ACTION_ID = "actionId";
    /**
     * Code of the action associated to an InApp.
     */
    private int actionId = -1;

    //region CONSTRUCTOR
    /**
     * {@link InApp} Action constructor.
     *
     * @param component An object as a {@link JSONObject} or a {@link String}
     * @throws JSONException If there is an error with the format json
     */
    public InAppAction(Object component) throws JSONException {
        super(component);
        if (component != null) {
            // Any non-String component is cast to JSONObject, so another type throws
            // ClassCastException.
            JSONObject jsonObject = !(component instanceof String) ? (JSONObject) component : new JSONObject(
                    (String) component);

            if (jsonObject.has(ACTION_ID)) this.actionId = jsonObject.getInt(ACTION_ID);
        }
    }
    //endregion

    //region GETTERS &SETTERS
    /**
     * Code to obtain the actionId associated to the {@link InApp}.
     *
     * @return Returns the actionId associated with the {@link InApp}.
     */
    public int getActionId() {
        return actionId;
    }
    //endregion

    //region CONVERTERS
    /**
     * Converts the action to JSONObject.
     *
     * @return returns the action instance as a {@link JSONObject}.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            // actionId is always written, including the -1 default.
            jsonObject.put(ACTION_ID, actionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }
    //endregion
}
