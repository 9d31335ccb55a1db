package com.oblazo.android.commons.models;

/**
 * Level of the SDK's logs.
 */
public enum LogLevel {
    /**
     * The in-app builder defaults to ERROR.
     */
    DEBUG,
    ERROR
}
