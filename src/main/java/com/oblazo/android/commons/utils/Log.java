package com.oblazo.android.commons.utils;

import android.content.Context;

import com.oblazo.android.commons.models.ErrorModel;

/**
 * The SDK's logger: {@code e(String)} prepares an error line that {@link #writeLog()} writes.
 */
public class Log {

    private final String tag;
    private final Context context;
    private String pending;

    /**
     * @param tag     Tag of the lines.
     * @param context Application context.
     */
    public Log(String tag, Context context) {
        this.tag = tag;
        this.context = context;
    }

    /**
     * Writes an error at once.
     *
     * @param error The error.
     * @return This logger.
     */
    public Log e(ErrorModel error) {
        // Writes at once, and clears any line prepared with e(String) and not yet written.
        return e(error.toString()).writeLog();
    }

    /**
     * Prepares an error line.
     *
     * @param message Text of the line.
     * @return This logger, for {@link #writeLog()}.
     */
    public Log e(String message) {
        // Replaces a prepared line that was not written.
        pending = message;
        return this;
    }

    /**
     * Writes the prepared line, if any.
     *
     * @return This logger.
     */
    public Log writeLog() {
        // Each line is written once. A second call, or a call without e, writes nothing.
        if (pending != null) {
            android.util.Log.e(tag, pending);
            pending = null;
        }
        return this;
    }
}
