package com.oblazo.android.push.models;

/**
 * The state of one runtime permission the SDK uses.
 */
public class Permission {

    /**
     * Type of the notifications permission.
     */
    public static final String PUSH = "push";
    /**
     * Type of the location permission.
     */
    public static final String LOCATION = "location";

    private final String permissionType;
    private final boolean granted;

    public Permission(String permissionType, boolean granted) {
        this.permissionType = permissionType;
        this.granted = granted;
    }

    public String getPermissionType() {
        return permissionType;
    }

    /**
     * @return "granted" or "denied".
     */
    @Override
    public String toString() {
        // Only the state is given, not the type: granted push and granted location both print
        // "granted".
        return granted ? "granted" : "denied";
    }
}
