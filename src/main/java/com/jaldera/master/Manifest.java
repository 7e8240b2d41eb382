/*
 * Holds permission name strings as constants, grouped under a nested permission class for lookup.
 */
package com.jaldera.master;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String JPUSH_MESSAGE = "com.jaldera.master.permission.JPUSH_MESSAGE";
    }
}
