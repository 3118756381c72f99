/*
 * Holds this package's permission and permission-group names as string constants for code to
 * reference.
 */
package com.draroren.fruits.kocca.free;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.draroren.fruits.kocca.free.permission.C2D_MESSAGE";
    }

    public static final class permission_group {
        public static final String NETWORK = "android.permission-group.NETWORK";
    }
}
