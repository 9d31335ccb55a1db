package com.oblazo.android.inapp.models;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app message parsed from server JSON. It is Serializable so it can be passed in an Intent
 * extra; every referenced type must also be Serializable for that to work.
 */
public class InApp implements Serializable {

    //region PROPERTIES
    /**
     * Id stablished for an InApp.
     */
    private int inAppId;
    /**
     * Id of the last version of the InApp stablished for an InApp.
     */
    private int lastVersionId;
    /**
     * Property that indicates if an InApp will be show only once.
     */
    private boolean showOnce;
    /**
     * Property that indicates the max time to store the InApp on cache.
     */
    private String cacheTtl;
    /**
     * Property that contains the {@link InAppSchema} of an InApp.
     */
    private InAppSchema schema;
    /**
     * Schema and html of the InApp.
     */
    private InAppProperties properties;
    /**
     * Timestamp of the creation of an InApp.
     */
    private String creationDate;
    /**
     * Timestamp of the expired time of an InApp.
     */
    private String expiredDate;
    /**
     * Display data of an InApp.
     */
    private InAppShow inAppShow;
    /**
     * {@link InApp} version.
     */
    private int version;
    /**
     * Field with custom data of the {@link InApp}.
     */
    private HashMap<String, String> customData = new HashMap<>();
    /**
     * Json Custom data. JSONObject is not Serializable, so it is serialized as its JSON text.
     */
    private transient JSONObject jsonCustomData;
    /**
     * InApp filters
     */
    private InAppFilters filters;
    /**
     * Field with name of {@link InApp}.
     */
    private String name = "";
    /**
     * Version of the in application
     */
    private int inAppVersion = 0;

    /**
     * silent is never set by any constructor or setter shown, so it keeps its default of false.
     */
    private boolean silent;

    /**
     * Constant for the extra associated for an InApp.
     */
    public static final String EXTRA_INAPP = "com.oblazo.android.EXTRA_INAPP";
    /**
     * Constant for the extra associated for the action of an InApp.
     */
    public static final String EXTRA_INAPP_ACTION = "StatisticInAppService.EXTRA_ACTION";
    //endregion

    //region JSON FIELDS
    /**
     * Field in json with the InApp id.
     */
    private static final String INAPPID = "inAppId";
    /**
     * Field in json with the last version id of an InApp.
     */
    private static final String LAST_VERSION_ID = "lastVersionId";
    /**
     * Field in json that states if an InApp is only shown once.
     */
    private static final String SHOW_ONCE = "showOnce";
    /**
     * Field in json that states the time to store an InApp in cache.
     */
    private static final String CACHE_TTL = "cacheTtl";
    /**
     * Field in json with the schema of an InApp.
     */
    private static final String SCHEMA = "schema";
    /**
     * Field in json with the display properties for an InApp.
     */
    private static final String PROPERTIES = "properties";
    /**
     * Field in json with the creation date of an InApp.
     */
    private static final String CREATION_DATE = "creationDate";
    /**
     * Field in json with the expiration date of an InApp.
     */
    private static final String EXPIRED_DATE = "expiredDate";
    /**
     * Field in json with the inAppId of an InApp.
     */
    private static final String JSON_INAPP_ID = "inAppId";
    /**
     * Field in json with the inAppShow of an InApp.
     */
    private static final String JSON_INAPP_SHOW = "inAppShow";
    /**
     * Field in json with the version of an InApp.
     */
    private static final String VERSION = "version";
    /**
     * Field in json with the inAppVersion of an InApp.
     */
    private static final String JSON_INAPP_VERSION = "inAppVersion";
    /**
     * Field in json with the custom data of an InApp.
     */
    private static final String JSON_CUSTOM_DATA = "customData";
    /**
     * Field in json with the properties of an InApp.
     */
    private static final String JSON_PROPERTIES = "properties";
    /**
     * Field in json with the Filters of an InApp.
     */
    private static final String JSON_INAPP_FILTERS = "filters";
    /**
     * Field in json with the Name of an InApp.
     */
    private static final String JSON_INAPP_NAME = "name";
    //endregion

    /**
     * Constructor class
     *
     * @param inAppId        Id stablished for an InApp.
     * @param lastVersionId  Id of the last version of the InApp stablished for an InApp.
     * @param showOnce       Property that indicates if an InApp will be show only once.
     * @param creationDate   Timestamp of the creation of an InApp.
     * @param expiredDate    Timestamp of the expired time of an InApp.
     * @param properties     Schema and html of the InApp.
     * @param cacheTtl       Property that indicates the max time to store the InApp on cache.
     * @param schema         {@link InAppSchema} of an InApp.
     * @param inAppShow      Display data of an InApp.
     * @param customData     Field with custom data of the {@link InApp}.
     * @param version        {@link InApp} version
     * @param name           Field with name of {@link InApp}.
     */
    public InApp(int inAppId, int lastVersionId, boolean showOnce, String creationDate, String expiredDate, InAppProperties properties, String cacheTtl, InAppSchema schema, InAppShow inAppShow, HashMap<String, String> customData, int version, String name) {
        this.inAppId = inAppId;
        this.lastVersionId = lastVersionId;
        this.showOnce = showOnce;
        this.creationDate = creationDate;
        this.expiredDate = expiredDate;
        this.properties = properties;
        this.cacheTtl = cacheTtl;
        this.schema = schema;
        this.inAppShow = inAppShow;
        // The map is stored by reference and not copied, so later changes by the caller show up in
        // this object.
        this.customData = customData;
        this.version = version;
        this.name = name;
    }

    /**
     * Constructor class
     *
     * @param context Context of the application.
     * @param jsonObject   JSON with the {@link InApp}
     * @exception JSONException When some of the fields in the json are invalid.
     */
    public InApp(Context context, JSONObject jsonObject) throws JSONException {
        if (jsonObject != null) {
            // Each field is optional; a missing key leaves the Java default, 0, false or null. A
            // key that is present but has the wrong type throws JSONException.
            if (jsonObject.has(INAPPID)) this.inAppId = jsonObject.getInt(INAPPID);

            if (jsonObject.has(LAST_VERSION_ID)) this.lastVersionId = jsonObject.getInt(LAST_VERSION_ID);

            if (jsonObject.has(CACHE_TTL)) this.cacheTtl = jsonObject.getString(CACHE_TTL);

            if (jsonObject.has(SCHEMA)) this.schema = new InAppSchema(jsonObject.get(SCHEMA));

            if (jsonObject.has(PROPERTIES)) this.properties = new InAppProperties(jsonObject.get(PROPERTIES));

            if (jsonObject.has(SHOW_ONCE)) this.showOnce = jsonObject.getBoolean(SHOW_ONCE);

            if (jsonObject.has(CREATION_DATE)) this.creationDate = jsonObject.getString(CREATION_DATE);

            if (jsonObject.has(EXPIRED_DATE)) this.expiredDate = jsonObject.getString(EXPIRED_DATE);

            // inAppShow is never null after parsing, even when the JSON has no such key.
            this.inAppShow = new InAppShow("");
            if (jsonObject.has(JSON_INAPP_SHOW))
                this.inAppShow = new InAppShow(jsonObject.get(JSON_INAPP_SHOW).toString());

            if (jsonObject.has(VERSION)) {
                this.version = jsonObject.getInt(VERSION);
                // version is stored in customData before the server custom data is copied in, so a
                // "version" key inside customData overwrites it.
                this.customData.put(VERSION, String.valueOf(version));
            }

            if (jsonObject.has(JSON_CUSTOM_DATA)) {
                this.jsonCustomData = jsonObject.getJSONObject(JSON_CUSTOM_DATA);
                Iterator<String> iter = jsonCustomData.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // Non-string values are turned into their string form, so nested objects end
                    // up in the map as JSON text.
                    String value = jsonCustomData.getString(key);
                    this.customData.put(key, value);
                }
            }

            if (jsonObject.has(JSON_INAPP_FILTERS)) {
                // filters may arrive as a JSON string when it was written by toJson, or as an
                // object when it comes straight from the server; both forms are accepted. Any
                // other type leaves filters null.
                if (jsonObject.get(JSON_INAPP_FILTERS) instanceof String) {
                    JSONObject filters = new JSONObject(jsonObject.getString(JSON_INAPP_FILTERS));
                    this.filters = new InAppFilters(context, filters);
                } else if (jsonObject.get(JSON_INAPP_FILTERS) instanceof JSONObject) {
                    this.filters = new InAppFilters(context, jsonObject.getJSONObject(JSON_INAPP_FILTERS));
                }
            }

            if (jsonObject.has(JSON_INAPP_NAME)) this.name = jsonObject.getString(JSON_INAPP_NAME);
            if (jsonObject.has(JSON_INAPP_VERSION)) this.inAppVersion = jsonObject.getInt(JSON_INAPP_VERSION);
            else this.inAppVersion = this.version;

        }
    }

    /**
     * Constructor class
     *
     * @param context Context of the application.
     * @param json         JSON with the {@link InApp}
     * @exception JSONException When some of the fields in the json are invalid.
     */
    public InApp(Context context, String json) throws JSONException {
        this(context, new JSONObject(json));
    }

    /**
     * Constructor class
     *
     * @param json JSON with the {@link InApp}
     * @exception JSONException When some of the fields in the json are invalid.
     */
    public InApp(String json) throws JSONException {
        // The context is null here, so InAppFilters receives a null context whenever filters are
        // present.
        this(null, new JSONObject(json));
    }

    /**
     * Get inAppId from JSON
     *
     * @param json Data in format JSON
     * @return inAppId
     * @throws JSONException If there is an error with the JSON
     */
    public static int getInAppIdFromJson(JSONObject json) throws JSONException {
        // Returns 0 when the key is missing, so 0 cannot be told apart from a real id of 0.
        int idInApp = 0;
        if (json.has("inAppId")) {
            idInApp = json.getInt("inAppId");
        }
        return idInApp;
    }

    /**
     * Get properties url from JSON
     *
     * @param json Data in format JSON
     * @return url
     * @throws JSONException If there is an error with the JSON
     */
    public static String getPropertiesFromJson(JSONObject json) throws JSONException {
        // Returns null when there is no properties object. A properties value that is a string
        // rather than an object throws JSONException.
        String url = null;
        if (json.has("properties")) {
            JSONObject properties = json.getJSONObject("properties");
            url = InAppProperties.getContentUrlFromJson(properties);
        }
        return url;
    }

    /**
     * Method to initialize a {@link InApp}.
     *
     * @return Returns the {@link InApp} instantiated.
     */
    public static InApp initialization() {
        InApp inApp = null;
        try {
            // Parsing an empty object leaves every field at its default; the parts that are not
            // primitives are then filled with empty instances so getters do not return null.
            inApp = new InApp(null, new JSONObject());
            inApp.properties = new InAppProperties(new JSONObject());
            inApp.schema = new InAppSchema(new JSONObject());
            inApp.inAppShow = new InAppShow("");
        } catch (JSONException e) {
            // On failure the exception is only printed and null is returned.
            e.printStackTrace();
        }

        return inApp;
    }

    //region GETTERS & SETTERS
    public String getCacheTtl() {
        return cacheTtl;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public HashMap<String, String> getCustomData() {
        return customData;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    /**
     * Get Input filters of an InApp
     *
     * @return object {@link InAppFilters}
     */
    public InAppFilters getFilters() {
        return filters;
    }

    public int getInAppId() {
        return inAppId;
    }

    public InAppShow getInAppShow() {
        return inAppShow;
    }

    /**
     * Get version (InApp version)
     *
     * @return int
     */
    public int getInAppVersion() {
        return inAppVersion;
    }

    public JSONObject getJsonCustomData() {
        return jsonCustomData;
    }

    public int getLastVersionId() {
        return lastVersionId;
    }

    /**
     * Get name of an InApp
     *
     * @return string
     */
    public String getName() {
        return name;
    }

    /**
     * Get the HTML of the InApp as Base64 text. It fetches the HTML from the content URL, so it
     * must be called off the main thread.
     *
     * @return The Base64 text (DEFAULT flags) of the HTML's UTF-8 bytes, or "" when there is no
     * HTML.
     */
    public String getPayload() {
        String html = new InAppData(this).getCachedHtmlCode();
        if (html == null || html.isEmpty()) {
            return "";
        }
        return Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    public InAppProperties getProperties() {
        return properties;
    }

    public InAppSchema getSchema() {
        return schema;
    }

    public int getVersion() {
        return version;
    }

    public boolean isShowOnce() {
        return showOnce;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setCacheTtl(String cacheTtl) {
        this.cacheTtl = cacheTtl;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setCustomData(HashMap<String, String> customData) {
        this.customData = customData;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    /**
     * Set Input filters of an InApp
     *
     * @param filters {@link InAppFilters} object
     */
    public void setFilters(InAppFilters filters) {
        this.filters = filters;
    }

    public void setInAppId(int inAppId) {
        this.inAppId = inAppId;
    }

    public void setInAppShow(InAppShow inAppShow) {
        this.inAppShow = inAppShow;
    }

    public void setJsonCustomData(JSONObject jsonCustomData) {
        this.jsonCustomData = jsonCustomData;
    }

    public void setLastVersionId(int lastVersionId) {
        this.lastVersionId = lastVersionId;
    }

    /**
     * Set name of an InApp
     *
     * @param name string
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setProperties(InAppProperties properties) {
        this.properties = properties;
    }

    public void setSchema(InAppSchema schema) {
        this.schema = schema;
    }

    public void setShowOnce(boolean showOnce) {
        this.showOnce = showOnce;
    }

    public void setVersion(int version) {
        this.version = version;
    }
    //endregion

    /**
     * Method to convert an {@link InApp} to JSONObject format.
     *
     * @return JONSObject with the {@link InApp}.
     * @throws JSONException When a required field can not be parsed to JSON.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        try {
            json.put(INAPPID, inAppId);
            json.put(LAST_VERSION_ID, lastVersionId);
            json.put(SHOW_ONCE, showOnce);
            json.put(CACHE_TTL, cacheTtl);
            // schema, properties and filters are written as JSON strings, which is why the parsing
            // constructor accepts filters as a String. A null one removes its key.
            json.put(SCHEMA, schema != null ? schema.toString() : null);
            json.put(PROPERTIES, properties != null ? properties.toString() : null);
            json.put(CREATION_DATE, creationDate);
            json.put(EXPIRED_DATE, expiredDate);
            // inAppShow is put in as an object, so the JSON value comes from its toString.
            json.put(JSON_INAPP_SHOW, inAppShow);
            json.put(VERSION, version);
            // A null jsonCustomData removes the key, so nothing is written for it.
            json.put(JSON_CUSTOM_DATA, jsonCustomData);
            json.put(JSON_INAPP_FILTERS, filters != null ? filters.toString() : null);
            json.put(JSON_INAPP_VERSION, inAppVersion);
            json.put(JSON_INAPP_NAME, name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(jsonCustomData != null ? jsonCustomData.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        try {
            jsonCustomData = json != null ? new JSONObject(json) : null;
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = this.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
