/*
 * Holds the app-namespaced permission name MAPS_RECEIVE as a string constant.
 */
package com.cynotix;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.cynotix.permission.MAPS_RECEIVE";
    }
}
