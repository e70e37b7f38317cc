/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.tortetra.t.instasave;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.tortetra.t.instasave.permission.C2D_MESSAGE";
    }
}
