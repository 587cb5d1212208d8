/*
 * Defines the messaging permission name as a compile-time string constant for code that needs it.
 */
package de.evvenix.apps.mevents.euretina2014;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.evvenix.apps.mevents.euretina2014.permission.C2D_MESSAGE";
    }
}
