/*
 * Holds the fully qualified name of the app's C2D_MESSAGE permission.
 */
package it.renratix.lastmessage;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "it.renratix.lastmessage.permission.C2D_MESSAGE";
    }
}
